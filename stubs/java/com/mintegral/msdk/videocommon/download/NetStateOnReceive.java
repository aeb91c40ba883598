package com.mintegral.msdk.videocommon.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import standin.Device;

/** Stand-in for Mintegral's connectivity receiver: it keeps the device's last network state. */
public class NetStateOnReceive extends BroadcastReceiver {
    private boolean connected;

    @Override
    public void onReceive(Context context, Intent intent) {
        connected = Device.connected(context);
    }

    public boolean isConnected() {
        return connected;
    }
}
