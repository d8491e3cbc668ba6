/*
 * Unchanging holder of one map marker's id, name, coordinates, picture URL and send-money value,
 * all set only by the constructor; Serializable, so it can be put in an Intent or Bundle.
 */
package tools;

import java.io.Serializable;

/**
 * One marker on the fate maps: a user or store with its position, picture and red-bag flag.
 */
public class MapBean implements Serializable {

    private String id;
    private String name;
    /**
     * Stored as given, with no range check.
     */
    private double lat;
    private double lng;
    private String picurl;
    /**
     * Kept as a string, just as passed in.
     */
    private String sendmoney;

    public MapBean(String id, String name, double lat, double lng, String picurl, String sendmoney) {
        this.id = id;
        this.name = name;
        this.lat = lat;
        this.lng = lng;
        this.picurl = picurl;
        this.sendmoney = sendmoney;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getPicurl() {
        return picurl;
    }

    public String getSendmoney() {
        return sendmoney;
    }
}
