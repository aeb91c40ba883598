package com.taldano.sdk.Listener;

/** A failed ad load: the error code, the error message and the platform name. */
public interface NineAdLoadListener {
    void loadFail(String code, String msg, String platform);
}
