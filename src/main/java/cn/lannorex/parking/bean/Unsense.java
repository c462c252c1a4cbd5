/*
 * Holds two Strings, cn and en, and a boolean flag, each readable and replaceable through its own
 * accessor. The flag's getter is named isIscheck, following the field name. toString prints all
 * three values.
 */
package cn.lannorex.parking.bean;

public class Unsense {
    private String cn;
    private String en;
    /**
     * Can be flipped later through setIscheck without touching cn or en.
     */
    private boolean ischeck;

    public Unsense(String cn, String en, boolean ischeck) {
        this.cn = cn;
        this.en = en;
        this.ischeck = ischeck;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    @Override
    public String toString() {
        return "Unsense{" +
                "cn='" + cn + '\'' +
                ", en='" + en + '\'' +
                ", ischeck=" + ischeck +
                '}';
    }
}
