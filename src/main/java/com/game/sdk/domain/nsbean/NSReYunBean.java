package com.game.sdk.domain.nsbean;

import java.io.Serializable;

/** Install and start-up tracking record. */
public class NSReYunBean implements Serializable {
    private String type;
    private String appId;
    private String gameId;
    private String agentId;
    private String deviceId;
    private String userDeviceId;
    private String campaignid;
    private String ryos;
    private String ryosversion;
    private String manufacturer;
    private String rydevicetype;
    private String network;
    private String op;
    private String resolution;
    private String idfa;
    private String idfv;
    private String oaid;
    private String imei;
    private String androidid;
    private String tz;
    private String ip;
    private String appVersion;
    private String libVersion;
    private String timestamp;

    public void setType(String type) {
        this.type = type;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserDeviceId(String userDeviceId) {
        this.userDeviceId = userDeviceId;
    }

    public void setCampaignid(String campaignid) {
        this.campaignid = campaignid;
    }

    public void setRyos(String ryos) {
        this.ryos = ryos;
    }

    public void setRyosversion(String ryosversion) {
        this.ryosversion = ryosversion;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setRydevicetype(String rydevicetype) {
        this.rydevicetype = rydevicetype;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public void setIdfv(String idfv) {
        this.idfv = idfv;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setAndroidid(String androidid) {
        this.androidid = androidid;
    }

    public void setTz(String tz) {
        this.tz = tz;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setLibVersion(String libVersion) {
        this.libVersion = libVersion;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
