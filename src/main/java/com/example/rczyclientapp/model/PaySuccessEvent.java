package com.example.rczyclientapp.model;

/**
 * Posted when a payment went through; the pay settings screen closes on it.
 */
public class PaySuccessEvent {
}
