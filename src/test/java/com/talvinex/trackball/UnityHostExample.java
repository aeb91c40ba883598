package com.talvinex.trackball;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ma.ninerewardsdk.R;
import com.ma.ninerewardsdk.RewardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import standin.DevicePart;
import standin.server.LocalServer;

/**
 * Does Unity's part and no more: starts the app (MyApplication, then MainActivity), calls the
 * public MainActivity method named on each line of the -Dcalls file ("method arg ..."; a line
 * starting with # is skipped) by reflection as Unity does, lets the main looper and the network
 * settle, and prints what the method returned and every UnitySendMessage. When the nse network opens
 * RewardActivity, the device plays its video to the end and the player taps close; a resident
 * window's video is prepared by the device as well.
 *
 * mvn -q test -Dtest=UnityHostExample -Dcalls=examples/unity-calls.txt -Dsdk.base.url=... -Dns.base.url=...
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        LocalServer.ensureStarted();
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls", "examples/unity-calls.txt")), StandardCharsets.UTF_8);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int printed = settle(0);
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] words = line.trim().split("\\s+");
            Method method = find(words[0], words.length - 1);
            Object[] args = new Object[words.length - 1];
            for (int i = 0; i < args.length; i++) {
                Class<?> type = method.getParameterTypes()[i];
                String word = words[i + 1].equals("\"\"") ? "" : words[i + 1];
                args[i] = type == int.class ? Integer.parseInt(word) : type == long.class ? Long.parseLong(word) : word;
            }
            System.out.println("> " + line);
            Object result = method.invoke(activity, args);
            if (method.getReturnType() != void.class) {
                System.out.println("  returned " + result);
            }
            printed = settle(printed);
            DevicePart.prepareResidentVideo();
            ActivityController<RewardActivity> reward = DevicePart.followRewardActivity(activity);
            if (reward != null) {
                DevicePart.renderFirstFrame(reward.get());
                DevicePart.playToEnd();
                reward.get().findViewById(R.id.ibClose).performClick();
                printed = settle(printed);
            }
        }
    }

    private static Method find(String name, int arity) {
        for (Method method : MainActivity.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == arity) {
                return method;
            }
        }
        throw new IllegalArgumentException("MainActivity has no public " + name + " with " + arity + " arguments");
    }

    /** Runs the main looper while the network answers, then prints the new UnitySendMessage lines. */
    private static int settle(int printed) throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        for (int i = printed; i < logs.size(); i++) {
            if (logs.get(i).msg.startsWith("UnitySendMessage")) {
                System.out.println("  " + logs.get(i).msg);
            }
        }
        return logs.size();
    }
}
