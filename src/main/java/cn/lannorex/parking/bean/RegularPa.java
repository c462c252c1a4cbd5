package cn.lannorex.parking.bean;

/**
 * A parking lot the user uses regularly. Coordinates are kept as the server's strings, which may
 * be empty.
 */
public class RegularPa {

    private String id;
    private String name;
    private String parkType;
    private String latitude;
    private String longitude;

    public RegularPa(String id, String name, String parkType, String latitude, String longitude) {
        this.id = id;
        this.name = name;
        this.parkType = parkType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
