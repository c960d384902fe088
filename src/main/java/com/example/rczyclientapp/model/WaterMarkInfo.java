/*
 * Holder of the two watermark texts, set once in the constructor and read through getters;
 * sendTime may be null.
 */
package com.example.rczyclientapp.model;

/**
 * Text printed on an uploaded photo: the address and the send time (now when null).
 */
public class WaterMarkInfo {
    public String address;
    public String sendTime;

    public WaterMarkInfo(String address, String sendTime) {
        this.address = address;
        this.sendTime = sendTime;
    }

    public String getAddress() {
        return address;
    }

    public String getSendTime() {
        return sendTime;
    }
}
