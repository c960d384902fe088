/*
 * Constants shared across screens: preference keys, code types, request and result codes, and the
 * kinds of web page.
 */
package com.example.rczyclientapp.utils;

/**
 * App-wide keys, codes and page types.
 */
public class AppConstants {
    // SpUtils keys
    public static final String PRIVACY_AGREED_KEY = "privacy_agreed";
    public static final String GUIDE_SHOWN_KEY = "guide_shown";

    /** Code types of sendCode: [0] login, [1] register, [2] reset password. */
    public static final String[] codeTypes = {"1", "2", "3"};

    /** AES key (16 bytes) of PasswordEncryptor. */
    public static final String passwordKey = "rcsy1Wy7Aq8Fh7Wd";

    // activity request codes
    public static final int REQUEST_CODE_CAMERA = 1001;
    /**
     * Request codes for startActivityForResult; onActivityResult tells the results apart by them.
     */
    public static final int REQUEST_CODE_GALLERY = 1002;
    public static final int REQUEST_CODE_SCAN = 1003;
    public static final int REQUEST_CODE_PERMISSIONS = 1004;
    // permission request codes of the settings page (REQUEST_PHOTO also picks a photo to scan)
    public static final int REQUEST_CAMERA = 2001;
    /**
     * Also the request code under which PictureSelectHelper's album returns its pick.
     */
    public static final int REQUEST_PHOTO = 2002;
    public static final int REQUEST_LOCATION = 2003;
    /** Result code of ScanActivity. */
    public static final int RESULT_SCAN = 3001;

    /** Pages of MyWebViewActivity. */
    public enum WebPageType {
        /**
         * Tells MyWebViewActivity which page it shows; PayHelper passes FORGET.
         */
        SET, UPDATE, FORGET, MICCPAY, CANCELMICCPAY
    }
}
