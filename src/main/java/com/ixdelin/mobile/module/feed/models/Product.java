/*
 * Product summary with id, title, cover image and price, read only through getters and serialized
 * with the post that holds it.
 */
package com.ixdelin.mobile.module.feed.models;

import java.io.Serializable;

public class Product implements Serializable {

    private String id;
    private String title;
    private String coverIcon;
    private double price;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverIcon() {
        return coverIcon;
    }

    public double getPrice() {
        return price;
    }
}
