/*
 * Receives callbacks from the WeChat app through its Open SDK: the launching intent, or a later
 * one, is handed to handleIntent, which calls onReq or onResp on this activity. Login and payment
 * responses go to WeChatHelper, and the activity finishes after either callback, so it shows no
 * screen of its own.
 */
package com.tencent.app.ocr.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.app.ocr.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import lib.ocr.app.core.util.WeChatHelper;

/**
 * @Desc 微信回调Activity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
    public IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, getString(R.string.weixin_appid));
        Intent intent = getIntent();
        // handleIntent reads the extras the WeChat app put on the intent and dispatches to this
        // handler.
        api.handleIntent(intent, this);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq)
    {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp)
    {
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH)
        {
            WeChatHelper.onAuthResp(baseResp);
        }
        else if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX)
        {
            WeChatHelper.onPayResp(baseResp);
        }
        // Other response types are dropped, but the activity still closes.
        finish();
    }
}
