/*
 * No video is displayed here, unlike Pangle's player screen: one main-looper task reports show,
 * completion and close together, and never a click or skip.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import standin.Device;

/** Stand-in for Pangle's loaded full-screen video: a show plays a watched video's callbacks. */
public class TTFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        Device.onMain(() -> {
            if (listener == null) {
                return;
            }
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onAdClose();
        });
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
