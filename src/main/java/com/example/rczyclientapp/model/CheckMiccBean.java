/*
 * Gson model for the password-free payment status answer; status is kept as text.
 */
package com.example.rczyclientapp.model;

/**
 * Password-free payment state: "1" on, "2" off.
 */
public class CheckMiccBean {
    public String status;
}
