/*
 * requestPermissionIfNecessary does nothing here, while Pangle's asks for missing permissions.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Stand-in for Pangle's ad manager. */
public class TTAdManager {
    private final Context appContext;

    TTAdManager(Context appContext) {
        this.appContext = appContext;
    }

    public void requestPermissionIfNecessary(Context context) {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context == null ? appContext : context);
    }
}
