/*
 * Decides when and how the launch screen hands over to MainActivity. One channel goes there after
 * a fixed 600 ms; otherwise, before privacy consent, the channel config is fetched to set the
 * trial and ad flags and then the consent dialog is shown, while after consent decideFlow routes
 * on the stored flags. Ad paths initialise the ad helper and show a splash ad, and a finished ad
 * goes straight on. Errors, paths without ads and the skipped channel end in waitAndNavigate,
 * which keeps the screen up for at least 600 ms after startTime.
 */
package com.tencent.app.ocr.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.tencent.app.ocr.R;
import com.tencent.app.ocr.model.AppInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import lib.ocr.app.core.api.ApiClient;
import lib.ocr.app.core.util.AdHelper;
import lib.ocr.app.core.util.AppSettings;
import lib.ocr.app.core.util.MetaDataUtils;
import lib.ocr.app.core.widget.LinkSpan;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class SplashActivity extends AppCompatActivity
{

    /**
     * Set in onCreate after the early channel check and used by every waitAndNavigate call as the
     * point the 600 ms minimum counts from.
     */
    public long startTime;

    /**
     * Compared case-insensitively with the fixed channel names in this class and with each channel
     * id in the fetched config.
     */
    public final String channel = MetaDataUtils.getMetaData("CHANNEL");

    /**
     * The config request that precedes the privacy dialog, stopped when the screen is destroyed.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ImmersionBar.with(this).statusBarDarkFont(true).init();

        setContentView(R.layout.activity_splash);

        // This channel skips consent, config and ads entirely, and startTime is never set for it.
        if ("googleplay".equalsIgnoreCase(channel))
        {
            // googleplay 渠道延迟600ms 进入主页
            navigateDelayed(600);
            return;
        }

        startTime = System.currentTimeMillis();

        // With consent already given, routing depends on the stored flags; without it, the config
        // fetch comes first so the flags are set before the dialog appears.
        if (AppSettings.isPrivacyAgreed())
        {
            decideFlow();
        }
        else
        {
            // 加载渠道配置后显示隐私政策弹窗
            disposables.add(loadChannelInfo().subscribe(this::onChannelLoadedBeforeConsent, this::onChannelFailedBeforeConsent));
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        disposables.dispose();
    }

    private void onChannelLoadedBeforeConsent(AppInfo.ChannelInfo channel) throws Throwable
    {
        // A config that turns the trial off clears the flag, while one that allows it leaves the
        // flag as it is; likewise the ad flag is only ever switched on here.
        if (!channel.isTrial())
        {
            // 关闭试用
            AppSettings.setTrialEnabled(false);
        }
        if (channel.isAd())
        {
            // 表示渠道中存在广告
            AppSettings.setAdEnabled(true);
        }
        showPrivacyDialog();
    }

    private void onChannelFailedBeforeConsent(Throwable t) throws Throwable
    {
        // A failed fetch, including a channel missing from the config, still shows the dialog,
        // with both flags unchanged.
        showPrivacyDialog();
    }

    public final Flowable<AppInfo.ChannelInfo> loadChannelInfo()
    {
        // Fetches the app config, picks this build's channel entry, works on the I/O pool and
        // delivers on the main thread. retry(10) resubscribes after each error up to ten times, so
        // a failing request is tried eleven times before the error reaches the subscriber.
        return ApiClient.getInstance()
                .getAppInfo(MetaDataUtils.getConfigUrl())
                .retry(10L)
                .map(AppInfo::getChannel)
                .map(this::findChannel)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the first entry whose id matches the channel, ignoring case. RxJava 3 does not allow
     * a null result from map, so a missing channel becomes an error and the caller's error handler
     * runs.
     */
    private AppInfo.ChannelInfo findChannel(List<AppInfo.ChannelInfo> list) throws Throwable
    {
        for (AppInfo.ChannelInfo channelInfo : list)
        {
            if (channel.equalsIgnoreCase(channelInfo.getChannelId()))
            {
                return channelInfo;
            }
        }
        return null;
    }

    /**
     * Routes on the two flags: ads without trial initialise ads at once; ads with trial refresh
     * the trial flag in the background and initialise ads; no ads fetch the config first, with
     * separate handlers for trial off and trial on.
     */
    public final void decideFlow()
    {
        if (AppSettings.isAdEnabled() && !AppSettings.isTrialEnabled())
        {
            AdHelper.init(getApplication()).subscribe(this::onPolicyOkNext, this::onPolicyErrorWait);
        }
        else if (AppSettings.isAdEnabled() && AppSettings.isTrialEnabled())
        {
            // 重新加载试用配置
            loadChannelInfo().subscribe(info -> {
                // Runs alongside the ad init below and nothing waits for it, so a trial the config
                // turns off only affects later reads of the flag.
                if (!info.isTrial())
                {
                    // 免费试用关闭
                    AppSettings.setTrialEnabled(false);
                }
            }, throwable -> {
                // 不考虑
            });
            if (AppSettings.isPrivacyAgreed())
            {
                AdHelper.init(getApplication()).subscribe(this::onAdOkNext, this::onAdErrorWait);
            }
            else
            {
                // 延迟600ms 进入主页
                navigateDelayed(600);
            }
        }
        else
        {
            Consumer<AppInfo.ChannelInfo> onResultListener;
            Consumer<Throwable> onErrorListener;
            // Reaching this branch means ads are off, so this test comes down to whether the trial
            // is off.
            if (!AppSettings.isTrialEnabled() && !AppSettings.isAdEnabled())
            {
                onResultListener = this::onChannelLoadedAd;
                onErrorListener = this::onChannelLoadFailed;
            }
            else
            {
                onResultListener = this::onChannelLoadedTrial;
                onErrorListener = this::onChannelRetryFailed;
            }
            loadChannelInfo().subscribe(onResultListener, onErrorListener);
        }
    }

    /**
     * Ads switched on by the config start at once when consent exists; a channel without ads, or
     * missing consent, waits out the minimum instead.
     */
    private void onChannelLoadedAd(AppInfo.ChannelInfo channel) throws Throwable
    {
        if (channel.isAd())
        {
            // 表示渠道中存在广告
            AppSettings.setAdEnabled(true);
            if (AppSettings.isPrivacyAgreed())
            {
                AdHelper.init(getApplication()).subscribe(this::onAdCheckNext, this::onAdCheckWait);
                return;
            }
        }
        waitAndNavigate(startTime, 600);
    }

    private void onChannelLoadFailed(Throwable t) throws Throwable
    {
        waitAndNavigate(startTime, 600);
    }

    private void onChannelLoadedTrial(AppInfo.ChannelInfo channel) throws Throwable
    {
        if (!channel.isTrial())
        {
            AppSettings.setTrialEnabled(false);
        }
        if (channel.isAd())
        {
            // 表示渠道中存在广告
            AppSettings.setAdEnabled(true);
            if (AppSettings.isPrivacyAgreed())
            {
                AdHelper.init(getApplication()).subscribe(this::onTrialOkNext, this::onTrialErrorWait);
                return;
            }
            else
            {
                waitAndNavigate(startTime, 600);
            }
        }
        else
        {
            waitAndNavigate(startTime, 600);
        }
    }

    private void onChannelRetryFailed(Throwable t) throws Throwable
    {
        waitAndNavigate(startTime, 600);
    }

    /**
     * Keeps the screen up for at least ms after start. With ms 600, 200 ms elapsed posts the hop
     * after 400 ms, 650 ms elapsed goes at once, and exactly 600 elapsed posts it with no delay.
     */
    public final void waitAndNavigate(long start, long ms)
    {
        long elapsed = System.currentTimeMillis() - start;
        if (elapsed > ms)
        {
            navigateToMain();
        }
        else
        {
            navigateDelayed(ms - elapsed);
        }
    }

    /**
     * Builds the consent text with its agreement and policy markers turned into links, inside a
     * dialog that neither back nor an outside tap can close, so only the two buttons end it.
     */
    public final void showPrivacyDialog()
    {
        View view = getLayoutInflater().inflate(R.layout.dialog_privacy, null);
        TextView textView = view.findViewById(R.id.privacy);
        String text = getString(R.string.protection);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int color = ContextCompat.getColor(this, R.color.bg_blue);
        // 为协议和隐私政策文字设置可点击链接
        {
            String marker = getString(R.string.user_agreement_t);
            String name = getString(R.string.user_agreement);
            String url = getString(R.string.agreement_url);
            int index = 0;
            int start;
            // Every occurrence of the marker gets its own span, and each search resumes just after
            // the previous match; offsets found in text fit the builder because both hold the same
            // characters.
            while ((start = text.indexOf(marker, index)) > -1)
            {
                index = start + marker.length();
                builder.setSpan(new LinkSpan(name, url, color), start, start + marker.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        {
            String marker = getString(R.string.privacy_policy_t);
            String name = getString(R.string.privacy_policy);
            String url = getString(R.string.privacy_url);
            int index = 0;
            int start;
            while ((start = text.indexOf(marker, index)) > -1)
            {
                index = start + marker.length();
                builder.setSpan(new LinkSpan(name, url, color), start, start + marker.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(builder);
        // Without LinkMovementMethod the spans are drawn but taps on them do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        Dialog dialog = new Dialog(this);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        view.findViewById(R.id.disagree).setOnClickListener(v -> {
            dialog.dismiss();
            // Declining ends the whole process, not just this screen.
            System.exit(0);
        });
        view.findViewById(R.id.agress).setOnClickListener(v -> onAgreeClicked(dialog, v));
    }

    /**
     * Analytics is initialised only here, after consent is stored; the ad flag set by the
     * pre-consent fetch then decides between the splash ad and the timed hop.
     */
    private void onAgreeClicked(Dialog dialog, View v)
    {
        dialog.dismiss();

        // 用户同意过隐私政策
        AppSettings.setPrivacyAgreed(true);

        // 初始化友盟
        UMConfigure.init(getApplication(), getString(R.string.umeng_appkey), AppSettings.getChannel(), 0, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        if (AppSettings.isAdEnabled())
        {
            AdHelper.init(getApplication()).subscribe(this::onPrivacyOkNext, this::onPrivacyErrorWait);
        }
        else
        {
            waitAndNavigate(startTime, 600);
        }
    }

    private void onPrivacyOkNext(Object o) throws Throwable
    {
        showSplashAd();
    }

    /**
     * The error handlers receive the Throwable as an Object and ignore it; the ad-init handler
     * pairs differ only in name, success showing the splash ad and failure waiting out the
     * minimum.
     */
    private void onPrivacyErrorWait(Object o) throws Throwable
    {
        waitAndNavigate(startTime, 600);
    }

    private void onAdOkNext(Object o) throws Throwable
    {
        showSplashAd();
    }

    private void onAdErrorWait(Object o) throws Throwable
    {
        waitAndNavigate(startTime, 600);
    }

    private void onAdCheckNext(Object o) throws Throwable
    {
        showSplashAd();
    }

    private void onAdCheckWait(Object o) throws Throwable
    {
        waitAndNavigate(startTime, 600);
    }

    private void onPolicyOkNext(Object o) throws Throwable
    {
        showSplashAd();
    }

    private void onPolicyErrorWait(Object o) throws Throwable
    {
        waitAndNavigate(startTime, 600);
    }

    private void onTrialOkNext(Object o) throws Throwable
    {
        showSplashAd();
    }

    private void onTrialErrorWait(Object o) throws Throwable
    {
        waitAndNavigate(startTime, 600);
    }

    /**
     * Shows the splash ad in the content view. The channel checked first skips the ad and only
     * waits out the minimum.
     */
    public final void showSplashAd()
    {
        if ("vivo".equalsIgnoreCase(channel))
        {
            waitAndNavigate(startTime, 600);
            return;
        }
        // A completed ad goes straight to MainActivity, skipping the minimum-time check; a failed
        // ad falls back to waitAndNavigate.
        AdHelper.showSplashAd(findViewById(R.id.content)).subscribe(this::onSplashAdDone, this::onSplashAdFailed);
    }

    private void onSplashAdDone(Object o) throws Throwable
    {
        navigateToMain();
    }

    private void onSplashAdFailed(Object o) throws Throwable
    {
        waitAndNavigate(startTime, 600);
    }

    public final void navigateDelayed(long delay)
    {
        // Posting on the decor view runs the hop on the main thread once the delay has passed.
        getWindow().getDecorView().postDelayed(this::onSplashDelayDone, delay);
    }

    private void onSplashDelayDone()
    {
        navigateToMain();
    }

    public final void navigateToMain()
    {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        // Finishing removes the splash from the back stack, so back from MainActivity does not
        // return here.
        finish();
    }

    /**
     * Back is ignored, so the user cannot leave the splash before the hop.
     */
    @Override
    public void onBackPressed()
    {

    }

}
