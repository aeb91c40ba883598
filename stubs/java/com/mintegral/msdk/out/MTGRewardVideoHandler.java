package com.mintegral.msdk.out;

import android.content.Context;

import standin.Device;

/**
 * Stand-in for Mintegral's reward video handler: a load fills while the device has a network; a
 * show of a ready video plays its callbacks on the main looper, else fails to show.
 */
public class MTGRewardVideoHandler {
    private final Context context;
    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready;

    public MTGRewardVideoHandler(Context context, String unitId) {
        this.context = context;
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void load() {
        boolean fill = Device.connected(context);
        Device.onMain(() -> {
            if (!fill) {
                listener.onVideoLoadFail("network unavailable");
                return;
            }
            ready = true;
            listener.onLoadSuccess(unitId);
            listener.onVideoLoadSuccess(unitId);
        });
    }

    public void show(String rewardId) {
        Device.onMain(() -> {
            if (!ready) {
                listener.onShowFail("video not ready");
                return;
            }
            ready = false;
            listener.onAdShow();
            listener.onVideoComplete(unitId);
            listener.onEndcardShow(unitId);
            listener.onAdClose(true, rewardId, 1f);
        });
    }
}
