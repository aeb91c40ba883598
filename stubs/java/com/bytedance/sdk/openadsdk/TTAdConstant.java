package com.bytedance.sdk.openadsdk;

/** Stand-in for Pangle's constants. */
public interface TTAdConstant {
    int VERTICAL = 1;

    enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
