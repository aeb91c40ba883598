package com.google.android.gms.ads;

import android.content.Context;

import standin.Device;

/**
 * Stand-in for AdMob's interstitial (19.x API): a load fills while the device has a network; a
 * show of a loaded ad plays open, impression and close on the main looper.
 */
public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener listener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        boolean fill = Device.connected(context);
        Device.onMain(() -> {
            if (fill) {
                loaded = true;
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    public void show() {
        Device.onMain(() -> {
            if (!loaded) {
                return;
            }
            loaded = false;
            listener.onAdOpened();
            listener.onAdImpression();
            listener.onAdClosed();
        });
    }
}
