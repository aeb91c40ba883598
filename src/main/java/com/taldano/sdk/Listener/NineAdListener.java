package com.taldano.sdk.Listener;

/**
 * Outcome of one ad show, whatever the platform. playFailed carries the error code, the error
 * message and the platform name.
 */
public interface NineAdListener {
    void playSuccess();

    void playFailed(String code, String msg, String platform);

    void adSkip();

    void adClose();

    void adClick();
}
