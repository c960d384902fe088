package com.example.rczyclientapp.model;

/**
 * Posted when a signing (or face signing) page is done or left.
 */
public class SignEvent {
}
