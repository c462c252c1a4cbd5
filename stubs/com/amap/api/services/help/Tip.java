// Stand-in for the AMap SDK's Tip: an input suggestion with a name and an address.
package com.amap.api.services.help;

public class Tip {
    private String mName;
    private String mAddress;

    public Tip() {
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }
}
