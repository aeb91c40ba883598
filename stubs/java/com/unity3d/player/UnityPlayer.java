package com.unity3d.player;

import android.util.Log;

/** Stand-in for the Unity engine: a message to a game object is logged under the tag "Unity". */
public final class UnityPlayer {
    private UnityPlayer() {
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
