/*
 * Public-field holder with string fields, two flags and three nested objects; isEdit is a boxed
 * Boolean, so unlike isAddTag it can also be null.
 */
package com.example.rczyclientapp.model;

public class JsBean {
    public String type;
    public String value;
    public String viewName;
    public String sendAddress;
    public String sendTime;
    public String updateURL;
    public  String balance;
    public  String phoneNumber;
    public boolean isAddTag;
    public String webPath; //web발송위치
    public Boolean isEdit;  //수정모드표시

    public ShowGuideData showGuideData;
    public LocationData location;   //현재 단말기정보
    public HintData  hintData;

    public String  link; //외부  련결
    public String title; //제목

    /**
     * The nested classes are inner, not static, so creating one directly needs an enclosing JsBean
     * instance.
     */
    public class LocationData{
        public double lat;  //위도
        public double lng;  //경도
    }

    public class ShowGuideData{
    }

    public class HintData{
        public String name; //알림제목
        public String image; //알림형상
        public String[] images; //알림형상
    }
}
