/*
 * Event object carrying one push message's raw text to its subscribers.
 */
package com.example.rczyclientapp.model;

/**
 * A received push notification; message is its text (JSON with a "code" for commands).
 */
public class NotificationEvent {
    public String message;

    public NotificationEvent(String message) {
        this.message = message;
    }
}
