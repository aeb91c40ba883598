/*
 * No ad is displayed here, unlike AdMob: one main-looper task reports opened, a reward whose type
 * is the ad unit id and amount is 1, then closed, and fill depends only on the device's network.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

import standin.Device;

/**
 * Stand-in for AdMob's rewarded ad (19.x API): a load fills while the device has a network; a
 * show of a loaded ad plays open, reward and close on the main looper, else fails to show.
 */
public class RewardedAd {
    public static final int ERROR_CODE_AD_REUSED = 1;
    public static final int ERROR_CODE_NOT_READY = 2;

    private final Context context;
    private final String adUnitId;
    private boolean loaded;
    private boolean shown;

    public RewardedAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        boolean fill = Device.connected(context);
        Device.onMain(() -> {
            if (fill) {
                loaded = true;
                callback.onRewardedAdLoaded();
            } else {
                callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        Device.onMain(() -> {
            if (!loaded) {
                callback.onRewardedAdFailedToShow(ERROR_CODE_NOT_READY);
                return;
            }
            if (shown) {
                callback.onRewardedAdFailedToShow(ERROR_CODE_AD_REUSED);
                return;
            }
            shown = true;
            callback.onRewardedAdOpened();
            callback.onUserEarnedReward(new RewardItem() {
                @Override
                public String getType() {
                    return adUnitId;
                }

                @Override
                public int getAmount() {
                    return 1;
                }
            });
            callback.onRewardedAdClosed();
        });
    }
}
