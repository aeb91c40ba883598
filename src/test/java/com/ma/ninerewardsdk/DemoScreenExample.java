package com.ma.ninerewardsdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import standin.DevicePart;
import standin.server.LocalServer;

/**
 * Opens the reward SDK's demo screen as a user would and does what the -Dclicks file says, a line
 * each: "grant" or "deny" the storage and phone permissions, "wait MS", or the id of a button to
 * click (on RewardActivity while it is open, else on the demo screen). When RewardActivity opens
 * it is followed: its video is rendered and counts down, and "playToEnd" plays it out. "load CODE"
 * loads an ad as the game side of the app does (the reward button shows JX1011, which only the
 * game's nse loads fetch; the demo's own "get ad" loads JX1012). Prints the
 * SDK's log lines and toasts, and saves PNGs of the screens under target/.
 *
 * mvn -q test -Dtest=DemoScreenExample -Dclicks=examples/demo-clicks.txt -Dsdk.base.url=... -Dns.base.url=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoScreenExample {
    private int printed;

    @Test
    public void run() throws Exception {
        LocalServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("clicks", "examples/demo-clicks.txt")), StandardCharsets.UTF_8);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<RewardActivity> reward = null;
        for (String line : lines) {
            String word = line.trim();
            if (word.isEmpty() || word.startsWith("#")) {
                continue;
            }
            System.out.println("> " + word);
            if (word.equals("grant")) {
                shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
            } else if (word.equals("deny")) {
                shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
            } else if (word.startsWith("wait")) {
                DevicePart.settle(Long.parseLong(word.substring(4).trim()));
            } else if (word.startsWith("load ")) {
                new NsRewardAd(main).getAdConfig(word.substring(5).trim(), null);
                DevicePart.settle(1500);
            } else if (word.equals("playToEnd")) {
                DevicePart.playToEnd();
            } else {
                Activity screen = reward != null && !reward.get().isFinishing() ? reward.get() : main;
                int id = R.id.class.getField(word).getInt(null);
                screen.findViewById(id).performClick();
                DevicePart.settle(1500);
                if (screen == main) {
                    DevicePart.prepareResidentVideo();
                    ActivityController<RewardActivity> opened = DevicePart.followRewardActivity(main);
                    if (opened != null) {
                        reward = opened;
                        DevicePart.renderFirstFrame(reward.get());
                        DevicePart.settle(2500);
                        save(reward.get(), "target/reward-screen.png");
                    }
                } else {
                    DevicePart.completeDownloads(app);
                    Intent started = shadowOf(app).getNextStartedActivity();
                    if (started != null) {
                        System.out.println("  started " + started.getAction() + " " + started.getData() + " " + started.getType());
                    }
                }
            }
            DevicePart.settle(300);
            print();
        }
        save(main, "target/demo-screen.png");
    }

    private void print() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; printed < logs.size(); printed++) {
            ShadowLog.LogItem item = logs.get(printed);
            if (item.tag.matches("(?i)(ns|nine|tag).*")) {
                System.out.println("  " + item.tag + " " + item.msg);
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
    }

    private static void save(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }
}
