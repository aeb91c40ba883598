/*
 * Carries the result of one level for a device: the device id, time spent, level and pass status,
 * held as strings with plain getters and setters and no validation.
 */
package com.game.sdk.domain.nsbean;

import java.io.Serializable;

public class LevelEventBean implements Serializable {
    /**
     * All four fields, the timing and pass status included, are Strings that stay null until set,
     * so any number or flag must be parsed by the reader.
     */
    private String deviceId;
    // 耗时
    private String spendTime;
    // 关卡
    private String level;
    // 过关状态
    private String passStatus;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSpendTime() {
        return spendTime;
    }

    public void setSpendTime(String spendTime) {
        this.spendTime = spendTime;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPassStatus() {
        return passStatus;
    }

    public void setPassStatus(String passStatus) {
        this.passStatus = passStatus;
    }
}
