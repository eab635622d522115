package lib.ocr.app.core.util;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.tencent.app.ocr.R;

/**
 * The app's ads, through the ad SDK.
 */
public final class AdHelper {

    private AdHelper() {
    }

    /** Plays a reward video; onReward runs only when the ad reports the reward. */
    public static void showRewardVideo(Activity activity, Runnable onReward) {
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
                        if (rewardVerify) {
                            onReward.run();
                        }
                    }
                });
                ad.showRewardVideoAd(activity);
            }
        });
    }
}
