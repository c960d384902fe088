/*
 * Login of one user, its token and phone, as kept by LoginDataSaver.
 */
package com.example.rczyclientapp.model;

public class LoginData {
    public String token;
    public String userPhone;
}
