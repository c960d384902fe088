package com.example.rczyclientapp.model;

/**
 * Posted after a successful register so pages reload their data.
 */
public class RefreshEvent {
}
