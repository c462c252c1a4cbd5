/*
 * Holds one banner record exactly as built from server data. Weight has no getter and is used only
 * by compareTo, so sorting a List of banners with Collections.sort orders them by descending
 * weight.
 */
package cn.lannorex.parking.bean;

/**
 * One banner of the home sheet. Banners sort by weight, the highest weight first.
 */
public class Banner implements Comparable<Banner> {

    private String id;
    private String banner_name;
    private String recommend_bit;
    private int weight;
    private String mode;
    private String attach;
    private String address_type;
    private String address;

    public Banner(String id, String banner_name, String recommend_bit, int weight, String mode, String attach, String address_type, String address) {
        this.id = id;
        this.banner_name = banner_name;
        this.recommend_bit = recommend_bit;
        this.weight = weight;
        this.mode = mode;
        this.attach = attach;
        this.address_type = address_type;
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public String getAttach() {
        return attach;
    }

    public String getAddress_type() {
        return address_type;
    }

    public String getAddress() {
        return address;
    }

    /**
     * The arguments are swapped to reverse the order. For example, with this.weight 3 and o.weight
     * 7, Integer.compare(7, 3) returns 1, so this banner sorts after o. Equal weights give 0, and
     * their relative order is left to the sort.
     */
    @Override
    public int compareTo(Banner o) {
        // Higher weight comes first.
        return Integer.compare(o.weight, weight);
    }
}
