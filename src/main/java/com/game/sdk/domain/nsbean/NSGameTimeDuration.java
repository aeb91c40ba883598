package com.game.sdk.domain.nsbean;

import java.io.Serializable;

/** Play time since the last report. */
public class NSGameTimeDuration implements Serializable {
    private String appId;
    private String deviceId;
    private String onlineTime;
    private String timestamp;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOnlineTime(String onlineTime) {
        this.onlineTime = onlineTime;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
