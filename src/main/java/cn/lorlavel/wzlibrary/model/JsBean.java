/*
 * Plain data holder with public fields and no behavior; it is filled and read elsewhere. It groups
 * link, token, order, upload, payment and location values. Location and hint details sit in nested
 * objects. Any field not set stays null, false or zero.
 */
package cn.lorlavel.wzlibrary.model;

public class JsBean {

    public String link;
    public HintData hintData;
    public String url;
    public String title;
    public String value;

    public String token;
    public String capitalToken;
    public Boolean isEdit;
    public String updateURL;

    public LocationData location;
    public String orderNo;

    public boolean isAddTag;
    public String data;
    public String type;
    public int uploadTimes;

    public String phoneNumber;

    public boolean isHighAccuracy = false ;//true 高精度
    public String viewName;
    public String orderPrice;
    public String payType;
    public String reapalToken;
    public String oilLiter;
    public String balance;
    public String webPath;

    /**
     * Non-static inner class, so Java code can only create one through an enclosing JsBean
     * instance.
     */
    public class LocationData {
        public double lat;
        public double lng;
    }

    public class HintData {
        public String name;
        /**
         * Holds several image references, while image below holds a single one.
         */
        public String[] images;
        public String image;

    }
}
