package com.example.rczyclientapp.utils;

/**
 * Codes carried by push notifications.
 */
public class NotificationCodes {
    /** A notification whose JSON "code" is this logs the user out. */
    public static final String logoutCode = "1001";
}
