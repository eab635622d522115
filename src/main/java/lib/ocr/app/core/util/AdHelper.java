/*
 * Wraps the ad SDK's callback APIs for the app. Initialisation, the splash ad and the express ads
 * become Observables that emit once and complete, or fail with the SDK's message. The reward video
 * instead takes a Runnable. Each call to the SDK sits inside Observable.create, so nothing is
 * requested until the Observable is subscribed, and every subscription asks again. The app id and
 * the ad unit ids come from string resources.
 */
package lib.ocr.app.core.util;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.tencent.app.ocr.R;
import com.tencent.app.ocr.TheApplication;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

/**
 * The app's ads, through the ad SDK.
 */
public final class AdHelper {

    private AdHelper() {
    }

    /** Starts the ad SDK; emits true once it is ready. */
    public static Observable<Boolean> init(Application application) {
        // The SDK reports back through the callback: success emits true and completes, while fail
        // becomes an error carrying the SDK's message; the numeric code is dropped.
        return Observable.create(emitter -> TTAdSdk.init(application,
                new TTAdConfig.Builder().appId(application.getString(R.string.ttadsdk_appid)).build(),
                new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        emitter.onNext(true);
                        emitter.onComplete();
                    }

                    @Override
                    public void fail(int code, String msg) {
                        emitter.onError(new Exception(msg));
                    }
                }));
    }

    /** Shows the splash ad in the container; emits true when it is over. */
    public static Observable<Boolean> showSplashAd(ViewGroup container) {
        // The slot is built when showSplashAd is called, but the ad is only requested on
        // subscription, using the container's context.
        AdSlot slot = new AdSlot.Builder().setCodeId(container.getContext().getString(R.string.ttadsdk_splash_id)).build();
        // The 3000 passed after the listener is the load time limit; when it runs out, onTimeout
        // fails the stream with "splash ad timeout".
        return Observable.create(emitter -> TTAdSdk.getAdManager().createAdNative(container.getContext())
                .loadSplashAd(slot, new TTAdNative.SplashAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        emitter.onError(new Exception(message));
                    }

                    @Override
                    public void onTimeout() {
                        emitter.onError(new Exception("splash ad timeout"));
                    }

                    @Override
                    public void onSplashAdLoad(TTSplashAd ad) {
                        // Whatever the container held is removed first, so the ad view becomes its
                        // only child.
                        container.removeAllViews();
                        container.addView(ad.getSplashView());
                        // The stream stays open while the ad is on screen and completes only after
                        // a skip or the end of the countdown; either way it emits true, so the
                        // caller cannot tell them apart.
                        ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                            @Override
                            public void onAdSkip() {
                                emitter.onNext(true);
                                emitter.onComplete();
                            }

                            @Override
                            public void onAdTimeOver() {
                                emitter.onNext(true);
                                emitter.onComplete();
                            }
                        });
                    }
                }, 3000));
    }

    /** Loads the express ads of the banner slot. */
    public static Observable<List<TTNativeExpressAd>> loadExpressAds() {
        // Uses the application instance instead of an activity, so the load needs no screen, but
        // the application must already have been created.
        TheApplication app = TheApplication.getInstance();
        AdSlot slot = new AdSlot.Builder().setCodeId(app.getString(R.string.ttadsdk_banner_id)).build();
        return Observable.create(emitter -> TTAdSdk.getAdManager().createAdNative(app)
                .loadNativeExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        emitter.onError(new Exception(message));
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        // The whole list arrives in a single emission, in the size and order the
                        // SDK returns.
                        emitter.onNext(ads);
                        emitter.onComplete();
                    }
                }));
    }

    /** Plays a reward video; onReward runs only when the ad reports the reward. */
    public static void showRewardVideo(Activity activity, Runnable onReward) {
        // Not an Observable: a failed load, or a close without a reward, calls nothing back, so
        // the caller hears only of a granted reward.
        AdSlot slot = new AdSlot.Builder().setCodeId(activity.getString(R.string.ttadsdk_reward_id)).build();
        TTAdSdk.getAdManager().createAdNative(activity).loadRewardVideoAd(slot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdClose() {
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        // Only a verified reward runs the callback; the amount and name are not
                        // passed on.
                        if (rewardVerify) {
                            onReward.run();
                        }
                    }
                });
                // The video is shown on the given activity as soon as loading finishes, once the
                // listener is in place to catch the reward.
                ad.showRewardVideoAd(activity);
            }
        });
    }
}
