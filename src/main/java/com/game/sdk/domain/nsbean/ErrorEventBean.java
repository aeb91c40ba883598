package com.game.sdk.domain.nsbean;

import java.io.Serializable;

/** One failed ad load or play. */
public class ErrorEventBean implements Serializable {
    private String deviceId;
    private String adCode;
    private String adType;
    private String adPlatform;
    private String errorCode;
    private String errorMsg;
    private String network;
    private String op;
    private String timestamp;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setAdPlatform(String adPlatform) {
        this.adPlatform = adPlatform;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
