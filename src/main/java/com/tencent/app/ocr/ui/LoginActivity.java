/*
 * Login screen, which refuses to start a login until the agreement box is ticked. The agreement
 * sentence gets two link spans found by substring. The login chain runs off the main thread: it
 * gets an auth code, logs in, stores the token and user, then fetches packages and stores one as
 * the VIP package. Results come back on the main thread to close the loading dialog and show a
 * toast. The chain is held in a composite disposable that onDestroy disposes.
 */
package com.tencent.app.ocr.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.tencent.app.ocr.R;
import com.tencent.app.ocr.TheApplication;
import com.tencent.app.ocr.model.UserInfo;
import com.tencent.app.ocr.model.UserPackage;
import com.umeng.analytics.MobclickAgent;

import lib.loading.view.LoadingDialog;
import lib.ocr.app.core.api.ApiClient;
import lib.ocr.app.core.util.AppSettings;
import lib.ocr.app.core.util.WeChatHelper;
import lib.ocr.app.core.widget.LinkSpan;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * <pre>
 *     desc   : 登录
 * </pre>
 */
public class LoginActivity extends AppCompatActivity {

    public CheckBox agreeCheckBox;

    /**
     * The running login, stopped when the screen is destroyed.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init();
        setContentView(R.layout.activity_login);
        findViewById(R.id.back).setOnClickListener(this::onBack);
        agreeCheckBox = findViewById(R.id.checkbox);
        TextView agreement = findViewById(R.id.agreement);
        String text = getString(R.string.login_user_privacy);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        LinkSpan span1 = new LinkSpan(getString(R.string.user_agreement),
                getString(R.string.agreement_url), ContextCompat.getColor(this, R.color.bg_blue));
        String spanText1 = getString(R.string.user_agreement_t);
        // The short link text must occur in the full sentence; each span covers its first
        // occurrence.
        builder.setSpan(span1, text.indexOf(spanText1), text.indexOf(spanText1) + spanText1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        LinkSpan span2 = new LinkSpan(getString(R.string.privacy_policy),
                getString(R.string.privacy_url), ContextCompat.getColor(this, R.color.bg_blue));
        String spanText2 = getString(R.string.privacy_policy_t);
        builder.setSpan(span2, text.indexOf(spanText2), text.indexOf(spanText2) + spanText2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreement.setText(builder);
        // LinkMovementMethod is what lets the spans receive taps.
        agreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A login still running is stopped here, and its callbacks do not fire.
        disposables.dispose();
    }

    private void onBack(View view) {
        finish();
    }

    /**
     * Steps in order: get the auth code, log in to the server and store token and user info, then
     * fetch packages and store the chosen VIP package. A failed request is tried again after a
     * second, twice at most; the third failure ends the login. Both the success and the failure
     * path dismiss the loading dialog.
     */
    @SuppressLint("CheckResult")
    public void onWXLoginClick(View view) {
        if (!agreeCheckBox.isChecked()) {
            Toast.makeText(this, R.string.login_user_privacy_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        final LoadingDialog loading = new LoadingDialog(this);
        loading.showWithText(getString(R.string.login_loging));
        disposables.add(WeChatHelper.requestAuthCode()
                .flatMap(code -> {
                    // The retries wrap only the request. The map below runs after them, so an
                    // unsuccessful response throws once and fails the login without another try.
                    return ApiClient.getInstance().wxLogin(code).retryWhen(errors -> errors.zipWith(Flowable.range(1, 3), (e, i) -> { if (i == 3) throw e; return i; }).flatMap(i -> Flowable.timer(1, TimeUnit.SECONDS)))
                            .map(userInfoResp -> {
                                if (userInfoResp.isSuccess()) {
                                    UserInfo userInfo = userInfoResp.getData().getUser();
                                    AppSettings.saveToken(userInfo.getToken());
                                    AppSettings.saveUser(userInfo);
                                    // Records the sign-in with analytics under the server's user
                                    // id.
                                    MobclickAgent.onProfileSignIn("wechat", userInfo.getUserId());
                                    return userInfo;
                                } else {
                                    throw new Exception("登录失败");
                                }
                            }).subscribeOn(Schedulers.io()).toObservable();
                })
                .flatMap(u -> {
                    // doOnNext passes the response through unchanged. An unsuccessful packages
                    // response stores nothing but still reaches the success handler.
                    return ApiClient.getInstance().getUserPackages().retryWhen(errors -> errors.zipWith(Flowable.range(1, 3), (e, i) -> { if (i == 3) throw e; return i; }).flatMap(i -> Flowable.timer(1, TimeUnit.SECONDS))).doOnNext(packagesResp -> {
                        if (packagesResp.isSuccess()) {
                            List<UserPackage> packages = packagesResp.getData().getPackages();
                            if (packages != null && !packages.isEmpty()) {
                                UserPackage vipPackage = null;
                                int maxExpired = 0;
                                for (UserPackage pkg : packages) {
                                    // An expiry of -1 is taken at once; otherwise the largest
                                    // positive expiry wins. For example, [100, -1, 300] picks -1
                                    // and [100, 300] picks 300. If no expiry is -1 or above 0,
                                    // null is stored.
                                    if (pkg.getExpiresTime() == -1) {
                                        vipPackage = pkg;
                                        break;
                                    } else {
                                        if (pkg.getExpiresTime() > maxExpired) {
                                            vipPackage = pkg;
                                            maxExpired = pkg.getExpiresTime();
                                        }
                                    }
                                }
                                AppSettings.saveUserPackage(vipPackage);
                            }
                        }
                    }).subscribeOn(Schedulers.io()).toObservable();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> onWxLoginSuccess(loading, r), err -> onWxLoginError(loading, err)));
    }

    public void onPhoneLoginClick(View view) {
        Intent intent = new Intent(this, LoginPhoneActivity.class);
        startActivity(intent);
    }

    private void onWxLoginError(LoadingDialog loading, Object error) throws Throwable {
        loading.dismissLoading();
        // Reached by any error, including the third failed request or an unsuccessful login
        // response.
        Toast.makeText(this, "微信登录失败", Toast.LENGTH_SHORT).show();
    }

    private void onWxLoginSuccess(LoadingDialog loading, Object o) throws Throwable {
        loading.dismissLoading();
        Toast.makeText(this, "微信登录成功", Toast.LENGTH_SHORT).show();
        TheApplication.onLoginSuccess();
    }

    public void onPrivacyClick(View view) {
        // Opens the privacy policy in the in-app web view, using the same title and URL as the
        // link span.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", getString(R.string.privacy_policy));
        intent.putExtra("url", getString(R.string.privacy_url));
        startActivity(intent);
    }
}
