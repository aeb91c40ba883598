/*
 * Callbacks that DownloadUtils fires for download status: failed, paused, completed and running.
 */
package com.ma.ninerewardsdk.listener;

public interface NSDownloadListener {

    void failedListener();

    void stopListener();

    void successListener();

    void runningListener();
}
