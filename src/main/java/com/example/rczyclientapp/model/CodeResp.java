/*
 * Plain request body of two public strings, the phone and the code type.
 */
package com.example.rczyclientapp.model;

/**
 * Request body of a send-code call.
 */
public class CodeResp {
    public String userPhone;
    public String codeType;
}
