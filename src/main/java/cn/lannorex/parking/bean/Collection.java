/*
 * Holds one saved parking lot: its coordinates, name and id, a push schedule (start time, end
 * time, push id and a list of push days), and the lot's space status, type and three space counts.
 * Every value except the coordinates is kept as an unparsed String, so callers must parse times
 * and counts themselves. The class is a plain holder with one getter and setter per field. It has
 * no validation, equality or copying.
 */
package cn.lannorex.parking.bean;

import java.util.ArrayList;

public class Collection {
    /**
     * latitude : 停车场纬度
     * longitude : 停车场经度
     * name : 停车场名字
     * id : 停车场id
     */

    private String start_time;
    private String end_time;
    private String push_id;
    /**
     * The list is stored by reference. The getter returns the same instance, so a caller that
     * changes it changes this object's days too.
     */
    private ArrayList<String> push_day;
    private String parking_space_status;
    private String park_type;
    /**
     * The three space counts are Strings; any arithmetic or comparison needs the caller to parse
     * them first.
     */
    private String enable_space;
    private String enable_empty_space;
    private String enable_occupy_space;
    /**
     * Coordinates are the only numeric fields, kept as doubles in degrees as supplied by the
     * caller.
     */
    private double latitude;
    private double longitude;
    private String name;
    private String id;

    /**
     * The argument order differs from the field order: enable_empty_space, then
     * enable_occupy_space, then enable_space. Callers passing them positionally must follow this
     * order, or the counts land in the wrong fields.
     */
    public Collection(String start_time, String end_time, String push_id, ArrayList<String> push_day, String parking_space_status, String park_type, String enable_empty_space, String enable_occupy_space, String enable_space, double latitude, double longitude, String name, String id) {
        this.start_time = start_time;
        this.end_time = end_time;
        this.push_id = push_id;
        this.push_day = push_day;
        this.parking_space_status = parking_space_status;
        this.park_type = park_type;
        this.enable_empty_space = enable_empty_space;
        this.enable_occupy_space = enable_occupy_space;
        this.enable_space = enable_space;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.id = id;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getPush_id() {
        return push_id;
    }

    public void setPush_id(String push_id) {
        this.push_id = push_id;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<String> getPush_day() {
        return push_day;
    }

    public void setPush_day(ArrayList<String> push_day) {
        this.push_day = push_day;
    }

    public String getParking_space_status() {
        return parking_space_status;
    }

    public void setParking_space_status(String parking_space_status) {
        this.parking_space_status = parking_space_status;
    }

    public String getPark_type() {
        return park_type;
    }

    public void setPark_type(String park_type) {
        this.park_type = park_type;
    }

    public String getEnable_empty_space() {
        return enable_empty_space;
    }

    public void setEnable_empty_space(String enable_empty_space) {
        this.enable_empty_space = enable_empty_space;
    }

    public String getEnable_occupy_space() {
        return enable_occupy_space;
    }

    public void setEnable_occupy_space(String enable_occupy_space) {
        this.enable_occupy_space = enable_occupy_space;
    }

    public String getEnable_space() {
        return enable_space;
    }

    public void setEnable_space(String enable_space) {
        this.enable_space = enable_space;
    }


    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
