/*
 * Keeps per-slot rewarded video and full-screen interstitial ads from the com.qq.e ad library, and
 * loads them, shows them and reports whether they are ready, all keyed by slot id. LoadAds creates
 * or reuses an ad object in rewardedAds or interAds and starts loading it. The ad callbacks report
 * to the load listener given at load time and to the play listener set by the latest ShowAds.
 * loadingState blocks a second load of a slot while one is pending, and loadErrorCnts counts
 * consecutive load failures per slot. After a close, completion or failure, NetStateTimer
 * schedules a delayed reload on the main thread, and InitSDKWithActivity must run first because it
 * creates the maps.
 */
package com.taldano.sdk.AdsActivity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.taldano.sdk.Listener.NineAdListener;
import com.taldano.sdk.Listener.NineAdLoadListener;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public final class GDTRewardActivity {

    /**
     * Single shared instance, created lazily by getInstance on the main thread.
     */
    private static GDTRewardActivity gdt = null;
    private HashMap<String, RewardVideoAD> rewardedAds;

    /**
     * Consecutive load failures per slot; reset to 0 on a successful load and by ShowAds, and read
     * by NetStateTimer to decide when to stop retrying.
     */
    private HashMap<String,Integer> loadErrorCnts;
    /**
     * Per-slot flag held as the strings "true" and "false"; "true" means a load is pending or a
     * loaded ad has not been shown, and LoadAds returns early for such a slot.
     */
    private HashMap<String,String> loadingState;

    /**
     * Play listener from the latest ShowAds call; every ad callback reports click, close and play
     * results to this one listener, whatever slot it belongs to.
     */
    private NineAdListener mListener = null;
    private HashMap<String, UnifiedInterstitialAD> interAds;
    /**
     * Interstitial readiness per slot: false when the ad object is created or closed, true once
     * onADReceive fires; isReady returns it as is.
     */
    private HashMap<String,Boolean> interAdsState;
    /**
     * Slot id passed to the latest ShowAds; the ad callbacks set this slot's loading flag to
     * "false".
     */
    private String playCode = "";

    /**
     * Shared by both ad types: ShowAds sets 0, rewarded onVideoComplete sets 1 and interstitial
     * onVideoError sets 2, so a rewarded close after a completed video schedules no second reload.
     */
    private Integer playState = 0;

    private static final String TAG = "Unity";

    /**
     * Returns null when called off the main thread, so only main-thread callers get the instance.
     */
    public static synchronized GDTRewardActivity getInstance() {
        if(Looper.myLooper() != Looper.getMainLooper()) {
            return null;
        }
        if(gdt == null) {
            gdt = new GDTRewardActivity();
        }
        return gdt;
    }

    /**
     * Does nothing; the maps are created in InitSDKWithActivity instead.
     */
    public void InitSDKWithApplication(Context context)
    {

    }

    /**
     * Both context arguments are unused; calling this again replaces every map and drops all
     * cached ads and per-slot state.
     */
    public void InitSDKWithActivity(Context context, Context act)
    {
        rewardedAds = new HashMap<String, RewardVideoAD>();
        loadErrorCnts = new HashMap<String, Integer>();
        loadingState = new HashMap<String, String>();
        interAdsState = new HashMap<String, Boolean>();
        interAds = new HashMap<String, UnifiedInterstitialAD>();
    }

    /**
     * adType "interstitial" selects a full-screen interstitial and any other value a rewarded
     * video. An existing ad object for the slot is reused; otherwise a new one is built whose
     * callbacks capture this slot, context and load listener.
     */
    public void LoadAds(final Context _context, String _soltId,String adType ,final NineAdLoadListener listener)
    {
        Log.i(TAG, "LoadAds: start");
        // The flag is set before any ad work, so a repeated call for the same slot returns here
        // until a callback or ShowAds sets it back to "false".
        if(loadingState.containsKey(_soltId) && loadingState.get(_soltId).equals("true"))
        {
            return;
        }
        loadingState.put(_soltId,"true");


        Log.i(TAG, "LoadAds: adType:" + adType);
        if(adType.equals("interstitial")){
            UnifiedInterstitialAD iad = null;
            if(interAds.containsKey(_soltId))
                iad = interAds.get(_soltId);
            else
                iad = getIAD(_context,_soltId,listener);
            if(iad != null)
            {
                Log.i(TAG, "LoadAds: init:" + _soltId);
                // Each load reapplies muted autoplay and play policy 1 before requesting the
                // full-screen ad.
                iad.setVideoOption(new VideoOption.Builder()
                        .setAutoPlayMuted(true)
                        .build());
                iad.setVideoPlayPolicy(1);
                iad.loadFullScreenAD();
                loadingState.put(_soltId,"true");
                interAds.put(_soltId,iad);
            }
        }else {
            RewardVideoAD rewardVideoAD = null;
            // A reused ad object keeps the callbacks, context and load listener from the first
            // load of this slot.
            if(rewardedAds.containsKey(_soltId))
                rewardVideoAD = rewardedAds.get(_soltId);
            else
                rewardVideoAD = new RewardVideoAD(_context, "YOUR_GDT_APP_ID", _soltId,
                        new RewardVideoADListener() {
                            @Override
                            public void onADLoad() {
                                // A successful load clears the slot's failure count, so a later
                                // failure starts counting from 1 again.
                                loadErrorCnts.put(_soltId,0);
                            }

                            @Override
                            public void onVideoCached() {

                            }

                            @Override
                            public void onADShow() {

                            }

                            @Override
                            public void onADExpose() {

                            }

                            @Override
                            public void onReward() {
                                loadingState.put(playCode,"false");
                            }

                            @Override
                            public void onADClick() {
                                mListener.adClick();
                            }

                            @Override
                            public void onVideoComplete() {
                                // Reports the finished video, then moves playState from 0 to 1 so
                                // the reload is scheduled here once per show rather than again in
                                // onADClose.
                                mListener.playSuccess();
                                loadingState.put(playCode,"false");
                                if(playState.equals(0)){
                                    playState = 1;
                                    loadingState.put(_soltId,"false");
                                    NetStateTimer(500, _context,"stimulate",_soltId, listener);
                                }
                            }

                            @Override
                            public void onADClose() {
                                // Schedules a reload only if onVideoComplete has not already done
                                // so for this show, i.e. playState is still 0.
                                mListener.adClose();
                                loadingState.put(playCode,"false");
                                if(playState.equals(0)){
                                    loadingState.put(_soltId,"false");
                                    NetStateTimer(500, _context,"stimulate",_soltId, listener);
                                }
                            }

                            @Override
                            public void onError(AdError adError) {
                                loadingState.put(playCode,"false");
                                // Bumps the slot's failure count and retries after 500 ms;
                                // NetStateTimer stops once the count exceeds 3, so failures 1 to 3
                                // retry and the fourth ends the chain and resets the count to 0.
                                listener.loadFail(String.valueOf(adError.getErrorCode()),adError.getErrorMsg(),"gdt");
                                int cnt = 0;
                                if(loadErrorCnts.containsKey(_soltId))
                                {
                                    cnt = loadErrorCnts.get(_soltId);
                                }
                                cnt++;
                                loadErrorCnts.put(_soltId,cnt);
                                loadingState.put(_soltId,"false");
                                NetStateTimer(500, _context,"stimulate",_soltId, listener);

                            }
                        });
            // Stores the ad under its slot before loading, so isReady and ShowAds can find it
            // while the load is still running.
            if(rewardVideoAD != null){
                    rewardedAds.put(_soltId, rewardVideoAD);
                    rewardedAds.get(_soltId).loadAD();
                    loadingState.put(_soltId,"true");
            }
        }
    }


    /**
     * Casts the context to Activity and marks the slot not ready; LoadAds stores the returned ad
     * in interAds.
     */
    private UnifiedInterstitialAD getIAD(final Context _content, final String _posId,final NineAdLoadListener listener) {
        interAdsState.put(_posId,false);
        UnifiedInterstitialAD iad = new UnifiedInterstitialAD((Activity)_content, "YOUR_GDT_APP_ID", _posId, new UnifiedInterstitialADListener() {
            // 实现回调方法
            @Override
            public void onADReceive() {
                // Marks the slot ready and clears its failures; interAds.get depends on LoadAds
                // having stored this slot's ad after calling loadFullScreenAD.
                interAdsState.put(_posId,true);
                loadErrorCnts.put(_posId,0);
                interAds.get(_posId).setMediaListener(new UnifiedInterstitialMediaListener() {
                    @Override
                    public void onVideoInit() {
                        Log.i(TAG, "gdt onVideoInit: ");
                    }

                    @Override
                    public void onVideoLoading() {
                        Log.i(TAG, "gdt onVideoLoading: ");
                    }

                    @Override
                    public void onVideoReady(long l) {
                        Log.i(TAG, "gdt onVideoReady: ");

                    }

                    @Override
                    public void onVideoStart() {
                        Log.i(TAG, "gdt onVideoStart: ");
                    }

                    @Override
                    public void onVideoPause() {
                        Log.i(TAG, "gdt onVideoPause: ");
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.i(TAG, "gdt onVideoComplete: ");
                        // Reports completion to the latest play listener; the reload for
                        // interstitials is scheduled from onADClosed, not here.
                        mListener.playSuccess();
                    }

                    @Override
                    public void onVideoError(AdError adError) {
                        Log.i(TAG, "gdt adError: ");
                        mListener.playFailed(adError.getErrorMsg(),adError.getErrorMsg(),"gdt");
                        // Only the first video error after a show schedules a reload; setting 2
                        // also stops the rewarded completion and close paths from rescheduling,
                        // since playState is shared.
                        if (playState.equals(0)) {
                            playState = 2;
                            loadingState.put(_posId, "false");
                            NetStateTimer(500, _content, "interstitial", _posId, listener);
                        }
                    }

                    @Override
                    public void onVideoPageOpen() {
                        Log.i(TAG, "gdt onVideoPageOpen: ");
                    }

                    @Override
                    public void onVideoPageClose() {
                        Log.i(TAG, "gdt onVideoPageClose: ");
                    }
                });
            }
            @Override
            public void onVideoCached() {
                Log.i(TAG, "gdt onVideoCached: ");
            }
            @Override
            public void onADOpened() {
                Log.i(TAG, "gdt onADOpened: ");
            }

            @Override
            public void onADExposure() {
                Log.i(TAG, "gdt onADExposure: ");
            }

            @Override
            public void onADClicked() {
                Log.i(TAG, "gdt onADClicked: ");
            }

            @Override
            public void onADLeftApplication() {
                Log.i(TAG, "gdt onADLeftApplication: ");
            }

            @Override
            public void onADClosed() {
                Log.i(TAG, "gdt onADClosed: ");
                // Notifies the play listener, marks the slot not ready and schedules its reload
                // 500 ms later; the ready flag is written before and after scheduling with the
                // same value.
                mListener.adClose();
                loadingState.put(playCode,"false");
                interAdsState.put(_posId,false);
                NetStateTimer(500, _content,"interstitial",_posId, listener);
                interAdsState.put(_posId,false);
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.i(TAG, "gdt adError: " + adError.getErrorMsg());
                loadingState.put(playCode,"false");
                // Same failure handling as the rewarded onError: count up, clear the slot's flag
                // and retry after 500 ms until the count passes 3.
                listener.loadFail(String.valueOf(adError.getErrorCode()),adError.getErrorMsg(),"gdt");
                int cnt = 0;
                if(loadErrorCnts.containsKey(_posId))
                {
                    cnt = loadErrorCnts.get(_posId);
                }
                cnt++;
                loadErrorCnts.put(_posId,cnt);
                loadingState.put(_posId,"false");
                NetStateTimer(500, _content ,"interstitial",_posId,listener);
            }
        });
        return iad;
    }

    /**
     * Records the listener, slot and a fresh playState for this show and resets the slot's failure
     * count, then shows the stored ad; an unknown slot shows nothing. The loading flag is cleared
     * after showing so the next LoadAds for the slot is not blocked.
     */
    public void ShowAds(Context context, String playCode, String adType, NineAdListener mListener) {
        this.mListener = mListener;
        playState = 0;
        this.playCode = playCode;
        loadErrorCnts.put(playCode,0);
        if(adType.equals("interstitial")){
            UnifiedInterstitialAD iad = null;
            if(interAds.containsKey(playCode))
                iad = interAds.get(playCode);

            if(iad != null) {
                iad.showFullScreenAD((Activity) context);
                loadingState.put(playCode, "false");
            }
        } else
        {
            RewardVideoAD rewardedAd = null;
            if(rewardedAds.containsKey(playCode))
                rewardedAd = rewardedAds.get(playCode);
            if (rewardedAd != null ) {
                rewardedAd.showAD();
                loadingState.put(playCode, "false");
            }
        }
    }

    /**
     * Interstitials return the flag set by onADReceive. Rewarded ads count as ready only if not
     * yet shown and more than one second remains before getExpireTimestamp, compared with
     * SystemClock.elapsedRealtime; e.g. expiry 60000 means ready while the clock reads below
     * 59000. Unknown slots give false.
     */
    public boolean isReady(String solt, String adType)
    {
        if(adType.equals("interstitial")){
            if(interAdsState.containsKey(solt))
                return interAdsState.get(solt);
        } else {

            if (rewardedAds.containsKey(solt)) {
                RewardVideoAD rewardedAd = rewardedAds.get(solt);
                return !rewardedAd.hasShown()
                        && SystemClock.elapsedRealtime() < (rewardedAd.getExpireTimestamp() - 1000);
            }
        }
        return false;
    }

    //自定义方法，用于检测网络连通状态
    public boolean isNetworkConnected(Context context) {
        // A null context or no active network gives false; otherwise the active network's
        // availability decides.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Each call creates its own one-shot Timer. The Timer's thread hands the reload and all the
     * map access it does to the main thread.
     */
    private void NetStateTimer(int delay,final Context _context,final String adType, final String soltId ,final NineAdLoadListener listener) {
        // Each call makes a new Timer with its own background thread; the cancel calls in run end
        // that thread after its single run.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // The reload reads and writes the slot maps the main thread uses, so it runs there.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    new Handler(Looper.getMainLooper()).post(this);
                    return;
                }
                int cnt = 0;
                if(loadErrorCnts.containsKey(soltId))
                {
                    cnt = loadErrorCnts.get(soltId);
                }
                // More than three consecutive failures ends retrying and resets the count, so a
                // later LoadAds starts a new chain.
                if(cnt > 3){
                    loadErrorCnts.put(soltId,0);
                    timer.cancel();
                    return;
                }

                // Online reloads now; offline waits 3000 ms and checks again without changing the
                // failure count, so the offline wait repeats until a network is available.
                if (isNetworkConnected(_context)) {
                    LoadAds(_context,soltId,adType,listener);
                } else {
                    NetStateTimer(3000,_context,adType,soltId,listener);
                }
                timer.cancel();
            }
        }, delay);
    }
}
