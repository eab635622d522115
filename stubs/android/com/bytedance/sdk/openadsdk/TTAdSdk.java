// Stand-in for the ad SDK (an ad service, not rebuilt here). It inits at once and serves plain
// views as its ads: a splash that ends after a second, express ads with a close mark, and a reward
// video that reports no reward unless a test's own call of setRewardVerified grants it.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private static boolean initSuccess;
    static boolean rewardVerified;

    private TTAdSdk() {
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        initSuccess = true;
        callback.success();
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static TTAdManager getAdManager() {
        return StandInAdNative::new;
    }

    /** For tests only: whether the reward videos that follow report the reward. */
    public static void setRewardVerified(boolean verified) {
        rewardVerified = verified;
    }
}
