/*
 * Immutable-by-convention event carrying refueling amount, quantity, image URL and image code, all
 * set once through the constructor.
 */
package cn.lorlavel.wzlibrary.model;

public class ScanOilPicEvent {

    public String refuelingAmount;
    public String refuelingQuantity;
    public String imgURL;
    public String imgCode;
    public ScanOilPicEvent(String refuelingAmount, String refuelingQuantity, String imgURL, String imgCode) {
        this.refuelingAmount = refuelingAmount;
        this.refuelingQuantity = refuelingQuantity;
        this.imgURL = imgURL;
        this.imgCode = imgCode;
    }
}
