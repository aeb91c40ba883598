package com.game.sdk.listener;

public interface OnGameEnergyListener {
    /** The game's energy configuration as JSON. */
    void gameEnergy(String energyJson);
}
