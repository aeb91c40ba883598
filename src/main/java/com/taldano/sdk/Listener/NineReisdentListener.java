package com.taldano.sdk.Listener;

/** The resident (floating) ad has been shown. */
public interface NineReisdentListener {
    void showSuccess();
}
