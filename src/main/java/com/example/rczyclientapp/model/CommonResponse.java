/*
 * Plain holder of the backend's common reply fields; data stays a raw string for the caller to
 * read.
 */
package com.example.rczyclientapp.model;

import com.google.gson.Gson;

/**
 * Backend answer whose data is a plain text (a URL, an HTML form, an order number).
 */
public class CommonResponse {
    public boolean success;
    public String message;
    public int errorCode;
    public String data;

    @Override
    public String toString() {
        // Serializes itself with a new Gson, so printing shows every field as JSON.
        return new Gson().toJson(this);
    }
}
