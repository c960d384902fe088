/*
 * Single static slot for the wallet root address; null until RbPaySdk.init runs.
 */
package cn.lorlavel.reapalLib;

/**
 * Wallet H5 root, set by RbPaySdk.init.
 */
public class SdkConfig {
    public static String baseUrl;
}
