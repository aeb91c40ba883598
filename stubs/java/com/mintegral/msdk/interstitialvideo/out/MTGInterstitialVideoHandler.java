package com.mintegral.msdk.interstitialvideo.out;

import android.content.Context;

import standin.Device;

/**
 * Stand-in for Mintegral's interstitial video handler: a load fills while the device has a
 * network; a show of a ready video plays its callbacks on the main looper, else fails to show.
 */
public class MTGInterstitialVideoHandler {
    private final Context context;
    private final String unitId;
    private InterstitialVideoListener listener;
    private boolean ready;

    public MTGInterstitialVideoHandler(Context context, String unitId) {
        this.context = context;
        this.unitId = unitId;
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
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

    public void show() {
        Device.onMain(() -> {
            if (!ready) {
                listener.onShowFail("video not ready");
                return;
            }
            ready = false;
            listener.onAdShow();
            listener.onVideoComplete(unitId);
            listener.onEndcardShow(unitId);
            listener.onAdClose(true);
        });
    }
}
