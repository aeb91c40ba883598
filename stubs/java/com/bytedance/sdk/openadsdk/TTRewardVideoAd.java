/*
 * No video is displayed here, unlike Pangle's player screen: one main-looper task reports show, a
 * verified reward of 1 named by the scene, completion and close.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import standin.Device;

/** Stand-in for Pangle's loaded reward video: a show plays a watched video's callbacks. */
public class TTRewardVideoAd {
    private RewardAdInteractionListener listener;

    TTRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String sceneName) {
        Device.onMain(() -> {
            if (listener == null) {
                return;
            }
            listener.onAdShow();
            listener.onRewardVerify(true, 1, sceneName);
            listener.onVideoComplete();
            listener.onAdClose();
        });
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }
}
