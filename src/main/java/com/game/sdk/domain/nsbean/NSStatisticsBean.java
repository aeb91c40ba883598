package com.game.sdk.domain.nsbean;

import java.io.Serializable;

/** One statistics record: a user state or an ad event. */
public class NSStatisticsBean implements Serializable {
    private String deviceId;
    private String appId;
    private String timestamp;
    private String ip;
    private String level;
    private String type;
    private String userName;
    private String appAdSpaceName;
    private String adCode;
    private String netType;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAppAdSpaceName(String appAdSpaceName) {
        this.appAdSpaceName = appAdSpaceName;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }
}
