/*
 * Bridges a Unity game to two native SDKs: a game-services manager for init, statistics, ad
 * configuration, gift codes, rankings and player data, and an advertising singleton that loads and
 * shows ads and a resident ad. Unity calls the public methods by name, and most of them return
 * nothing. Their results come back later through listeners, which send a string to the Unity
 * object: to its DataStatisticsCallBack method for service data, and to AdvertisingShow for ad
 * show events. Both SDK fields are assigned in onCreate and every public method dereferences one
 * of them, so none may be called before onCreate. The lifecycle overrides keep the advertising
 * singleton in step with this activity.
 */
package com.talvinex.trackball;

import android.os.Bundle;
import android.util.Log;

import com.game.sdk.HuosdkManager;
import com.game.sdk.domain.nsbean.NSADArrayBean;
import com.game.sdk.listener.OnGameDictionaryListener;
import com.game.sdk.listener.OnGameEnergyListener;
import com.game.sdk.listener.OnInitSdkListener;
import com.game.sdk.listener.OnResultListener;
import com.game.sdk.listener.OnServerTimeListener;
import com.taldano.sdk.Listener.NineAdListener;
import com.taldano.sdk.Listener.NineAdLoadListener;
import com.taldano.sdk.Listener.NineReisdentListener;
import com.taldano.sdk.TaldanoAdversting;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.List;

public class MainActivity extends UnityPlayerActivity {
    /**
     * Game-services singleton, assigned in onCreate; initSdk must still be called separately
     * before it is initialised.
     */
    HuosdkManager sdkManager;
    /**
     * Advertising singleton, initialised with this activity in onCreate; besides ads, it formats
     * every DataStatisticsCallBack reply through getCallbackValue.
     */
    TaldanoAdversting taldanoAdversting = null;
    /**
     * Last level passed to statUserInfo; it stays an empty string until that runs, and it is
     * reported when a resident ad is shown.
     */
    String userLv = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate runs first, then both singletons are fetched. Only the ad singleton is
        // initialised here, with both the activity and the application context; the game SDK waits
        // for initSdk.
        sdkManager = HuosdkManager.getInstance();
        taldanoAdversting = TaldanoAdversting.getInstance();
        taldanoAdversting.InitSDKWithActivity(this, this.getApplicationContext());
    }

    /**
     * Starts the game SDK with this activity. Both listener branches only log, so Unity receives
     * no success or failure callback for init.
     */
    public void initSdk() {
        Log.i("Unity", "initSdk: ");
        sdkManager.initSdk(this, new OnInitSdkListener() {
            @Override
            public void initSuccess(String msg, String s) {
                Log.i("Unity", "initSuccess: ");
            }

            @Override
            public void initError(String msg, String s) {
                Log.i("Unity", "initError: ");
            }
        });
    }

    /*
     *  广告ID
     */
    public boolean IsReady(String typeId, String adSlot, String adType) {
        // The ad singleton takes its arguments in the order slot, type, provider id, not the order
        // Unity passes them here, so keep this mapping if either signature changes.
        Log.i("Unity", "tracer IsReady: " + taldanoAdversting.isReady(this, adSlot, adType, typeId));
        return taldanoAdversting.isReady(this, adSlot, adType, typeId);
    }

    /**
     * Requests an ad without waiting for it. Only failures come back, and they go to the game
     * SDK's errorEvent rather than to Unity; IsReady is the way to check whether a load finished.
     */
    public void adLoad(String typeId, String adType, String adName, String adSlot) {
        Log.i("Unity", "tracer adLoad: " + adSlot);
        taldanoAdversting.LoadAds(this, adSlot, adType, typeId, new NineAdLoadListener() {
            @Override
            public void loadFail(String code, String msg, String platform) {
                sdkManager.errorEvent(MainActivity.this, adSlot, adType, platform, code, msg);
            }
        });
    }

    // typeId 广告商ID； adSlot广告位
    public void adShow(final String typeId, final String adType, final String adName, final String adSlot) {
        Log.i("Unity", "tracer adShow: " + adSlot);
        // Each show also fetches the game dictionary and sends it to DataStatisticsCallBack as
        // get_config&<dictionary>&. Nothing here orders that message against the ad events below.
        sdkManager.getGameDictionary(new OnGameDictionaryListener() {
            @Override
            public void gameDictionary(String s) {
                String str="get_config&" + s+"&";
                Log.i("Unity", "gameDictionary: " + str);
                SendMessage("DataStatisticsCallBack", str);
            }
        });
        // ShowAds is posted to the UI thread so that it runs there whatever thread adShow was
        // called on, since showing an ad is UI work on Android.
        runOnUiThread(new Runnable() {
            public void run() {
                taldanoAdversting.ShowAds(MainActivity.this, adSlot, adType, typeId, new NineAdListener() {
                    @Override
                    public void playSuccess() {
                        // Each ad event becomes one getStr line whose state field names the event:
                        // showover, showfail, skip, close or click. All of them go to
                        // AdvertisingShow on the same object.
                        String str = getStr(adName, adSlot, "showover", "");
                        Log.i("Unity", "playSuccess: " + str);
                        UnityPlayer.UnitySendMessage("gamenine_adshandle", "AdvertisingShow", str);
                    }

                    @Override
                    public void playFailed(String code, String msg, String platform) {
                        Log.i("Unity", "playFailed: s:" + code + "&s1" + msg + "s2:" + platform);

                        // Only a failed play carries error text (msg) to Unity, and only it is also
                        // reported through errorEvent.
                        sdkManager.errorEvent(MainActivity.this, adSlot, adType, platform, code, msg);
                        String str = getStr(adName, adSlot, "showfail", msg);
                        UnityPlayer.UnitySendMessage("gamenine_adshandle", "AdvertisingShow", str);
                    }

                    @Override
                    public void adSkip() {
                        Log.i("Unity", "adSkip: ");
                        String str = getStr(adName, adSlot, "skip", "");
                        UnityPlayer.UnitySendMessage("gamenine_adshandle", "AdvertisingShow", str);
                    }

                    @Override
                    public void adClose() {
                        Log.i("Unity", "adClose: ");

                        String str = getStr(adName, adSlot, "close", "");
                        UnityPlayer.UnitySendMessage("gamenine_adshandle", "AdvertisingShow", str);
                    }

                    @Override
                    public void adClick() {
                        Log.i("Unity", "adClick: ");

                        String str = getStr(adName, adSlot, "click", "");
                        UnityPlayer.UnitySendMessage("gamenine_adshandle", "AdvertisingShow", str);
                    }
                });
            }
        });
    }

    /**
     * Builds a semicolon-separated list of key:value pairs in a fixed order: name, id, state,
     * error. The values are inserted without escaping. Example: getStr("coin", "slot7", "close",
     * "") gives name:coin;id:slot7;state:close;error:.
     */
    private String getStr(String adName, String adSlot, String state, String error) {
        StringBuilder b = new StringBuilder();
        b.append("name").append(":").append(adName);
        b.append(";").append("id").append(":").append(adSlot);
        b.append(";").append("state").append(":").append(state);
        b.append(";").append("error").append(":").append(error);
        return b.toString();
    }

    /*
     * 获取游戏广告后台会后默认插页/激励广告
     */
    public void getAdConfigByGameIdAndChannelId(String mTag) {
        // Asks the game SDK to fetch the ad configuration for this activity; the tag argument is
        // not passed on, and nothing is returned to Unity here.
        sdkManager.getAdConfigByGameIdAndChannelId(this);
    }

    /*
     * 按广告类型获取广告列表，以&拼接返回
     */
    public String getAdArray(String adType, String id) {
        StringBuilder b = new StringBuilder();
        List<NSADArrayBean> list ;
        // Only the exact string interstitial selects the interstitial list. Any other adType, such
        // as rewarded, selects the stimulate list, and a null adType throws NullPointerException
        // at equals.
        if(adType.equals("interstitial")){//插页
            list = sdkManager.getAdArray(MainActivity.this, "ad_type_interstitial", id);

        }else{
            list = sdkManager.getAdArray(MainActivity.this, "ad_type_stimulate", id);
        }
        // A null list from the SDK yields an empty string, the same result that an empty list
        // gives.
        if (list == null) {
            return "";
        }
        // isTrue marks the first element so that & goes only between items. Beans A, B and C give
        // A&B&C, each written through its toString.
        boolean isTrue = true;

        for (NSADArrayBean s : list) {
            if (isTrue) {
                isTrue = false;
            } else {
                b.append("&");
            }
            b.append(s);
        }
        return b.toString();
    }

    public void statUserInfo(String uid, String userName, String level, String score) {
        // An empty score picks the SDK overload without a score, while a null score throws at
        // equals. Note that level goes before userName in both SDK calls.
        if (score.equals("")) {
            sdkManager.statUserInfo(this, uid, level, userName);
        } else {
            sdkManager.statUserInfo(this, uid, level, userName, score);
        }
        // The level is kept only after reporting, for the stat event that ShowReisdent sends
        // later.
        userLv = level;
    }

    public void statAdEvent(String adId, String state, String adType, String error) {
        sdkManager.statAdEvent(this, adId, state, adType, error);
    }

    public void rewardAdSuccess(int adType, String typeId, String adSlot, String adName) {
        // 0 maps to the interstitial type, and any other value, 1 or -1 alike, maps to the
        // stimulate type.
        if (adType == 0) {
            sdkManager.AdPlaySuccess(this, "ad_type_interstitial", typeId, adSlot, adName);
        } else {
            sdkManager.AdPlaySuccess(this, "ad_type_stimulate", typeId, adSlot, adName);
        }
    }

    public boolean isPlayInterSititial(String problemId, int levelId) {
        Log.i("Unity", "tracer isPlayInterSititial: " + sdkManager.isPlayInterSititial(this, problemId, levelId));

        // Asks the game SDK whether an interstitial should play for this problem and level id; the
        // result goes straight back to Unity.
        return sdkManager.isPlayInterSititial(this, problemId, levelId);
    }

    /**
     * customEvent and levelEvent forward their arguments unchanged to the game SDK with this
     * activity, and no reply is sent to Unity.
     */
    public void customEvent(String key, String value) {
        sdkManager.customEvent(this, key, value);
    }

    public void levelEvent(String type, long start, long end, String eventId) {
        sdkManager.levelEvent(this, type, start, end, eventId);
    }

    public void synchronisedTime() {
        sdkManager.synchronisedTime(new OnServerTimeListener() {
            @Override
            public void time(long l) {
                // The server time arrives as a long and is turned into decimal text before being
                // wrapped under the syncTime key; for example, 12345 becomes "12345".
                String value = taldanoAdversting.getCallbackValue("syncTime", String.valueOf(l), "");
                SendMessage("DataStatisticsCallBack", value);
            }
        });
    }

    public void getGameEnergyComplete() {
        // This listener has only a result method, so only a successful energy value ever reaches
        // Unity.
        sdkManager.getGameEnergyComplete(new OnGameEnergyListener() {
            @Override
            public void gameEnergy(String s) {
                String value = taldanoAdversting.getCallbackValue("get_energy", s, "");
                SendMessage("DataStatisticsCallBack", value);
            }
        });
    }

    public void getGameDictionary() {
        sdkManager.getGameDictionary(new OnGameDictionaryListener() {
            @Override
            public void gameDictionary(String s) {
                // Unlike the dictionary request in adShow, this builds the get_config message
                // through getCallbackValue instead of by hand.
                String value = taldanoAdversting.getCallbackValue("get_config", s, "");
                SendMessage("DataStatisticsCallBack", value);
            }
        });
    }

    //全服通关人数
    public void serverPassLevelCount() {
        // From here on, each request follows one pattern. Success calls getCallbackValue(key,
        // result, ""), and failure calls getCallbackValue(key, "", error). The key is the same in
        // both cases, and only the filled slot tells the two apart.
        sdkManager.serverPassLevelCount(new OnResultListener() {
            @Override
            public void onResult(String s) {
                String value = taldanoAdversting.getCallbackValue("alluser_passlv", s, "");
                SendMessage("DataStatisticsCallBack", value);
            }

            @Override
            public void onFaild(String s) {
                String value = taldanoAdversting.getCallbackValue("alluser_passlv", "", s);
                SendMessage("DataStatisticsCallBack", value);
            }
        });
    }

    public void myPassLevel() {
        sdkManager.myPassLevel(new OnResultListener() {
            @Override
            public void onResult(String s) {
                String value = taldanoAdversting.getCallbackValue("useraccount_passlv", s, "");
                SendMessage("DataStatisticsCallBack", value);
            }

            @Override
            public void onFaild(String s) {
                String value = taldanoAdversting.getCallbackValue("useraccount_passlv", "", s);
                SendMessage("DataStatisticsCallBack", value);
            }
        });
    }

    //Gift Base
    public void useCode(String code) {
        // The code from Unity is forwarded unchanged, and both outcomes are reported under
        // cdk_use.
        sdkManager.useCode(code, new OnResultListener() {
            @Override
            public void onResult(String s) {
                String value = taldanoAdversting.getCallbackValue("cdk_use", s, "");
                SendMessage("DataStatisticsCallBack", value);
            }

            @Override
            public void onFaild(String s) {
                String value = taldanoAdversting.getCallbackValue("cdk_use", "", s);
                SendMessage("DataStatisticsCallBack", value);
            }
        });
    }

    public void showMyCode() {
        // Lists the player's own codes; it takes no argument and reports under cdk_mine.
        sdkManager.showMyCode(new OnResultListener() {
            @Override
            public void onResult(String s) {
                String value = taldanoAdversting.getCallbackValue("cdk_mine", s, "");
                SendMessage("DataStatisticsCallBack", value);
            }

            @Override
            public void onFaild(String s) {
                String value = taldanoAdversting.getCallbackValue("cdk_mine", "", s);
                SendMessage("DataStatisticsCallBack", value);
            }
        });
    }

    public void acceptInvitation(String code) {
        // The invitation code is forwarded unchanged; both outcomes are reported under
        // cdk_acceptinvi.
        sdkManager.acceptInvitation(code, new OnResultListener() {
            @Override
            public void onResult(String s) {
                String value = taldanoAdversting.getCallbackValue("cdk_acceptinvi", s, "");
                SendMessage("DataStatisticsCallBack", value);
            }

            @Override
            public void onFaild(String s) {
                String value = taldanoAdversting.getCallbackValue("cdk_acceptinvi", "", s);
                SendMessage("DataStatisticsCallBack", value);
            }
        });
    }

    public void saveFighting(String fight) {
        // The fight value stays a string from Unity and is not parsed or checked here; it is
        // reported under save_fighting.
        sdkManager.saveFighting(this, fight, new OnResultListener() {
            @Override
            public void onResult(String s) {
                String value = taldanoAdversting.getCallbackValue("save_fighting", s, "");
                SendMessage("DataStatisticsCallBack", value);
            }

            @Override
            public void onFaild(String s) {
                String value = taldanoAdversting.getCallbackValue("save_fighting", "", s);
                SendMessage("DataStatisticsCallBack", value);
            }
        });
    }

    public void saveContribution(String coin) {
        // Same pattern as saveFighting, with the coin string reported under save_contr.
        sdkManager.saveContribution(this, coin, new OnResultListener() {
            @Override
            public void onResult(String result) {
                String value = taldanoAdversting.getCallbackValue("save_contr", result, "");
                SendMessage("DataStatisticsCallBack", value);
            }

            @Override
            public void onFaild(String s) {
                String value = taldanoAdversting.getCallbackValue("save_contr", "", s);
                SendMessage("DataStatisticsCallBack", value);
            }
        });
    }

    public void updatePlayer(String name) {
        // Sends the new player name to the game SDK; both outcomes are reported under rename.
        sdkManager.updatePlayer(this, name, new OnResultListener() {
            @Override
            public void onResult(String s) {
                String value = taldanoAdversting.getCallbackValue("rename", s, "");
                SendMessage("DataStatisticsCallBack", value);
            }

            @Override
            public void onFaild(String s) {
                String value = taldanoAdversting.getCallbackValue("rename", "", s);
                SendMessage("DataStatisticsCallBack", value);
            }
        });
    }

    //Ranking
    public void rankingDay() {
        // The daily and total rankings are requested without the activity, while myRanking is the
        // only ranking call that passes it.
        sdkManager.rankingDay(new OnResultListener() {
            @Override
            public void onResult(String result) {
                String value = taldanoAdversting.getCallbackValue("rank_day", result, "");
                SendMessage("DataStatisticsCallBack", value);
            }

            @Override
            public void onFaild(String s) {
                String value = taldanoAdversting.getCallbackValue("rank_day", "", s);
                SendMessage("DataStatisticsCallBack", value);
            }
        });
    }

    public void rankingTotal() {
        sdkManager.rankingTotal(new OnResultListener() {
            @Override
            public void onResult(String s) {
                String value = taldanoAdversting.getCallbackValue("rank_alluser", s, "");
                SendMessage("DataStatisticsCallBack", value);
            }

            @Override
            public void onFaild(String s) {
                String value = taldanoAdversting.getCallbackValue("rank_alluser", "", s);
                SendMessage("DataStatisticsCallBack", value);

            }
        });
    }

    public void myRanking() {
        sdkManager.myRanking(this, new OnResultListener() {
            @Override
            public void onResult(String s) {
                String value = taldanoAdversting.getCallbackValue("rank_mine", s, "");
                SendMessage("DataStatisticsCallBack", value);
            }

            @Override
            public void onFaild(String s) {
                String value = taldanoAdversting.getCallbackValue("rank_mine", "", s);
                SendMessage("DataStatisticsCallBack", value);
            }
        });
    }

    public void SendStatusOf(String uid) {
        Log.i("Unity", "SendStatusOf: " + uid);
        // Forwards the user id to the ad singleton; nothing is returned to Unity.
        taldanoAdversting.SendStatusOf(this, uid);
    }

    private void SendMessage(String method, String message) {
        // Every SDK result goes to the same Unity object.
        UnityPlayer.UnitySendMessage("gamenine_adshandle", method, message);
    }

    public void ShowReisdent(int x1, int y1, int x2, int y2, int width, int height) {
        Log.i("Unity", "ShowReisdent x1:" + x1 + "  y1:" + y1 + "  x2:" + x2 + "  y2:" + y2);

        // Shows the resident ad between the two corner points. On success, it records a stat event
        // that carries userLv, which is an empty string if statUserInfo has not run yet.
        taldanoAdversting.showReisdent(this, x1, y1, x2, y2, new NineReisdentListener() {
            @Override
            public void showSuccess() {
                statAdEvent("ShowReisdentAd_nse", "常驻广告", "JX1023", userLv);
            }
        });
    }

    public void RemoveReisdent() {
        // Closes the resident ad without a callback to Unity.
        taldanoAdversting.closeReisdent();
    }

    @Override
    protected void onDestroy() {
        // Each lifecycle override calls super first and then forwards the same event to the ad
        // singleton, so the singleton follows this activity's destroy, restart, resume and pause.
        super.onDestroy();
        taldanoAdversting.onDestory();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        taldanoAdversting.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        taldanoAdversting.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        taldanoAdversting.onPause();
    }
}
