/*
 * Event carrying the settle-account outcome code, read by receivers through getCode.
 */
package com.example.rczyclientapp.model;

/**
 * Outcome of the settle-account page: 1 settled, 2 not settled.
 */
public class ResultEvent {
    public int code;

    public ResultEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
