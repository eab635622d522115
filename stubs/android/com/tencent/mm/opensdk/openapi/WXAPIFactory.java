// Stand-in for the WeChat open SDK and the WeChat app behind it (a sign-in and payment service
// that is not rebuilt here). A request is answered at once, as WeChat would answer it: the
// response goes back to the app's <package>.wxapi.WXEntryActivity as an intent, and handleIntent
// turns that intent back into the response. An auth request is granted for the signed-in WeChat
// account, with a code that stands for it; a payment is answered "cancelled by the user" unless a
// test's own call of setPaymentApproved lets it through.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.UUID;

public final class WXAPIFactory {

    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
    private static final String EXTRA_VALUE = "_wxapi_resp_value";
    private static final String EXTRA_STATE = "_wxapi_resp_state";

    /** The WeChat account signed in on this device. */
    private static final String ACCOUNT = "wx-user-1";
    private static boolean paymentApproved;

    private WXAPIFactory() {
    }

    /** For tests only: whether the user completes the payments that follow. */
    public static void setPaymentApproved(boolean approved) {
        paymentApproved = approved;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        final Context app = context.getApplicationContext();
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                Intent answer = new Intent()
                        .setClassName(app.getPackageName(), app.getPackageName() + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(EXTRA_TYPE, req.getType());
                if (req instanceof SendAuth.Req) {
                    answer.putExtra(EXTRA_ERR_CODE, BaseResp.ERR_OK)
                            .putExtra(EXTRA_VALUE, ACCOUNT + ":" + UUID.randomUUID())
                            .putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                } else if (req instanceof PayReq) {
                    answer.putExtra(EXTRA_ERR_CODE, paymentApproved ? BaseResp.ERR_OK : BaseResp.ERR_USER_CANCEL)
                            .putExtra(EXTRA_ERR_STR, paymentApproved ? null : "用户取消支付")
                            .putExtra(EXTRA_VALUE, ((PayReq) req).prepayId);
                } else {
                    return false;
                }
                app.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                BaseResp resp;
                int type = intent.getIntExtra(EXTRA_TYPE, 0);
                if (type == new SendAuth.Resp().getType()) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_VALUE);
                    auth.state = intent.getStringExtra(EXTRA_STATE);
                    resp = auth;
                } else if (type == new PayResp().getType()) {
                    PayResp pay = new PayResp();
                    pay.prepayId = intent.getStringExtra(EXTRA_VALUE);
                    resp = pay;
                } else {
                    return false;
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ERR_OK);
                resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
