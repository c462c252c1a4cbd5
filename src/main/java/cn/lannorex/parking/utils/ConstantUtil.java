package cn.lannorex.parking.utils;

import com.amap.api.maps.model.LatLng;

/**
 * Addresses of the business server and a few values shared between screens. Every address is
 * built from one base address, taken from the system property parking.base_address
 * (default http://localhost:8080).
 */
public class ConstantUtil {

    public static String BASE_ADDRESS;
    // POST {"logic":NAME,"param":{...}}
    public static String LOGIC_ADDRESS;
    // Relative attach paths such as "banner/b1.png" are appended to it.
    public static String RESOURCE_ADDRESS;
    public static String MARK;
    public static String UNMARK;

    // "MAP" or "SEARCH": the screen shown last.
    public static String CURRENT_ACTIVITY = "";
    // The user's position from the first location fix.
    public static LatLng MY_LATLNG = null;

    static {
        initConstant();
    }

    /**
     * Re-reads the base address setting and rebuilds every address from it.
     */
    public static void initConstant() {
        BASE_ADDRESS = System.getProperty("parking.base_address", "http://localhost:8080");
        LOGIC_ADDRESS = BASE_ADDRESS + "/api/logic";
        RESOURCE_ADDRESS = BASE_ADDRESS + "/resource/";
        MARK = BASE_ADDRESS + "/collection/mark";
        UNMARK = BASE_ADDRESS + "/collection/unmark";
    }
}
