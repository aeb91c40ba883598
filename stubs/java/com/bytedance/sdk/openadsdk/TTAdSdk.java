package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Stand-in for Pangle's SDK entry: init once with the application, then hand out the manager. */
public final class TTAdSdk {
    private static TTAdManager manager;

    private TTAdSdk() {
    }

    public static synchronized void init(Context context) {
        if (manager == null) {
            manager = new TTAdManager(context.getApplicationContext());
        }
    }

    public static synchronized TTAdManager getAdManager() {
        if (manager == null) {
            throw new IllegalStateException("TTAdSdk.init has not been called");
        }
        return manager;
    }
}
