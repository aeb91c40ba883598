package com.game.sdk.listener;

/** A game-service answer: the server's data on success, its message on failure. */
public interface OnResultListener {
    void onResult(String result);

    void onFaild(String msg);
}
