package com.example.rczyclientapp.model;

/**
 * Posted after a successful register, password set/update or pay-password result; unlike
 * LogoutEvent it does not log out.
 */
public class AccountChangedEvent {
}
