package com.ma.ninerewardsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.ma.ninerewardsdk.listener.LoadListener;
import com.ma.ninerewardsdk.listener.RewardListener;
import com.ma.ninerewardsdk.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.DevicePart;
import standin.server.LocalServer;
import standin.server.StandInServer;

/** The reward SDK's jobs from its demo screen, and the rules its player and downloads rest on. */
@RunWith(RobolectricTestRunner.class)
public class RewardSdkTest {
    private StandInServer server;
    private Application app;
    private MainActivity demo;
    private final List<String> events = new ArrayList<>();

    @Before
    public void openDemo() {
        server = LocalServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        RewardActivity.isDownload = false;
        RewardActivity.isPlaySuccess = false;
        RewardActivity.isChange = false;
        RewardActivity.isStartTimer = false;
        demo = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void click(int id) {
        demo.findViewById(id).performClick();
        DevicePart.settle(1200);
    }

    private RewardListener recording() {
        return new RewardListener() {
            public void OnErrorListener() { events.add("error"); }
            public void OnPrepareListener() { events.add("prepare"); }
            public void OnStartListener() { events.add("start"); }
            public void OnDownloadListener() { events.add("download"); }
            public void OnCompletionListener() { events.add("complete"); }
            public void OnCloseListener() { events.add("close"); }
        };
    }

    @Test
    public void initRegistersTheDevice() {
        click(R.id.btInit);
        String deviceId = (String) SPUtils.get(app, "sp_device_id", "");
        assertFalse(deviceId.isEmpty());
        List<Object> users = server.received("/api/adUser");
        assertTrue(users.get(users.size() - 1).toString().contains("deviceId=" + deviceId));
        assertEquals("YOUR_APP_ID", SPUtils.get(app, "ns_appId", ""));
    }

    @Test
    public void getAdCachesTheVideoUnderItsAdCodeNameAndKeepsACachedOne() throws Exception {
        click(R.id.btInit);
        click(R.id.btGetAd);
        File cache = app.getExternalCacheDir();
        assertEquals("JX1012-resident.mp4", SPUtils.get(app, "JX1012", ""));
        File video = new File(cache, "JX1012-resident.mp4");
        assertTrue(video.exists());
        assertFalse(new File(cache, "JX1012-resident.mp4.download").exists());
        Files.write(video.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        new NSResidentAd(demo).getAdConfig("JX1012", new LoadListener() {
            public void OnLoadSuccessListener() { events.add("loaded"); }
            public void OnLoadErrorListener() { events.add("failed"); }
            public void OnLoadSuppliesListener(String requestUid) { events.add("supplied"); }
        });
        DevicePart.settle(800);
        assertEquals(List.of("loaded", "supplied"), events);
        assertEquals("kept", new String(Files.readAllBytes(video.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void anAdCodeTheServerDoesNotKnowEndsInTheErrorListener() {
        new NsRewardAd(demo).getAdConfig("JX9999", new LoadListener() {
            public void OnLoadSuccessListener() { events.add("loaded"); }
            public void OnLoadErrorListener() { events.add("failed"); }
            public void OnLoadSuppliesListener(String requestUid) { events.add("supplied"); }
        });
        DevicePart.settle(800);
        assertEquals(List.of("failed"), events);
    }

    @Test
    public void theResidentWindowShowsTheAdAndCloses() {
        click(R.id.btInit);
        click(R.id.btGetAd);
        click(R.id.btShowResident);
        assertNotNull(DevicePart.residentVideo());
        View window = DevicePart.residentVideo().getRootView();
        assertEquals("Marble Garden", ((TextView) window.findViewById(R.id.tvResTitle)).getText().toString());
        assertTrue(shadowOf(DevicePart.residentVideo()).getVideoPath().endsWith("JX1012-resident.mp4"));
        assertFalse(server.received("/api/terminalShow").isEmpty());
        click(R.id.btCloseResidentAd);
        assertNull(DevicePart.residentVideo());
    }

    @Test
    public void theTestFileDownloadWritesItsFile() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "lufei.jpeg");
        file.delete();
        click(R.id.btDownload);
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith("placeholder test image"));
    }

    @Test
    public void withoutStoragePermissionTheRewardButtonOnlyAsks() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.button);
        assertEquals("请先给予权限", ShadowToast.getTextOfLatestToast());
        assertNull(DevicePart.followRewardActivity(demo));
    }

    @Test
    public void theRewardAdPlaysCountsDownAndInstallsTheAppOnce() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.btInit);
        new NsRewardAd(demo).getAdConfig("JX1011", null);
        DevicePart.settle(1200);
        new NsRewardAd(demo).showAd(demo, "JX1011", recording());
        ActivityController<RewardActivity> reward = DevicePart.followRewardActivity(demo);
        RewardActivity player = reward.get();
        DevicePart.renderFirstFrame(player);
        DevicePart.settle(150);
        TextView time = player.findViewById(R.id.tvTime);
        assertEquals("5", time.getText().toString());
        DevicePart.settle(1400);
        assertTrue(time.getText().toString(), Integer.parseInt(time.getText().toString()) < 5);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.ibClose).getVisibility());
        DevicePart.playToEnd();
        assertEquals(View.VISIBLE, player.findViewById(R.id.ibClose).getVisibility());
        assertEquals(View.GONE, time.getVisibility());

        int clicks = server.received("/api/adClick").size();
        player.findViewById(R.id.btDownload).performClick();
        player.findViewById(R.id.btDownload).performClick();
        DevicePart.settle(500);
        assertEquals(clicks + 1, server.received("/api/adClick").size());
        DevicePart.completeDownloads(app);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.talvinex.trackball.NSFileProvider/ns_downloads/app.apk", install.getDataString());
        assertTrue(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app.apk").exists());

        player.findViewById(R.id.ibClose).performClick();
        player.findViewById(R.id.ibClose).performClick();
        assertEquals(List.of("prepare", "start", "complete", "download", "close"), events);
        assertTrue(player.isFinishing());
    }
}
