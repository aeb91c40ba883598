package com.game.sdk.domain.nsbean;

import java.io.Serializable;

/** One ad platform of a slot's play list, as getAdArray hands it to the game. */
public class NSADArrayBean implements Serializable {
    private String platformName;
    private String platformCode;
    private String platformSpaceName;

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

    public void setPlatformSpaceName(String platformSpaceName) {
        this.platformSpaceName = platformSpaceName;
    }

    /** The record the game receives, e.g. "platformName:gdt;platformCode:1001;platformSpaceName:reward_1". */
    @Override
    public String toString() {
        return "platformName:" + platformName + ";platformCode:" + platformCode + ";platformSpaceName:" + platformSpaceName;
    }
}
