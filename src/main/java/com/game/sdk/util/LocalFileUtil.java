package com.game.sdk.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Small text files in the shared storage root, so that they outlive the app's own data: a
 * reinstalled game finds its first start and device id again.
 */
public class LocalFileUtil {

    /** The file's text, "" when it is missing or unreadable. */
    public static String readString(String fileName) {
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        if (!file.isFile()) {
            return "";
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void writeString(String value, String fileName) {
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        try {
            Files.write(file.toPath(), value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
