/*
 * Wraps Google Mobile Ads rewarded and interstitial ads behind one main-thread singleton, with
 * every map keyed by ad slot id. LoadAds marks a slot as loading and hands off, on the UI thread,
 * to the rewarded or interstitial loader. Ad callbacks record readiness in rewardCaches, which
 * isReady reads, and on load failure or after a show they clear the loading flag and schedule
 * NetStateTimer to load again. ShowAds resets the shared playState so the first result callback of
 * a show decides what is reported. Call getInstance on the main thread, then
 * InitSDKWithApplication and InitSDKWithActivity, before loading, showing or querying.
 */
package com.taldano.sdk.AdsActivity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.taldano.sdk.Listener.NineAdListener;
import com.taldano.sdk.Listener.NineAdLoadListener;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public final class GoogleRewardActivity {
    //region 主要变量属性
    //------------------------------------------------------------------------
    /** 奖励广告集合*/
    private HashMap<String, RewardedAd> rewardedAds;
    /** 插页广告集合*/
    private HashMap<String, InterstitialAd> interAds;
    /** 广告加载状态*/
    private HashMap<String, String> loadingState;
    /** cache status */
    private HashMap<String,Boolean> rewardCaches;
    /** 广告加载监听集合*/
    private HashMap<String, NineAdLoadListener> loadListener;
    /** load error count*/
    private HashMap<String,Integer> loadErrorCnts;
    /** play display status 0:unknown 1:SUCCESS 2:FAILED 3:ENDCARD*/
    private Integer playState = 0;
    private static GoogleRewardActivity google;
    /**
     * Listener of the latest interstitial show, read by the interstitial close callback.
     */
    private NineAdListener interListener = null;
    //------------------------------------------------------------------------
    //endregion

    //#region 初始化实例
    public static synchronized GoogleRewardActivity getInstance()
    {
        // Off the main thread this returns null, so callers must check; keeping the singleton on
        // one thread is what lets the plain HashMaps go unsynchronized.
        if(Looper.myLooper() != Looper.getMainLooper())
            return null;
        if(google==null)
        {
            google = new GoogleRewardActivity();
        }
        return google;
    }
    //#endregion

    //region 初始化 (SDK具体的初始化方法)
    //----------------------------------------------------------------------------------------------
    /**
     * 初始化 google sdk
     * @param context
     */
    public void InitSDKWithApplication(Context context)
    {
        if(rewardedAds == null)
        {
            rewardedAds = new HashMap<>();
        }
        if(interAds ==null)
        {
            interAds = new HashMap<>();
        }
    }

    /**
     * 初始化 google sdk
     * @param context
     */
    public void InitSDKWithActivity(Context context, Context activityContext)
    {
        // Each call replaces these four maps with empty ones, dropping all loading flags, counts,
        // cache flags and stored load listeners.
        loadingState = new HashMap<>();
        loadErrorCnts = new HashMap<>();
        rewardCaches = new HashMap<>();
        loadListener = new HashMap<>();
        MobileAds.initialize(context);
    }
    //----------------------------------------------------------------------------------------------
    //endregion

    //region 请求加载广告
    //----------------------------------------------------------------------------------------------
    public void LoadAds(final Context _context,final  String _soltId,final String _adType, NineAdLoadListener listener)
    {

        // Needs InitSDKWithActivity first, since loadingState is null until then. A slot whose
        // flag is "true" ignores the request, and the listener passed in that call is not stored.
        if(loadingState.containsKey(_soltId) && loadingState.get(_soltId).equals("true"))
        {
            return;
        }
        else
        {
            loadingState.put(_soltId,"true");
        }
        // A null listener leaves any earlier listener for the slot in place; retries from
        // NetStateTimer rely on this.
        if(listener!=null)
        {
            loadListener.put(_soltId,listener);
        }

        final NineAdLoadListener _listener = listener;
        ((Activity)_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any type other than "interstitial", including the "stimulate" type used by
                // retries, loads a rewarded ad.
                if(_adType.equals("interstitial"))
                {
                    LoadInterAds(_context,_soltId,_listener);
                }
                else
                {
                    LoadRewardAds(_context,_soltId,_listener);
                }
            }
        });

    }

    private void LoadRewardAds(final  Context context,final String soltId,final NineAdLoadListener  _listener)
    {
        RewardedAd rewardedAd = new RewardedAd(context,
                soltId);

        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            // Success does not reset loadingState, so the slot stays "true" and LoadAds ignores it
            // until a show callback or a failure clears it.
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
                rewardCaches.put(soltId,true);
                loadErrorCnts.put(soltId,0);
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Worked case: failures raise the count 1, 2, 3, and each schedules a reload. The
                // fourth raises it to 4, so the timer sees 4 > 3, sets it to 0 and stops.
                Integer cnt = loadErrorCnts.containsKey(soltId)?loadErrorCnts.get(soltId) : 0;
                cnt++;
                loadErrorCnts.put(soltId,cnt);
                loadingState.put(soltId,"false");
                // The retry uses the rewarded branch and keeps the same listener, so each failed
                // retry reports loadFail again.
                NetStateTimer(500,context,"stimulate",soltId,_listener);
                rewardCaches.put(soltId,false);
                if(_listener != null)
                {
                    _listener.loadFail(String.valueOf(errorCode),"error","admob");
                }
            }
        };
        rewardedAds.put(soltId, rewardedAd);
        rewardedAds.get(soltId).loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }
    public void LoadInterAds(final Context _context,final String _soltId, final NineAdLoadListener _listener)
    {
        // The InterstitialAd and its AdListener are built once per slot. Later calls only reload,
        // so every callback uses the context and load listener captured on the first call.
        if(!interAds.containsKey(_soltId))
        {
            interAds.put(_soltId, new InterstitialAd(_context));
            interAds.get(_soltId).setAdUnitId(_soltId);
            interAds.get(_soltId).setAdListener(new AdListener()
            {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    interListener.adClose();
                    rewardCaches.put(_soltId,false);
                    loadingState.put(_soltId,"false");
                    // After a close the slot is reloaded with no load listener; the error count is
                    // not touched.
                    NetStateTimer(500,_context,"interstitial",_soltId,null);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    if(_listener != null)
                    {
                        _listener.loadFail(String.valueOf(i),"error","admob");
                    }
                    rewardCaches.put(_soltId,false);
                    loadingState.put(_soltId,"false");
                    // Interstitial load failures never raise loadErrorCnts, so the stop rule in
                    // NetStateTimer does not apply. Instead, only the first failure while
                    // playState is 0 schedules a retry, and later ones wait for the next ShowAds.
                    if(playState.equals(0))
                    {
                        playState = 2;
                        NetStateTimer(500,_context,"interstitial",_soltId,null);
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The loading flag stays "true" here as well, so repeated LoadAds calls for a
                    // ready slot do nothing.
                    rewardCaches.put(_soltId,true);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }
            });
        }

        // Runs on every call, so an existing interstitial is asked to load again.
        interAds.get(_soltId).loadAd(new AdRequest.Builder().build());
    }
    //----------------------------------------------------------------------------------------------
    //endregion

    //region 显示广告
    //----------------------------------------------------------------------------------------------
    public void ShowAds(final Context _context,final String _soltId,final String _adType,final NineAdListener _listener)
    {
        // Both resets happen on the calling thread before the show is posted to the UI thread.
        playState = 0;
        loadErrorCnts.put(_soltId,0);
        ((Activity)_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(_adType.equals("interstitial"))
                {
                    showInterAd(_context,_soltId,_listener);
                }
                else
                {
                    showRewardAd(_context,_soltId,_listener);
                }
                // Cleared after every show attempt, even when no ad object existed, so isReady
                // stays false until the next successful load.
                rewardCaches.put(_soltId,false);
            }
        });

    }
    private void showInterAd(Context _context,String _soltId,NineAdListener interListener)
    {
        this.interListener = interListener;
        // A slot that was never loaded shows nothing and fires no listener callback.
        if(interAds.containsKey(_soltId))
        {
            interAds.get(_soltId).show();
        }
    }
    private void showRewardAd(final Context context,final String soltId, final NineAdListener listener)
    {
        RewardedAd rewardedAd = null;
        if(rewardedAds.containsKey(soltId))
        {
            rewardedAd = rewardedAds.get(soltId);
        }
        else
        {
            // With no stored object, a new RewardedAd that has never been loaded is created,
            // stored and passed to show.
            rewardedAd = new RewardedAd(context,
                    soltId);
            rewardedAds.put(soltId,rewardedAd);
        }

        if (rewardedAd != null) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.
                }

                @Override
                public void onRewardedAdClosed() {
                    // Ad closed.
                    listener.adClose();
                    // A close with no earlier reward or show failure is reported as playFailed
                    // with code "NSE_101", and the slot is reloaded.
                    if(playState.equals(0))
                    {
                        listener.playFailed("NSE_101","error","admob");
                        loadingState.put(soltId, "false");
                        NetStateTimer(500,context,"stimulate",soltId,null);
                    }
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    // User earned reward.
                    listener.playSuccess();
                    // Setting 1 makes a later close skip the failure report. playSuccess itself
                    // fires whatever the state.
                    if(playState.equals(0))
                    {
                        playState =1;
                        loadingState.put(soltId, "false");
                        NetStateTimer(500,context,"stimulate",soltId,null);
                    }
                }

                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    // Ad failed to display
                    listener.playFailed(String.valueOf(errorCode),"error","admob");
                    if(playState.equals(0))
                    {
                        playState = 2;
                        loadingState.put(soltId, "false");
                        NetStateTimer(500,context,"stimulate",soltId,null);
                    }
                }
            };
            // Zeroed so failures from the reload that follows this show count from 0.
            loadErrorCnts.put(soltId,0);
            // Needs an Activity context, because it is cast for show.
            rewardedAd.show((Activity) context, adCallback);
        }
    }
    //----------------------------------------------------------------------------------------------
    //endregion

    //region 判断广告是否可用
    //----------------------------------------------------------------------------------------------
    public boolean isReady(Context _context, String _soltId, String _adType)
    {
        // Only the cache flag decides the result. The context and ad type are not read, and a slot
        // never loaded returns false.
        return  rewardCaches.containsKey(_soltId) && rewardCaches.get(_soltId);
    }
    //----------------------------------------------------------------------------------------------
    //endregion

    //region 网络检查
    //----------------------------------------------------------------------------------------------
    public boolean isNetworkConnected(Context context) {
        // Returns false for a null context or when no active network is reported.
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
     * 网络重连监听
     */
    private void NetStateTimer(int t,final Context context,final String type,final String soltId, final  NineAdLoadListener _listener) {
        // Each call makes its own Timer and cancels it after the single run, so each pending retry
        // holds its own thread until it fires.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The reload reads and writes the slot maps the main thread uses, so it runs there.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    // The first run happens on the Timer thread and re-posts the same task. The
                    // second run, on the main thread, does the work below.
                    new Handler(Looper.getMainLooper()).post(this);
                    return;
                }
                Integer errorCnt = loadErrorCnts.containsKey(soltId)?loadErrorCnts.get(soltId) : 0;
                // Above 3 the retries end and the count resets, so a later failure starts a fresh
                // cycle of reloads.
                if(errorCnt>3)
                {
                    loadErrorCnts.put(soltId,0);
                    timer.cancel();
                }
                else
                {
                    if (isNetworkConnected(context)) {
                        // If the slot's flag is still "true", this LoadAds returns without
                        // loading.
                        LoadAds(context,soltId, type,_listener);
                    } else {
                        // While offline the check is rescheduled every 3000 ms without changing
                        // the error count.
                        NetStateTimer(3000,context,type,soltId,_listener);
                    }
                    timer.cancel();
                }
            }
        }, t);
    }
    //----------------------------------------------------------------------------------------------
    //endregion
}
