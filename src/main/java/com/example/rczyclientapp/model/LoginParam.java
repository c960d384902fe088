/*
 * One body shape shared by login, register and reset; a call leaves the fields it doesn't use
 * unset.
 */
package com.example.rczyclientapp.model;

/**
 * Request body of login, register and password reset.
 */
public class LoginParam {
    public String userPhone;
    public String code;
    public String uuid;
    /** Encrypted with PasswordEncryptor. */
    public String password;
}
