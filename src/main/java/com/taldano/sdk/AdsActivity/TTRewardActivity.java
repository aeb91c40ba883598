/*
 * Wraps the openadsdk library as a main-thread singleton that loads and shows rewarded videos and
 * full-screen interstitials per slot id. LoadAds marks a slot as loading and routes to loadFullAd
 * for type "interstitial" or to loadAd for any other type. The load callback stores the ad in
 * fullAds or rewardedAds, which is what isReady checks. ShowAds takes the ad out of its map, so
 * each loaded ad is shown once, and the interaction callbacks report to the listener from the
 * latest ShowAds call and schedule a reload through NetStateTimer. InitSDKWithApplication sets up
 * the manager holder, and InitSDKWithActivity must follow before other calls.
 */
package com.taldano.sdk.AdsActivity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.taldano.sdk.Listener.NineAdListener;
import com.taldano.sdk.Listener.NineAdLoadListener;
import com.taldano.sdk.config.TTAdManagerHolder;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public final class TTRewardActivity {
    private Long timeDealy;
    private static TTRewardActivity buad;
    private TTAdNative mTTAdNative;
    /**
     * Each map is keyed by slot id and holds a loaded ad until ShowAds removes it.
     */
    private HashMap<String,TTFullScreenVideoAd> fullAds;
    private HashMap<String,TTRewardVideoAd> rewardedAds;
    /**
     * "true" from LoadAds until a load error, a finished show or ShowAds sets "false"; a
     * successful load leaves it "true", so LoadAds ignores a slot whose ad is still waiting to be
     * shown.
     */
    private HashMap<String, String> loadingState;
    private HashMap<String, Integer> loadErrorCnts;
    /**
     * Outcome of the current show: 0 until the first event, then 1 for completed, 2 for video
     * error, 3 for skipped; while it is 0, a close counts as a failed play.
     */
    private Integer playState = 0;

    /**
     * Set by ShowAds and read by every interaction callback, so events go to the listener of the
     * latest show; it is null until the first ShowAds.
     */
    private NineAdListener mListener = null;

    /**
     * Returns null off the main thread, so callers must check the result; the maps are only
     * touched on the main thread.
     */
    public static synchronized TTRewardActivity getInstance() {
       if(Looper.myLooper() != Looper.getMainLooper()){ // 非主线程
           return null;
       }

		if(buad == null){
            buad = new TTRewardActivity();
		}

		return buad;
	}

    /**
     * Must run before InitSDKWithActivity, which reads the manager from TTAdManagerHolder.
     */
    public void InitSDKWithApplication(Context context){
        TTAdManagerHolder.init(context);
    }

    /**
     * The permission request gets the first argument and the native loader is bound to the second.
     * A repeat call replaces every map, dropping loaded ads, loading flags and failure counts.
     */
    public void InitSDKWithActivity(Context context,Context activity){
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        ttAdManager.requestPermissionIfNecessary(context);
        mTTAdNative = ttAdManager.createAdNative(activity);//当前为activity的context
        fullAds = new HashMap<>();
        rewardedAds = new HashMap<>();
        loadingState = new HashMap<>();
        loadErrorCnts = new HashMap<>();

    }

    // 查询正在加载的广告信息
    private boolean isLoading(String _codeId){
        // A slot with no entry counts as not loading; only the exact string "true" counts as
        // loading.
        if(loadingState.containsKey(_codeId))
            return  loadingState.get(_codeId).equals("true");
        else
            return false;
    }

    /**
     * A repeat call while the slot is loading returns without a new request. Any adType other than
     * "interstitial", including the "stimulate" that rewarded retries pass, loads a rewarded
     * video.
     */
    public void LoadAds(Context _context, String _codeId, String adType, NineAdLoadListener _listener){
        if(isLoading(_codeId))
            return;

        loadingState.put(_codeId,"true");
        if(adType.equals("interstitial"))
            loadFullAd(_context, _codeId,_listener);
        else
            loadAd(_context, _codeId, _listener);
    }

    /**
     * Each ad is shown once and removed from its map, so isReady is false for the slot until a
     * reload stores a new one. With no stored ad nothing is shown and no callback fires, yet the
     * slot is still marked not loading. The failure count is reset so the reload after this show
     * starts a fresh retry budget.
     */
    public void ShowAds(Context activity, String _codeId, String adType, NineAdListener _listener){
        loadErrorCnts.put(_codeId,0);
        mListener = _listener;
        playState = 0;

        if(adType.equals("interstitial")){
            if(fullAds.containsKey(_codeId)){
                TTFullScreenVideoAd ad = fullAds.get(_codeId);
                ad.showFullScreenVideoAd((Activity) activity);
                fullAds.remove(_codeId);
            }
        }
        else{
            if(rewardedAds.containsKey(_codeId)){
                TTRewardVideoAd ad = rewardedAds.get(_codeId);
                // Shown with the custom-scene constant and the scene name "scenes_test".
                ad.showRewardVideoAd((Activity) activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
                rewardedAds.remove(_codeId);
            }
        }
        loadingState.put(_codeId,"false");
    }

    /**
     * Builds a request for a vertical rewarded video, accepting 1080 by 1920 images and deep
     * links. Its callbacks update this slot's maps when the SDK answers.
     */
    private void loadAd(final Context context, final  String _codeId, final NineAdLoadListener _listener) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(_codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setUserID("user123")
                .setOrientation(TTAdConstant.VERTICAL) //必填参数，期望视频的播放方向：TTAdConstant.HORIZONtAL 或 TTAdConstant.VERTICAL
                .build();

        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("Unity", "buad onError: "+message);
                loadingState.put(_codeId,"false");

                // Failures count up per slot: after failures 1 to 3 the timer reloads, and at the
                // fourth it resets the count to 0 and stops retrying.
                Integer c = loadErrorCnts.containsKey(_codeId) ? loadErrorCnts.get(_codeId):0;
                c++;
                loadErrorCnts.put(_codeId,c);
                NetStateTimer(500,context,"stimulate",_codeId,_listener);

                // The listener hears of the failure after the retry is scheduled; the retry itself
                // starts no sooner than 500 ms later.
                _listener.loadFail(String.valueOf(code),message, "buad");
            }

            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                // A successful rewarded load resets the failure count at once; the full-screen
                // path resets it only in ShowAds.
                loadErrorCnts.put(_codeId,0);
                // Attached at load time, this listener reads mListener and playState only when
                // events fire, so it uses whatever the latest ShowAds set.
                ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                            @Override
                            public void onAdShow() {
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                mListener.adClick();
                            }

                            @Override
                            public void onAdClose() {
                                mListener.adClose();
                                // If the video completed first, playState is 1 and this close only
                                // reports adClose. With playState still 0 it reports failure
                                // NSE_101 and reloads instead.
                                if(playState.equals(0)){
                                    mListener.playFailed("NSE_101","error", "buad");
                                    loadingState.put(_codeId,"false");
                                    NetStateTimer(500,context,"stimulate",_codeId,_listener);
                                }
                            }

                            //视频播放完成回调
                            @Override
                            public void onVideoComplete() {
                                mListener.playSuccess();
                                if(playState.equals(0)){
                                    playState = 1;
                                    loadingState.put(_codeId,"false");
                                    NetStateTimer(500,context,"stimulate",_codeId,_listener);
                                }
                            }

                            @Override
                            public void onVideoError() {
                                // A video error reports failure 9001 every time but sets playState
                                // to 2 and reloads only if no earlier outcome was recorded for
                                // this show.
                                mListener.playFailed("9001","none error", "buad");
                                if(playState.equals(0)){
                                    playState = 2;
                                    loadingState.put(_codeId,"false");
                                    NetStateTimer(500,context,"stimulate",_codeId,_listener);
                                }
                            }

                            @Override
                            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {

                            }

                            @Override
                            public void onSkippedVideo() {

                            }
                        });

                // Storing the ad makes isReady true for the slot.
                rewardedAds.put(_codeId,ttRewardVideoAd);
            }
        });
    }

    /**
     * Same flow as loadAd but for a full-screen video with no user id. Its retries pass
     * "interstitial" so that LoadAds routes them back here.
     */
    private void loadFullAd(final Context context, final  String _codeId,final NineAdLoadListener _listener) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(_codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(TTAdConstant.VERTICAL) //必填参数，期望视频的播放方向：TTAdConstant.HORIZONtAL 或 TTAdConstant.VERTICAL
                .build();

        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("Unity", "onError: "+message);
                loadingState.put(_codeId,"false");

                Integer c = loadErrorCnts.containsKey(_codeId) ? loadErrorCnts.get(_codeId):0;
                c++;
                loadErrorCnts.put(_codeId,c);
                // The failure count here is reset only by ShowAds, so unlike the rewarded path,
                // failures before a successful load still count toward the limit of three retries.
                NetStateTimer(500,context,"interstitial",_codeId,_listener);
                _listener.loadFail(String.valueOf(code),message, "buad");
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                Log.i("Unity", "onFullScreenVideoAdLoad: ");
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                            @Override
                            public void onAdVideoBarClick() {
                                mListener.adClick();
                            }

                            @Override
                            public void onAdClose() {
                                mListener.adClose();
                                if(playState.equals(0)){
                                    mListener.playFailed("NSE_101","error", "buad");
                                    loadingState.put(_codeId,"false");
                                    NetStateTimer(500,context,"interstitial",_codeId,_listener);
                                }
                            }

                            @Override
                            public void onVideoComplete() {
                                mListener.playSuccess();
                                if(playState.equals(0)){
                                    playState = 1;
                                    loadingState.put(_codeId,"false");
                                    NetStateTimer(500,context,"interstitial",_codeId,_listener);
                                }
                            }

                            @Override
                            public void onAdShow() {
                            }

                            //广告跳过回调
                            @Override
                            public void onSkippedVideo() {
                                // A skip records outcome 3 and reloads once, so a close after it
                                // only reports adClose.
                                mListener.adSkip();
                                if(playState.equals(0)){
                                    playState = 3;
                                    loadingState.put(_codeId,"false");
                                    NetStateTimer(500,context,"interstitial",_codeId,_listener);
                                }
                            }
                        });

                // Storing the ad makes isReady true for "interstitial" on this slot.
                fullAds.put(_codeId,ad);
            }

            @Override
            public void onFullScreenVideoCached() {
                Log.i("Unity", "onFullScreenVideoCached: ");
            }
        });
    }

    /**
     * Readiness is only whether the matching map holds an ad for the slot, logged on each call. A
     * slot loaded as rewarded returns false when asked with "interstitial".
     */
    public boolean isReady(String _codeId,String adType){
        if(adType.equals("interstitial")){
            Log.i("Unity", "ShowAds isReady:"+fullAds.containsKey(_codeId)+"   id:"+_codeId);
            return fullAds.containsKey(_codeId);
        }
        else{
            Log.i("Unity", "ShowAds isReady:"+rewardedAds.containsKey(_codeId)+"   id:"+_codeId);
            return rewardedAds.containsKey(_codeId);
        }
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise reports
     * whether the active network is available.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return  networkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Each call makes its own Timer whose single task runs once after delay ms; the type passed on
     * decides which loader the retry uses.
     */
    private void NetStateTimer(int delay, final Context context,final String type,final String soltId,final NineAdLoadListener listener){
        Timer timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The reload reads and writes the slot maps the main thread uses, so it runs there.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    // Posting the same task runs run again on the main thread, where this check
                    // passes and the body below executes.
                    new Handler(Looper.getMainLooper()).post(this);
                    return;
                }
                int cnt = loadErrorCnts.containsKey(soltId) ? loadErrorCnts.get(soltId):0;

                // A count above 3 ends the retries, and resetting it to 0 lets a later failure
                // start a new run.
                if(cnt > 3){
                    loadErrorCnts.put(soltId,0);
                    timer.cancel();
                    return;
                }

                if(! isNetworkConnected(context)){
                    // With no network it polls again every 3000 ms without changing the count, so
                    // waiting for a connection does not use up the retry budget.
                    NetStateTimer(3000, context, type, soltId, listener);
                }else
                    LoadAds(context, soltId, type, listener);

                // Cancelling ends this Timer's thread after its one run; a new poll or load uses a
                // new Timer.
                timer.cancel();
            }
        },delay);
    }

    public TTRewardActivity(){
    }
}
