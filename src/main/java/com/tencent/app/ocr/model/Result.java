package com.tencent.app.ocr.model;

/**
 * The server's answer: code 0 is success, msg says why not, data carries the payload.
 */
public class Result<T> {

    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
