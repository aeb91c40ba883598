package com.ma.ninerewardsdk.util;

import android.content.Context;

public class AppUtils {
    /** The host app's package, which names its FileProvider authority. */
    public static String getPackageName(Context context) {
        return context.getApplicationContext().getPackageName();
    }
}
