package lib.ocr.app.core.util;

import com.tencent.app.ocr.R;
import com.tencent.app.ocr.TheApplication;
import com.tencent.app.ocr.model.WechatPayInfo;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

/**
 * WeChat sign-in and payment. A request goes to WeChat; its answer comes back through
 * WXEntryActivity to onAuthResp or onPayResp, which ends the waiting Observable.
 */
public final class WeChatHelper {

    private static ObservableEmitter<String> authEmitter;
    private static ObservableEmitter<BaseResp> payEmitter;

    private WeChatHelper() {
    }

    private static IWXAPI api() {
        return WXAPIFactory.createWXAPI(TheApplication.getInstance(),
                TheApplication.getInstance().getString(R.string.weixin_appid));
    }

    /** Emits the auth code that WeChat grants. */
    public static Observable<String> requestAuthCode() {
        return Observable.create(emitter -> {
            authEmitter = emitter;
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "login";
            api().sendReq(req);
        });
    }

    /** Emits WeChat's answer once the order is paid. */
    public static Observable<BaseResp> pay(WechatPayInfo info) {
        return Observable.create(emitter -> {
            payEmitter = emitter;
            PayReq req = new PayReq();
            req.appId = info.getAppid();
            req.partnerId = info.getPartnerid();
            req.prepayId = info.getPrepayid();
            req.packageValue = info.getPackageValue();
            req.nonceStr = info.getNoncestr();
            req.timeStamp = info.getTimestamp();
            req.sign = info.getSign();
            api().sendReq(req);
        });
    }

    public static void onAuthResp(BaseResp resp) {
        ObservableEmitter<String> emitter = authEmitter;
        authEmitter = null;
        if (emitter == null) {
            return;
        }
        if (resp.errCode == BaseResp.ERR_OK) {
            emitter.onNext(((SendAuth.Resp) resp).code);
            emitter.onComplete();
        } else {
            emitter.onError(new Exception(resp.errStr != null ? resp.errStr : "微信授权失败"));
        }
    }

    public static void onPayResp(BaseResp resp) {
        ObservableEmitter<BaseResp> emitter = payEmitter;
        payEmitter = null;
        if (emitter == null) {
            return;
        }
        if (resp.errCode == BaseResp.ERR_OK) {
            emitter.onNext(resp);
            emitter.onComplete();
        } else {
            emitter.onError(new Exception(resp.errStr != null ? resp.errStr : "支付失败"));
        }
    }
}
