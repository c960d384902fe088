/*
 * Generic envelope that Gson fills from each backend answer; toString writes the whole object back
 * out as JSON.
 */
package com.example.rczyclientapp.model;

import com.google.gson.Gson;

/**
 * Answer of the app backend: success flag, message, data; errorCode is set on failures
 * (ErrorUtil reads it from toString()).
 */
public class BaseModel<T> {
    public boolean success;
    public String message;
    public int errorCode;
    public T data;

    @Override
    public String toString() {
        // A new Gson on each call; an errorCode the backend did not send appears as 0.
        return new Gson().toJson(this);
    }
}
