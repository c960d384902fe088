/*
 * Request codes kept as mutable static ints, with distinct values 101 to 105 and 110, used to tell
 * returning results apart.
 */
package cn.lorlavel.wzlibrary;

public class Constants {

    //选择图片的requestcode
    public static int PHOTO_REQUEST_CODE = 101;
    //拍照的requestcode
    public static int CAMERA_REQUEST_CODE = 102;
    //获取定位权限request code
    public static int LOCATION_REQUEST_CODE = 103;

    public static int CAPITAL_APPLY_CODE = 104;
    //安装包安装
    public static int APP_INSTALL_REQUEST_CODE = 105;

    public static  int REQUEST_SCAN_OIL_CODE = 110;
}
