package com.tencent.app.ocr.model;

/**
 * An order. status 1 is paid; amount is in hundredths of a yuan; times are in seconds, and an
 * expiresTime of -1 never expires.
 */
public class Order {

    private String title;
    private int status;
    private int amount;
    private long createTime;
    private long updateTime;
    private long expiresTime;

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }

    public int getAmount() {
        return amount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
