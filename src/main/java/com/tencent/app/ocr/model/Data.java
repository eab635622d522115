package com.tencent.app.ocr.model;

import java.util.List;

/**
 * A login's or a user lookup's payload: the user and the packages they own.
 */
public class Data {

    private UserInfo user;
    private List<UserPackage> packages;

    public UserInfo getUser() {
        return user;
    }

    public List<UserPackage> getPackages() {
        return packages;
    }
}
