package com.game.sdk.util;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * The channel written into the installed package: the channel packer puts the encrypted channel
 * into the APK's zip comment. "" when the package carries none.
 */
public class ChannelNewUtil {
    public static String getChannel(Context context) {
        String apk = context.getApplicationInfo().sourceDir;
        if (apk == null) {
            return "";
        }
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            return comment == null ? "" : comment.trim();
        } catch (IOException e) {
            return "";
        }
    }
}
