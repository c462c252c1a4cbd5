/*
 * Holds one parking space's state: a status String, an occupied flag, three ints named lr, part
 * and order, a name, the space number and the owning lot's id. All values are set once through the
 * constructor or the individual setters, with no validation. toString prints them for logging.
 */
package cn.lannorex.parking.bean;

public class ParkingSpace {

    private String status;
    /**
     * Stored separately from status; nothing here keeps the two consistent, so code reading both
     * must decide which one wins.
     */
    private boolean occupied;
    /**
     * The three ints are stored as given, with no range check.
     */
    private int lr;
    private int part;
    private int order;
    private String name;
    private String parking_space_no;
    private String parking_lot_id;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isOccupied() {
        return occupied;
    }

    public void setOccupied(boolean occupied) {
        this.occupied = occupied;
    }

    public int getLr() {
        return lr;
    }

    public void setLr(int lr) {
        this.lr = lr;
    }

    public int getPart() {
        return part;
    }

    public void setPart(int part) {
        this.part = part;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParking_space_no() {
        return parking_space_no;
    }

    public void setParking_space_no(String parking_space_no) {
        this.parking_space_no = parking_space_no;
    }

    public String getParking_lot_id() {
        return parking_lot_id;
    }

    public void setParking_lot_id(String parking_lot_id) {
        this.parking_lot_id = parking_lot_id;
    }

    /**
     * The constructor comes after the accessors, but its parameters follow the field declaration
     * order.
     */
    public ParkingSpace(String status, boolean occupied, int lr, int part, int order, String name, String parking_space_no, String parking_lot_id) {
        this.status = status;
        this.occupied = occupied;
        this.lr = lr;
        this.part = part;
        this.order = order;
        this.name = name;
        this.parking_space_no = parking_space_no;
        this.parking_lot_id = parking_lot_id;
    }

    @Override
    public String toString() {
        // String fields are quoted and primitives are not, so the numeric and boolean values print
        // bare.
        return "ParkingSpace{" +
                "status='" + status + '\'' +
                ", occupied=" + occupied +
                ", lr=" + lr +
                ", part=" + part +
                ", order=" + order +
                ", name='" + name + '\'' +
                ", parking_space_no='" + parking_space_no + '\'' +
                ", parking_lot_id='" + parking_lot_id + '\'' +
                '}';
    }
}
