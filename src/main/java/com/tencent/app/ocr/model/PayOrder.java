package com.tencent.app.ocr.model;

/**
 * A new order and the WeChat pay parameters for it.
 */
public class PayOrder {

    private WechatPayInfo content;

    public WechatPayInfo getContent() {
        return content;
    }
}
