package com.game.sdk.listener;

public interface OnGameDictionaryListener {
    void gameDictionary(String dictionary);
}
