package com.game.sdk.log;

import android.util.Log;

public class LogUtil {
    /** Logs the values joined into one line under the tag. */
    public static void log(String tag, Object... values) {
        StringBuilder line = new StringBuilder();
        for (Object value : values) {
            line.append(value);
        }
        Log.i(tag, line.toString());
    }
}
