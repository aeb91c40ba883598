/*
 * Callbacks for the reward ad lifecycle: error, prepare, start, download, completion and close.
 */
package com.ma.ninerewardsdk.listener;

public interface RewardListener {

    void OnErrorListener();

    void OnPrepareListener();

    void OnStartListener();

    void OnDownloadListener();

    void OnCompletionListener();

    void OnCloseListener();
}
