// Stand-in for the WeChat open SDK (a sign-in and payment service that is not rebuilt here).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
