package com.game.sdk.listener;

public interface OnServerTimeListener {
    void time(long serverTime);
}
