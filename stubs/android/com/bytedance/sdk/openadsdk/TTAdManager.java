// Stand-in for the ad SDK (an ad service, not rebuilt here): see TTAdSdk.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    TTAdNative createAdNative(Context context);
}
