/*
 * Calls the game MainActivity the way the game engine does and checks one of two outputs: the
 * request bodies the local server recorded, read through lastReceived, or the callback message
 * sent back to the game, read through call. Callback messages take the form "gamenine_adshandle
 * DataStatisticsCallBack <tag>&<data>&<error>", so success leaves the error part empty and failure
 * leaves the data part empty, as the exchange-code checks show. Setup keeps the activity
 * controller so a test can pause the game, and runs initSdk before every test.
 */
package com.talvinex.trackball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;

import com.game.sdk.http.StatisticsConstants;
import com.game.sdk.util.ShareDataUtil;
import com.game.sdk.util.update.DownloadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import standin.DevicePart;
import standin.Unity;
import standin.server.LocalServer;
import standin.server.StandInServer;

/** The game's jobs as Unity calls them on MainActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
    private StandInServer server;
    /**
     * Kept so residentAdShowsAndGoes can move the activity to paused.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity game;

    @Before
    public void startGame() {
        server = LocalServer.ensureStarted();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = controller.get();
        game.initSdk();
        DevicePart.settle(300);
    }

    /**
     * Runs a job, waits 400 ms, takes the last message starting with the prefix, tag and "&", and
     * strips the prefix, so "...DataStatisticsCallBack cdk_use&{\"coins\":500}&" becomes
     * "cdk_use&{\"coins\":500}&"; fails the test if no such message arrived.
     */
    private String call(Runnable job, String tag) {
        job.run();
        DevicePart.settle(400);
        String message = Unity.last("gamenine_adshandle DataStatisticsCallBack " + tag + "&");
        assertNotNull("no " + tag + " message", message);
        return message.substring("gamenine_adshandle DataStatisticsCallBack ".length());
    }

    /**
     * Recorded bodies are maps of the posted fields; only the latest is returned, and the test
     * fails if the path received nothing.
     */
    private Map<?, ?> lastReceived(String path) {
        List<Object> bodies = server.received(path);
        assertFalse("nothing posted to " + path, bodies.isEmpty());
        return (Map<?, ?>) bodies.get(bodies.size() - 1);
    }

    @Test
    public void appStartSetsUpTheAdNetworks() {
        // The application must be MyApplication, and each of the five network codes answers not
        // ready for a slot never loaded.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        for (String network : new String[]{"gdt", "buad", "admob", "mint", "nse"}) {
            assertFalse(network, game.IsReady(network, "never-loaded", "reward"));
        }
    }

    @Test
    public void initSdkReadsTheGameIdAndKeepsTheDeviceId() {
        assertEquals("gwqcj", StatisticsConstants.currentGameId);
        // The stored device id must be non-empty and equal to the one held in StatisticsConstants.
        String stored = (String) ShareDataUtil.getValue(game, StatisticsConstants.DEVICE_ID_KEY, "");
        assertFalse(stored.isEmpty());
        assertEquals(stored, StatisticsConstants.currentDeviceId);
    }

    @Test
    public void initSdkOpensTheUpdatePromptForAnOlderVersion() throws Exception {
        // Lowering versionName to 0.9 and running initSdk again makes the server's newer version
        // open DownloadActivity with the title "New version 1.1".
        PackageInfo info = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName());
        info.versionName = "0.9";
        game.initSdk();
        DevicePart.settle(400);
        Intent prompt = shadowOf(game).getNextStartedActivity();
        // Other activities may have been started first, so the queue is drained until the prompt
        // appears.
        while (prompt != null && !DownloadActivity.class.getName().equals(prompt.getComponent().getClassName())) {
            prompt = shadowOf(game).getNextStartedActivity();
        }
        assertNotNull(prompt);
        assertEquals("New version 1.1", prompt.getStringExtra("extra_title"));
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class, prompt).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // Children of the prompt layout are addressed by index: child 3 must be visible, and
        // tapping child 2 enqueues exactly one DownloadManager request.
        assertEquals(View.VISIBLE, root.getChildAt(3).getVisibility());
        root.getChildAt(2).performClick();
        DownloadManager manager = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
    }

    @Test
    public void adConfigAndAdArray() {
        game.getAdConfigByGameIdAndChannelId("main");
        DevicePart.settle(400);
        // getAdArray joins network entries with "&" and each entry's name:value fields with ";";
        // an unknown slot gives the empty string.
        assertEquals("platformName:nse;platformCode:JX1011;platformSpaceName:nse_reward"
                        + "&platformName:gdt;platformCode:8020;platformSpaceName:gdt_reward"
                        + "&platformName:buad;platformCode:945;platformSpaceName:buad_reward",
                game.getAdArray("reward", "reward_1"));
        assertEquals("", game.getAdArray("reward", "no_such_slot"));
    }

    @Test
    public void noInterstitialBelowTheConfiguredLevel() {
        // No interstitial for inter_1 at level 1, nor for a space with no config.
        assertFalse(game.isPlayInterSititial("inter_1", 1));
        assertFalse(game.isPlayInterSititial("no_such_space", 9));
    }

    @Test
    public void statUserInfoWithAndWithoutScore() {
        // With an empty fourth argument only type, level and user name are checked; a non-empty
        // one is posted as timestamp.
        game.statUserInfo("0", "rider", "7", "");
        DevicePart.settle(400);
        Map<?, ?> stat = lastReceived("/api/statistics");
        assertEquals("0", stat.get("type"));
        assertEquals("7", stat.get("level"));
        assertEquals("rider", stat.get("userName"));
        game.statUserInfo("0", "rider", "8", "123456");
        DevicePart.settle(400);
        assertEquals("123456", lastReceived("/api/statistics").get("timestamp"));
    }

    @Test
    public void statAdCustomAndLevelEventsArePosted() {
        game.statAdEvent("ShowRewardAd", "reward_1", "8020", "gdt");
        game.customEvent("open_shop", "2");
        // levelEvent("4", 1000, 31000, "1") posts spendTime 30000, the end minus the start.
        game.levelEvent("4", 1000, 31000, "1");
        DevicePart.settle(400);
        assertEquals("reward_1", lastReceived("/api/logEvent").get("appAdSpaceName"));
        assertEquals("open_shop", lastReceived("/statistics/customEvent").get("eventCode"));
        Map<?, ?> level = lastReceived("/statistics/userLevel");
        assertEquals("30000", level.get("spendTime"));
        assertEquals("1", level.get("passStatus"));
    }

    @Test
    public void rewardAdSuccessCountsThePlay() {
        // Two successes give a stored count of 2, counting from zero in a fresh app.
        game.rewardAdSuccess(1, "gdt", "reward_1", "gdt_reward");
        game.rewardAdSuccess(1, "gdt", "reward_1", "gdt_reward");
        assertEquals(2, ShareDataUtil.getValue(game, StatisticsConstants.AD_STIMULATE_PLAY_ALL_COUNTS_KEY, 0));
    }

    @Test
    public void serverTimeEnergyAndDictionary() {
        // The sync reply carries 13 digits, the length of a millisecond timestamp; the energy
        // reply is also stored under GAME_ENERGY_INIT_DATA_KEY.
        assertTrue(call(game::synchronisedTime, "syncTime").matches("syncTime&\\d{13}&"));
        String energy = call(game::getGameEnergyComplete, "get_energy");
        assertTrue(energy, energy.contains("\"defaultEnergy\":\"30\""));
        assertTrue(((String) ShareDataUtil.getValue(game, StatisticsConstants.GAME_ENERGY_INIT_DATA_KEY, "")).contains("adIncrease"));
        assertEquals("get_config&{\"revive_price\":\"50\",\"daily_gift\":\"100\",\"max_energy\":\"30\"}&",
                call(game::getGameDictionary, "get_config"));
    }

    @Test
    public void passLevelCounts() {
        // One pass of level 12 shows in the server count as "12":1, and myPassLevel answers 12.
        game.levelEvent("12", 0, 1000, "1");
        DevicePart.settle(300);
        assertTrue(call(game::serverPassLevelCount, "alluser_passlv").contains("\"12\":1"));
        assertEquals("useraccount_passlv&12&", call(game::myPassLevel, "useraccount_passlv"));
    }

    @Test
    public void exchangeCodeWorksOnce() {
        // A code works once; reuse and an unknown code both give empty data and the server's error
        // text.
        assertEquals("cdk_use&{\"coins\":500}&", call(() -> game.useCode("WELCOME"), "cdk_use"));
        assertEquals("cdk_use&&exchange code WELCOME has already been used", call(() -> game.useCode("WELCOME"), "cdk_use"));
        assertEquals("cdk_use&&exchange code NOPE does not exist", call(() -> game.useCode("NOPE"), "cdk_use"));
    }

    @Test
    public void invitationCodes() throws Exception {
        String mine = call(game::showMyCode, "cdk_mine");
        // The player's own code is six uppercase hex characters.
        assertTrue(mine, mine.matches("cdk_mine&[0-9A-F]{6}&"));
        assertEquals("cdk_acceptinvi&&invitation code ZZZZZZ does not exist", call(() -> game.acceptInvitation("ZZZZZZ"), "cdk_acceptinvi"));
        // friend-device answers with another code in its data field, pulled out by the regex;
        // accepting it answers 1, while the unknown ZZZZZZ fails.
        String friends = post("game-gwqcj/api/invitationCode/myCode/friend-device", "{}");
        String code = friends.replaceAll(".*\"data\":\"([0-9A-F]{6})\".*", "$1");
        assertEquals("cdk_acceptinvi&1&", call(() -> game.acceptInvitation(code), "cdk_acceptinvi"));
    }

    @Test
    public void fightingContributionNicknameAndRankings() {
        // Fighting 900 and the nickname Rider, once saved, appear in the day and total rankings,
        // and myRanking includes totalRank.
        assertEquals("save_fighting&900&", call(() -> game.saveFighting("900"), "save_fighting"));
        String contribution = call(() -> game.saveContribution("40"), "save_contr");
        assertTrue(contribution, contribution.matches("save_contr&\\d+&"));
        assertEquals("rename&{\"nickname\":\"Rider\"}&", call(() -> game.updatePlayer("Rider"), "rename"));
        assertTrue(call(game::rankingDay, "rank_day").contains("\"nickname\":\"Rider\""));
        assertTrue(call(game::rankingTotal, "rank_alluser").contains("\"fighting\":900"));
        assertTrue(call(game::myRanking, "rank_mine").contains("\"totalRank\":"));
    }

    @Test
    public void residentAdShowsAndGoes() {
        game.ShowReisdent(10, 100, 300, 400, 300, 320);
        DevicePart.settle(1500);
        assertNotNull(DevicePart.residentVideo());
        // The latest /api/logEvent after the show names the resident ad code JX1023.
        assertEquals("JX1023", lastReceived("/api/logEvent").get("adCode"));
        // Pausing the activity stops the resident video; RemoveReisdent then removes the window.
        controller.pause();
        assertFalse(DevicePart.residentVideo().isPlaying());
        game.RemoveReisdent();
        DevicePart.settle(100);
        assertNull(DevicePart.residentVideo());
    }

    private static String post(String path, String json) throws Exception {
        // POSTs raw JSON to the base URL from the sdk.base.url system property plus the path, and
        // returns the response body as UTF-8 text.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("sdk.base.url") + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
