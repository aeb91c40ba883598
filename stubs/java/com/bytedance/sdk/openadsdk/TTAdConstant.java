package com.bytedance.sdk.openadsdk;

/** Stand-in for Pangle's constants. */
public interface TTAdConstant {
    int HORIZONTAL = 2;
    int VERTICAL = 1;

    enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
