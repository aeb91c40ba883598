package com.game.sdk.domain.nsbean;

import java.io.Serializable;

/** One event the game names itself. */
public class CustomEventBean implements Serializable {
    private String appId;
    private String deviceId;
    private String eventCode;
    private String eventValue;
    private String timestamp;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
