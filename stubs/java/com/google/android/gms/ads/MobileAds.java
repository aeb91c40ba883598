package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for AdMob's SDK entry (19.x API). */
public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
