/*
 * Row holding a label and its value, set once in the constructor and read back through the two
 * getters.
 */
package com.example.rczyclientapp.model;

/**
 * One key/value row of the pay result list.
 */
public class OrderBeanItem {
    public String keyName;
    public String keyValue;

    public OrderBeanItem(String keyName, String keyValue) {
        this.keyName = keyName;
        this.keyValue = keyValue;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getKeyValue() {
        return keyValue;
    }
}
