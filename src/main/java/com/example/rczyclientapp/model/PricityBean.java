/*
 * Pairs an agreement's title with its page URL, both set at construction.
 */
package com.example.rczyclientapp.model;

/**
 * An agreement: its title and page URL.
 */
public class PricityBean {
    public String title;
    public String url;

    public PricityBean(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
