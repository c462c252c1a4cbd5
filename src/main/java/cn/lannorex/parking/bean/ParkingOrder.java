/*
 * Holds one parking order as eleven String fields: ids, parking and stay times, plate number,
 * price, paid fee, bonus, space id and number, and lot name. None of them is parsed or checked, so
 * money and time values stay as text until a caller converts them. The constructor takes the
 * values in the same order as the fields are declared. toString prints every field for logging.
 */
package cn.lannorex.parking.bean;

public class ParkingOrder {

    private String id;
    private String order_id;
    /**
     * The time values are kept as received; their format is whatever the caller supplied.
     */
    private String parking_time;
    private String plate_no;
    /**
     * Price, paid fee and bonus are Strings, so totals or comparisons need parsing, and a
     * non-numeric value only fails when a caller converts it.
     */
    private String price;
    private String paid_fee;
    private String bonus;
    private String parking_space_id;
    private String parking_space_no;
    private String parking_lot_name;
    private String stay_time;

    /**
     * The parameters follow the field declaration order one-to-one, so positional callers can read
     * them straight off the field list.
     */
    public ParkingOrder(String id, String order_id, String parking_time, String plate_no, String price, String paid_fee, String bonus, String parking_space_id, String parking_space_no, String parking_lot_name, String stay_time) {
        this.id = id;
        this.order_id = order_id;
        this.parking_time = parking_time;
        this.plate_no = plate_no;
        this.price = price;
        this.paid_fee = paid_fee;
        this.bonus = bonus;
        this.parking_space_id = parking_space_id;
        this.parking_space_no = parking_space_no;
        this.parking_lot_name = parking_lot_name;
        this.stay_time = stay_time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getParking_time() {
        return parking_time;
    }

    public void setParking_time(String parking_time) {
        this.parking_time = parking_time;
    }

    public String getPlate_no() {
        return plate_no;
    }

    public void setPlate_no(String plate_no) {
        this.plate_no = plate_no;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPaid_fee() {
        return paid_fee;
    }

    public void setPaid_fee(String paid_fee) {
        this.paid_fee = paid_fee;
    }

    public String getBonus() {
        return bonus;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public String getParking_space_id() {
        return parking_space_id;
    }

    public void setParking_space_id(String parking_space_id) {
        this.parking_space_id = parking_space_id;
    }

    public String getParking_space_no() {
        return parking_space_no;
    }

    public void setParking_space_no(String parking_space_no) {
        this.parking_space_no = parking_space_no;
    }

    public String getParking_lot_name() {
        return parking_lot_name;
    }

    public void setParking_lot_name(String parking_lot_name) {
        this.parking_lot_name = parking_lot_name;
    }

    public String getStay_time() {
        return stay_time;
    }

    public void setStay_time(String stay_time) {
        this.stay_time = stay_time;
    }

    @Override
    public String toString() {
        // Every String field is wrapped in single quotes, so a null prints as 'null' and an empty
        // value prints as '', which keeps the two distinguishable in logs.
        return "ParkingOrder{" +
                "id='" + id + '\'' +
                ", order_id='" + order_id + '\'' +
                ", parking_time='" + parking_time + '\'' +
                ", plate_no='" + plate_no + '\'' +
                ", price='" + price + '\'' +
                ", paid_fee='" + paid_fee + '\'' +
                ", bonus='" + bonus + '\'' +
                ", parking_space_id='" + parking_space_id + '\'' +
                ", parking_space_no='" + parking_space_no + '\'' +
                ", parking_lot_name='" + parking_lot_name + '\'' +
                ", stay_time='" + stay_time + '\'' +
                '}';
    }
}
