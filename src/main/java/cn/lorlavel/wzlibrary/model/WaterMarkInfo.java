/*
 * Coordinates kept as strings alongside an address; only the address has a getter, and the rest
 * are read as public fields.
 */
package cn.lorlavel.wzlibrary.model;

/**
 * Where a photo is taken, for its watermark.
 */
public class WaterMarkInfo {

    public String lat;
    public String lng;
    public String address;

    public WaterMarkInfo(String lat, String lng, String address) {
        this.lat = lat;
        this.lng = lng;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
