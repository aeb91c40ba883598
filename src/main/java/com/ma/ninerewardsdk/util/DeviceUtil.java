/*
 * Collects device facts as strings for the ad server. Every getter except getPhoneModel turns a
 * missing, refused or failed value into "" rather than null. getPhoneModel joins two Build fields.
 */
package com.ma.ninerewardsdk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/** What the ad server is told about the device. */
public class DeviceUtil {

    /** The IMEI where the phone-state permission allows it, else "". */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceID(Context context) {
        try {
            // The permission is checked before getDeviceId is called, so a denied permission skips
            // the call and reaches the final "" return; the catch turns a refusal thrown despite
            // the grant into "" as well.
            if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String imei = tm == null ? null : tm.getDeviceId();
                return imei == null ? "" : imei;
            }
        } catch (SecurityException | UnsupportedOperationException e) {
            // from Android 10 on, apps may not read the IMEI
        }
        return "";
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        // ANDROID_ID is read from secure settings, and a null result is turned into "".
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The network operator's name, "" without a SIM. */
    public static String getOperators(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSystemService may return null, and so may the SIM operator name; either case gives
        // "".
        String name = tm == null ? null : tm.getSimOperatorName();
        return name == null ? "" : name;
    }

    public static String getPhoneModel() {
        // The manufacturer and the model are joined by one space, so manufacturer "M" and model
        // "X" give "M X".
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getVersionName(Context context) {
        try {
            // Looks up the host app's own package with no flags; versionName may be null when the
            // manifest sets none, and that also gives "".
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
