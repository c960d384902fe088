package com.example.rczyclientapp.model;

/**
 * Asks sensitive pages to reset: LoginActivity clears the code, MyWebViewActivity closes.
 */
public class SafeFreshEvent {
}
