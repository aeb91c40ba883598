/*
 * Callbacks for ad loading: success, error, and a supplies message string.
 */
package com.ma.ninerewardsdk.listener;

public interface LoadListener {

    void OnLoadSuccessListener();

    void OnLoadErrorListener();

    void OnLoadSuppliesListener(String msg);
}
