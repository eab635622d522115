/*
 * A user as the server returns it inside Data, read-only: id, nickname, avatar and token, filled
 * by Gson from JSON keys that match the field names.
 */
package com.tencent.app.ocr.model;

public class UserInfo {

    private String userId;
    private String nickname;
    private String avatar;
    private String token;

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getToken() {
        return token;
    }
}
