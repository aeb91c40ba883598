package com.game.sdk.util;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;

/** Asks the device's MSA identifier service for the OAID and hands it to the callback. */
public class MiitHelper {
    private final AppIdsUpdater updater;

    public MiitHelper(AppIdsUpdater updater) {
        this.updater = updater;
    }

    public void getDeviceIds(Context context) {
        MdidSdkHelper.InitSdk(context, true, (isSupport, supplier) -> {
            if (isSupport && supplier != null && updater != null) {
                String oaid = supplier.getOAID();
                updater.onIdsValid(oaid == null ? "" : oaid);
            }
        });
    }

    public interface AppIdsUpdater {
        void onIdsValid(String oaid);
    }
}
