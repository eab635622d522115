package com.tencent.app.ocr.model;

/**
 * A package that the user owns. expiresTime is in seconds; -1 never expires.
 */
public class UserPackage {

    private String packageTitle;
    private int expiresTime;

    public String getPackageTitle() {
        return packageTitle;
    }

    public int getExpiresTime() {
        return expiresTime;
    }
}
