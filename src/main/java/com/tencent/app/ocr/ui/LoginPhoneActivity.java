/*
 * Runs phone-number sign-in: the user asks for an SMS code, then submits the number and the code.
 * On success the token, the user and the longest-lasting package are stored before the application
 * is told the login succeeded. Each request runs on the io scheduler and reports back on the main
 * thread. Both requests are held in one CompositeDisposable that is disposed in onDestroy. A
 * successful code request starts a 60-second countdown that disables the get-code text, and the
 * login chain ends in either handleLoginSuccess or handleLoginError.
 */
package com.tencent.app.ocr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.ocrkit.app.base.util.PhoneUtils;
import com.tencent.app.ocr.R;
import com.tencent.app.ocr.TheApplication;
import com.tencent.app.ocr.model.Data;
import com.tencent.app.ocr.model.Result;
import com.tencent.app.ocr.model.UserInfo;
import com.tencent.app.ocr.model.UserPackage;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import lib.loading.view.LoadingDialog;
import lib.ocr.app.core.api.ApiClient;
import lib.ocr.app.core.util.AppSettings;
import lib.ocr.app.core.widget.LinkSpan;

public class LoginPhoneActivity extends AppCompatActivity {

    public EditText phoneInput;
    public CheckBox agreementCheckBox;
    public EditText codeInput;
    public TextView codeGetText;
    /**
     * Seconds left before another code may be requested. It is shared with the runnable posted by
     * startCountdown, which resets it to 60 and lowers it by one each second.
     */
    public int countdownSeconds = 60;

    /**
     * The running code request and login, stopped when the screen is destroyed.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init();

        setContentView(R.layout.activity_login_phone);

        findViewById(R.id.back).setOnClickListener(this::onBackClick);

        agreementCheckBox = findViewById(R.id.checkbox);
        phoneInput = findViewById(R.id.phone);
        codeInput = findViewById(R.id.code);
        codeGetText = findViewById(R.id.codeGet);

        TextView agreementText = findViewById(R.id.agreement);

        // 设置用户协议和隐私政策的可点击文本
        String fullText = getString(R.string.login_user_privacy);
        // Each span covers the first occurrence of its link phrase inside the full sentence, so
        // both phrases must appear word for word in login_user_privacy. indexOf is called twice
        // per phrase, once for the start and once to add the length for the end.
        SpannableStringBuilder privacyText = new SpannableStringBuilder(fullText);

        LinkSpan termsSpan = new LinkSpan(
                getString(R.string.user_agreement),
                getString(R.string.agreement_url),
                ContextCompat.getColor(this, R.color.bg_blue));
        String agreementLinkText = getString(R.string.user_agreement_t);
        privacyText.setSpan(termsSpan, fullText.indexOf(agreementLinkText), fullText.indexOf(agreementLinkText) + agreementLinkText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        LinkSpan policySpan = new LinkSpan(getString(R.string.privacy_policy),
                getString(R.string.privacy_url), ContextCompat.getColor(this, R.color.bg_blue));
        String policyLinkText = getString(R.string.privacy_policy_t);
        privacyText.setSpan(policySpan, fullText.indexOf(policyLinkText), fullText.indexOf(policyLinkText) + policyLinkText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreementText.setText(privacyText);
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing cancels any code request or login still in flight, so their callbacks never
        // run against the views or dialog of a destroyed screen.
        disposables.dispose();
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * The number is checked locally first; an invalid one only shows a toast, with no dialog and
     * no request.
     */
    public void onCodeGetClick(View view) {
        String phoneNumber = phoneInput.getText().toString();
        if (!PhoneUtils.isMobileNumber(phoneNumber)) {
            Toast.makeText(this, R.string.login_phone_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // The same dialog is handed to both callbacks, so success and failure each dismiss it.
        LoadingDialog loadingDialog = new LoadingDialog(LoginPhoneActivity.this);
        loadingDialog.showLoading();

        disposables.add(ApiClient.getInstance().sendSmsCode(phoneNumber, "mobilelogin")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (result) -> {
                            handleCodeSuccess(loadingDialog, result);
                        },
                        (error) -> {
                            handleCodeError(loadingDialog, error);
                        }));
    }

    /**
     * A result that reports failure is turned into an exception. RxJava passes an exception thrown
     * from the success consumer on to the error consumer, so handleCodeError then dismisses the
     * dialog and shows the network-error toast, and no countdown starts.
     */
    private void handleCodeSuccess(LoadingDialog loadingDialog, Result result) throws Throwable {
        if (!result.isSuccess()) {
            throw new Exception("网络错误，请重试");
        }
        loadingDialog.dismissLoading();
        Toast.makeText(LoginPhoneActivity.this, R.string.login_code_success, Toast.LENGTH_SHORT)
                .show();
        startCountdown();
    }

    /**
     * Transport errors and rejected results both end here with one fixed message; the error itself
     * is not shown.
     */
    private void handleCodeError(LoadingDialog loadingDialog, Throwable error) throws Throwable {
        loadingDialog.dismissLoading();
        Toast.makeText(LoginPhoneActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * The checks run in order: agreement, then phone number, then code. The first one that fails
     * shows its own toast and returns before any dialog or request.
     */
    public void onPhoneLoginClick(View view) {
        if (!agreementCheckBox.isChecked()) {
            Toast.makeText(this, R.string.login_user_privacy_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        String phoneNumber = phoneInput.getText().toString();
        if (!PhoneUtils.isMobileNumber(phoneNumber)) {
            Toast.makeText(this, R.string.login_phone_error, Toast.LENGTH_SHORT).show();
            return;
        }
        String code = codeInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, R.string.login_code_error, Toast.LENGTH_SHORT).show();
            return;
        }

        LoadingDialog loadingDialog = new LoadingDialog(LoginPhoneActivity.this);
        loadingDialog.showLoading();

        // The chain is subscribed on the io scheduler and delivered on the main thread, so only
        // handleLoginSuccess and handleLoginError touch the UI.
        disposables.add(ApiClient.getInstance().loginByMobile(phoneNumber, code)
                .map(
                        r -> {
                            // An unsuccessful login throws here, skipping storage and the package
                            // request, and reaches handleLoginError.
                            if (!r.isSuccess()) {
                                throw new Exception("登录失败");
                            }
                            // The token and user are stored before packages are fetched. A later
                            // package failure still leaves the user signed in locally. The login
                            // result goes on to the success handler, whatever the packages answer.
                            Data data = r.getData();
                            UserInfo user = data.getUser();
                            AppSettings.saveToken(user.getToken());
                            AppSettings.saveUser(user);
                            MobclickAgent.onProfileSignIn("mobile", user.getUserId());
                            return r;
                        })
                .flatMap(
                        loginResult -> {
                            // The stored package is refreshed right after login, so the VIP state
                            // is current when the success callback runs. A failed request is tried
                            // again after a second, twice at most; the third failure ends the login.
                            return ApiClient.getInstance().getUserPackages()
                                    .retryWhen(
                                            upstream ->
                                                    upstream
                                                            .zipWith(Flowable.range(1, 3), (ex, i) -> {
                                                                // Each upstream failure is paired with the next
                                                                // number from 1, 2, 3. For 1 and 2, the flatMap
                                                                // below emits after a one-second timer, and that
                                                                // emission resubscribes to getUserPackages. The
                                                                // third pairing rethrows the failure, which becomes
                                                                // the error of the whole login.
                                                                if (i == 3) throw ex;
                                                                return i;
                                                            })
                                                            .flatMap(
                                                                    i ->
                                                                            Flowable.timer(
                                                                                    1, TimeUnit.SECONDS)))
                                    .doOnNext(
                                            r -> {
                                                // An unsuccessful package answer stores nothing, and
                                                // the login still completes; any package stored
                                                // earlier is left as it was.
                                                if (r.isSuccess()) {
                                                    List<UserPackage>
                                                            userPackages =
                                                                    r.getData()
                                                                            .getPackages();

                                                    // A missing or empty list likewise leaves the stored
                                                    // package unchanged.
                                                    if (null != userPackages
                                                            && !userPackages
                                                                    .isEmpty()) {
                                                        // 获取过期时间最长的
                                                        UserPackage max =
                                                                null;
                                                        // Trace: expiry times 100 and 300 pick the 300
                                                        // package. A package with -1 is picked at once and
                                                        // the loop stops, so 100, -1, 300 picks the -1
                                                        // package. If no package has -1 or a time above 0,
                                                        // max stays null, and null is passed to
                                                        // saveUserPackage.
                                                        int maxTime = 0;
                                                        for (UserPackage userPackage :
                                                                userPackages) {
                                                            if (userPackage
                                                                            .getExpiresTime()
                                                                    == -1) {
                                                                max =
                                                                        userPackage;
                                                                break;
                                                            } else if (userPackage
                                                                            .getExpiresTime()
                                                                    > maxTime) {
                                                                maxTime =
                                                                        userPackage
                                                                                .getExpiresTime();
                                                                max =
                                                                        userPackage;
                                                            }
                                                        }
                                                        AppSettings.saveUserPackage(max);
                                                    }
                                                }
                                            })
                                    .map(p -> loginResult);
                        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (result) -> {
                            handleLoginSuccess(loadingDialog, result);
                        },
                        (error) -> {
                            handleLoginError(loadingDialog, error);
                        }));
    }

    /**
     * Receives the login result passed through by the package step. Its success was already
     * checked in the map above, so this check only guards a result that reaches here some other
     * way. TheApplication.onLoginSuccess runs last, after the dialog is closed and the toast is
     * shown.
     */
    private void handleLoginSuccess(LoadingDialog loadingDialog, Result result) throws Throwable {
        if (!result.isSuccess()) {
            throw new Exception(result.getMsg());
        }
        loadingDialog.dismissLoading();
        Toast.makeText(LoginPhoneActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
        TheApplication.onLoginSuccess();
    }

    /**
     * A rejected login, a transport failure and a third failed package request all land here with
     * the same long toast.
     */
    private void handleLoginError(LoadingDialog loadingDialog, Throwable error) throws Throwable {
        loadingDialog.dismissLoading();
        Toast.makeText(LoginPhoneActivity.this, R.string.login_code_fail, Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the privacy policy with the same title and url strings that the policy span in
     * onCreate uses.
     */
    public void onPrivacyClick(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", getString(R.string.privacy_policy));
        intent.putExtra("url", getString(R.string.privacy_url));
        startActivity(intent);
    }

    /**
     * Each call restarts the count at 60. The first tick comes after one second, so the label
     * keeps its earlier text until it changes to 59s. Tick 59 shows 1s, and tick 60 re-enables the
     * text and restores the get-code label, 60 seconds in all. Disabling the view keeps it from
     * taking clicks while the count runs.
     */
    public final void startCountdown() {
        countdownSeconds = 60;
        codeGetText.setEnabled(false);
        codeGetText.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        countdownSeconds--;
                        if (countdownSeconds <= 0) {
                            codeGetText.setEnabled(true);
                            codeGetText.setText(R.string.login_get_code);
                        } else {
                            codeGetText.setText(countdownSeconds + "s");
                            // The runnable reposts itself on the same view, so one chain keeps
                            // ticking until the count reaches 0.
                            codeGetText.postDelayed(this, 1000);
                        }
                    }
                },
                1000);
    }
}
