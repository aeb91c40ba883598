package com.game.sdk.util;

import android.content.Context;

import com.ma.ninerewardsdk.util.NetWorkUtils;

public class NetworkUtil {
    /** WIFI, 2G, 3G, 4G, 5G, MOBILE or NONE. */
    public static String getNetworkType(Context context) {
        return NetWorkUtils.GetNetworkType(context);
    }
}
