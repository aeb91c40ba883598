/*
 * Runs, as one instance, the ad allocation and statistics client of an Android game. It fetches an
 * ad-allocation strategy and an interstitial strategy from the server into SharedPreferences.
 * getAdArray and isPlayInterSititial then answer from those cached strategies which platforms to
 * try for a slot and whether an interstitial may play. AdPlaySuccess feeds the daily per-type,
 * per-platform and per-slot counters those two read back, and initData clears the counters when
 * the last successful-ad date is not today. Records are posted with RxVolley, and a failed post
 * appends the record to a JSON list in preferences; statUserInfo's "0"/"3" reports later flush
 * those lists, and a Timer it starts and stops posts play time at a server-supplied interval.
 * initData writes the device id and first-launch time the other requests read, so it needs to run
 * before them.
 */
package com.game.sdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.game.sdk.domain.NotProguard;
import com.game.sdk.domain.nsbean.CustomEventBean;
import com.game.sdk.domain.nsbean.CustomEventData;
import com.game.sdk.domain.nsbean.ErrorEventBean;
import com.game.sdk.domain.nsbean.ErrorEventData;
import com.game.sdk.domain.nsbean.LevelEventBean;
import com.game.sdk.domain.nsbean.NSADArrayBean;
import com.game.sdk.domain.nsbean.NSGameTimeData;
import com.game.sdk.domain.nsbean.NSGameTimeDuration;
import com.game.sdk.domain.nsbean.NSLevelData;
import com.game.sdk.domain.nsbean.NSReYunBean;
import com.game.sdk.domain.nsbean.NSStatisticData;
import com.game.sdk.domain.nsbean.NSStatisticsBean;
import com.game.sdk.domain.nsbean.NsVersionBean;
import com.game.sdk.http.StatisticsConstants;
import com.game.sdk.log.LogUtil;
import com.game.sdk.util.ChannelNewUtil;
import com.game.sdk.util.DeviceIdUtil;
import com.game.sdk.util.DeviceUtil;
import com.game.sdk.util.JsonUtil;
import com.game.sdk.util.LocalFileUtil;
import com.game.sdk.util.MiitHelper;
import com.game.sdk.util.NetworkUtil;
import com.game.sdk.util.RSAUtils;
import com.game.sdk.util.ScreenUtil;
import com.game.sdk.util.ShareDataUtil;
import com.game.sdk.util.update.DownloadStarter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpCallback;
import com.kymjs.rxvolley.client.HttpParams;
import com.tendcloud.tenddata.TDGAAccount;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 广告数据处理类
 */

@NotProguard
public class NSSDkManager {
    /**
     * Private so that the holder class below creates the only instance.
     */
    @NotProguard
    private NSSDkManager() {
    }

    /**
     * The JVM initialises this holder on the first getInstance call, so INSTANCE is built lazily
     * and exactly once without explicit locking.
     */
    @NotProguard
    private static class NSSDKManagerHolder {
        private static final NSSDkManager INSTANCE = new NSSDkManager();
    }

    /**
     * Most state that matters between calls lives in static fields and in SharedPreferences, so it
     * is shared by the whole process no matter how the instance is reached.
     */
    @NotProguard
    public static NSSDkManager getInstance() {
        return NSSDKManagerHolder.INSTANCE;
    }


    //插屏类型
    @NotProguard
    public static final String ADTYPE_INTERSTITIAL = "ad_type_interstitial";
    //激励类型
    @NotProguard
    public static final String ADTYPE_STIMULATE = "ad_type_stimulate";

    /**
     * Recreated by startTimer after stopTimer nulls it, because a cancelled java.util.Timer cannot
     * schedule new tasks.
     */
    private Timer mTimer = null;
    /**
     * Guards startTimer against scheduling a second repeating task; startTimer sets it and
     * stopTimer is the only method here that clears it.
     */
    public static boolean isStartTimer = false;

    /**
     * Epoch millis until which isPlayInterSititial refuses interstitials; 0 means no window has
     * been opened yet. getADShowRewordADNOInterstitialTime extends it. It lives only in memory, so
     * each new process starts with no window.
     */
    private static long NoInterstitialTime = 0;

    //-------------------------------------激励视频处理逻辑------------------------------------------------------------------------------

    //记录用户游戏时长
    private static long userPlayGameTime = 0;
    public static long levelStartTime = 0;

    @NotProguard
    public static final String LEVELTYPE_START = "level_type_start";
    @NotProguard
    public static final String LEVELTYPE_END = "level_type_end";

    /**
     * Posts appId, channel, first-launch time, the fixed strategy version "v3" and the device id
     * to AD_STRATEGY_URL. The reply's data string is stored under sp_ad_config, where getAdArray
     * later parses it. The stored strategy is replaced only when code is "200" and msg is "OK";
     * any other reply, a parse error or a network failure keeps the previous one.
     */
    @NotProguard
    public void getAdConfig(Context context) {
        LogUtil.log("NSSDK", "==开始获取广告分配策略==");
        String agentId = "";
        // An empty getAgentId result, from a missing or undecryptable channel, falls back to
        // channel 993.
        if (TextUtils.isEmpty(getAgentId(context))) {
            LogUtil.log("NSSDK", "渠道id为空，默认渠道993");
            agentId = "993";
        } else {
            agentId = getAgentId(context);
            LogUtil.log("NSSDK", "渠道id=" + agentId);
        }
        String deviceId = (String) ShareDataUtil.getValue(context, "sp_device_id", "");
        if (TextUtils.isEmpty(deviceId)) {
            LogUtil.log("NSSDK", "当前设备id为空");
        } else {
            LogUtil.log("NSSDK", "当前设备id=" + deviceId);
        }
        HttpParams params = new HttpParams();

        // When initData has not saved a first-launch time yet, the current time is sent as regTime
        // instead.
        String userFirstTime = String.valueOf(ShareDataUtil.getValue(context, "sp_first_time", System.currentTimeMillis()));
        if (!TextUtils.isEmpty(userFirstTime)) {
            LogUtil.log("NSSDK", "注册时间为=" + userFirstTime);
        }
        JSONObject object = new JSONObject();
        try {
            object.put("appId", StatisticsConstants.currentGameId);
            object.put("agentId", agentId);
            object.put("regTime", userFirstTime);
            object.put("version", "v3");
            object.put("deviceId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON object is sent as the request body; a put failure above only drops that one
        // field.
        params.putJsonParams(object.toString());
        RxVolley.jsonPost(StatisticsConstants.AD_STRATEGY_URL, params, new HttpCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                LogUtil.log("NSSDK", "请求成功,数据为=", t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    // getString throws when code or msg is absent; the catch then logs the problem
                    // and the saved strategy stays untouched.
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    if (!TextUtils.isEmpty(code)) {
                        if ("200".equals(code)) {
                            if ("OK".equals(msg)) {
                                String jsonData = jsonObject.getString("data");
                                LogUtil.log("NSSDK", "jsonData ==  ", jsonData);
                                // The data value is stored as text and re-parsed on each
                                // getAdArray call instead of being kept in memory.
                                ShareDataUtil.saveValue(context, "sp_ad_config", jsonData);
                            }
                        }
                    }
                    LogUtil.log("NSSDK", "==获取广告分配策略结束==");
                } catch (JSONException e) {
                    LogUtil.log("NSSDK", "广告分配策略Json解析发生异常，请检查数据");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg, String completionInfo) {
                super.onFailure(errorNo, strMsg, completionInfo);
                LogUtil.log("NSSDK", "请求失败，错误信息为=", errorNo);
                LogUtil.log("NSSDK", "==获取广告分配策略结束==");
            }
        });

    }

    //获取广告列表
    public List<NSADArrayBean> getAdArray(Context context, String type, String adSoltName) {
        // Returns the platforms to try for a slot by delegating to getAdArrayMethod on the cached
        // strategy. When nothing qualifies and the strategy's ruleCycleStatus is "1", the slot's
        // used plays are given back and the selection is retried once, so a slot whose
        // per-platform quotas are used up can start a new cycle. An empty or unparseable config
        // leaves ruleCycleStatus at "0", and the empty list is returned.
        LogUtil.log("NSSDK", "==开始获取广告列表==");
        LogUtil.log("NSSDK", "参数为：type:" + type + "adSoltName:" + adSoltName);
        String config = (String) ShareDataUtil.getValue(context, "sp_ad_config", "");
        String ruleCycleStatus = "0";
        List<NSADArrayBean> adList = new ArrayList<>();
        LogUtil.log("NSSDK", "当前广告策略为=" + config);
        try {
            // new JSONObject throws on an empty config, which skips getAdArrayMethod and keeps
            // adList empty.
            JSONObject jsonObject = new JSONObject(config);
            ruleCycleStatus = jsonObject.getString("ruleCycleStatus");
            adList = getAdArrayMethod(context, config, type, adSoltName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (adList.size() > 0) {
            return adList;
        } else {
            if (ruleCycleStatus.equals("1")) {
                LogUtil.log("NSSDK", "==广告循环组功能开启 -- 重置本地激励视频观看次数==");
                // Cycle reset: every platform+slot counter whose key contains the slot name is
                // summed and then deleted. Example: counters A+slot=2 and B+slot=3 give
                // usedStimulate 5, and the daily total of the requested type drops by 5, so the
                // ruleGroups playNum limits open up again. Keys of other slots whose names contain
                // this slot name match as well.
                Map<String, Double> maps = ShareDataUtil.getMap(context, "sp_ad_play_platforms");
                int usedStimulate = 0;
                List<String> removeKeys = new ArrayList<>();
                Iterator<?> iters = maps.keySet().iterator();
                while (iters.hasNext()) {
                    Object key = iters.next();
                    String keyString = String.valueOf(key);
                    if (keyString.contains(adSoltName)) {
                        // Counts come back from the stored map as Double and are truncated while
                        // summing.
                        double value = maps.get(keyString);
                        usedStimulate = (int) (usedStimulate + value);
                        removeKeys.add(keyString);
                    }
                }
                // Keys are removed after the scan so the key set is not modified while it is being
                // iterated.
                for (String removeKeyItem : removeKeys) {
                    if (maps.containsKey(removeKeyItem)) {
                        maps.remove(removeKeyItem);
                    }
                }
                ShareDataUtil.saveMap(context, "sp_ad_play_platforms", maps);
                // Only the daily total of the requested type is reduced here; the platform-wide
                // counters in sp_platform_play_number keep their values.
                if (type.equals(ADTYPE_STIMULATE)) {
                    int playCounts = (int) ShareDataUtil.getValue(context, "sp_ad_stimulate_play_all_counts", 0);
                    int lastCounts = playCounts - usedStimulate;
                    LogUtil.log("NSSDK", "更新之后的激励视频本地播放总数为=" + lastCounts);
                    ShareDataUtil.saveValue(context, "sp_ad_stimulate_play_all_counts", lastCounts);
                } else {
                    int playCounts = (int) ShareDataUtil.getValue(context, "sp_ad_interstitial_play_all_counts", 0);
                    int lastCounts = playCounts - usedStimulate;
                    LogUtil.log("NSSDK", "更新之后的插屏视频本地播放总数为=" + lastCounts);
                    ShareDataUtil.saveValue(context, "sp_ad_interstitial_play_all_counts", lastCounts);
                }
                // This is the second and final attempt; its result is returned even when it is
                // still empty.
                return getAdArrayMethod(context, config, type, adSoltName);
            } else {
                LogUtil.log("NSSDK", "==获取广告列表结束==");
                return adList;
            }
        }
    }

    /**
     * @param config 广告策略配置
     * @param type   广告类型 - 激励/插屏
     */
    private List<NSADArrayBean> getAdArrayMethod(Context context, String config, String type, String adSoltName) {
        // Walks ruleGroups in order and returns the platforms of the first group that yields any
        // candidate. The group must still have budget (today's total for the type below its
        // playNum) and must match the current weekday and hour. Each rule in rulesMap[slot] must
        // match the time, have fewer platform+slot plays than its playNum, and have fewer
        // platform-wide plays than platformRule[platform].playNum when that entry exists.
        // limitType "0" orders the candidates by limitValue; any other value draws them by weight.
        List<NSADArrayBean> adArray = new ArrayList<>();
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONObject jsonObject = new JSONObject(config);
                // Both keys are required; a strategy without ruleGroups or platformRule throws,
                // and the method returns an empty list.
                JSONArray ruleGroups = jsonObject.getJSONArray("ruleGroups");
                JSONObject platformRuleObj = jsonObject.getJSONObject("platformRule");
                for (int i = 0; i < ruleGroups.length(); i++) {
                    JSONObject ruleGroupsObject = ruleGroups.getJSONObject(i);
                    // Collects, for this group only, the rules that pass every check below.
                    JSONArray filterArray = new JSONArray();
                    //总播放广告次数
                    int allCounts = ruleGroupsObject.getInt("playNum");
                    //查看本广告位app当前已经播放了多少次插屏/激励广告
                    int currentAdPlayCounts = 0;
                    if (ADTYPE_INTERSTITIAL.equals(type)) {
                        currentAdPlayCounts = (int) ShareDataUtil.getValue(context, "sp_ad_interstitial_play_all_counts", 0);
                        LogUtil.log("NSSDK", "插屏广告本地播放次数为=" + currentAdPlayCounts);
                    } else {
                        currentAdPlayCounts = (int) ShareDataUtil.getValue(context, "sp_ad_stimulate_play_all_counts", 0);
                        LogUtil.log("NSSDK", "激励广告本地播放次数为=" + currentAdPlayCounts);
                    }
                    // Example: with playNum 10, ten plays of this type today skip the group, while
                    // nine let it through.
                    if (currentAdPlayCounts < allCounts) {
                        String period = ruleGroupsObject.getString("period");
                        boolean isFilter = false;
                        JSONObject periodOpj = new JSONObject(period);
                        // A period whose seven weekday arrays are all empty counts as "any time".
                        // The comparison is on the exact serialized text, so the same content with
                        // other spacing or key order goes through checkHour instead, where empty
                        // arrays match no hour.
                        if ("{\"1\":[],\"2\":[],\"3\":[],\"4\":[],\"5\":[],\"6\":[],\"7\":[]}".equals(period)) {
                            LogUtil.log("NSSDK", "当前规则组所属时间段为全部，不需要检查时间片段");
                            isFilter = true;
                        } else {
                            // checkHour throws when the period lacks today's weekday key, which
                            // ends the whole walk.
                            isFilter = checkHour(periodOpj);
                            LogUtil.log("NSSDK", "检查当前时间段，是否符合规则组=" + isFilter);
                        }
                        if (isFilter) {
                            //满足当前时间段再去判断是优先级还是随机
                            String groupType = ruleGroupsObject.getString("limitType");
                            // limitType is only logged here; it is read again when the candidates
                            // are turned into the result.
                            if (groupType.equals("0")) {
                                LogUtil.log("NSSDK", "当前规则组策略类型为优先级");
                            } else {
                                LogUtil.log("NSSDK", "当前规则组策略类型为分配比例");
                            }
                            JSONObject rulesMap = ruleGroupsObject.getJSONObject("rulesMap");
                            if (rulesMap != null) {
                                LogUtil.log("NSSDK", "当前规则组信息为=" + rulesMap.toString());
                                // getJSONArray throws on a missing key, so a group without this
                                // slot in rulesMap ends the walk with an empty list rather than
                                // moving on to the next group.
                                JSONArray adplatformArray = rulesMap.getJSONArray(adSoltName);

                                if (adplatformArray != null) {
                                    for (int j = 0; j < adplatformArray.length(); j++) {
                                        //遍历广告规则列表
                                        JSONObject ruleObj = adplatformArray.getJSONObject(j);
                                        String period1 = ruleObj.getString("period");
                                        boolean isFilter1 = false;
                                        JSONObject periodOpj1 = new JSONObject(period1);
                                        // Each rule has its own period, checked the same way as
                                        // the group's period.
                                        if (period1.equals("{\"1\":[],\"2\":[],\"3\":[],\"4\":[],\"5\":[],\"6\":[],\"7\":[]}")) {
                                            isFilter1 = true;
                                        } else {
                                            isFilter1 = checkHour(periodOpj1);
                                        }
                                        if (isFilter1) {
                                            //满足规则组的情况下
                                            String platformName = ruleObj.getString("platformName");
                                            //某平台广告的规则的可播放次数
                                            int playCounts = ruleObj.getInt("playNum");
                                            // The key is platformName followed directly by the
                                            // slot name. This matches the key AdPlaySuccess builds
                                            // from adPlatform+adSoltName, so the limit applies
                                            // only when the caller reports the platform under the
                                            // same name the config uses.
                                            String key = platformName + adSoltName;
                                            LogUtil.log("NSSDK", "获取本地已播放广告数组信息的key为=" + key);
                                            Map<String, Double> maps = ShareDataUtil.getMap(context, "sp_ad_play_platforms");
                                            int adPlayCounts = 0;
                                            if (maps.size() > 0 && maps.get(key) != null) {
                                                adPlayCounts = (int) maps.get(key).doubleValue();
                                            }
                                            // Example: a rule with playNum 3 and three recorded
                                            // plays for this key is dropped, and the loop moves to
                                            // the next rule.
                                            if (adPlayCounts >= playCounts) {
                                                LogUtil.log("NSSDK", "当前key为=" + key + "已经没有播放次数");
                                                //本地已播放次数达到可播放次数，不可以播放
                                                continue;
                                            }
                                            // Second cap: today's plays of the platform across all
                                            // slots, compared with
                                            // platformRule[platformName].playNum. A platform not
                                            // listed in platformRule, or listed with an empty
                                            // object, has no such cap.
                                            Map<String, Double> maps1 = ShareDataUtil.getMap(context, "sp_platform_play_number");
                                            int platformPlayCounts = 0;
                                            if (maps1.size() > 0 && maps1.get(platformName) != null) {
                                                platformPlayCounts = (int) maps1.get(platformName).doubleValue();
                                            }
                                            //记录了当前平台已经播放了多少次
                                            if (platformRuleObj != null) {
                                                if (platformRuleObj.length() > 0 && platformRuleObj.has(platformName)) {
                                                    JSONObject platformItemRuleObj = platformRuleObj.getJSONObject(platformName);
                                                    if (platformItemRuleObj != null) {
                                                        if (platformItemRuleObj.length() > 0) {
                                                            if (platformPlayCounts >= platformItemRuleObj.getInt("playNum")) {
                                                                LogUtil.log("NSSDK", "当前平台已经没有播放次数");
                                                                continue;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // A rule that survives both caps becomes a candidate
                                            // for this group.
                                            filterArray.put(ruleObj);
                                        }
                                    }
                                    // Only a group with at least one surviving rule produces the
                                    // result; an empty filterArray falls through to the next
                                    // group.
                                    if (filterArray.length() > 0) {
                                        if (groupType.equals("0")) {
                                            adArray = getAdNameArrayByArray(filterArray);
                                            LogUtil.log("NSSDK", "筛选出的规则列表为=" + adArray.toString());
                                            break;
                                        } else {
                                            adArray = getAdByRandomWithArray(filterArray);
                                            LogUtil.log("NSSDK", "筛选出的规则列表为=" + adArray.toString());
                                            break;
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                LogUtil.log("NSSDK", "当前规则组发生Json解析异常事件");
                e.printStackTrace();
            }
        }
        return adArray;
    }

    //根据分配比例随机摇一个平台
    private List<NSADArrayBean> getAdByRandomWithArray(JSONArray adArray) throws JSONException {
        // Draws the candidates in weighted random order, taking each platform at most once. Each
        // round rolls 0–99 and scans the rules not yet chosen, giving each a band of
        // limitValue*100/remainingTotal. The rule whose band holds the roll is appended, and its
        // weight leaves the total. Integer division can leave the bands short of 100, so a roll in
        // the gap picks nothing and the round repeats. If every weight is zero, the result is an
        // empty list.
        List<NSADArrayBean> result = new ArrayList<>();
        int allValues = 0;//总的资源获取数量
        for (int i = 0; i < adArray.length(); i++) {
            JSONObject object = adArray.getJSONObject(i);
            allValues += object.getInt("limitValue");
        }
        // Rounds continue while candidates remain unpicked and some weight is left; zero-weight
        // rules are therefore never appended.
        while (result.size() < adArray.length() && allValues > 0) {
            int randomNum = (int) (Math.random() * 100);
            int currentSum = 0;
            int skipNum = 0;
            for (int i = 0; i < adArray.length(); i++) {
                JSONObject object = adArray.getJSONObject(i);
                if (allValues <= 0) {
                    break;
                }
                int limitValue = object.getInt("limitValue");//当前资源可获取数量
                String platformName = object.getString("platformName");
                //已摇中的平台不再占比例
                if (result.stream().anyMatch(chosen -> platformName.equals(chosen.getPlatformName()))) {
                    continue;
                }
                // Example: a remaining total of 70 and a weight of 30 give 30*100/70 = 42, so this
                // rule owns rolls from skipNum to skipNum+41. With weights 60 and 40 the bands are
                // 0–59 and 60–99, and once the first is chosen the second gets 40*100/40 = 100.
                int ratio = (limitValue * 100) / allValues;
                currentSum += ratio;
                if (randomNum >= skipNum && randomNum < currentSum) {
                    if (allValues > 0) {
                        if (result.stream().noneMatch(chosen -> platformName.equals(chosen.getPlatformName()))) {
                            allValues -= limitValue;
                            String platformCode = object.getString("platformCode");
                            String platformSpaceName = object.getString("platformSpaceName");

                            NSADArrayBean arrayBean = new NSADArrayBean();
                            arrayBean.setPlatformCode(platformCode);
                            arrayBean.setPlatformName(platformName);
                            arrayBean.setPlatformSpaceName(platformSpaceName);
                            result.add(arrayBean);
                        }
                    }
                }
                // The next rule's band starts where this one ended, whether or not this rule was
                // chosen.
                skipNum = currentSum;
            }
        }
        return result;

    }

    //根据优先级拼接广告列表
    private List<NSADArrayBean> getAdNameArrayByArray(JSONArray array) throws JSONException {
        // Returns the candidates ordered by ascending limitValue, smallest first, using a bubble
        // sort that stops once a pass makes no swap. It returns null for an empty array, which
        // getAdArrayMethod never passes because it checks the length first.
        if (array.length() <= 0) {
            return null;
        }
        List<JSONObject> sortedList = new ArrayList<>();//保存排序之后的对应集合对象
        for (int i = 0; i < array.length(); i++) {
            sortedList.add(array.optJSONObject(i));
        }
        // A single candidate needs no sorting.
        if (sortedList.size() > 1) {
            boolean swapped = true;
            for (int l = 0; l < sortedList.size(); l++) {
                if (swapped) {
                    swapped = false;
                    for (int j = sortedList.size() - 1; j > l; j--) {
                        // Strict less-than keeps rules with equal limitValue in their config
                        // order.
                        if (sortedList.get(j).getInt("limitValue") < sortedList.get(j - 1).getInt("limitValue")) {
                            // Swap idiom: the inner set stores element j at j-1 and returns the
                            // old j-1 element, which the outer set writes at j.
                            sortedList.set(j, sortedList.set(j - 1, sortedList.get(j)));
                            swapped = true;
                        }
                    }
                }
            }
        }
        // Each sorted rule is copied into a bean holding its code, name and space name, in sorted
        // order.
        List<NSADArrayBean> adplatformNameList = new ArrayList<>();
        for (int i = 0; i < sortedList.size(); i++) {
            String platformName = sortedList.get(i).getString("platformName");
            String platformCode = sortedList.get(i).getString("platformCode");
            String platformSpaceName = sortedList.get(i).getString("platformSpaceName");
            NSADArrayBean arrayBean = new NSADArrayBean();
            arrayBean.setPlatformCode(platformCode);
            arrayBean.setPlatformName(platformName);
            arrayBean.setPlatformSpaceName(platformSpaceName);
            adplatformNameList.add(arrayBean);
        }
        return adplatformNameList;
    }

    /**
     * 检查当前时间是否满足规则组之中
     *
     * @param object
     * @return
     */
    private boolean checkHour(JSONObject object) throws JSONException {
        // Looks up today's hour list in period and reports whether the current hour is listed. The
        // hour is formatted with pattern "H" (0–23, no leading zero) and compared as text, so a
        // list entry "09" never matches 9 o'clock. A missing weekday key throws JSONException to
        // the caller.
        long timeNumber = System.currentTimeMillis();
        Date dat = new Date(timeNumber);
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("H");
        String hour = format.format(dat);

        // Calendar counts Sunday as 1, so the day is remapped to keys "1" (Monday) through "7"
        // (Sunday): Sunday 1→7, Monday 2→1, Saturday 7→6.
        int d = cal.get(Calendar.DAY_OF_WEEK);
        if (d == 1) {
            d = 7;
        } else {
            d = d - 1;
        }
        boolean isTrue = false;
        // getString also turns numeric entries into text, so hours stored as numbers still compare
        // correctly.
        JSONArray dateArray = object.getJSONArray(String.valueOf(d));
        for (int i = 0; i < dateArray.length(); i++) {
            String value = dateArray.getString(i);
            if (hour.equals(value)) {
                isTrue = true;
                break;
            }
        }
        return isTrue;
    }

    //-----------------------------------------------------------插屏逻辑----------------------------------------------------------


    //初始化数据
    public void initData(Context context) {
        // Establishes the device identity and first-launch time, posts a startup event for
        // returning users, fetches the interstitial strategy, and clears the daily ad and
        // play-time counters when the recorded success date is not today. The identity is kept
        // both in preferences (sp_game_first) and in files named after the package through
        // LocalFileUtil, so the file copy can restore it when preferences are empty.
        LogUtil.log("NSSDK", " nine:version== 8.0.5");
        LogUtil.log("NSSDK", "==开始初始化sdk==");
        //获取当前游戏用户ID
        String userIdentity = (String) ShareDataUtil.getValue(context, "sp_game_first", "");
        // Three paths. With no preference and no file, the id and time are created and nothing is
        // posted yet; registration comes later from statUserInfo. A file without the preference
        // restores the id and time and posts startup. An existing preference just posts startup.
        if (TextUtils.isEmpty(userIdentity)) {
            LogUtil.log("NSSDK", "当前用户第一次进入游戏");
            String packageName = context.getPackageName();
            // The file name includes the package name, so games sharing storage keep separate
            // markers.
            String userString = LocalFileUtil.readString(".NsFirstUser" + packageName);
            if (TextUtils.isEmpty(userString)) {
                String tempId = DeviceIdUtil.generateDeviceId(context);
                LogUtil.log("NSSDK", "用户第一次进入游戏，生成deviceId为=" + tempId);
                //保存用户ID到本地
                ShareDataUtil.saveValue(context, "sp_device_id", tempId);
                long timeString = System.currentTimeMillis();
                // The same timestamp goes to the file and to preferences, and
                // packageName+timestamp becomes the user marker in both, so later launches see
                // identical values from either source.
                LocalFileUtil.writeString(String.valueOf(timeString), ".NsFirstTime" + packageName);
                //保存注册时间到本地
                ShareDataUtil.saveValue(context, "sp_first_time", timeString);
                LocalFileUtil.writeString(packageName + timeString, ".NsFirstUser" + packageName);
                ShareDataUtil.saveValue(context, "sp_game_first", packageName+timeString);
            } else {
                //本地文件已有记录，从文件中恢复注册时间和设备ID
                String timeString = LocalFileUtil.readString(".NsFirstTime" + packageName);
                if (!TextUtils.isEmpty(timeString)) {
                    LogUtil.log("NSSDK", "当前用户第一次进入游戏的时间为=" + timeString);
                    // The file must hold a decimal number; it is stored as a long, which
                    // getAdConfig sends as regTime.
                    ShareDataUtil.saveValue(context, "sp_first_time", Long.parseLong(timeString));
                } else {
                    LogUtil.log("NSSDK", "当前用户第一次进入游戏的时间为空");
                }

                // An empty stored id leaves sp_device_id as it was.
                String storedDeviceId = DeviceIdUtil.getStoredDeviceId(context);
                if (!TextUtils.isEmpty(storedDeviceId)) {
                    LogUtil.log("NSSDK", "当前用户文件存储的deviceId为=" + storedDeviceId);
                    ShareDataUtil.saveValue(context, "sp_device_id", storedDeviceId);
                } else {
                    LogUtil.log("NSSDK", "当前用户文件存储的deviceId为空");
                }
                // Copies the file's marker back into preferences so the next launch takes the last
                // branch.
                ShareDataUtil.saveValue(context, "sp_game_first", userString);
                postDataToREYUN(context);
            }

        } else {
            //第二次之后进入需要上传热云事件
            postDataToREYUN(context);
        }

        //获取插屏广告策略
        getInterstitial(context);

        //日期变化时重置本地广告播放次数和用户游戏时间
        String today = SimpleDateFormat.getDateInstance().format(System.currentTimeMillis());
        String lastSuccessDate = (String) ShareDataUtil.getValue(context, "sp_ad_success_date", "");

        // The day key is the locale's default date format of now, and AdPlaySuccess writes
        // sp_ad_success_date in the same format, so the strings match on the same day. Because
        // only AdPlaySuccess records that date, each launch on a day with no successful ad yet
        // clears these keys again, including the banked play time.
        if (!today.equals(lastSuccessDate)) {
            LogUtil.log("NSSDK", "==开始重置本地激励视频观看次数，用户游戏时间==");
            ShareDataUtil.removeValue(context, "sp_ad_interstitial_play_all_counts");
            ShareDataUtil.removeValue(context, "sp_ad_stimulate_play_all_counts");
            ShareDataUtil.removeValue(context, "sp_ad_play_platforms");
            ShareDataUtil.removeValue(context, "sp_user_play_game_time");
            ShareDataUtil.removeValue(context, "sp_platform_play_number");
            LogUtil.log("NSSDK", "==重置本地激励视频观看次数，用户游戏时间结束==");
        }

    }

    /**
     * 发送用户数据，注册用户
     *
     * @param context
     */
    private void registerNse(Context context, String userId) {
        //添加注册逻辑
        LogUtil.log("NSSDK", "==开始注册新用户信息==");
        // Posts the "install" payload to REG_USER_URL with {gameId} replaced by userId.
        // getAdConfig is then requested whether or not the post succeeded, so the strategy fetch
        // follows registration in either case.
        String data = getReYunData(context, userId, "install");
        HttpParams params = new HttpParams();
        params.putJsonParams(data);
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                LogUtil.log("NSSDK", "新用户信息上传成功，返回数据为=" + t);
                LogUtil.log("NSSDK", "==注册新用户信息结束==");
                getAdConfig(context);
            }

            @Override
            public void onFailure(int errorNo, String strMsg, String completionInfo) {
                super.onFailure(errorNo, strMsg, completionInfo);
                LogUtil.log("NSSDK", "新用户信息上传失败，信息为=" + strMsg);
                LogUtil.log("NSSDK", "==注册新用户信息结束==");
                getAdConfig(context);
            }
        };
        String regUrl = StatisticsConstants.REG_USER_URL;
        // statUserInfo passes StatisticsConstants.currentGameId as userId, so the URL holds the
        // game id.
        String newRegUrl = regUrl.replace("{gameId}", userId);
        RxVolley.jsonPost(newRegUrl, params, callback);
    }

    /**
     * Requests the interstitial strategy, with appId, deviceId and agentId in the query string and
     * an empty JSON body. On code "200" and msg "OK" the data string goes to initInterData. A
     * JSONException thrown there also lands in this catch, after initInterData has already saved
     * the raw strategy.
     */
    private void getInterstitial(Context context) {
        LogUtil.log("NSSDK", "==开始获取插屏广告策略==");
        HttpParams params = new HttpParams();
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                LogUtil.log("NSSDK", "插屏策略获取成功，数据为=" + t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    // Unlike getAdConfig, an empty code is not checked separately; only the exact
                    // "200" passes.
                    if (code.equals("200")) {
                        if (msg.equals("OK")) {
                            String data = jsonObject.getString("data");
                            initInterData(context, data);
                        }
                    }
                    LogUtil.log("NSSDK", "==插屏广告策略获取结束==");
                } catch (JSONException e) {
                    LogUtil.log("NSSDK", "插屏广告策略Json解析发生异常，请检查数据");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg, String completionInfo) {
                super.onFailure(errorNo, strMsg, completionInfo);
                LogUtil.log("NSSDK", "插屏广告策略获取失败，请检查数据");
                LogUtil.log("NSSDK", "==插屏广告策略获取结束==");
            }
        };
        String deviceId = (String) ShareDataUtil.getValue(context, "sp_device_id", "");
        // agentId here is the raw getAgentId result, without getAdConfig's 993 fallback.
        String url = StatisticsConstants.AD_SCREEN_QUERY_URL + "?appId=" + StatisticsConstants.currentGameId + "&deviceId=" + deviceId + "&agentId=" + getAgentId(context);
        LogUtil.log("NSSDK", "插屏策略获取地址为=" + url);
        RxVolley.jsonPost(url, params, callback);
    }

    /**
     * Saves the interstitial strategy for isPlayInterSititial, getAdCoolTime and
     * getADShowRewordADNOInterstitialTime. It then rebuilds sp_level_num_map with one entry per
     * slot in spaceNameMap: level "0", time now and levelNum "0". The map is replaced rather than
     * merged, so each successful fetch restarts every slot's level count and interval clock, and
     * slots no longer in the strategy disappear.
     */
    private void initInterData(Context context, String t) throws JSONException {
        ShareDataUtil.saveValue(context, "sp_ad_interstitial_config", t);
        //初始化插屏数据，判断是否是调起激励广告后多少关卡播放插屏广告的逻辑
        JSONObject jsonObject = new JSONObject(t);
        // A strategy without spaceNameMap throws after the raw text is already saved, leaving the
        // level map unchanged.
        JSONObject finalJson = jsonObject.getJSONObject("spaceNameMap");
        Iterator<String> iterator = finalJson.keys();
        Map<String, Map<String, String>> localMap = new HashMap<>();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Map<String, String> items = new HashMap<>();
            items.put("level", "0");//用来保存当前的关卡ID，初始化为0
            // The fetch time starts each slot's interval clock, so the minutes check in
            // isPlayInterSititial counts from here until the first shown interstitial.
            items.put("time", String.valueOf(System.currentTimeMillis()));//用来保存当前插屏广告播放的时间戳，初始化时间戳
            items.put("levelNum", "0");//用来保存每次进入插屏广告的逻辑自增数字，初始化为0
            localMap.put(key, items);
        }
        ShareDataUtil.saveMap(context, "sp_level_num_map", localMap);
    }

    /**
     * 上传启动事件
     *
     * @param context
     */
    private void postDataToREYUN(Context context) {
        // Sends a "startup" payload built by getReYunData to GAME_TRACKING_URL. The outcome is
        // only logged, and nothing is queued for a retry.
        LogUtil.log("NSSDK", "==开始上传热云事件==");
        String data = getReYunData(context, StatisticsConstants.currentGameId, "startup");
        HttpParams params = new HttpParams();
        params.putJsonParams(data);
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                LogUtil.log("NSSDK", "热云事件上传成功,返回数据为=" + t);
            }

            @Override
            public void onFailure(int errorNo, String strMsg, String completionInfo) {
                super.onFailure(errorNo, strMsg, completionInfo);
                LogUtil.log("NSSDK", "热云事件上传失败 errorNo：" + errorNo + " strMsg=");

            }
        };
        String startString = StatisticsConstants.GAME_TRACKING_URL;
        // Unlike registerNse, the {gameId} placeholder is filled with currentGameId directly.
        String startUrl = startString.replace("{gameId}", StatisticsConstants.currentGameId);
        RxVolley.jsonPost(startUrl, params, callback);
        LogUtil.log("NSSDK", "==热云事件结束==");
    }

    /**
     * 获取热云上传的数据
     *
     * @param context
     * @param userId
     * @return
     */
    private String getReYunData(Context context, String userId, String mType) {
        // Builds the device and app snapshot that registerNse ("install") and postDataToREYUN
        // ("startup") post, serialized with the shared Gson. gameId and appId both take the userId
        // argument, the time zone is fixed at "+8", and oaid is whatever SdkConstant.OAIDVALUE
        // holds when this runs, so it depends on whether getOAID's callback has completed.
        NSReYunBean bean = new NSReYunBean();
        String userDeviceId = (String) ShareDataUtil.getValue(context, "sp_device_id", "");
        //新激活用户的时候传不同的设备ID
        if (mType.equals("install")) {
            // Only the install payload uses the stored sp_device_id as deviceId; other types take
            // DeviceUtil.getDeviceID, while userDeviceId carries the stored id in both cases.
            bean.setDeviceId(userDeviceId);
        } else {
            bean.setDeviceId(DeviceUtil.getDeviceID(context));
        }
        bean.setCampaignid("_default_");
        bean.setRyos("Android");
        bean.setManufacturer(DeviceUtil.getPhoneModel());
        bean.setNetwork(NetworkUtil.getNetworkType(context));
        bean.setOp(DeviceUtil.getOperators(context));
        bean.setRydevicetype(DeviceUtil.getPhoneModel());
        int width = ScreenUtil.getWidth(context);
        int height = ScreenUtil.getHeight(context);
        // Sent as "width*height", for example 1080*2340.
        bean.setResolution(width + "*" + height);
        bean.setType(mType);
        bean.setUserDeviceId(userDeviceId);
        bean.setGameId(userId);
        bean.setAppId(userId);
        // idfa, idfv and imei all carry the same DeviceUtil.getDeviceID value.
        bean.setIdfa(DeviceUtil.getDeviceID(context));
        bean.setIdfv(DeviceUtil.getDeviceID(context));
        bean.setOaid(SdkConstant.OAIDVALUE);
        bean.setImei(DeviceUtil.getDeviceID(context));
        bean.setAndroidid(DeviceUtil.getAndroidId(context));
        bean.setTz("+" + 8);//默认设置+8

        bean.setIp(DeviceUtil.getHostIP());
        bean.setRyosversion(Build.VERSION.RELEASE);
        String mVersionCode = DeviceUtil.getVersionName(context);
        bean.setAppVersion(mVersionCode);
        bean.setLibVersion("1.0.0");
        bean.setTimestamp(String.valueOf(System.currentTimeMillis()));
        bean.setAgentId(getAgentId(context));
        String jsonString = JsonUtil.getGson().toJson(bean);
        return jsonString;
    }

    /**
     * Returns the OAID last stored by getOAID's callback, or SdkConstant's initial value before
     * that.
     */
    public String resultOaid() {
        return SdkConstant.OAIDVALUE;
    }

    //统计用户信息（关卡，金币等，关卡信息统计）
    public void statUserInfo(Context context, String type, String level, String reserve, String worldCurrentTime) {
        // Dispatches a status report by type. "0" and "3" stamp the session start, run the timer
        // logic, post the record and flush every queued list. "1" and "2" bank the elapsed time,
        // stop the timer and only queue the record. "4" registers once per process, advances the
        // per-slot level counts, checks the user for TDGAAccount and posts the record.
        // worldCurrentTime is sent unchanged as the timestamp, and reserve is sent as userName.
        LogUtil.log("NSSDK", "用户统计信息数据为：type=" + type + "level=" + level);
        String userId = (String) ShareDataUtil.getValue(context, "sp_device_id", "");
        NSStatisticsBean statisticsBean = new NSStatisticsBean();
        statisticsBean.setDeviceId(userId);
        statisticsBean.setAppId(StatisticsConstants.currentGameId);
        statisticsBean.setTimestamp(worldCurrentTime);
        statisticsBean.setIp(DeviceUtil.getHostIP());
        statisticsBean.setLevel(level);
        statisticsBean.setType(type);
        statisticsBean.setUserName(reserve);
        //这里的逻辑需要判断是否已经显示了广告，类似于回调，不需要上报结束次数了
        if (isShowingAd) {
            if (type.equals("3") || type.equals("2")) {
                return;
            }
        }
        // Other types reach setTimerByType, which ignores them, and then match no branch below.
        setTimerByType(type, context);
        //关卡更新
        if (type.equals("4")) {
            // isRegister is static and not persisted, so registration is posted on the first "4"
            // report of each process run, including for users registered before.
            if (!isRegister) {
                //type为4的时候用户注册
                isRegister = true;
                registerNse(context, StatisticsConstants.currentGameId);
            }
            //记录用户关卡信息，用于更新插屏关卡策略
            levelManager(context, level);
            //验证用户，只有上线之后的用户，我们发送关卡数，没有上线之前的用户，不需要发送关卡数
            checkUserToTD(userId, level);
            //上报数据
            postDataToStat(context, statisticsBean);
        } else if (type.equals("1") || type.equals("2")) {
            // These records are not posted at once; they wait in sp_statistic_messages until the
            // next "0" or "3" report flushes them.
            saveDataToLocal(context, statisticsBean, "sp_statistic_messages");
        } else if (type.equals("0") || type.equals("3")) {
            postDataToStat(context, statisticsBean);
            //检查本地数据
            checkLocalStatData(context);
            // Each flush skips itself while its previous upload is still in flight, except
            // checkCustomEvent, which has no such flag, so repeated reports do not send the same
            // list twice at once.
            checkLocalAdEventData(context);
            checkLocalGameTimeData(context);
            checkLevelEvent(context);
            checkErrorEvent(context);
            checkCustomEvent(context);
        }
    }

    //插屏视频状态下记录用户关卡
    private void levelManager(Context context, String currentLevel) {

        // Counts level changes per interstitial slot: each slot whose stored level differs from
        // currentLevel gets levelNum incremented and the new level recorded. Example: stored level
        // "0", then reports "5", "5", "6" give levelNum 1, 1, 2. All slots advance on the same
        // reports; AdPlaySuccess resets only the slot that played. levelNum must hold an integer
        // string, as initInterData writes it.
        Map<String, Map<String, String>> localMap = ShareDataUtil.getMap(context, "sp_level_num_map");
        Iterator<Map<String, String>> iterItem = localMap.values().iterator();
        while (iterItem.hasNext()) {
            Map<String, String> item = iterItem.next();
            String itemLevel = item.get("level");
            if (!currentLevel.equals(itemLevel)) {
                // Values are stored as strings, so the count is parsed, incremented and written
                // back as text.
                item.put("levelNum", String.valueOf(Integer.parseInt(item.get("levelNum")) + 1));
                item.put("level", currentLevel);
            }
        }
        ShareDataUtil.saveMap(context, "sp_level_num_map", localMap);

    }
    //--------------------------------------保存用户信息------------------------------------

    /**
     * 检查本地统计时间是否保存到本地
     */
    private static boolean isCheckLocalGameTime = false;

    /**
     * Uploads the whole queued play-time list from sp_game_time in one request and deletes the key
     * on code "200"; any other outcome keeps the list for the next flush. The static flag blocks a
     * second upload until one of the callbacks clears it.
     */
    private void checkLocalGameTimeData(Context context) {
        if (isCheckLocalGameTime) {
            return;
        }
        LogUtil.log("NSSDK", "==检查本地是否存在用户使用时长数据==");
        String gameTimeRecords = (String) ShareDataUtil.getValue(context, "sp_game_time", "");

        // Nothing is sent and the flag stays clear when no slices are queued.
        if (!TextUtils.isEmpty(gameTimeRecords)) {
            isCheckLocalGameTime = true;
            HttpParams params = new HttpParams();
            params.putJsonParams(gameTimeRecords);
            HttpCallback callback = new HttpCallback() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    isCheckLocalGameTime = false;
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        String code = jsonObject.getString("code");
                        // An empty or non-200 code keeps the queued slices.
                        if (!TextUtils.isEmpty(code) && code.equals("200")) {
                            LogUtil.log("NSSDK", "本地用户使用时长信息上传成功：");
                            ShareDataUtil.removeValue(context, "sp_game_time");
                        } else {
                            LogUtil.log("NSSDK", "本地用户使用时长信息上传失败：");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg, String completionInfo) {
                    super.onFailure(errorNo, strMsg, completionInfo);
                    isCheckLocalGameTime = false;
                    LogUtil.log("NSSDK", "本地用户时长上传失败，errorNo：" + errorNo + " strMsg=" + strMsg + " completionInfo=" + completionInfo);
                }
            };
            String statisticName = StatisticsConstants.GAME_TIME_SAVE_LIST_URL;
            String newStatisticName = statisticName.replace("{gameId}", StatisticsConstants.currentGameId);
            RxVolley.jsonPost(newStatisticName, params, callback);
        } else {
            LogUtil.log("NSSDK", "本地用户时长数据为空");
        }
    }

    /**
     * 通过状态，采取定时器对游戏时长进行记录
     */
    private void setTimerByType(String statusType, Context context) {
        // Type "0" resets both session clocks and asks TIMING_DURATION_URL for the reporting
        // interval before starting the timer. A "200" reply stores data (in seconds) under
        // sp_game_durtion; a non-200 reply or a failed request still starts the timer with the
        // stored interval, or 60. Type "3" resets the clocks and starts the timer without asking.
        // Types "1" and "2" bank the elapsed play time and stop the timer.
        switch (statusType) {
            case "0":
                // userPlayGameTime is the base for the daily total (countGameTime,
                // isPlayInterSititial); sGameInTime is the base for each periodic slice
                // (postGameTimeForOne).
                userPlayGameTime = System.currentTimeMillis();
                sGameInTime = System.currentTimeMillis();

                HttpParams params = new HttpParams();
                JSONObject object = new JSONObject();
                try {
                    object.put("appId", StatisticsConstants.currentGameId);
                    params.putJsonParams(object.toString());
                    HttpCallback callback = new HttpCallback() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            try {
                                JSONObject object = new JSONObject(t);

                                String code = object.getString("code");
                                if (!TextUtils.isEmpty(code) && code.equals("200")) {
                                    // data must be a decimal integer string of seconds, which
                                    // startTimer multiplies by 1000.
                                    gameDurTime = Integer.parseInt(object.getString("data"));
                                    ShareDataUtil.saveValue(context, "sp_game_durtion", gameDurTime);
                                }
                                // A JSONException while reading the reply skips this call, so the
                                // timer stays off until the next "3" report.
                                startTimer(context);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg, String completionInfo) {
                            super.onFailure(errorNo, strMsg, completionInfo);
                            // The timer starts even when the interval request fails.
                            startTimer(context);
                        }
                    };
                    String statisticName = StatisticsConstants.TIMING_DURATION_URL;
                    String newStatisticName = statisticName.replace("{gameId}", StatisticsConstants.currentGameId);
                    RxVolley.jsonPost(newStatisticName, params, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case "1":
            case "2":
                countGameTime(context);
                //暂停定时器
                stopTimer();
                break;
            case "3":
                userPlayGameTime = System.currentTimeMillis();
                sGameInTime = System.currentTimeMillis();
                //开启定时器
                startTimer(context);
                break;
            default:
                break;
        }
    }

    /**
     * 计算用户游戏时长
     *
     * @param context
     */
    private void countGameTime(Context context) {
        // Adds the time since the last "0"/"3" report to today's banked total. Example: a session
        // started at T and paused at T+120000 adds 120000 ms to sp_user_play_game_time.
        long nowGame = System.currentTimeMillis() - userPlayGameTime;
        long oldGameTime = (long) ShareDataUtil.getValue(context, "sp_user_play_game_time", 0L);
        ShareDataUtil.saveValue(context, "sp_user_play_game_time", oldGameTime + nowGame);
    }


    /**
     * Reporting interval in seconds, default 60; startTimer overwrites it from sp_game_durtion.
     */
    private static int gameDurTime = 60;

    /**
     * Start of the current play-time slice, moved forward by postGameTimeForOne on each post.
     */
    private static long sGameInTime;

    private static String sAdUUID = "";

    private static long sStartAdTime;

    /**
     * Schedules postGameTimeForOne to repeat at the stored interval on java.util.Timer's
     * background thread, after a first delay of the same length. Example: interval 60 gives a
     * first post 60000 ms after start, then one every 60000 ms. The device id is read once here,
     * so the task keeps posting the id that was current at start.
     */
    private void startTimer(Context context) {
        //如果当前计时器已经开启，就不再开启
        if (isStartTimer) {
            return;
        }
        String userId = (String) ShareDataUtil.getValue(context, "sp_device_id", "");
        // stopTimer nulls the Timer, so a restart after a stop builds a fresh one here.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                postGameTimeForOne(context, userId);
            }
        };
        if (mTimer != null) {
            LogUtil.log("NSSDK", "nine == 定时器启动");
            isStartTimer = true;
            gameDurTime = (int) ShareDataUtil.getValue(context, "sp_game_durtion", 60);
            // Delay and period are in milliseconds, hence the factor of 1000.
            mTimer.schedule(task, gameDurTime * 1000, gameDurTime * 1000);
        }
    }

    /**
     * Cancels the repeating task and drops the Timer; nulling it lets startTimer build a new one,
     * since a cancelled java.util.Timer rejects further schedules.
     */
    private void stopTimer() {
        if (mTimer != null && isStartTimer) {
            LogUtil.log("NSSDK", "nine == 定时器关闭");
            isStartTimer = false;
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    /**
     * Runs on the timer thread. It posts the milliseconds since sGameInTime as onlineTime and
     * moves sGameInTime to now, so consecutive posts cover adjacent slices. Example: slice start
     * T, task at T+60000 → onlineTime "60000", and the next slice starts at T+60000. A non-200
     * reply or a failed request appends the record to the NSGameTimeData list in sp_game_time,
     * which checkLocalGameTimeData uploads later.
     */
    private void postGameTimeForOne(Context context, String userId) {
        NSGameTimeDuration timeDuration = new NSGameTimeDuration();
        long gameTime = System.currentTimeMillis() - sGameInTime;
        sGameInTime = System.currentTimeMillis();
        timeDuration.setOnlineTime(String.valueOf(gameTime));
        timeDuration.setDeviceId(userId);
        timeDuration.setTimestamp(String.valueOf(System.currentTimeMillis()));
        timeDuration.setAppId(StatisticsConstants.currentGameId);
        String userPlayGame = JsonUtil.getGson().toJson(timeDuration);
        HttpParams params = new HttpParams();
        params.putJsonParams(userPlayGame);
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    String code = jsonObject.getString("code");
                    // Here only the exact "200" counts as success; every other code queues the
                    // slice.
                    if (!code.equals("200")) {
                        //表示没有成功,保存本地
                        String records = (String) ShareDataUtil.getValue(context, "sp_game_time", "");
                        if (TextUtils.isEmpty(records)) {
                            List<NSGameTimeDuration> values = new ArrayList<>();
                            values.add(timeDuration);
                            NSGameTimeData mData = new NSGameTimeData();
                            mData.setData(values);
                            String statisJson = JsonUtil.getGson().toJson(mData);
                            if (!TextUtils.isEmpty(statisJson)) {
                                ShareDataUtil.saveValue(context, "sp_game_time", statisJson);
                            }
                        } else {
                            // Appends to the existing list so earlier failed slices are kept in
                            // order.
                            NSGameTimeData mData = JsonUtil.getGson().fromJson(records, NSGameTimeData.class);
                            List<NSGameTimeDuration> oldData = mData.getData();
                            oldData.add(timeDuration);
                            String statisJson = JsonUtil.getGson().toJson(mData);
                            if (!TextUtils.isEmpty(statisJson)) {
                                ShareDataUtil.saveValue(context, "sp_game_time", statisJson);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg, String completionInfo) {
                super.onFailure(errorNo, strMsg, completionInfo);
                //表示没有成功,保存本地
                String records = (String) ShareDataUtil.getValue(context, "sp_game_time", "");
                if (TextUtils.isEmpty(records)) {
                    List<NSGameTimeDuration> values = new ArrayList<>();
                    values.add(timeDuration);
                    NSGameTimeData mData = new NSGameTimeData();
                    mData.setData(values);
                    String statisJson = JsonUtil.getGson().toJson(mData);
                    if (!TextUtils.isEmpty(statisJson)) {
                        ShareDataUtil.saveValue(context, "sp_game_time", statisJson);
                    }
                } else {
                    NSGameTimeData mData = JsonUtil.getGson().fromJson(records, NSGameTimeData.class);
                    List<NSGameTimeDuration> oldData = mData.getData();
                    oldData.add(timeDuration);
                    String statisJson = JsonUtil.getGson().toJson(mData);
                    if (!TextUtils.isEmpty(statisJson)) {
                        ShareDataUtil.saveValue(context, "sp_game_time", statisJson);
                    }
                }
            }
        };

        String statisticName = StatisticsConstants.GAME_TIME_URL;
        String newStatisticName = statisticName.replace("{gameId}", StatisticsConstants.currentGameId);
        RxVolley.jsonPost(newStatisticName, params, callback);
    }


    /**
     * In-flight flag for checkLocalAdEventData, cleared in both callbacks.
     */
    private static boolean isCheckLocalAdEvent = false;

    /**
     * 检查广告事件信息是否保存本地
     */
    private void checkLocalAdEventData(Context context) {
        // Uploads the queued ad events from sp_ad_event as one list. On code "200", removeUploaded
        // trims exactly the entries that were sent, so events queued by statAdEvent in the
        // meantime stay for the next flush.
        if (isCheckLocalAdEvent) {
            return;
        }
        LogUtil.log("NSSDK", "==检查本地是否有广告事件数据==");
        //读取本地数据，上传
        String adEvents = (String) ShareDataUtil.getValue(context, "sp_ad_event", "");
        if (!TextUtils.isEmpty(adEvents)) {
            isCheckLocalAdEvent = true;
            HttpParams params = new HttpParams();
            params.putJsonParams(adEvents);
            HttpCallback callback = new HttpCallback() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    isCheckLocalAdEvent = false;
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        String code = jsonObject.getString("code");
                        if (!TextUtils.isEmpty(code) && code.equals("200")) {
                            LogUtil.log("NSSDK", "本地广告事件信息上传成功：", t);
                            // The uploaded text captured before the request is what removeUploaded
                            // compares against.
                            removeUploaded(context, "sp_ad_event", adEvents);
                        } else {
                            LogUtil.log("NSSDK", "本地广告事件信息上传失败：", t);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int errorNo, String strMsg, String completionInfo) {
                    super.onFailure(errorNo, strMsg, completionInfo);
                    isCheckLocalAdEvent = false;
                    LogUtil.log("NSSDK", "本地广告事件信息上传失败，errorNo：" + errorNo + " strMsg=" + strMsg + " completionInfo=" + completionInfo);
                }
            };
            String statisticName = StatisticsConstants.LOG_EVENT_SAVE_LIST_URL;
            String newStatisticName = statisticName.replace("{gameId}", StatisticsConstants.currentGameId);
            RxVolley.jsonPost(newStatisticName, params, callback);
        } else {
            LogUtil.log("NSSDK", "本地广告事件为空");
        }

    }


    /**
     * In-flight flag for checkLocalStatData, cleared in both callbacks.
     */
    private static boolean isCheckLocalStat = false;

    /**
     * 检查本地上传信息
     */
    private void checkLocalStatData(Context context) {
        // Uploads the statistics queued by postDataToStat failures and by type "1"/"2" reports. On
        // code "200" only the sent entries are removed; anything else keeps the whole list.
        if (isCheckLocalStat) {
            return;
        }
        LogUtil.log("NSSDK", "==检查本地是否存在统计数据==");
        String localValues = (String) ShareDataUtil.getValue(context, "sp_statistic_messages", "");
        if (!TextUtils.isEmpty(localValues)) {
            isCheckLocalStat = true;
            HttpParams params = new HttpParams();
            params.putJsonParams(localValues);
            HttpCallback callback = new HttpCallback() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    try {
                        // The flag is cleared before parsing, so a malformed reply does not block
                        // later flushes.
                        isCheckLocalStat = false;
                        JSONObject jsonObject = new JSONObject(t);
                        String code = jsonObject.getString("code");
                        if (!TextUtils.isEmpty(code) && code.equals("200")) {
                            LogUtil.log("NSSDK", "本地统计数据上传成功");
                            LogUtil.log("NSSDK", "==检查本地统计数据结束==");
                            removeUploaded(context, "sp_statistic_messages", localValues);
                        } else {
                            LogUtil.log("NSSDK", "本地统计数据上传失败");
                            LogUtil.log("NSSDK", "==检查本地统计数据结束==");
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg, String completionInfo) {
                    super.onFailure(errorNo, strMsg, completionInfo);
                    isCheckLocalStat = false;
                    LogUtil.log("NSSDK", "本地统计数据上传失败，errorNo：" + errorNo + " strMsg :" + strMsg + " completionInfo: " + completionInfo);
                    LogUtil.log("NSSDK", "==检查本地统计数据结束==");
                }
            };

            String statisticName = StatisticsConstants.STATISTICS_SAVE_LIST_URL;
            String newStatisticName = statisticName.replace("{gameId}", StatisticsConstants.currentGameId);
            RxVolley.jsonPost(newStatisticName, params, callback);
        } else {
            LogUtil.log("NSSDK", "本地统计数据为空");
            LogUtil.log("NSSDK", "==检查本地统计数据结束==");
        }
    }

    /**
     * True after a statAdEvent whose eventType contains "Show" and false after any other ad event;
     * statUserInfo uses it to ignore types "2" and "3".
     */
    private static boolean isShowingAd = false;//是否正显示广告

    /**
     * 提交统计类型信息
     *
     * @param context
     */
    private void postDataToStat(Context context, NSStatisticsBean statisticsBean) {
        // Posts one statistics record to STATISTICS_URL. A reply with a non-empty code other than
        // "200", or a failed request, queues the record in sp_statistic_messages. A reply whose
        // code is empty counts as success and queues nothing.
        String userJson = JsonUtil.getGson().toJson(statisticsBean);
        HttpParams params = new HttpParams();
        params.putJsonParams(userJson);
        final HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    String errorCode = jsonObject.getString("code");
                    if (!TextUtils.isEmpty(errorCode) && !errorCode.equals("200")) {
                        LogUtil.log("NSSDK", "统计信息上传失败，存储到本地");
                        saveDataToLocal(context, statisticsBean, "sp_statistic_messages");
                        LogUtil.log("NSSDK", "==统计信息上传结束==");
                    } else {
                        LogUtil.log("NSSDK", "统计信息上传成功");
                        LogUtil.log("NSSDK", "==统计信息上传结束==");
                    }
                } catch (JSONException e1) {
                    LogUtil.log("NSSDK", "用户统计信息Json解析异常");
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg, String completionInfo) {
                super.onFailure(errorNo, strMsg, completionInfo);
                LogUtil.log("NSSDK", "统计信息上传失败，存储到本地");
                saveDataToLocal(context, statisticsBean, "sp_statistic_messages");
                LogUtil.log("NSSDK", "==统计信息上传结束==");
            }
        };
        String statisticName = StatisticsConstants.STATISTICS_URL;
        String newStatisticName = statisticName.replace("{gameId}", StatisticsConstants.currentGameId);
        RxVolley.jsonPost(newStatisticName, params, callback);
    }

    //上传成功后只删除已上传的记录，上传期间新存入的记录留到下次上传
    private void removeUploaded(Context context, String key, String uploaded) {
        // Deletes the key when nothing new was appended (the stored text equals the uploaded text)
        // or the key is already empty. Otherwise it drops as many leading entries of "data" as the
        // uploaded list held, which relies on the save methods appending new records at the end.
        // Example: 3 records sent and 2 appended during the upload make 5 stored; the first 3 are
        // removed and the 2 newer ones are saved back.
        String records = (String) ShareDataUtil.getValue(context, key, "");
        if (TextUtils.isEmpty(records) || records.equals(uploaded)) {
            ShareDataUtil.removeValue(context, key);
            return;
        }
        JsonObject left = JsonParser.parseString(records).getAsJsonObject();
        // Only the count of the uploaded list matters; entries are not matched by content.
        int sent = JsonParser.parseString(uploaded).getAsJsonObject().getAsJsonArray("data").size();
        for (int i = 0; i < sent; i++) {
            left.getAsJsonArray("data").remove(0);
        }
        ShareDataUtil.saveValue(context, key, left.toString());
    }

    /**
     * Appends one record to the {"data":[...]} list under the given key, creating the list when
     * the key is empty; the statistics queue and the ad-event queue both use it.
     */
    private void saveDataToLocal(Context context, NSStatisticsBean bean, String sp_key_save_name) {
        String records = (String) ShareDataUtil.getValue(context, sp_key_save_name, "");
        if (TextUtils.isEmpty(records)) {
            List<NSStatisticsBean> values = new ArrayList<>();
            values.add(bean);
            NSStatisticData mData = new NSStatisticData();
            mData.setData(values);
            String statisJson = JsonUtil.getGson().toJson(mData);
            ShareDataUtil.saveValue(context, sp_key_save_name, statisJson);
        } else {
            NSStatisticData mData = JsonUtil.getGson().fromJson(records, NSStatisticData.class);
            List<NSStatisticsBean> oldData = mData.getData();
            oldData.add(bean);
            String statisJson = JsonUtil.getGson().toJson(mData);
            ShareDataUtil.saveValue(context, sp_key_save_name, statisJson);
        }

    }

    //真是用户的状态
    private static boolean isRealUser = false;
    //记录用户每次登录的逻辑
    private static boolean isRegister = false;

    /**
     * Sets the TDGAAccount (anonymous, with the given level) only for users the server reports as
     * real. The first positive REG_USER_STATUS_URL answer is cached in isRealUser for the process,
     * and afterwards the account is set directly without a request. Negative or failed answers are
     * not cached, so each level report asks again. level must parse as an int.
     */
    private void checkUserToTD(String userId, String level) {

        if (isRealUser) {
            TDGAAccount account = TDGAAccount.setAccount(userId);
            account.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
            account.setLevel(Integer.parseInt(level));
        } else {
            //验证当前用户是否通过验证
            HttpParams params = new HttpParams();
            HttpCallback callback = new HttpCallback() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    try {
                        JSONObject object = new JSONObject(t);
                        String code = object.getString("code");
                        if (code.equals("200")) {
                            String isReal = object.getString("data");
                            // The server's data is compared as the text "true".
                            if (isReal.equals("true")) {
                                isRealUser = true;
                                TDGAAccount account = TDGAAccount.setAccount(userId);
                                account.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
                                account.setLevel(Integer.parseInt(level));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            String regCheckUrl = StatisticsConstants.REG_USER_STATUS_URL;
            String newRegCheckUrl = regCheckUrl.replace("{gameId}", StatisticsConstants.currentGameId);
            // The device id goes in the query string; the JSON body is empty.
            RxVolley.jsonPost(newRegCheckUrl+"?deviceId="+userId, params, callback);

        }
    }


    //-----------------------处理广告事件-----------------

    public void statAdEvent(Context context, String eventType, String adSoltName, String adSoltId, String adPlatform) {
        // Records an ad event. It updates isShowingAd, stamps the slot's interstitial clock on a
        // "ShowInterstitialAd" event, and posts the record to LOG_EVENT_URL. The record is queued
        // in sp_ad_event when the reply code is non-empty and not "200", or when the request
        // fails. eventType is matched by substring, so "ShowInterstitialAd" also counts as a
        // "Show" event; adPlatform is not part of the record.
        LogUtil.log("NSSDK", "==开始广告事件信息统计==");
        LogUtil.log("NSSDK", "传入参数为：eventType=" + eventType + " aSoltName=" + adSoltName + " adSoltId=" + adSoltId);
        if (eventType.contains("Show")) {
            isShowingAd = true;
        } else {
            isShowingAd = false;
        }
        //上传插屏事件的时候把时间戳更新了
        if (eventType.contains("ShowInterstitialAd")) {
            // This stamp is where isPlayInterSititial's final minutes check starts for this slot;
            // a slot missing from the map is left alone.
            Map<String, Map<String, String>> levelMap = ShareDataUtil.getMap(context, "sp_level_num_map");
            Map<String, String> adValues = levelMap.get(adSoltName);
            if (adValues != null && adValues.size() > 0) {
                adValues.put("time", String.valueOf(System.currentTimeMillis()));
                ShareDataUtil.saveMap(context, "sp_level_num_map", levelMap);
            }
        }
        String userId = (String) ShareDataUtil.getValue(context, "sp_device_id", "");
        NSStatisticsBean statisticsBean = new NSStatisticsBean();
        statisticsBean.setDeviceId(userId);
        statisticsBean.setAppId(StatisticsConstants.currentGameId);
        statisticsBean.setTimestamp(String.valueOf(System.currentTimeMillis()));
        statisticsBean.setIp(DeviceUtil.getHostIP());
        // eventType is stored as the record type, the same field statUserInfo fills with its
        // status codes.
        statisticsBean.setType(eventType);//激励_show
        statisticsBean.setAppAdSpaceName(adSoltName);
        statisticsBean.setAdCode(adSoltId);
        statisticsBean.setNetType(NetworkUtil.getNetworkType(context));
        String jsonString = JsonUtil.getGson().toJson(statisticsBean);
        HttpParams params = new HttpParams();
        params.putJsonParams(jsonString);
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    String errorCode = jsonObject.getString("code");
                    if (!TextUtils.isEmpty(errorCode) && !errorCode.equals("200")) {
                        LogUtil.log("NSSDK", "广告事件上传失败，已存储到本地");
                        saveDataToLocal(context, statisticsBean, "sp_ad_event");
                    } else {
                        LogUtil.log("NSSDK", "广告事件上传成功");
                    }
                    LogUtil.log("NSSDK", "==广告事件上传结束==");
                } catch (JSONException e) {
                    LogUtil.log("NSSDK", "广告事件Json解析异常");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg, String completionInfo) {
                super.onFailure(errorNo, strMsg, completionInfo);

                LogUtil.log("NSSDK", "广告事件上传失败，已存储到本地");
                saveDataToLocal(context, statisticsBean, "sp_ad_event");
                LogUtil.log("NSSDK", "==广告事件上传结束==");
            }
        };
        String statisticName = StatisticsConstants.LOG_EVENT_URL;
        String newStatisticName = statisticName.replace("{gameId}", StatisticsConstants.currentGameId);

        RxVolley.jsonPost(newStatisticName, params, callback);
    }

    //广告播放成功的事件
    public void AdPlaySuccess(Context context, String adType, String adSoltId, String adSoltName, String adPlatform) {

        // Counts one completed ad. It restarts the cooldown, increments the daily total of the
        // given type, and for interstitials restarts the slot's level count. It records today's
        // date so initData keeps the counters, and it increments the platform+slot and
        // platform-wide counters that getAdArrayMethod checks against the playNum limits.
        LogUtil.log("NSSDK", "==广告播放成功事件开始记录==");
        LogUtil.log("NSSDK", "广告事件参数为：type=" + adType + " adSoltId=" + adSoltId + " adSoltName=" + adSoltName + " adPlatform=" + adPlatform);

        //首先需要判断当前激励视频的类型，插屏视频和激励视频区别对待
        //每播放一次刷新广告冷却时间
        int adCoolTime = getAdCoolTime(context);
        // cdTime is in minutes: cdTime 3 at time T gives sp_ad_cool_time T+180000. A missing
        // strategy gives 0, so the cooldown ends at once.
        long coolTime = System.currentTimeMillis() + (adCoolTime) * 60 * 1000;
        ShareDataUtil.saveValue(context, "sp_ad_cool_time", coolTime);
        if (ADTYPE_INTERSTITIAL.equals(adType)) {
            //插屏视频，更新总数，广告分配云控逻辑
            int currentAdCounts = (int) ShareDataUtil.getValue(context, "sp_ad_interstitial_play_all_counts", 0) + 1;
            LogUtil.log("NSSDK", "插屏视频本地播放总数为=" + currentAdCounts);

            ShareDataUtil.saveValue(context, "sp_ad_interstitial_play_all_counts", currentAdCounts);
            Map<String, Map<String, String>> localMap = ShareDataUtil.getMap(context, "sp_level_num_map");
            Map<String, String> adValues = localMap.get(adSoltName);
            if (adValues != null) {
                // Restarts this slot's level count, so the next interstitial again needs the
                // configured number of new levels.
                adValues.put("levelNum", "0");
                ShareDataUtil.saveMap(context, "sp_level_num_map", localMap);
            }
        } else {
            int currentAdCounts = (int) ShareDataUtil.getValue(context, "sp_ad_stimulate_play_all_counts", 0) + 1;
            LogUtil.log("NSSDK", "激励视频本地播放总数为=" + currentAdCounts);
            ShareDataUtil.saveValue(context, "sp_ad_stimulate_play_all_counts", currentAdCounts);
        }
        //记录当前日期，方便重置
        String today = SimpleDateFormat.getDateInstance().format(System.currentTimeMillis());
        ShareDataUtil.saveValue(context, "sp_ad_success_date", today);
        //记录在某一广告位上播放的广告次数
        String reallyKey = adPlatform + adSoltName;
        LogUtil.log("NSSDK", "当前广告播放成功的key为=" + reallyKey);
        // The raw maps read counts back as Double, truncate them, and write them back as Integer.
        Map maps = ShareDataUtil.getMap(context, "sp_ad_play_platforms");
        int currentCount = 0;
        if (maps.size() > 0 && maps.get(reallyKey) != null) {
            currentCount = (int) ((Double) maps.get(reallyKey)).doubleValue();
        }
        currentCount = currentCount + 1;
        maps.put(reallyKey, currentCount);
        ShareDataUtil.saveMap(context, "sp_ad_play_platforms", maps);

        //记录广告平台播放次数
        Map maps1 = ShareDataUtil.getMap(context, "sp_platform_play_number");
        int currentPlatformCount = 0;
        if (maps1.size() > 0 && maps1.get(adPlatform) != null) {
            currentPlatformCount = (int) ((Double) maps1.get(adPlatform)).doubleValue();
        }
        currentPlatformCount = currentPlatformCount + 1;
        maps1.put(adPlatform, currentPlatformCount);
        ShareDataUtil.saveMap(context, "sp_platform_play_number", maps1);
        LogUtil.log("NSSDK", "==广告播放成功事件记录结束==");
    }

    /**
     * 播放激励广告之后，N分钟内都不可以播放插屏广告
     *
     * @param context
     * @return
     */
    public int getADShowRewordADNOInterstitialTime(Context context) {
        // Opens or extends the in-memory no-interstitial window by the strategy's time minutes and
        // returns those minutes. An unset or expired window restarts at now + time, while a
        // running one is lengthened. Example with time 5: a call at T gives T+300000; another call
        // at T+60000 gives T+600000. A missing strategy or time field returns 0 and leaves the
        // window as it was.
        String adConfig = (String) ShareDataUtil.getValue(context, "sp_ad_interstitial_config", "");
        int interstitialTime = 0;
        try {
            JSONObject spaceObj = new JSONObject(adConfig);
            interstitialTime = spaceObj.getInt("time");
            if (NoInterstitialTime == 0) {
                NoInterstitialTime = System.currentTimeMillis() + 1000 * 60 * interstitialTime;
            } else {
                if (NoInterstitialTime >= System.currentTimeMillis()) {
                    NoInterstitialTime = NoInterstitialTime + 1000 * 60 * interstitialTime;
                } else {
                    NoInterstitialTime = System.currentTimeMillis() + 1000 * 60 * interstitialTime;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return interstitialTime;
    }

    //获取广告冷却时间
    private int getAdCoolTime(Context context) {
        // Reads cdTime in minutes; 0 when the strategy is missing, unparseable, or has no cdTime.
        String adConfig = (String) ShareDataUtil.getValue(context, "sp_ad_interstitial_config", "");
        if (TextUtils.isEmpty(adConfig)) {
            LogUtil.log("NSSDK", "nine插屏 ：", "广告策略为空");
            return 0;
        }
        try {
            JSONObject spaceObj = new JSONObject(adConfig);
            int adCoolTime = spaceObj.getInt("cdTime");
            return adCoolTime;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 判断是否可以播放插屏视频
     *
     * @param context
     * @param adSoltName 广告位名称
     * @param levelNum   进入了第几关
     */
    @NotProguard
    public boolean isPlayInterSititial(Context context, String adSoltName, int levelNum) {
        //提前判断免插屏时间，若在免插屏时间之内，直接不可播
        boolean isPlay = false;
        // Checks run in a fixed order, and the first failing one returns false: no-interstitial
        // window, strategy present, slot named and enabled, then always (returns true at once),
        // level above levelNum, play time above startAdTime minutes, cooldown over, total plays
        // within adCount. Two later paths can return true: with no rewarded play today, the
        // noExcitation threshold on the slot's level count; otherwise the excitationCount rules.
        // Any JSONException ends in false.
        if (System.currentTimeMillis() <= NoInterstitialTime) {
            LogUtil.log("NSSDK", "nine插屏 ：", "当前时间没有到看广告免广告的截止时间");
            return false;
        }

        String adConfig = (String) ShareDataUtil.getValue(context, "sp_ad_interstitial_config", "");
        if (TextUtils.isEmpty(adConfig)) {
            LogUtil.log("NSSDK", "nine插屏 ：", "广告策略为空");
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(adConfig);
            JSONObject spaceObj = jsonObject.getJSONObject("spaceNameMap");
            if (TextUtils.isEmpty(adSoltName)) {
                LogUtil.log("NSSDK", "广告位名称为空，插屏广告不可以播放");
                return false;
            }
            // getJSONObject throws for a slot not in spaceNameMap, and the catch turns that into
            // false.
            JSONObject spaceItemObj = spaceObj.getJSONObject(adSoltName);
            boolean enable = spaceItemObj.getBoolean("enable");

            if (!enable) {
                LogUtil.log("NSSDK", "因插屏广告没有开启播放，所以插屏广告不可以播放");
                return false;
            }
            boolean always = spaceItemObj.getBoolean("always");
            // always bypasses every remaining check, including cooldown and play-count caps, but
            // not the no-interstitial window.
            if (always) {
                LogUtil.log("NSSDK", "插屏广告可以播放");
                return true;
            }

            int baseLevel = spaceItemObj.getInt("levelNum");
            // Here levelNum is the caller's level. Example: baseLevel 3 rejects levels up to 3 and
            // allows 4.
            if (levelNum <= baseLevel) {
                LogUtil.log("NSSDK", "nine插屏", "当前播放关卡小于可播放关卡");
                return false;
            }
            //关卡满足条件以后
            int playTime = spaceItemObj.getInt("startAdTime");
            //拿到当前游戏时间，若小于播放时间，不可以播放
            long currentGameTime = System.currentTimeMillis() - userPlayGameTime + (long) ShareDataUtil.getValue(context, "sp_user_play_game_time", 0L);
            // The current session span plus today's banked total. Example: startAdTime 5 needs
            // more than 300000 ms.
            if (currentGameTime <= (playTime * 1000 * 60)) {
                LogUtil.log("NSSDK", "nine插屏：", "用户游戏时间小于" + playTime + "分钟");
                return false;
            }

            //游戏时间满足以后，拿到时间戳，然后去判断是否在冷却时间中
            long coolTime = (long) ShareDataUtil.getValue(context, "sp_ad_cool_time", 0L);
            // sp_ad_cool_time is written by AdPlaySuccess; 0 (never set) means no cooldown.
            if (System.currentTimeMillis() <= coolTime) {
                LogUtil.log("NSSDK", "nine插屏", "当前正处于广告冷却时间内");
                return false;
            }

            //当前广告在播放次数小于广告设置次数的时候，满足，大于的时候 不满足
            int rewordADPlayedAllTimes = (int) ShareDataUtil.getValue(context, "sp_ad_stimulate_play_all_counts", 0);
            int interstitialADPlayedAllTimes = (int) ShareDataUtil.getValue(context, "sp_ad_interstitial_play_all_counts", 0);
            int adCount = spaceItemObj.getInt("adCount");
            if (adCount > 0) {
                // adCount 0 or below disables the cap. With adCount 10, 6 rewarded + 5
                // interstitial = 11 blocks, while a total of 10 still passes.
                if (adCount < (rewordADPlayedAllTimes + interstitialADPlayedAllTimes)) {
                    LogUtil.log("NSSDK", "nine插屏", "当前激励视频和插屏视频播放总数已满足不播放插屏条件");
                    return false;
                }
            }

            //满足以上部分，去判断是否满足不同的播放机制
            String excitationCount = spaceItemObj.getString("excitationCount");
            JSONObject excitationObj = new JSONObject(excitationCount);
            int rewordADPlayedTimes = (int) ShareDataUtil.getValue(context, "sp_ad_stimulate_play_all_counts", 0);
            // The noExcitation path applies only with no rewarded play today: the slot's level
            // count reaching noExcitation allows the ad at once. The slot must exist in
            // sp_level_num_map, which initInterData creates for every configured slot.
            if (rewordADPlayedTimes == 0) {
                //说明插屏几关出不用管有没有播放激励视频
                int noInterstitailLevel = spaceItemObj.getInt("noExcitation");
                if (noInterstitailLevel > 0) {
                    Map<String, Map<String, String>> levelMap = ShareDataUtil.getMap(context, "sp_level_num_map");
                    Map<String, String> adValues = levelMap.get(adSoltName);
                    int adLevelNum = Integer.parseInt(adValues.get("levelNum"));
                    if (adLevelNum >= noInterstitailLevel) {
                        LogUtil.log("NSSDK", "插屏广告可以播放");
                        return true;
                    }
                }
            }
            //若本地激励广告播放次数不为零，或者进入第几关本地记录为零，判断逻辑从第二步开始
            //判断Ｎ次激励过Ｘ关
            int count = excitationObj.getInt("count");
            int screenCount = excitationObj.getInt("screenCount");
            //判断大于N次激励,则当前插屏不播放
            isPlay = ((count == 0 && screenCount == 0) || (rewordADPlayedAllTimes <= count || interstitialADPlayedAllTimes <= screenCount));
            if (!isPlay) {
                LogUtil.log("NSSDK", "nine插屏", "小于N次激励视频每X关每Y分钟播放视频不满足");
                return false;
            }

            int screenLevel = excitationObj.getInt("level");
            //获取当前插屏平台的时连关卡
            Map<String, Map<String, String>> levelMap = ShareDataUtil.getMap(context, "sp_level_num_map");
            Map<String, String> adValues = levelMap.get(adSoltName);
            // Final gate: at least level new levels since the slot's last interstitial, and at
            // least time minutes since its stamp. Example: level 2 and time 3 need levelNum ≥ 2
            // and 180000 ms elapsed; otherwise the method falls through to false.
            if (Integer.parseInt(adValues.get("levelNum")) >= screenLevel) {
                //若进入关卡大于配置的进入的关卡，判断当前连续的时间，需要和插屏时间做比较
                int screenTime = excitationObj.getInt("time");
                long aTime = Long.parseLong(adValues.get("time"));
                if (System.currentTimeMillis() - aTime >= screenTime * 60000L) {
                    LogUtil.log("NSSDK", "插屏广告可以播放");
                    return true;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.log("NSSDK", "插屏广告不可以播放");
        return false;
    }

    //------------------------------------------关卡结束事件-------------------------------------------

    /**
     * 关卡结束事件上报
     *
     * @param level
     * @param startTime
     * @param endTime
     * @param passStatus
     */
    public void levelEvent(Context context, String level, long startTime, long endTime, String passStatus) {
        // Posts one level-end record whose spendTime is endTime - startTime; for example 1000 and
        // 46000 give "45000". A non-empty code other than "200", or a failed request, queues it in
        // sp_level_event_list, which checkLevelEvent uploads later.
        LogUtil.log("NSSDK", "==关卡结束事件开始==");
        LogUtil.log("NSSDK", "关卡结束事件参数为: level:" + level + "levelStartTime:" + startTime + "levelEndTime：" + endTime + "passStatus" + passStatus);
        String userId = (String) ShareDataUtil.getValue(context, "sp_device_id", "");
        HttpParams params = new HttpParams();
        LevelEventBean bean = new LevelEventBean();
        bean.setDeviceId(userId);
        bean.setLevel(level);
        bean.setPassStatus(passStatus);
        bean.setSpendTime(String.valueOf(endTime - startTime));
        String levelData = JsonUtil.getGson().toJson(bean);
        params.putJsonParams(levelData);
        HttpCallback mCallback = new HttpCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject resultObj = new JSONObject(t);
                    String errorCode = resultObj.getString("code");
                    if (!TextUtils.isEmpty(errorCode) && !errorCode.equals("200")) {
                        LogUtil.log("NSSDK", "关卡结束事件上传失败，数据保存到本地");
                        saveLevelEventData(context, bean);
                    } else {
                        LogUtil.log("NSSDK", "关卡结束事件上传成功");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg, String completionInfo) {
                super.onFailure(errorNo, strMsg, completionInfo);
                LogUtil.log("NSSDK", "数据提交失败：" + errorNo + strMsg + completionInfo);
                LogUtil.log("NSSDK", "关卡结束事件上传失败，数据保存到本地");
                saveLevelEventData(context, bean);
            }
        };
        String levelUrl = StatisticsConstants.USER_LEVEL_URL;
        String newLevelUrl = levelUrl.replace("{gameId}", StatisticsConstants.currentGameId);
        RxVolley.jsonPost(newLevelUrl, params, mCallback);
    }

    //保存结束游戏数据到本地
    private void saveLevelEventData(Context context, LevelEventBean bean) {
        // Appends to the NSLevelData list under sp_level_event_list, creating it when empty;
        // removeUploaded depends on new items going at the end.
        String records = (String) ShareDataUtil.getValue(context, "sp_level_event_list", "");
        if (TextUtils.isEmpty(records)) {
            List<LevelEventBean> items = new ArrayList<>();
            items.add(bean);
            NSLevelData levelData = new NSLevelData();
            levelData.setData(items);
            ShareDataUtil.saveValue(context, "sp_level_event_list", JsonUtil.getGson().toJson(levelData));
        } else {
            NSLevelData levelData = JsonUtil.getGson().fromJson(records, NSLevelData.class);
            List<LevelEventBean> levelEventBeen = levelData.getData();
            levelEventBeen.add(bean);
            levelData.setData(levelEventBeen);
            ShareDataUtil.saveValue(context, "sp_level_event_list", JsonUtil.getGson().toJson(levelData));
        }
    }

    /**
     * In-flight flag for checkLevelEvent, cleared in both callbacks.
     */
    private boolean isCheckLocalLevelEvent = false;

    /**
     * Uploads the queued level events as one list; only code "200" trims the sent entries, and any
     * other reply keeps them.
     */
    private void checkLevelEvent(Context context) {
        if (isCheckLocalLevelEvent) {
            return;
        }
        LogUtil.log("NSSDK", "==检查本地是否存在结束关卡事件数据==");
        String records = (String) ShareDataUtil.getValue(context, "sp_level_event_list", "");
        if (!TextUtils.isEmpty(records)) {
            isCheckLocalLevelEvent = true;
            HttpParams params = new HttpParams();
            params.putJsonParams(records);
            HttpCallback mCallback = new HttpCallback() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    try {
                        isCheckLocalLevelEvent = false;
                        JSONObject resultObj = new JSONObject(t);
                        String errorCode = resultObj.getString("code");
                        if (!TextUtils.isEmpty(errorCode) && errorCode.equals("200")) {
                            LogUtil.log("NSSDK", "本地关卡结束事件上传成功");
                            removeUploaded(context, "sp_level_event_list", records);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg, String completionInfo) {
                    super.onFailure(errorNo, strMsg, completionInfo);
                    isCheckLocalLevelEvent = false;
                    LogUtil.log("NSSDK", "本地关卡结束事件上传失败，errorNo：" + errorNo + " strMsg=" + strMsg + " completionInfo=" + completionInfo);
                }
            };

            String levelUrl = StatisticsConstants.USER_LEVEL_LIST_URL;
            String newLevelUrl = levelUrl.replace("{gameId}", StatisticsConstants.currentGameId);
            RxVolley.jsonPost(newLevelUrl, params, mCallback);
        }
    }

    /**
     * 热更新控制，根据状态控制热更新是否更新
     */
    public void isUpDateVersion(Context context) {
        //获取服务器版本更新，已经本地的版本更新
        String userId = (String) ShareDataUtil.getValue(context, "sp_device_id", "");
        // Sends deviceId and the installed version name to GAME_VERSION_URL. A "200" reply with
        // non-empty data is read as NsVersionBean and starts a download prompt with its URL, title
        // and content, forced only when force is "1". Failures are ignored, so no prompt appears.
        String versionName = DeviceUtil.getVersionName(context);
        HttpParams params = new HttpParams();
        JSONObject object = new JSONObject();
        try {
            object.put("deviceId", userId);
            object.put("version", versionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.putJsonParams(object.toString());
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    String code = jsonObject.getString("code");
                    // getString throws on a missing data key even for non-200 replies, and the
                    // catch then drops the update.
                    String data = jsonObject.getString("data");
                    if (code.equals("200")) {
                        //更新版本
                        if (!TextUtils.isEmpty(data)) {
                            NsVersionBean bean = JsonUtil.getGson().fromJson(data, NsVersionBean.class);
                            new DownloadStarter.DownloadConfigBuilder(context).
                                    setUrl(bean.getDownloadUrl()).
                                    setTitle(bean.getTitle()).
                                    setMessage(bean.getContent()).
                                    setForce(bean.getForce().equals("1")).
                                    build().
                                    start();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg, String completionInfo) {
                super.onFailure(errorNo, strMsg, completionInfo);

            }
        };
        String gameVersionUrl = StatisticsConstants.GAME_VERSION_URL;
        String newGameVersionUrl = gameVersionUrl.replace("{gameId}", StatisticsConstants.currentGameId);
        RxVolley.jsonPost(newGameVersionUrl, params, callback);
    }

    /**
     * 获取当前渠道的值
     *
     * @return
     */
    public String getAgentId(Context context) {
        // Decrypts the channel string from ChannelNewUtil with SdkConstant's public key and
        // returns the text after the last underscore; a decrypted "x_y_42" would yield "42", and
        // text without an underscore is returned whole. Any failure returns an empty string, which
        // getAdConfig replaces with 993 and getInterstitial sends unchanged.
        String channelName = ChannelNewUtil.getChannel(context);
        String resultContent = "";
        try {
            byte[] decryptedBytes = RSAUtils.decryptByPublicKey(channelName.getBytes(), SdkConstant.RSA_PUBLIC_KEY_AGENTID);
            resultContent = new String(decryptedBytes);
            String[] contents = resultContent.split("_");
            return contents[contents.length - 1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * In-flight flag for checkErrorEvent, cleared in both callbacks.
     */
    private boolean isCheckLocalErrorEvent = false;
    //----------------------------------错误事件统计----------------------------------------------

    /**
     * 传入广告位ID
     *
     * @param context     上下文内容
     * @param adCode      广告位ID
     * @param adType      广告类型
     * @param adPlatform  广告平台
     * @param errorCode   错误码
     * @param messageBody 错误信息
     */
    public void errorEvent(Context context, String adCode, String adType, String adPlatform, String errorCode, String messageBody) {
        // Posts one ad error, with the network type, operator and a timestamp, to
        // AD_ERROR_EVENT_URL. A non-empty code other than "200", or a failed request, queues it in
        // sp_error_event_list for checkErrorEvent.
        String userId = (String) ShareDataUtil.getValue(context, "sp_device_id", "");
        String netType = NetworkUtil.getNetworkType(context);
        String operators = DeviceUtil.getOperators(context);
        //网络环境
        //设备ID等基本信息
        HttpParams params = new HttpParams();
        ErrorEventBean bean = new ErrorEventBean();
        bean.setDeviceId(userId);
        bean.setAdCode(adCode);
        bean.setAdPlatform(adPlatform);
        bean.setAdType(adType);
        bean.setErrorCode(errorCode);
        bean.setErrorMsg(messageBody);
        bean.setNetwork(netType);
        bean.setOp(operators);
        bean.setTimestamp(String.valueOf(System.currentTimeMillis()));
        String jsonString = JsonUtil.getGson().toJson(bean);
        params.putJsonParams(jsonString);
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject json = new JSONObject(t);
                    String code = json.getString("code");
                    if (!TextUtils.isEmpty(code) && (!code.equals("200"))) {
                        //失败后做的命令
                        saveErrorEvent(context, bean);
                        LogUtil.log("NSSDK", "错误事件上传失败，数据保存到本地");
                    } else {
                        LogUtil.log("NSSDK", "错误事件上传成功");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg, String completionInfo) {
                super.onFailure(errorNo, strMsg, completionInfo);
                LogUtil.log("NSSDK", "错误事件上传失败，数据保存到本地");
                saveErrorEvent(context, bean);
            }
        };
        String errorEventUrl = StatisticsConstants.AD_ERROR_EVENT_URL;
        String newErrorEventUrl = errorEventUrl.replace("{gameId}", StatisticsConstants.currentGameId);
        RxVolley.jsonPost(newErrorEventUrl, params, callback);
    }

    private void saveErrorEvent(Context context, ErrorEventBean bean) {
        String records = (String) ShareDataUtil.getValue(context, "sp_error_event_list", "");
        if (TextUtils.isEmpty(records)) {
            List<ErrorEventBean> items = new ArrayList<>();
            items.add(bean);
            ErrorEventData errorData = new ErrorEventData();
            errorData.setData(items);
            ShareDataUtil.saveValue(context, "sp_error_event_list", JsonUtil.getGson().toJson(errorData));
        } else {
            // Appends to the existing list so removeUploaded can later trim by count from the
            // front.
            ErrorEventData errorData = JsonUtil.getGson().fromJson(records, ErrorEventData.class);
            List<ErrorEventBean> data = errorData.getData();
            data.add(bean);
            errorData.setData(data);
            ShareDataUtil.saveValue(context, "sp_error_event_list", JsonUtil.getGson().toJson(errorData));
        }
    }

    //检查本地是否有错误信息
    private void checkErrorEvent(Context context) {
        // Uploads the queued errors as one list; on code "200" only the sent entries are removed,
        // and other replies keep the list.
        if (isCheckLocalErrorEvent) {
            return;
        }
        LogUtil.log("NSSDK", "==检查本地是否有错误事件信息==");
        String dataList = (String) ShareDataUtil.getValue(context, "sp_error_event_list", "");
        if (TextUtils.isEmpty(dataList)) {
            LogUtil.log("NSSDK", "本地错误事件为空");
            return;
        }
        isCheckLocalErrorEvent = true;
        HttpParams params = new HttpParams();
        params.putJsonParams(dataList);
        HttpCallback mCallback = new HttpCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    isCheckLocalErrorEvent = false;
                    JSONObject resultObj = new JSONObject(t);
                    String errorCode = resultObj.getString("code");
                    if (!TextUtils.isEmpty(errorCode) && errorCode.equals("200")) {
                        LogUtil.log("NSSDK", "本地错误事件上传成功");
                        removeUploaded(context, "sp_error_event_list", dataList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg, String completionInfo) {
                super.onFailure(errorNo, strMsg, completionInfo);
                isCheckLocalErrorEvent = false;
                LogUtil.log("NSSDK", "本地错误事件上传失败 errorNo：" + errorNo + " strMsg= " + strMsg + " completionInfo");
            }
        };
        String errorEventListUrl = StatisticsConstants.AD_ERROR_EVENT_LIST_URL;
        String newErrorEventListUrl = errorEventListUrl.replace("{gameId}", StatisticsConstants.currentGameId);
        RxVolley.jsonPost(newErrorEventListUrl, params, mCallback);
    }

    /**
     * Posts one custom event to CUSTOM_EVENT_URL. A non-empty code other than "200", or a failed
     * request, queues it in sp_custom_event_list for checkCustomEvent.
     */
    public void customEvent(Context context, String eventCode, String eventValue) {
        String userId = (String) ShareDataUtil.getValue(context, "sp_device_id", "");

        //设备ID等基本信息
        HttpParams params = new HttpParams();
        CustomEventBean bean = new CustomEventBean();
        bean.setAppId(StatisticsConstants.currentGameId);
        bean.setDeviceId(userId);
        bean.setEventCode(eventCode);
        bean.setEventValue(eventValue);
        bean.setTimestamp(String.valueOf(System.currentTimeMillis()));
        String json = JsonUtil.getGson().toJson(bean);
        params.putJsonParams(json);
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject json = new JSONObject(t);
                    String code = json.getString("code");
                    if (!TextUtils.isEmpty(code) && (!code.equals("200"))) {
                        //失败后做的命令
                        LogUtil.log("NSSDK", "自定义事件上传失败，数据保存到本地");
                        saveCustomEvent(context, bean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg, String completionInfo) {
                super.onFailure(errorNo, strMsg, completionInfo);
                LogUtil.log("NSSDK", "自定义事件上传失败，数据保存到本地");
                saveCustomEvent(context, bean);
            }
        };
        String customEventUrl = StatisticsConstants.CUSTOM_EVENT_URL;
        String newCustomEventUrl = customEventUrl.replace("{gameId}", StatisticsConstants.currentGameId);
        RxVolley.jsonPost(newCustomEventUrl, params, callback);
    }

    /**
     * Appends to the NSLevelData-style list under sp_custom_event_list, creating it when empty.
     */
    private void saveCustomEvent(Context context, CustomEventBean bean) {
        String records = (String) ShareDataUtil.getValue(context, "sp_custom_event_list", "");
        if (TextUtils.isEmpty(records)) {
            List<CustomEventBean> items = new ArrayList<>();
            items.add(bean);
            CustomEventData customData = new CustomEventData();
            customData.setData(items);
            ShareDataUtil.saveValue(context, "sp_custom_event_list", JsonUtil.getGson().toJson(customData));
        } else {
            CustomEventData customData = JsonUtil.getGson().fromJson(records, CustomEventData.class);
            List<CustomEventBean> data = customData.getData();
            data.add(bean);
            customData.setData(data);
            ShareDataUtil.saveValue(context, "sp_custom_event_list", JsonUtil.getGson().toJson(customData));
        }
    }

    /**
     * Unlike the other flushes it keeps no in-flight flag, so each "0"/"3" report posts the whole
     * queued list.
     */
    private void checkCustomEvent(Context context) {
        LogUtil.log("NSSDK", "==检查本地是否有自定义事件==");
        String dataList = (String) ShareDataUtil.getValue(context, "sp_custom_event_list", "");
        if (TextUtils.isEmpty(dataList)) {
            LogUtil.log("NSSDK", "本地自定义事件为空");
            return;
        }
        HttpParams params = new HttpParams();
        params.putJsonParams(dataList);
        HttpCallback mCallback = new HttpCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject resultObj = new JSONObject(t);
                    String errorCode = resultObj.getString("code");
                    if (!TextUtils.isEmpty(errorCode) && errorCode.equals("200")) {
                        LogUtil.log("NSSDK", "本地自定义事件上传成功");
                        // Trims by the count of the list sent, keeping events queued while the
                        // request was out.
                        removeUploaded(context, "sp_custom_event_list", dataList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg, String completionInfo) {
                super.onFailure(errorNo, strMsg, completionInfo);
                LogUtil.log("NSSDK", "本地自定义事件上传失败 errorNo：" + errorNo + " strMsg=" + strMsg + " completionInfo=" + completionInfo);
            }
        };
        String customEventListUrl = StatisticsConstants.CUSTOM_EVENT_LIST_URL;
        String newCustomEventListUrl = customEventListUrl.replace("{gameId}", StatisticsConstants.currentGameId);
        RxVolley.jsonPost(newCustomEventListUrl, params, mCallback);
    }

    /**
     * Asks MiitHelper for device identifiers. The callback logs the OAID and stores it in
     * SdkConstant.OAIDVALUE, where getReYunData and resultOaid read it; until the callback runs,
     * those readers see the earlier value.
     */
    public void getOAID(Context context) {
        MiitHelper miitHelper = new MiitHelper(oaid -> {
            Log.i("nineoaid:", oaid);
            SdkConstant.OAIDVALUE = oaid;
        });
        miitHelper.getDeviceIds(context);
    }
}
