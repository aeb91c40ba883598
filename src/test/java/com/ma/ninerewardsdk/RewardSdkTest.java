/*
 * Drives the reward SDK through its demo MainActivity under Robolectric and checks what it leaves
 * behind: values stored through SPUtils, files in the app's cache, download and storage
 * directories, requests the local server has recorded, and the order of listener callbacks in
 * events. Each test opens a fresh demo activity after resetting RewardActivity's static flags. An
 * ad reaches the player in one of two ways: by clicking init and get-ad or calling getAdConfig, or
 * by seeding preferences directly through cachedAd, which involves no server fetch. Each action is
 * followed by DevicePart.settle with a number of milliseconds before results are checked.
 */
package com.ma.ninerewardsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.media.MediaPlayer;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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
    /**
     * Shared log of callback names, filled by recording() and loading() in call order, so one
     * assertEquals checks both which callbacks fired and their sequence.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void openDemo() {
        server = LocalServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        // These RewardActivity fields are static, so values set by an earlier test's player could
        // otherwise carry into this one.
        RewardActivity.isDownload = false;
        RewardActivity.isPlaySuccess = false;
        RewardActivity.isChange = false;
        RewardActivity.isStartTimer = false;
        // setup() takes the demo through create, start and resume, so its buttons are attached and
        // can be clicked.
        demo = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Every button-driven step goes through here, so each click is followed by the same 1200 ms
     * settle before a test inspects results.
     */
    private void click(int id) {
        demo.findViewById(id).performClick();
        DevicePart.settle(1200);
    }

    private RewardListener recording() {
        // Records each RewardListener callback as one short word, so a run reads as a list such as
        // prepare, start, complete.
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
        // The device id is read back from the preference key sp_device_id and must not be empty.
        String deviceId = (String) SPUtils.get(app, "sp_device_id", "");
        assertFalse(deviceId.isEmpty());
        // The latest /api/adUser body must carry that id; the recorded body is matched as text
        // through toString.
        List<Object> users = server.received("/api/adUser");
        assertTrue(users.get(users.size() - 1).toString().contains("deviceId=" + deviceId));
        // Init also stores the app id the demo passes, under ns_appId.
        assertEquals("YOUR_APP_ID", SPUtils.get(app, "ns_appId", ""));
    }

    @Test
    public void getAdCachesTheVideoUnderItsAdCodeNameAndKeepsACachedOne() throws Exception {
        click(R.id.btInit);
        click(R.id.btGetAd);
        File cache = app.getExternalCacheDir();
        // After get-ad, the name of the ad code's video file is stored with the ad code itself as
        // the key.
        assertEquals("JX1012-resident.mp4", SPUtils.get(app, "JX1012", ""));
        File video = new File(cache, "JX1012-resident.mp4");
        assertTrue(video.exists());
        // No file with the .download suffix remains once the video is in place.
        assertFalse(new File(cache, "JX1012-resident.mp4.download").exists());
        // Overwriting the cached video with known text makes any second download visible: if
        // getAdConfig fetched the video again, the content would no longer read "kept".
        Files.write(video.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        new NSResidentAd(demo).getAdConfig("JX1012", new LoadListener() {
            public void OnLoadSuccessListener() { events.add("loaded"); }
            public void OnLoadErrorListener() { events.add("failed"); }
            public void OnLoadSuppliesListener(String requestUid) { events.add("supplied"); }
        });
        DevicePart.settle(800);
        // The second load reports success and then supplies, with no failure.
        assertEquals(List.of("loaded", "supplied"), events);
        assertEquals("kept", new String(Files.readAllBytes(video.toPath()), StandardCharsets.UTF_8));
    }

    private LoadListener loading() {
        return new LoadListener() {
            public void OnLoadSuccessListener() { events.add("loaded"); }
            public void OnLoadErrorListener() { events.add("failed"); }
            public void OnLoadSuppliesListener(String requestUid) { events.add("supplied"); }
        };
    }

    @Test
    public void anAdThatCannotBeHadEndsInTheErrorListener() throws Exception {
        // The server has no plan for JX9999, so the only callback is the failure.
        new NsRewardAd(demo).getAdConfig("JX9999", loading());
        DevicePart.settle(800);
        assertEquals(List.of("failed"), events);
        // the operator has no ad for one code, and the video of another is gone
        Path plans = Paths.get("stubs/server/data/plans");
        // These plan files set what the server answers for JX0001 and JX0002: a null plan, and one
        // whose videoPath names a file that does not exist.
        Files.write(plans.resolve("JX0001.json"), "null".getBytes(StandardCharsets.UTF_8));
        Files.write(plans.resolve("JX0002.json"), "{\"videoPath\":\"gone.mp4\"}".getBytes(StandardCharsets.UTF_8));
        try {
            new NsRewardAd(demo).getAdConfig("JX0001", loading());
            DevicePart.settle(800);
            // A null plan fails like an unknown code, adding a second "failed".
            assertEquals(List.of("failed", "failed"), events);
            new NsRewardAd(demo).getAdConfig("JX0002", loading());
            DevicePart.settle(1200);
            // For JX0002 the config arrives, so "supplied" fires, but fetching gone.mp4 then
            // fails; the longer 1200 ms wait leaves room for that second step.
            assertEquals(List.of("failed", "failed", "supplied", "failed"), events);
        } finally {
            // The finally block removes both plans so later tests get the server's usual answers
            // for these codes.
            Files.delete(plans.resolve("JX0001.json"));
            Files.delete(plans.resolve("JX0002.json"));
        }
    }

    @Test
    public void theResidentWindowShowsTheAdAndCloses() {
        click(R.id.btInit);
        click(R.id.btGetAd);
        click(R.id.btShowResident);
        // The resident window exists only once shown; its root view holds the title taken from the
        // ad's config.
        assertNotNull(DevicePart.residentVideo());
        View window = DevicePart.residentVideo().getRootView();
        assertEquals("Marble Garden", ((TextView) window.findViewById(R.id.tvResTitle)).getText().toString());
        // The window plays the cached file that get-ad wrote.
        assertTrue(shadowOf(DevicePart.residentVideo()).getVideoPath().endsWith("JX1012-resident.mp4"));
        int shows = server.received("/api/terminalShow").size();
        // Preparing the window's video sends one /api/terminalShow report, counted relative to the
        // reports already received.
        DevicePart.prepareResidentVideo();
        DevicePart.settle(300);
        assertEquals(shows + 1, server.received("/api/terminalShow").size());
        click(R.id.btCloseResidentAd);
        assertNull(DevicePart.residentVideo());
        // without its local file a new window plays this ad's video from the server
        new File(app.getExternalCacheDir(), "JX1012-resident.mp4").delete();
        NSResidentAd resident = new NSResidentAd(demo);
        resident.showAd(demo, "JX1012", 0, 0, 300);
        // With the cache file deleted, the path now ends with the server's file path instead of
        // the cache name.
        assertTrue(shadowOf(DevicePart.residentVideo()).getVideoPath().endsWith("/ad-sdk/files/resident.mp4"));
        resident.closeAd();
        DevicePart.settle(100);
        // nothing cached for this code: the window shows, and a tap on it does nothing
        resident.showAd(demo, "JX0404", 0, 0, 300);
        // For JX0404 no video is cached, yet the window still shows and the tap on it must not
        // fail.
        DevicePart.residentVideo().performClick();
        resident.closeAd();
        DevicePart.settle(100);
        assertNull(DevicePart.residentVideo());
    }

    @Test
    public void theTestFileDownloadWritesItsFile() throws Exception {
        // The test image is written at the root of external storage; deleting it first keeps a
        // file left from an earlier run from passing the check.
        File file = new File(Environment.getExternalStorageDirectory(), "lufei.jpeg");
        file.delete();
        click(R.id.btDownload);
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith("placeholder test image"));
    }

    @Test
    public void withoutStoragePermissionTheRewardButtonOnlyAsks() {
        // With WRITE_EXTERNAL_STORAGE denied, the reward button shows a toast with the expected
        // text and starts no RewardActivity, so followRewardActivity returns null.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.button);
        assertEquals("请先给予权限", ShadowToast.getTextOfLatestToast());
        assertNull(DevicePart.followRewardActivity(demo));
    }

    @Test
    public void theRewardAdPlaysCountsDownAndInstallsTheAppOnce() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.btInit);
        // A null listener is accepted here; what the test needs from this load is the cached
        // JX1011 config and video.
        new NsRewardAd(demo).getAdConfig("JX1011", null);
        DevicePart.settle(1200);
        new NsRewardAd(demo).showAd(demo, "JX1011", recording());
        ActivityController<RewardActivity> reward = DevicePart.followRewardActivity(demo);
        RewardActivity player = reward.get();
        // After the first frame and 150 ms the countdown reads 5; after another 1400 ms it has
        // dropped below 5 while the close button stays invisible.
        DevicePart.renderFirstFrame(player);
        DevicePart.settle(150);
        TextView time = player.findViewById(R.id.tvTime);
        assertEquals("5", time.getText().toString());
        DevicePart.settle(1400);
        assertTrue(time.getText().toString(), Integer.parseInt(time.getText().toString()) < 5);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.ibClose).getVisibility());
        // buffering on the way starts nothing again
        shadowOf(DevicePart.player(player)).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        // Playing to the end reveals the close button and hides the countdown.
        DevicePart.playToEnd();
        assertEquals(View.VISIBLE, player.findViewById(R.id.ibClose).getVisibility());
        assertEquals(View.GONE, time.getVisibility());

        // Two taps on download send one /api/adClick report, counted from the number before the
        // taps.
        int clicks = server.received("/api/adClick").size();
        player.findViewById(R.id.btDownload).performClick();
        player.findViewById(R.id.btDownload).performClick();
        DevicePart.settle(500);
        assertEquals(clicks + 1, server.received("/api/adClick").size());
        // Completing the downloads starts the install: a VIEW intent on the apk's content URI from
        // the app's file provider, with app.apk present in the external downloads directory.
        DevicePart.completeDownloads(app);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.talvinex.trackball.NSFileProvider/ns_downloads/app.apk", install.getDataString());
        assertTrue(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app.apk").exists());
        // Drains the remaining started activities so the null check below sees only what the next
        // broadcast starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the second tap's download installs as well
        }
        // another download's completion installs nothing
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 99L));
        DevicePart.settle(100);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Two taps on close give one "close" event and finish the activity; "download" also
        // appears once despite the two taps.
        player.findViewById(R.id.ibClose).performClick();
        player.findViewById(R.id.ibClose).performClick();
        assertEquals(List.of("prepare", "start", "complete", "download", "close"), events);
        assertTrue(player.isFinishing());
    }

    /** An ad whose config is cached under adCode, its video named videoName in the cache (or none). */
    private void cachedAd(String adCode, String videoName, String videoPath) {
        // The config JSON is stored under "ns_ad_bean" plus the code, so for JX7777 the key is
        // ns_ad_beanJX7777, with positionType SCREEN_AD.
        SPUtils.put(app, "ns_ad_bean" + adCode, "{\"videoPath\":\"" + videoPath + "\",\"positionType\":\"SCREEN_AD\"}");
        if (videoName != null) {
            // Maps the ad code to its cached file name, the same key get-ad writes (JX1012 to
            // JX1012-resident.mp4 above); with a null name no mapping exists and the player has
            // only videoPath.
            SPUtils.put(app, adCode, videoName);
        }
    }

    @Test
    public void withoutItsCachedFileTheVideoStreamsOnceTheSurfaceIsThere() throws Exception {
        // No cached file exists, so the player is handed the videoPath URL as its data source.
        cachedAd("JX7777", null, "http://127.0.0.1:9/v.mp4");
        new NsRewardAd(demo).showAd(demo, "JX7777", recording());
        RewardActivity player = DevicePart.followRewardActivity(demo, true).get();
        DevicePart.settle(200);
        assertEquals(DataSource.toDataSource("http://127.0.0.1:9/v.mp4"), shadowOf(DevicePart.player(player)).getDataSource());
        // Only "prepare" is recorded; no start or error follows in this window.
        assertEquals(List.of("prepare"), events);
    }

    @Test
    public void aVideoThatFailsOffersTheCloseButtonAndNoCompletion() throws Exception {
        File unreadable = new File(app.getExternalCacheDir(), "JX7778-v.mp4");
        // The file exists so the player takes the cached path, but ShadowMediaPlayer is set to
        // throw an IOException when that path is set as the data source.
        Files.write(unreadable.toPath(), "video".getBytes(StandardCharsets.UTF_8));
        cachedAd("JX7778", unreadable.getName(), "");
        ShadowMediaPlayer.addException(DataSource.toDataSource(unreadable.getPath()), new IOException("unreadable"));
        new NsRewardAd(demo).showAd(demo, "JX7778", recording());
        RewardActivity first = DevicePart.followRewardActivity(demo).get();
        assertEquals(View.VISIBLE, first.findViewById(R.id.ibClose).getVisibility());
        // The failure reveals close at once and records only "error", with no prepare or start.
        assertEquals(List.of("error"), events);

        // A second ad plays normally until an unknown media error mid-play adds "error" after
        // "start" and shows close, with no "complete".
        File video = new File(app.getExternalCacheDir(), "JX7779-v.mp4");
        Files.write(video.toPath(), "video".getBytes(StandardCharsets.UTF_8));
        cachedAd("JX7779", video.getName(), "");
        new NsRewardAd(demo).showAd(demo, "JX7779", recording());
        RewardActivity second = DevicePart.followRewardActivity(demo).get();
        DevicePart.renderFirstFrame(second);
        shadowOf(DevicePart.player(second)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(List.of("error", "prepare", "start", "error"), events);
        assertEquals(View.VISIBLE, second.findViewById(R.id.ibClose).getVisibility());
    }
}
