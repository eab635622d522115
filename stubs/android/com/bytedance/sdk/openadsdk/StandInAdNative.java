// Stand-in for the ad SDK (an ad service, not rebuilt here): see TTAdSdk.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;

class StandInAdNative implements TTAdNative {

    private final Context context;

    StandInAdNative(Context context) {
        this.context = context;
    }

    private TextView adView(String text, int height) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x55, 0x55, 0x99));
        view.setMinHeight(height);
        return view;
    }

    @Override
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
        View view = adView("广告", 800);
        listener.onSplashAdLoad(new TTSplashAd() {
            @Override
            public View getSplashView() {
                return view;
            }

            @Override
            public void setSplashInteractionListener(AdInteractionListener interaction) {
                view.postDelayed(interaction::onAdTimeOver, 1000);
            }
        });
    }

    @Override
    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        TextView view = adView("广告  ✕", 300);
        listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd() {
            @Override
            public View getExpressAdView() {
                return view;
            }

            @Override
            public void render() {
            }

            @Override
            public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
                view.setOnClickListener(v -> callback.onCancel());
            }
        }));
    }

    @Override
    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        listener.onRewardVideoAdLoad(new TTRewardVideoAd() {
            private RewardAdInteractionListener interaction;

            @Override
            public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
                interaction = listener;
            }

            @Override
            public void showRewardVideoAd(Activity activity) {
                interaction.onRewardVerify(TTAdSdk.rewardVerified, 1, "unlock");
                interaction.onAdClose();
            }
        });
    }
}
