package cn.lorlavel.wzlibrary;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "cn.lorlavel.wzlibrary";
  @Deprecated
  public static final String APPLICATION_ID = "cn.lorlavel.wzlibrary";
  public static final String BUILD_TYPE = "sdk";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String API_BASE_DEV = "http://203.0.113.10:8080";
  public static final String API_BASE_PRO = "https://app.example";
  public static final String BASE_URL = "https://app.example";
  public static final String SDK = "true";
  public static final String SIGN_APPID = "YOUR_SIGN_APPID";
  public static final String WEB_BASEH5 = "file:///android_asset/h5/index.html#";
}
