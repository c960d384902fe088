/*
 * Generic answer holder; the type of data depends on the call.
 */
package cn.lorlavel.wzlibrary.model;

/**
 * Envelope of every SDK backend answer: code "0000" is success.
 */
public class BaseModel<T> {

    public String code;
    public String msg;
    public T data;
}
