/*
 * Robolectric tests of NSSDkManager's bookkeeping that steer it through the shared preferences it
 * reads and writes. Most tests clear the store, seed counters, maps and configs under fixed keys,
 * call one manager method, and check its answer or the keys it leaves behind. All tests share the
 * manager singleton and the local HTTP server. getAdArray is reached only through names(), which
 * first stores a whole strategy under sp_ad_config.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.game.sdk.domain.nsbean.NSADArrayBean;
import com.game.sdk.domain.nsbean.NSADConfigBean;
import com.game.sdk.http.StatisticsConstants;
import com.game.sdk.util.JsonUtil;
import com.game.sdk.util.ShareDataUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.DevicePart;
import standin.server.LocalServer;
import standin.server.StandInServer;

/** The rules NSSDkManager's jobs rest on: ad lists, interstitial rules, offline queues, the daily reset. */
@RunWith(RobolectricTestRunner.class)
public class NSSDkManagerTest {
    /**
     * Maps every weekday from 1 to 7 to an empty hour list; as the first test shows, a rule with
     * this period counts as available at any hour, while a non-empty list limits it to those
     * hours.
     */
    private static final String ALL_WEEK = "{\"1\":[],\"2\":[],\"3\":[],\"4\":[],\"5\":[],\"6\":[],\"7\":[]}";
    private final NSSDkManager sdk = NSSDkManager.getInstance();
    private Context context;
    private StandInServer server;

    @Before
    public void setUp() {
        // The server is fetched before each test; the offline test stops it and restarts it on the
        // same port, so later tests find it running again.
        server = LocalServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        StatisticsConstants.currentGameId = "gwqcj";
    }

    /**
     * Builds one platform rule whose code and space name derive from the platform, so "gdt" gets
     * "gdt_code" and "gdt_space". limitValue sets the platform's order or weight in its group,
     * playNum caps its plays in the slot, and period is the weekly hour map.
     */
    private static JSONObject rule(String platform, int limitValue, int playNum, String period) throws Exception {
        return new JSONObject().put("platformName", platform).put("platformCode", platform + "_code")
                .put("platformSpaceName", platform + "_space").put("limitValue", limitValue).put("playNum", playNum)
                .put("period", new JSONObject(period));
    }

    /**
     * Builds a group whose rules all sit under the slot "slot". limitType "0" lists them by
     * ascending limitValue, "1" orders them at random weighted by limitValue, and playNum caps the
     * day's rewarded plays for the group.
     */
    private static JSONObject group(String limitType, int playNum, JSONObject... rules) throws Exception {
        return new JSONObject().put("limitType", limitType).put("playNum", playNum).put("period", new JSONObject(ALL_WEEK))
                .put("rulesMap", new JSONObject().put("slot", new JSONArray(List.of(rules))));
    }

    /**
     * Saves a strategy with the given cycle flag, per-platform rules and groups as sp_ad_config,
     * then returns the platform names getAdArray lists for a rewarded ad in "slot", in order.
     */
    private List<String> names(String cycle, JSONObject platformRule, JSONObject... groups) throws Exception {
        JSONObject config = new JSONObject().put("ruleCycleStatus", cycle).put("platformRule", platformRule)
                .put("ruleGroups", new JSONArray(List.of(groups)));
        ShareDataUtil.saveValue(context, "sp_ad_config", config.toString());
        List<String> names = new ArrayList<>();
        for (NSADArrayBean bean : sdk.getAdArray(context, NSSDkManager.ADTYPE_STIMULATE, "slot")) {
            names.add(bean.getPlatformName());
        }
        return names;
    }

    /** This hour of today, as a rule's period names it. */
    private static String now(int hourOffset) {
        Calendar cal = Calendar.getInstance();
        // Calendar counts Sunday as 1, but the periods count Monday as 1 and Sunday as 7, so
        // Sunday becomes 7 and Monday (2) becomes 1.
        int day = cal.get(Calendar.DAY_OF_WEEK) == 1 ? 7 : cal.get(Calendar.DAY_OF_WEEK) - 1;
        // The offset wraps past midnight, so hour 23 plus 1 gives 0, while the day stays today's.
        int hour = (cal.get(Calendar.HOUR_OF_DAY) + hourOffset) % 24;
        // Only today's entry gets an hour, as a string; on Wednesday during hour 14, "3":[]
        // becomes "3":["14"].
        return ALL_WEEK.replace("\"" + day + "\":[]", "\"" + day + "\":[\"" + hour + "\"]");
    }

    @Test
    public void priorityGroupsListByLimitValueWithinTheHourAndPlayLimits() throws Exception {
        ShareDataUtil.clearAll(context);
        // All three rules are in their hours here, so the list runs by ascending limitValue (buad
        // 1, gdt 2, nse 3), whatever order the rules were given in.
        assertEquals(List.of("buad", "gdt", "nse"), names("0", new JSONObject(),
                group("0", 10, rule("nse", 3, 5, ALL_WEEK), rule("gdt", 2, 5, now(0)), rule("buad", 1, 5, ALL_WEEK))));
        // outside its hours a rule drops out
        assertEquals(List.of("buad", "nse"), names("0", new JSONObject(),
                group("0", 10, rule("nse", 3, 5, ALL_WEEK), rule("gdt", 2, 5, now(1)), rule("buad", 1, 5, ALL_WEEK))));
        // a slot's own play count and a platform's daily limit each take the platform out
        Map<String, Object> slotPlays = new HashMap<>();
        // A slot play count is keyed by platform name plus slot name, so "nseslot" holds nse's
        // plays in "slot"; 5 reaches nse's playNum of 5.
        slotPlays.put("nseslot", 5);
        ShareDataUtil.saveMap(context, "sp_ad_play_platforms", slotPlays);
        Map<String, Object> platformPlays = new HashMap<>();
        // buad's 2 plays today meet the platform-wide playNum of 2 given below, so buad drops out
        // even though its own slot count is zero.
        platformPlays.put("buad", 2);
        ShareDataUtil.saveMap(context, "sp_platform_play_number", platformPlays);
        assertEquals(List.of("gdt"), names("0", new JSONObject().put("buad", new JSONObject().put("playNum", 2)),
                group("0", 10, rule("nse", 3, 5, ALL_WEEK), rule("gdt", 2, 5, ALL_WEEK), rule("buad", 1, 5, ALL_WEEK))));
    }

    @Test
    public void aGroupWhosePlaysAreUsedUpGivesWayToTheNext() throws Exception {
        ShareDataUtil.clearAll(context);
        // Two rewarded plays today equal the first group's playNum of 2, so that group is passed
        // over and only the second group's mint is listed.
        ShareDataUtil.saveValue(context, "sp_ad_stimulate_play_all_counts", 2);
        assertEquals(List.of("mint"), names("0", new JSONObject(),
                group("0", 2, rule("gdt", 1, 5, ALL_WEEK)), group("0", 10, rule("mint", 1, 5, ALL_WEEK))));
    }

    @Test
    public void aRandomSplitListsEachPlatformOnce() throws Exception {
        ShareDataUtil.clearAll(context);
        // The split is random, so it is drawn 20 times, and each draw must hold exactly three
        // names, each platform once.
        for (int i = 0; i < 20; i++) {
            List<String> names = names("0", new JSONObject(),
                    group("1", 10, rule("gdt", 50, 5, ALL_WEEK), rule("buad", 30, 5, ALL_WEEK), rule("mint", 20, 5, ALL_WEEK)));
            assertEquals(names.toString(), 3, names.size());
            assertTrue(names.toString(), names.containsAll(List.of("gdt", "buad", "mint")));
        }
        // the larger share comes first about three times in four
        int buadFirst = 0;
        // With weights 100 and 300, buad is expected first with probability 300/400, about 150 of
        // 200; the bounds 100 and 190 leave room for chance.
        for (int i = 0; i < 200; i++) {
            if (names("0", new JSONObject(), group("1", 10, rule("gdt", 100, 5, ALL_WEEK), rule("buad", 300, 5, ALL_WEEK)))
                    .get(0).equals("buad")) {
                buadFirst++;
            }
        }
        assertTrue("buad first " + buadFirst + " of 200", buadFirst > 100 && buadFirst < 190);
    }

    @Test
    public void aParsedAdConfigReadsAndSerializesWithItsGroups() throws Exception {
        NSADConfigBean config = JsonUtil.getGson().fromJson("{\"exptime\":60,\"new\":{\"jili_data\":{\"type\":\"1\","
                + "\"data\":[{\"platformName\":\"gdt\"}]},\"chaping_data\":{\"type\":\"2\"}}}", NSADConfigBean.class);
        // Java serialization throws NotSerializableException unless the bean and every object it
        // holds are Serializable, so this write is itself a check.
        ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream());
        out.writeObject(config);
        // jili_data arrives as the stimulate group and chaping_data as the interstitial group,
        // each keeping its type string.
        assertEquals("1", config.getNewData().getStimulate().getType());
        assertEquals("2", config.getNewData().getInterstital().getType());
    }

    @Test
    public void theRuleCycleStartsTheSlotAgainWhenEveryPlatformIsUsedUp() throws Exception {
        ShareDataUtil.clearAll(context);
        // Seven rewarded plays today, with gdt's count in "slot" at its playNum of 5, leave
        // nothing to list while the cycle flag is "0".
        ShareDataUtil.saveValue(context, "sp_ad_stimulate_play_all_counts", 7);
        Map<String, Object> slotPlays = new HashMap<>();
        slotPlays.put("gdtslot", 5);
        slotPlays.put("gdtother", 2);
        ShareDataUtil.saveMap(context, "sp_ad_play_platforms", slotPlays);
        JSONObject group = group("0", 10, rule("gdt", 1, 5, ALL_WEEK));
        assertEquals(List.of(), names("0", new JSONObject(), group));
        // With cycle flag "1", the same state starts the slot again: gdt is listed, the day's
        // count drops from 7 to 2, and only the "gdtslot" entry is removed.
        assertEquals(List.of("gdt"), names("1", new JSONObject(), group));
        assertEquals(2, ShareDataUtil.getValue(context, "sp_ad_stimulate_play_all_counts", 0));
        // The surviving count reads back as 2.0, a Double, not the Integer 2 that was saved.
        assertEquals(Map.of("gdtother", 2.0), ShareDataUtil.getMap(context, "sp_ad_play_platforms"));
    }

    /**
     * Stores one interstitial space config under the name "inter" and asks whether an interstitial
     * may play there at the given level.
     */
    private boolean interstitial(String space, int level) throws Exception {
        ShareDataUtil.saveValue(context, "sp_ad_interstitial_config", new JSONObject().put("spaceNameMap",
                new JSONObject().put("inter", new JSONObject(space))).toString());
        return sdk.isPlayInterSititial(context, "inter", level);
    }

    @Test
    public void interstitialRules() throws Exception {
        ShareDataUtil.clearAll(context);
        // an interstitial played before its rules were fetched still counts
        sdk.AdPlaySuccess(context, NSSDkManager.ADTYPE_INTERSTITIAL, "8020", "inter", "gdt");
        // The play is counted even though no interstitial config exists yet, and with no config
        // isPlayInterSititial answers false.
        assertEquals(1, ShareDataUtil.getValue(context, "sp_ad_interstitial_play_all_counts", 0));
        assertFalse(sdk.isPlayInterSititial(context, "inter", 5));
        sdk.statUserInfo(context, "0", "1", "rider", "1");
        // ten minutes played before this session
        ShareDataUtil.saveValue(context, "sp_user_play_game_time", 600000L);
        Map<String, Object> levels = new HashMap<>();
        levels.put("inter", Map.of("level", "4", "levelNum", "3", "time", "0"));
        ShareDataUtil.saveMap(context, "sp_level_num_map", levels);
        // base allows a play at level 5; each assert below changes one or two of its fields, and
        // its message names the rule that then decides.
        String base = "{\"enable\":true,\"always\":false,\"levelNum\":2,\"startAdTime\":0,\"adCount\":0,\"noExcitation\":0,"
                + "\"excitationCount\":{\"count\":0,\"screenCount\":0,\"level\":3,\"time\":0}}";
        assertTrue(interstitial(base, 5));
        assertFalse("disabled", interstitial(base.replace("\"enable\":true", "\"enable\":false"), 5));
        // always lets the ad through even at level 1, where levelNum is raised to 9.
        assertTrue("always", interstitial(base.replace("\"always\":false,\"levelNum\":2", "\"always\":true,\"levelNum\":9"), 1));
        assertFalse("level too low", interstitial(base, 2));
        // The ten minutes of play time saved above are not enough once startAdTime is 60.
        assertFalse("played too short", interstitial(base.replace("\"startAdTime\":0", "\"startAdTime\":60"), 5));
        assertFalse("not enough levels since the last one", interstitial(base.replace("\"level\":3", "\"level\":4"), 5));
        ShareDataUtil.saveValue(context, "sp_ad_stimulate_play_all_counts", 3);
        // adCount 2 refuses once 3 rewarded plays have been counted today.
        assertFalse("too many ads today", interstitial(base.replace("\"adCount\":0", "\"adCount\":2"), 5));
        ShareDataUtil.saveValue(context, "sp_ad_interstitial_play_all_counts", 1);
        // count 1 refuses with 3 rewarded plays and 1 interstitial counted.
        assertFalse("more than N rewarded and M interstitials", interstitial(base.replace("\"count\":0", "\"count\":1"), 5));
        ShareDataUtil.saveValue(context, "sp_ad_stimulate_play_all_counts", 0);
        // With no rewarded plays counted, noExcitation 3 lets the ad play even though
        // excitationCount's level is 9, higher than the 4 that refused above.
        assertTrue("no reward yet, after noExcitation levels", interstitial(
                base.replace("\"noExcitation\":0", "\"noExcitation\":3").replace("\"level\":3", "\"level\":9"), 5));
        // A cool-down that ends a minute from now refuses even the plain base.
        ShareDataUtil.saveValue(context, "sp_ad_cool_time", System.currentTimeMillis() + 60000);
        assertFalse("cooling down", interstitial(base, 5));
    }

    @Test
    public void failedPostsAreKeptAndSentAgainOnTheNextStart() throws Exception {
        ShareDataUtil.clearAll(context);
        ShareDataUtil.saveValue(context, "sp_device_id", "queue-device");
        // The port is kept so that the server can come back on the address the SDK posts to.
        int port = server.port();
        // With the server down, each of the five calls below fails to post.
        server.stop();
        sdk.statAdEvent(context, "ShowRewardAd", "slot", "8020", "gdt");
        sdk.levelEvent(context, "2", 0, 100, "1");
        sdk.errorEvent(context, "slot", "reward", "gdt", "5002", "offline");
        sdk.customEvent(context, "shop", "1");
        sdk.statUserInfo(context, "0", "2", "rider", "100");
        // Gives the failed posts time to finish before the queue keys are read.
        DevicePart.settle(500);
        // There is one queue key per call above, in the same order, so kept must equal keys
        // exactly.
        String[] keys = {"sp_ad_event", "sp_level_event_list", "sp_error_event_list", "sp_custom_event_list", "sp_statistic_messages"};
        List<String> kept = new ArrayList<>();
        for (String key : keys) {
            if (ShareDataUtil.hasKey(context, key)) {
                kept.add(key);
            }
        }
        // The server is restarted before the assert, so a failing assert still leaves it running
        // for later tests.
        server.start(port);
        assertEquals(List.of(keys), kept);
        // This statUserInfo call stands for the next start; every queue key must be gone after it.
        sdk.statUserInfo(context, "0", "2", "rider", "200");
        DevicePart.settle(600);
        for (String key : keys) {
            assertFalse(key, ShareDataUtil.hasKey(context, key));
        }
        // The resent event list must carry the device id seeded above, and the level list must
        // carry passStatus=1.
        assertTrue(server.received("/api/logEvent/saveList").toString().contains("queue-device"));
        assertTrue(server.received("/statistics/userLevelList").toString().contains("passStatus=1"));
    }

    @Test
    public void aNewDayStartsTheAdCountsAgain() {
        ShareDataUtil.clearAll(context);
        ShareDataUtil.saveValue(context, "sp_game_first", "returning");
        ShareDataUtil.saveValue(context, "sp_ad_stimulate_play_all_counts", 4);
        // The date is written in the default locale's date format; with today's date, initData
        // keeps the count at 4.
        ShareDataUtil.saveValue(context, "sp_ad_success_date", SimpleDateFormat.getDateInstance().format(System.currentTimeMillis()));
        sdk.initData(context);
        assertEquals(4, ShareDataUtil.getValue(context, "sp_ad_stimulate_play_all_counts", 0));
        // Setting the date one day (86400000 ms) back makes it differ from today, and initData
        // then resets the count to 0.
        ShareDataUtil.saveValue(context, "sp_ad_success_date", SimpleDateFormat.getDateInstance().format(System.currentTimeMillis() - 86400000L));
        sdk.initData(context);
        assertEquals(0, ShareDataUtil.getValue(context, "sp_ad_stimulate_play_all_counts", 0));
    }

    @Test
    public void withoutAChannelTheAgentIsTheDefaultAndTheOaidComesFromTheDevice() {
        // With no channel set up the agent id is "", yet the strategy request sends agentId=993.
        assertEquals("", sdk.getAgentId(context));
        sdk.getAdConfig(context);
        sdk.getOAID(context);
        DevicePart.settle(300);
        // Only the last request to the strategy path is checked, since earlier tests may also have
        // called it.
        List<Object> asked = server.received("/adStrategy/v3/userStrateg");
        assertTrue(asked.get(asked.size() - 1).toString().contains("agentId=993"));
        // getOAID must have filled SdkConstant.OAIDVALUE with a non-empty value.
        assertFalse(SdkConstant.OAIDVALUE.isEmpty());
    }
}
