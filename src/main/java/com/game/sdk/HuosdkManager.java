package com.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.game.sdk.domain.NotProguard;
import com.game.sdk.domain.nsbean.GameEnergyBean;
import com.game.sdk.domain.nsbean.NSADArrayBean;
import com.game.sdk.http.JsonResponseCallback;
import com.game.sdk.http.StatisticsConstants;
import com.game.sdk.listener.OnGameDictionaryListener;
import com.game.sdk.listener.OnGameEnergyListener;
import com.game.sdk.listener.OnInitSdkListener;
import com.game.sdk.listener.OnResultListener;
import com.game.sdk.listener.OnServerTimeListener;
import com.game.sdk.log.LogUtil;
import com.game.sdk.util.JsonUtil;
import com.game.sdk.util.ShareDataUtil;
import com.google.gson.JsonElement;
import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the game calls: sets the statistics SDK up, hands statistics and ad rules on to
 * NSSDkManager, and asks the game services (server time, energy, dictionary, levels, codes,
 * fighting, contribution, nickname, rankings) for the current game and device.
 */
@NotProguard
public class HuosdkManager {
    /** The manifest meta-data that names the game. */
    public static final String GAME_ID_META_DATA = "NS_GAME_ID";

    private static HuosdkManager instance;
    private Context context;

    private HuosdkManager() {
    }

    public static synchronized HuosdkManager getInstance() {
        if (instance == null) {
            instance = new HuosdkManager();
        }
        return instance;
    }

    public void initSdk(Activity activity, OnInitSdkListener listener) {
        context = activity.getApplicationContext();
        String gameId = "";
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(GAME_ID_META_DATA) != null) {
                gameId = String.valueOf(info.metaData.get(GAME_ID_META_DATA));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(gameId)) {
            listener.initError("-1", "meta-data " + GAME_ID_META_DATA + " is missing");
            return;
        }
        StatisticsConstants.currentGameId = gameId;
        NSSDkManager sdk = NSSDkManager.getInstance();
        sdk.initData(context);
        sdk.getOAID(context);
        sdk.isUpDateVersion(activity);
        StatisticsConstants.currentDeviceId = (String) ShareDataUtil.getValue(context, StatisticsConstants.DEVICE_ID_KEY, "");
        listener.initSuccess("200", "init success");
    }

    public void getAdConfigByGameIdAndChannelId(Context context) {
        NSSDkManager.getInstance().getAdConfig(context);
    }

    public List<NSADArrayBean> getAdArray(Context context, String type, String adSoltName) {
        return NSSDkManager.getInstance().getAdArray(context, type, adSoltName);
    }

    public void statUserInfo(Context context, String type, String level, String reserve) {
        statUserInfo(context, type, level, reserve, String.valueOf(System.currentTimeMillis()));
    }

    public void statUserInfo(Context context, String type, String level, String reserve, String worldCurrentTime) {
        NSSDkManager.getInstance().statUserInfo(context, type, level, reserve, worldCurrentTime);
    }

    public void statAdEvent(Context context, String eventType, String adSoltName, String adSoltId, String adPlatform) {
        NSSDkManager.getInstance().statAdEvent(context, eventType, adSoltName, adSoltId, adPlatform);
    }

    public void AdPlaySuccess(Context context, String adType, String adSoltId, String adSoltName, String adPlatform) {
        NSSDkManager.getInstance().AdPlaySuccess(context, adType, adSoltId, adSoltName, adPlatform);
    }

    public boolean isPlayInterSititial(Context context, String adSoltName, int levelNum) {
        return NSSDkManager.getInstance().isPlayInterSititial(context, adSoltName, levelNum);
    }

    public void customEvent(Context context, String eventCode, String eventValue) {
        NSSDkManager.getInstance().customEvent(context, eventCode, eventValue);
    }

    public void levelEvent(Context context, String level, long startTime, long endTime, String passStatus) {
        NSSDkManager.getInstance().levelEvent(context, level, startTime, endTime, passStatus);
    }

    public void errorEvent(Context context, String adCode, String adType, String adPlatform, String errorCode, String messageBody) {
        NSSDkManager.getInstance().errorEvent(context, adCode, adType, adPlatform, errorCode, messageBody);
    }

    //------------------------------------ game services ------------------------------------

    public void synchronisedTime(OnServerTimeListener listener) {
        post(gameUrl(StatisticsConstants.SYNCHRONISED_TIME_URL), null, null, new OnResultListener() {
            @Override
            public void onResult(String result) {
                listener.time(Long.parseLong(result));
            }

            @Override
            public void onFaild(String msg) {
                LogUtil.log("NSSDK", "server time failed: ", msg);
            }
        });
    }

    public void getGameEnergyComplete(OnGameEnergyListener listener) {
        HttpParams params = params(null, null);
        RxVolley.jsonPost(gameUrl(StatisticsConstants.GAME_ENERGY_URL), params, new JsonResponseCallback<GameEnergyBean>(GameEnergyBean.class) {
            @Override
            public void onDataReceived(GameEnergyBean data) {
                String json = JsonUtil.getGson().toJson(data);
                ShareDataUtil.saveValue(context, StatisticsConstants.GAME_ENERGY_INIT_DATA_KEY, json);
                listener.gameEnergy(json);
            }

            @Override
            public void onFailure(int errorNo, String strMsg, String message) {
                super.onFailure(errorNo, strMsg, message);
                LogUtil.log("NSSDK", "game energy failed: ", strMsg);
            }
        });
    }

    public void getGameDictionary(OnGameDictionaryListener listener) {
        post(gameUrl(StatisticsConstants.GAME_DICT_URL), null, null, new OnResultListener() {
            @Override
            public void onResult(String result) {
                ShareDataUtil.saveValue(context, StatisticsConstants.GAME_DICTIONARY_KEY, result);
                listener.gameDictionary(result);
            }

            @Override
            public void onFaild(String msg) {
                LogUtil.log("NSSDK", "game dictionary failed: ", msg);
            }
        });
    }

    public void serverPassLevelCount(OnResultListener listener) {
        post(gameUrl(StatisticsConstants.SERVER_PASS_LEVEL_COUNT_URL), null, null, listener);
    }

    public void myPassLevel(OnResultListener listener) {
        post(gameUrl(StatisticsConstants.MY_PASS_LEVEL_URL), null, null, listener);
    }

    public void useCode(String code, OnResultListener listener) {
        post(gameUrl(StatisticsConstants.USE_CODE_URL), "code", code, listener);
    }

    public void showMyCode(OnResultListener listener) {
        String url = gameUrl(StatisticsConstants.MY_INVITATION_CODE_URL)
                .replace("{deviceId}", StatisticsConstants.currentDeviceId);
        post(url, null, null, listener);
    }

    public void acceptInvitation(String code, OnResultListener listener) {
        post(gameUrl(StatisticsConstants.ACCEPT_INVITATION_URL), "code", code, listener);
    }

    public void saveFighting(Context context, String fighting, OnResultListener listener) {
        post(StatisticsConstants.FIGHTING_URL, "fighting", fighting, listener);
    }

    public void saveContribution(Context context, String contribution, OnResultListener listener) {
        post(StatisticsConstants.CONTRIBUTION_URL, "contribution", contribution, listener);
    }

    public void updatePlayer(Context context, String nickname, OnResultListener listener) {
        post(StatisticsConstants.UPDATE_PLAYER_NICKNAME_URL, "nickname", nickname, listener);
    }

    public void rankingDay(OnResultListener listener) {
        post(StatisticsConstants.RANKING_DAY_URL, null, null, listener);
    }

    public void rankingTotal(OnResultListener listener) {
        post(StatisticsConstants.RANKING_TOTAL_URL, null, null, listener);
    }

    public void myRanking(Context context, OnResultListener listener) {
        post(StatisticsConstants.RANKING_MY_URL, null, null, listener);
    }

    private static String gameUrl(String url) {
        return url.replace("{gameId}", StatisticsConstants.currentGameId);
    }

    /** appId and deviceId, and the one value the call adds under its name. */
    private static HttpParams params(String name, String value) {
        JSONObject body = new JSONObject();
        try {
            body.put("appId", StatisticsConstants.currentGameId);
            body.put("deviceId", StatisticsConstants.currentDeviceId);
            if (name != null) {
                body.put(name, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpParams params = new HttpParams();
        params.putJsonParams(body.toString());
        return params;
    }

    /**
     * Posts to a game service: the answer's "data" as text goes to onResult, a non-200 answer's
     * msg or a failed request to onFaild.
     */
    private static void post(String url, String name, String value, OnResultListener listener) {
        RxVolley.jsonPost(url, params(name, value), new JsonResponseCallback<JsonElement>(JsonElement.class) {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject answer = new JSONObject(t);
                    if (!"200".equals(answer.optString("code"))) {
                        listener.onFaild(answer.optString("msg"));
                    }
                } catch (JSONException e) {
                    listener.onFaild(t);
                }
            }

            @Override
            public void onDataReceived(JsonElement data) {
                listener.onResult(data == null || data.isJsonNull() ? ""
                        : data.isJsonPrimitive() ? data.getAsString() : data.toString());
            }

            @Override
            public void onFailure(int errorNo, String strMsg, String message) {
                super.onFailure(errorNo, strMsg, message);
                listener.onFaild(strMsg);
            }
        });
    }
}
