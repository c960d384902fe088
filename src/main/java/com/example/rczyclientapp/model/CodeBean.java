/*
 * Plain holder with one public field, read from the send-code answer.
 */
package com.example.rczyclientapp.model;

/**
 * Answer of a sent code; the uuid goes back with the typed code.
 */
public class CodeBean {
    public String uuid;
}
