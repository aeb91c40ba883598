package com.ma.ninerewardsdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** The SDK's device id: made once from the Android id (or at random) and kept under "sp_device_id". */
public class GetDeviceId {
    public static String getDeviceId(Context context) {
        String deviceId = (String) SPUtils.get(context, "sp_device_id", "");
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        String androidId = DeviceUtil.getAndroidId(context);
        if (TextUtils.isEmpty(androidId)) {
            deviceId = UUID.randomUUID().toString();
        } else {
            deviceId = UUID.nameUUIDFromBytes((androidId + AppUtils.getPackageName(context)).getBytes(StandardCharsets.UTF_8)).toString();
        }
        SPUtils.put(context, "sp_device_id", deviceId);
        return deviceId;
    }
}
