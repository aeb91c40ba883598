package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.SystemClock;

import com.qq.e.comm.util.AdError;

import standin.Device;

/**
 * Stand-in for Tencent GDT's reward video: a load fills while the device has a network and
 * expires 30 minutes later; a show plays the callbacks of a watched video on the main looper.
 */
public class RewardVideoAD {
    private static final long VALID_MS = 30 * 60 * 1000L;
    private final Context context;
    private final RewardVideoADListener listener;
    private boolean loaded;
    private boolean shown;
    private long expireTimestamp;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void loadAD() {
        boolean fill = Device.connected(context);
        Device.onMain(() -> {
            if (!fill) {
                listener.onError(new AdError(5002, "network unavailable"));
                return;
            }
            loaded = true;
            shown = false;
            expireTimestamp = SystemClock.elapsedRealtime() + VALID_MS;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public void showAD() {
        Device.onMain(() -> {
            if (!loaded || shown) {
                listener.onError(new AdError(4014, "no ad to show"));
                return;
            }
            shown = true;
            listener.onADShow();
            listener.onADExpose();
            listener.onReward();
            listener.onVideoComplete();
            listener.onADClose();
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }
}
