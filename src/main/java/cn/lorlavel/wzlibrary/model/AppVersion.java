/*
 * Plain data holder; AppUpdateUtils reads isCompulsion to decide whether the update can be
 * postponed.
 */
package cn.lorlavel.wzlibrary.model;

/**
 * A released app version as the backend and the page describe it.
 */
public class AppVersion {

    public String version;
    public int buildCode;
    public boolean isCompulsion;
    public String content;
    public String downloadUrl;
}
