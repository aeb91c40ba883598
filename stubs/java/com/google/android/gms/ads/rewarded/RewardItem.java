package com.google.android.gms.ads.rewarded;

/** Stand-in for AdMob's reward value (19.x API). */
public interface RewardItem {
    String getType();

    int getAmount();
}
