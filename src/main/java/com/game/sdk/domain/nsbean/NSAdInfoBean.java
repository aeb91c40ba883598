package com.game.sdk.domain.nsbean;

import java.io.Serializable;

/** One platform entry of a cached ad configuration. */
public class NSAdInfoBean implements Serializable {
    private String platformName;
    private String platformCode;
    private String platformSpaceName;
}
