/*
 * Plain data holder; amount and quantity stay strings, with no numeric parsing here.
 */
package cn.lorlavel.wzlibrary.model;

/**
 * What the receipt check read from a fuel receipt picture, and where the picture is stored.
 */
public class RefuelingBean {

    public String refuelingAmount;
    public String refuelingQuantity;
    public String filePath;
    public String fileCode;
}
