/*
 * Loads reach no server here: while the device has a network, any slot fills at once on the main
 * looper, whereas Pangle's answer comes from its server and can be a no-fill.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import standin.Device;

/** Stand-in for Pangle's loader: a load fills while the device has a network, on the main looper. */
public class TTAdNative {
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        boolean fill = Device.connected(context);
        Device.onMain(() -> {
            if (!fill) {
                listener.onError(-2, "network unavailable");
                return;
            }
            listener.onRewardVideoAdLoad(new TTRewardVideoAd());
            listener.onRewardVideoCached();
        });
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        boolean fill = Device.connected(context);
        Device.onMain(() -> {
            if (!fill) {
                listener.onError(-2, "network unavailable");
                return;
            }
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
            listener.onFullScreenVideoCached();
        });
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }
}
