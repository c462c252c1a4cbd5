/*
 * Holds one map marker record read from a fastjson JSONObject. parseMarker pulls each field out by
 * its snake_case key and turns the literal text "null" into an empty string. It also copies the
 * label and attach arrays into new ArrayLists, then passes everything to the all-fields
 * constructor. Every scalar field is kept as a String, so coordinates and distances stay text
 * until a caller parses them. The getters and setters read and replace fields with no checks,
 * toString prints every field, and parseMarker returns null instead of throwing when fastjson
 * raises JSONException.
 */
package cn.lannorex.parking.map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * Mutable and unvalidated: when built through the constructor or setters, any field, including the
 * two lists, may be null. Only parseMarker guarantees non-null lists.
 */
public class HMarker {
    private String type;
    private String parking_lot_id;
    private String parking_lot_name_str;
    private String longitude;
    private String latitude;
    private ArrayList<String> label;
    private String strategy_id;
    private String reference;
    private String billing_strategy_name_str;
    private ArrayList<String> attach;
    private String start_time;
    private String end_time;
    private String enable_space;
    private String enable_empty_space;
    private String enable_occupy_space;
    private String distance;
    private String distance_raw;
    private String parking_space_status;
    private String park_type;


    /**
     * Stores each argument as given, with no null or format checks. The two list arguments are
     * kept by reference, so later changes to the caller's list show up in this marker.
     */
    public HMarker(String type, String parking_lot_id, String parking_lot_name_str,
                   String longitude, String latitude, ArrayList<String> label,
                   String strategy_id, String reference, String billing_strategy_name_str,
                   ArrayList<String> attach, String start_time, String end_time,
                   String enable_space, String enable_empty_space, String enable_occupy_space,
                   String distance, String distance_raw, String parking_space_status,
                   String park_type) {
        this.type = type;
        this.parking_lot_id = parking_lot_id;
        this.parking_lot_name_str = parking_lot_name_str;
        this.longitude = longitude;
        this.latitude = latitude;
        this.label = label;
        this.strategy_id = strategy_id;
        this.reference = reference;
        this.billing_strategy_name_str = billing_strategy_name_str;
        this.attach = attach;
        this.start_time = start_time;
        this.end_time = end_time;
        this.enable_space = enable_space;
        this.enable_empty_space = enable_empty_space;
        this.enable_occupy_space = enable_occupy_space;
        this.distance = distance;
        this.distance_raw = distance_raw;
        this.parking_space_status = parking_space_status;
        this.park_type = park_type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParking_lot_id() {
        return parking_lot_id;
    }

    public void setParking_lot_id(String parking_lot_id) {
        this.parking_lot_id = parking_lot_id;
    }

    public String getParking_lot_name_str() {
        return parking_lot_name_str;
    }

    public void setParking_lot_name_str(String parking_lot_name_str) {
        this.parking_lot_name_str = parking_lot_name_str;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * Returns the stored list itself rather than a copy, so adding to it changes this marker's
     * labels.
     */
    public ArrayList<String> getLabel() {
        return label;
    }

    /**
     * Accepts null, so code that iterates label after a setLabel call cannot rely on the non-null
     * list that parseMarker provides.
     */
    public void setLabel(ArrayList<String> label) {
        this.label = label;
    }

    public String getStrategy_id() {
        return strategy_id;
    }

    public void setStrategy_id(String strategy_id) {
        this.strategy_id = strategy_id;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getBilling_strategy_name_str() {
        return billing_strategy_name_str;
    }

    public void setBilling_strategy_name_str(String billing_strategy_name_str) {
        this.billing_strategy_name_str = billing_strategy_name_str;
    }

    /**
     * Shares the stored list in the same way as getLabel.
     */
    public ArrayList<String> getAttach() {
        return attach;
    }

    public void setAttach(ArrayList<String> attach) {
        this.attach = attach;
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

    public String getEnable_space() {
        return enable_space;
    }

    public void setEnable_space(String enable_space) {
        this.enable_space = enable_space;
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

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDistance_raw() {
        return distance_raw;
    }

    public void setDistance_raw(String distance_raw) {
        this.distance_raw = distance_raw;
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

    /**
     * Output starts with "Marker{", wraps strings in single quotes and prints lists in ArrayList
     * form, e.g. label=[a, b]. A null string prints as 'null'. Since parseMarker has already
     * turned the text "null" into "", 'null' in a parsed marker means the key was missing or JSON
     * null.
     */
    @Override
    public String toString() {
        return "Marker{" +
                "type='" + type + '\'' +
                ", parking_lot_id='" + parking_lot_id + '\'' +
                ", parking_lot_name_str='" + parking_lot_name_str + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", label=" + label +
                ", strategy_id='" + strategy_id + '\'' +
                ", reference='" + reference + '\'' +
                ", billing_strategy_name_str='" + billing_strategy_name_str + '\'' +
                ", attach=" + attach +
                ", start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", enable_space='" + enable_space + '\'' +
                ", enable_empty_space='" + enable_empty_space + '\'' +
                ", enable_occupy_space='" + enable_occupy_space + '\'' +
                ", distance='" + distance + '\'' +
                ", distance_raw='" + distance_raw + '\'' +
                ", parking_space_status='" + parking_space_status + '\'' +
                ", park_type='" + park_type + '\'' +
                '}';
    }

    /**
     * marker must be non-null, because the first getString call dereferences it. Each lookup is
     * independent, so a missing key leaves only that field null while the others still parse.
     */
    public static HMarker parseMarker (JSONObject marker) {
        try {
            // getString returns null for a missing key or a JSON null, and the value's text
            // otherwise, so a number 12 arrives as "12".
            String type = marker.getString("type");
            // Only the four-letter text "null" becomes an empty string. A null from a missing key
            // fails the equals test and stays null: {"type":"null"} gives "" while {} gives null.
            // Every scalar field below follows the same rule.
            type = "null".equals(type) ? "" : type;
            String parking_lot_id = marker.getString("parking_lot_id");
            parking_lot_id = "null".equals(parking_lot_id) ? "" : parking_lot_id;
            String parking_lot_name_str = marker.getString("parking_lot_name_str");
            parking_lot_name_str = "null".equals(parking_lot_name_str) ? "" : parking_lot_name_str;
            String longitude = marker.getString("longitude");
            longitude = "null".equals(longitude) ? "" : longitude;
            String latitude = marker.getString("latitude");
            latitude = "null".equals(latitude) ? "" : latitude;
            ArrayList<String> label;
            // The text "null", a JSON null and a missing key select the empty list below. Any
            // other value is read as a JSON array.
            if (!"null".equals(marker.getString("label")) && marker.getJSONArray("label") != null) {
                JSONArray label_jsonArr = marker.getJSONArray("label");
                label = new ArrayList<String>();
                // Each element goes through getString, so numeric entries become text and a JSON
                // null element is added as a null entry. For example, ["A", 3, null] yields [A, 3,
                // null].
                for(int i = 0; i < label_jsonArr.size(); i++) {
                    label.add(label_jsonArr.getString(i));
                }
            } else {
                // Uses an empty list rather than null, so callers can iterate label without a null
                // check when there is no value.
                label = new ArrayList<String>();
            }
            String strategy_id = marker.getString("strategy_id");
            strategy_id = "null".equals(strategy_id) ? "" : strategy_id;
            String reference = marker.getString("reference");
            reference = "null".equals(reference) ? "" : reference;
            String billing_strategy_name_str = marker.getString("billing_strategy_name_str");
            billing_strategy_name_str = "null".equals(billing_strategy_name_str) ? "" : billing_strategy_name_str;
            ArrayList<String> attach;
            // Uses the same rules as label: the text "null", a missing key or a JSON null gives an
            // empty list.
            if (!"null".equals(marker.getString("attach")) && marker.getJSONArray("attach") != null) {
                JSONArray attach_jsonArr = marker.getJSONArray("attach");
                attach = new ArrayList<String>();
                for(int i = 0; i < attach_jsonArr.size(); i++) {
                    attach.add(attach_jsonArr.getString(i));
                }
            } else {
                attach = new ArrayList<String>();
            }
            String start_time = marker.getString("start_time");
            start_time = "null".equals(start_time) ? "" : start_time;
            String end_time = marker.getString("end_time");
            end_time = "null".equals(end_time) ? "" : end_time;
            String enable_space = marker.getString("enable_space");
            enable_space = "null".equals(enable_space) ? "" : enable_space;
            String enable_empty_space = marker.getString("enable_empty_space");
            enable_empty_space = "null".equals(enable_empty_space) ? "" : enable_empty_space;
            String enable_occupy_space = marker.getString("enable_occupy_space");
            enable_occupy_space = "null".equals(enable_occupy_space) ? "" : enable_occupy_space;
            String distance = marker.getString("distance");
            distance = "null".equals(distance) ? "" : distance;
            String distance_raw = marker.getString("distance_raw");
            distance_raw = "null".equals(distance_raw) ? "" : distance_raw;
            String parking_space_status = marker.getString("parking_space_status");
            parking_space_status = "null".equals(parking_space_status) ? "" : parking_space_status;
            String park_type = marker.getString("park_type");
            park_type = "null".equals(park_type) ? "" : park_type;

            // Arguments must follow the constructor's positional order. All scalar parameters are
            // Strings, so swapping two of them would still compile and silently exchange those
            // fields.
            return new HMarker(type, parking_lot_id, parking_lot_name_str,
                    longitude, latitude, label,
                    strategy_id, reference, billing_strategy_name_str,
                    attach, start_time, end_time,
                    enable_space, enable_empty_space, enable_occupy_space,
                    distance, distance_raw, parking_space_status,
                    park_type);
        } catch (JSONException e) {
            // Any JSONException from the lookups or array reads ends up here. The stack trace is
            // printed and control falls through to the null return.
            e.printStackTrace();
        }
        // Callers must null-check the result, because a failed parse yields null rather than a
        // partly filled marker.
        return null;
    }
}
