package com.example.rczyclientapp.model;

/**
 * Posted to log out: every open BaseCompatActivity clears the login and opens LoginActivity.
 */
public class LogoutEvent {
}
