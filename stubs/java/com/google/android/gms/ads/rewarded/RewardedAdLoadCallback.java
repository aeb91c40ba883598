package com.google.android.gms.ads.rewarded;

/** Stand-in for AdMob's rewarded load callbacks (19.x API). */
public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
