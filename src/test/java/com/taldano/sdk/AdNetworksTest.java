/*
 * Exercises TaldanoAdversting through the game MainActivity's adLoad, IsReady and adShow for the
 * network codes gdt, buad, admob, mint and nse, checking the show states each slot reports in
 * messages of the form "gamenine_adshandle AdvertisingShow name:<slot>;state:<state>". Setup runs
 * initSdk before any load in each test. Failure cases switch ConnectivityManager's active network
 * to one that is available but only connecting, and server-side effects are read from the requests
 * the local server recorded. Unlike the other codes, nse loads from the ad server and plays in
 * RewardActivity.
 */
package com.taldano.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ma.ninerewardsdk.R;
import com.ma.ninerewardsdk.RewardActivity;
import com.taldano.sdk.Listener.NineAdLoadListener;
import com.talvinex.trackball.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.DevicePart;
import standin.Unity;
import standin.server.LocalServer;
import standin.server.StandInServer;

/** Load, ready and show on each network through TaldanoAdversting, as MainActivity joins it. */
@RunWith(RobolectricTestRunner.class)
public class AdNetworksTest {
    private StandInServer server;
    private MainActivity game;

    @Before
    public void startGame() {
        server = LocalServer.ensureStarted();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // initSdk runs before every test, so each load below works against an initialised SDK.
        game.initSdk();
        DevicePart.settle(200);
    }

    /**
     * Collects one slot's reported states in order: from "gamenine_adshandle AdvertisingShow
     * name:name_b1;state:showover;error:" it keeps "showover;error:", skipping 7 characters for
     * ";state:". The ";" after the slot name stops name_a1 from matching a slot such as name_a10.
     */
    private List<String> showRecords(String slot) {
        List<String> records = new java.util.ArrayList<>();
        for (String message : Unity.messages()) {
            if (message.startsWith("gamenine_adshandle AdvertisingShow name:" + slot + ";")) {
                records.add(message.substring(message.indexOf(";state:") + 7));
            }
        }
        return records;
    }

    @Test
    public void loadReadyAndShowOnEachOutsideNetwork() {
        // Each row is network, ad type and slot code; the slot's name is "name_" plus the code.
        String[][] ads = {{"gdt", "reward", "g1"}, {"gdt", "interstitial", "g2"}, {"buad", "reward", "b1"},
                {"buad", "interstitial", "b2"}, {"admob", "reward", "a1"}, {"admob", "interstitial", "a2"},
                {"mint", "reward", "m1"}, {"mint", "interstitial", "m2"}};
        for (String[] ad : ads) {
            // IsReady takes network, code, type while adLoad and adShow take network, type, name,
            // code; each slot must be not ready before its load and ready 100 ms after it.
            assertFalse(ad[2], game.IsReady(ad[0], ad[2], ad[1]));
            game.adLoad(ad[0], ad[1], "name_" + ad[2], ad[2]);
            DevicePart.settle(100);
            assertTrue(ad[2], game.IsReady(ad[0], ad[2], ad[1]));
            game.adShow(ad[0], ad[1], "name_" + ad[2], ad[2]);
            DevicePart.settle(100);
            List<String> records = showRecords("name_" + ad[2]);
            // Every show must include a close record, whatever else it reports.
            assertTrue(ad[2] + " " + records, records.contains("close;error:"));
        }
        // an AdMob interstitial reports no completion; a close is all it gives
        assertEquals(List.of("close;error:"), showRecords("name_a2"));
        // A buad reward reports showover before close.
        assertEquals(List.of("showover;error:", "close;error:"), showRecords("name_b1"));
        // a Mintegral interstitial watched to its end card is no skip
        assertEquals(List.of("showover;error:", "close;error:"), showRecords("name_m2"));
    }

    @Test
    public void interstitialSlotsKeepTheirOwnAdsAndLoadAgain() {
        // two GDT slots asked for together: each ad reports its own video
        game.adLoad("gdt", "interstitial", "name_g3", "g3");
        game.adLoad("gdt", "interstitial", "name_g4", "g4");
        DevicePart.settle(100);
        // Only g3 is shown, and its records hold its own completion and close.
        game.adShow("gdt", "interstitial", "name_g3", "g3");
        DevicePart.settle(100);
        assertEquals(List.of("showover;error:", "close;error:"), showRecords("name_g3"));
        // a closed ad is not ready again until its reload has arrived
        assertFalse(game.IsReady("gdt", "g3", "interstitial"));
        // The reload after a close needs more than the 100 ms waits used above, hence 800 ms.
        DevicePart.settle(800);
        assertTrue(game.IsReady("gdt", "g3", "interstitial"));

        // an AdMob slot whose load and retry failed loads once the network is back
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // An available but connecting network makes the load fail; 900 ms lets the load and its
        // retry both fail before the connection is restored.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        game.adLoad("admob", "interstitial", "name_a3", "a3");
        DevicePart.settle(900);
        shadowOf(cm).setActiveNetworkInfo(connected);
        // Loading the same slot again after the restore makes it ready.
        game.adLoad("admob", "interstitial", "name_a3", "a3");
        DevicePart.settle(200);
        assertTrue(game.IsReady("admob", "a3", "interstitial"));
    }

    @Test
    public void nseLoadsFromTheAdServerAndPlaysInRewardActivity() throws Exception {
        // The nse slot JX1011 gets 1500 ms, enough for the ad server's config and video.
        game.adLoad("nse", "reward", "nse_reward", "JX1011");
        DevicePart.settle(1500);
        assertTrue(game.IsReady("nse", "JX1011", "reward"));
        game.adShow("nse", "reward", "nse_reward", "JX1011");
        ActivityController<RewardActivity> reward = DevicePart.followRewardActivity(game);
        assertNotNull(reward);
        DevicePart.renderFirstFrame(reward.get());
        DevicePart.playToEnd();
        reward.get().findViewById(R.id.ibClose).performClick();
        DevicePart.settle(200);
        // the completion came first, so the close is no failed play
        assertEquals(List.of("showover;error:", "close;error:"), showRecords("nse_reward"));
        // SendStatusOf posts a /api/terminalShow report that carries deviceId.
        game.SendStatusOf("JX1011");
        DevicePart.settle(300);
        List<Object> shows = server.received("/api/terminalShow");
        assertTrue(shows.get(shows.size() - 1).toString().contains("deviceId="));
    }

    @Test
    public void aCloseWithoutCompletionIsAFailedPlay() throws Exception {
        game.adLoad("nse", "reward", "nse_early", "JX1011");
        DevicePart.settle(1500);
        game.adShow("nse", "reward", "nse_early", "JX1011");
        ActivityController<RewardActivity> reward = DevicePart.followRewardActivity(game);
        DevicePart.renderFirstFrame(reward.get());
        reward.get().findViewById(R.id.ibClose).performClick();
        DevicePart.settle(200);
        // Closing before completion reports close and then showfail, with "error" as the error
        // text.
        assertEquals(List.of("close;error:", "showfail;error:error"), showRecords("nse_early"));
    }

    @Test
    public void aFailedLoadIsReportedAndRetriedThreeTimes() {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // the network is there but not connected: every load fails, and the retries go on
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        AtomicInteger failures = new AtomicInteger();
        // Counts every failure call, whatever its code, message or platform.
        NineAdLoadListener counting = (code, msg, platform) -> failures.incrementAndGet();
        TaldanoAdversting.getInstance().LoadAds(game, "retry_slot", "reward", "buad", counting);
        DevicePart.settle(3500);
        // Four failures within 3500 ms: the first load and three retries.
        assertEquals(4, failures.get());

        // A failed gdt load also posts /statistics/adErrorEvent naming the platform.
        game.adLoad("gdt", "reward", "gdt_fail", "fail_slot");
        DevicePart.settle(300);
        List<Object> errors = server.received("/statistics/adErrorEvent");
        assertTrue(errors.get(errors.size() - 1).toString().contains("adPlatform=gdt"));
    }
}
