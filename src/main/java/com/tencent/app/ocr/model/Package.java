/*
 * A VIP package as read from the server's package list, with getters only; Gson fills the fields
 * from JSON keys of the same names, so renaming a field changes which key it reads.
 */
package com.tencent.app.ocr.model;

/**
 * A VIP package on sale. Prices are in yuan.
 */
public class Package {

    private int id;
    private int sort;
    private String title;
    private float monthPrice;
    private float price;
    private float originalPrice;

    public int getId() {
        return id;
    }

    public int getSort() {
        return sort;
    }

    public String getTitle() {
        return title;
    }

    public float getMonthPrice() {
        return monthPrice;
    }

    public float getPrice() {
        return price;
    }

    public float getOriginalPrice() {
        return originalPrice;
    }
}
