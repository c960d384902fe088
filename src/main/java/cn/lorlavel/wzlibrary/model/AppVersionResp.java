/*
 * Holds only an android entry, an AppVersion.
 */
package cn.lorlavel.wzlibrary.model;

/**
 * Latest versions by platform.
 */
public class AppVersionResp {

    public AppVersion android;
}
