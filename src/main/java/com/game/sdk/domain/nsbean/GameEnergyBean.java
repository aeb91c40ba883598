/*
 * Holds one game's energy settings: a regular increase amount and interval, an offline amount and
 * interval, a per-level reduction, a starting value and an ad reward, each read and written
 * through its own getter and setter with no checks or parsing.
 */
package com.game.sdk.domain.nsbean;

import java.io.Serializable;

public class GameEnergyBean implements Serializable {
    /**
     * Every field is a String, so any numeric value, such as an interval or an amount, has to be
     * parsed by whoever reads it, and a field that was never set stays null.
     */
    private String id;

    /**
     * The interval and value fields come in pairs, increaseInterval with increaseValue and
     * offlineInterval with offlineValue, but nothing here ties them together, so each setter
     * changes only its own field.
     */
    private String increaseInterval;

    private String increaseValue;

    private String offlineInterval;

    private String offlineValue;

    private String levelReduce;

    private String appId;//所属游戏

    private String defaultEnergy;//默认初始体力

    private String adIncrease;//广告增长体力

    public String getDefaultEnergy() {
        return defaultEnergy;
    }

    public void setDefaultEnergy(String defaultEnergy) {
        this.defaultEnergy = defaultEnergy;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIncreaseInterval() {
        return increaseInterval;
    }

    public void setIncreaseInterval(String increaseInterval) {
        this.increaseInterval = increaseInterval;
    }

    public String getIncreaseValue() {
        return increaseValue;
    }

    public void setIncreaseValue(String increaseValue) {
        this.increaseValue = increaseValue;
    }

    public String getOfflineInterval() {
        return offlineInterval;
    }

    public void setOfflineInterval(String offlineInterval) {
        this.offlineInterval = offlineInterval;
    }

    public String getOfflineValue() {
        return offlineValue;
    }

    public void setOfflineValue(String offlineValue) {
        this.offlineValue = offlineValue;
    }

    public String getLevelReduce() {
        return levelReduce;
    }

    public void setLevelReduce(String levelReduce) {
        this.levelReduce = levelReduce;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAdIncrease() {
        return adIncrease;
    }

    public void setAdIncrease(String adIncrease) {
        this.adIncrease = adIncrease;
    }
}
