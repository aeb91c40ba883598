package com.game.sdk.util;

import android.content.Context;

import java.util.UUID;

/** The game's device id, kept in a file beside the first-start records so that it outlives the app. */
public class DeviceIdUtil {
    private static String fileName(Context context) {
        return ".NsDeviceId" + context.getPackageName();
    }

    /** Makes a new device id and keeps it where getStoredDeviceId finds it. */
    public static String generateDeviceId(Context context) {
        String deviceId = UUID.randomUUID().toString().replace("-", "");
        LocalFileUtil.writeString(deviceId, fileName(context));
        return deviceId;
    }

    /** The kept device id, "" when none was made. */
    public static String getStoredDeviceId(Context context) {
        return LocalFileUtil.readString(fileName(context)).trim();
    }
}
