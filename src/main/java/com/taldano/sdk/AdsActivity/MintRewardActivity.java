/*
 * Wraps Mintegral reward-video and interstitial-video handlers behind one main-thread singleton,
 * keyed by slot id. The first LoadAds for a slot creates its handler, attaches the listener and
 * loads; later loads reuse the handler, and isReady asks the handler directly. Play callbacks for
 * every slot report to the listener of the most recent ShowAds. Load failures and play results
 * clear the slot's loading flag and schedule NetStateTimer to load again. Call
 * InitSDKWithApplication and InitSDKWithActivity before LoadAds, ShowAds or isReady, since they
 * create the maps those methods use.
 */
package com.taldano.sdk.AdsActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ProgressBar;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;
import com.mintegral.msdk.videocommon.download.NetStateOnReceive;
import com.taldano.sdk.Listener.NineAdListener;
import com.taldano.sdk.Listener.NineAdLoadListener;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public final class MintRewardActivity {
    private static MintRewardActivity mint;

    private Dialog mDialog;
    private ProgressBar mProgressBar;
    /**
     * Connectivity broadcast receiver, registered once with the context given to the first handler
     * created, whatever the slot or type.
     */
    private NetStateOnReceive mNetStateOnReceive;

    private HashMap<String, MTGRewardVideoHandler> rewardAds;
    private HashMap<String, MTGInterstitialVideoHandler> interAds;
    /**
     * "true" while a load for the slot is in flight; compared as a string.
     */
    private HashMap<String, String> loadingState;
    /**
     * Latest non-null load listener per slot. Only load failures report to it.
     */
    private HashMap<String, NineAdLoadListener> loadListener;
    /**
     * Failed loads per slot, read by NetStateTimer to end retries once it passes 3.
     */
    private HashMap<String, Integer> loadErrorCnts;

    /**
     * Shared across slots and types: 0 no result yet, 1 completed, 2 show failed, 3 end card
     * shown. Callbacks act on the result only while it is 0.
     */
    private Integer playState = 0;
    /**
     * Set by each ShowAds and used by every handler's play callbacks, including those of other
     * slots.
     */
    private NineAdListener mListener = null;

    private final static String TAG = "Unity";

    public static synchronized MintRewardActivity getInstance() {
        // Returns null off the main thread, which keeps the unsynchronized maps on one thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return null;
        }
        if (mint == null) {
            mint = new MintRewardActivity();
        }
        return mint;
    }

    public void InitSDKWithApplication(Context context) {
        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        // Handler maps are created here, so a second call drops every existing handler.
        sdk.init(sdk.getMTGConfigurationMap("YOUR_MINTEGRAL_APP_ID", "YOUR_MINTEGRAL_APP_KEY"), context);

        rewardAds = new HashMap<>();
        interAds = new HashMap<>();
    }

    public void InitSDKWithActivity(Context context, Context activityContext) {
        // Each call replaces these maps, clearing flags, counts and listeners.
        loadErrorCnts = new HashMap<>();
        loadingState = new HashMap<>();
        loadListener = new HashMap<>();
    }

    public void LoadAds(final Context context, final String soltId, final String adType, final NineAdLoadListener listener) {
        // A load already in flight makes the call return before the listener is stored.
        if (loadingState.containsKey(soltId) && loadingState.get(soltId).equals("true")) {
            return;
        }

        if (listener!=null) {
            loadListener.put(soltId, listener);
        }

        loadingState.put(soltId, "true");

        // An existing handler just loads again. Otherwise a handler is created with its callbacks
        // and then loaded. Any type other than "interstitial" is treated as a reward video.
        if (adType.equals("interstitial")) {
            if (interAds.containsKey(soltId)) {
                interAds.get(soltId).load();
            } else {
                initInterHandler(context, soltId);
            }
        } else {
            if (rewardAds.containsKey(soltId)) {
                rewardAds.get(soltId).load();
            } else {
                initHandler(context, soltId);
            }
        }
    }

    public void ShowAds(final String soltId, final String adType, final NineAdListener aListener) {
        // Resets run before the show, for every slot, even when no handler exists.
        loadErrorCnts.put(soltId, 0);
        playState = 0;
        mListener = aListener;
        if (adType.equals("interstitial")) {
            if (interAds.containsKey(soltId)) {
                interAds.get(soltId).show();
                // The loading flag is cleared right after show so a reload can start. A slot with
                // no handler shows nothing and triggers no callback.
                loadingState.put(soltId,"false");
            }
        } else {
            if (rewardAds.containsKey(soltId)) {
                rewardAds.get(soltId).show(soltId);
                loadingState.put(soltId,"false");
            }
        }
    }

    /**
     * Readiness comes from the handler itself; a slot that was never loaded returns false.
     */
    public boolean isReady(final String soltId, final String adType) {
        if (adType.equals("interstitial")) {
            if (interAds.containsKey(soltId)) {
                return interAds.get(soltId).isReady();
            } else {
                return false;
            }
        } else {
            if (rewardAds.containsKey(soltId)) {
                return rewardAds.get(soltId).isReady();
            } else {
                return false;
            }
        }
    }

    private void initHandler(final Context context, final String soltId) {
        // Any exception while creating, registering or loading is printed and swallowed, so the
        // caller learns nothing. The slot's flag may then stay "true", which blocks further
        // LoadAds calls.
        try {
            if (mNetStateOnReceive == null) {
                mNetStateOnReceive = new NetStateOnReceive();
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(mNetStateOnReceive, filter);
            }

            rewardAds.put(soltId, new MTGRewardVideoHandler(context, soltId));
            rewardAds.get(soltId).setRewardVideoListener(new RewardVideoListener() {
                @Override
                public void onLoadSuccess(String placementId) {

                }

                @Override
                public void onVideoLoadSuccess(String placementId) {
                    // Success resets the count but leaves loadingState "true", so LoadAds ignores
                    // the slot until a show or failure clears it.
                    loadErrorCnts.put(soltId, 0);
                }

                @Override
                public void onVideoLoadFail(String s) {
                    // The flag is cleared and the count raised before scheduling. Example: after
                    // the fourth consecutive failure the count is 4, so the timer stops retrying.
                    loadingState.put(soltId,"false");
                    Integer cnt = loadErrorCnts.containsKey(soltId)?loadErrorCnts.get(soltId) : 0;
                    cnt++;
                    loadErrorCnts.put(soltId,cnt);
                    NetStateTimer(500,context,"stimulate",soltId);

                    if(loadListener.containsKey(soltId))
                    {
                        loadListener.get(soltId).loadFail("9002", s,"mint");
                    }
                }

                @Override
                public void onShowFail(String s) {
                    mListener.playFailed("9002", s, "mint");
                    // Only the first result after a show sets state and reloads; playFailed itself
                    // is sent every time.
                    if (playState.equals(0)) {
                        playState = 2;
                        loadingState.put(soltId, "false");
                        NetStateTimer(500, context, "stimulate", soltId);
                    }
                }

                @Override
                public void onAdShow() {
                    Log.e(TAG, "onAdShow");
                }

                @Override
                public void onAdClose(boolean b, String s, float v) {
                    mListener.adClose();
                    // A close with no earlier completion or show failure counts as a failed play,
                    // reported with code "NSE_101".
                    if (playState.equals(0)) {
                        mListener.playFailed("NSE_101", "error", "mint");
                        loadingState.put(soltId, "false");
                        NetStateTimer(500, context, "stimulate", soltId);
                    }
                }

                @Override
                public void onVideoAdClicked(String placementId) {
                    mListener.adClick();
                }

                @Override
                public void onVideoComplete(String s) {
                    mListener.playSuccess();
                    // Setting 1 stops the later close from reporting a failure.
                    if (playState.equals(0)) {
                        playState = 1;
                        loadingState.put(soltId, "false");
                        NetStateTimer(500, context, "stimulate", soltId);
                    }
                }

                @Override
                public void onEndcardShow(String s) {

                }
            });

            rewardAds.get(soltId).load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same load, retry and play flow as the reward handler, keyed by codeId, with "interstitial"
     * as the retry type and an extra end-card result.
     */
    private void initInterHandler(final Context context, final String codeId) {
        try {
            if (mNetStateOnReceive == null) {
                mNetStateOnReceive = new NetStateOnReceive();
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(mNetStateOnReceive, filter);
            }

            interAds.put(codeId, new MTGInterstitialVideoHandler(context, codeId));
            interAds.get(codeId).setInterstitialVideoListener(new InterstitialVideoListener() {
                @Override
                public void onLoadSuccess(String s) {}

                @Override
                public void onVideoLoadSuccess(String s) {
                    loadErrorCnts.put(codeId, 0);
                }

                @Override
                public void onVideoLoadFail(String s) {
                    loadingState.put(codeId,"false");
                    Integer cnt = loadErrorCnts.containsKey(codeId)?loadErrorCnts.get(codeId) : 0;
                    cnt++;
                    loadErrorCnts.put(codeId,cnt);
                    NetStateTimer(500,context,"interstitial",codeId);

                    if(loadListener.containsKey(codeId)){
                        loadListener.get(codeId).loadFail("9002",s,"mint");
                    }
                }

                @Override
                public void onShowFail(String s) {
                    mListener.playFailed("9002",s,"mint");
                    if (playState.equals(0)) {
                        playState = 2;
                        loadingState.put(codeId, "false");
                        NetStateTimer(500, context, "interstitial", codeId);
                    }
                }

                @Override
                public void onAdShow() {}

                @Override
                public void onAdClose(boolean b) {
                    mListener.adClose();
                    if (playState.equals(0)) {
                        mListener.playFailed("NSE_101", "error", "mint");
                        loadingState.put(codeId,"false");
                        NetStateTimer(500,context,"interstitial",codeId);
                    }
                }

                @Override
                public void onVideoAdClicked(String s) {
                    mListener.adClick();
                }

                @Override
                public void onVideoComplete(String s) {
                    mListener.playSuccess();
                    if (playState.equals(0)) {
                        playState = 1;
                        loadingState.put(codeId, "false");
                        NetStateTimer(500, context, "interstitial", codeId);
                    }
                }

                @Override
                public void onEndcardShow(String s) {
                    // An end card shown before completion reports adSkip and sets 3. A later
                    // completion still calls playSuccess but schedules no second reload, and a
                    // later close reports no failure.
                    if (playState.equals(0)) {
                        mListener.adSkip();
                        playState = 3;
                        loadingState.put(codeId, "false");
                        NetStateTimer(500, context, "interstitial", codeId);
                    }
                }
            });

            interAds.get(codeId).load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for a null context or when there is no active network info.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * This runs once after t ms, handed from its own Timer thread to the main thread. An error count above 3 ends the retries:
     * four load attempts in all. The count is then reset to 0 for the next cycle. While offline
     * the check repeats every 3000 ms without raising the count.
     */
    private void NetStateTimer(int t, final Context context, final String type, final String soltId) {
        // Each scheduling makes its own Timer, which is cancelled after its single main-thread
        // run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The reload reads and writes the slot maps the main thread uses, so it runs there.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    new Handler(Looper.getMainLooper()).post(this);
                    return;
                }
                Integer errorCnt = loadErrorCnts.containsKey(soltId)?loadErrorCnts.get(soltId) : 0;
                if(errorCnt>3)
                {
                    loadErrorCnts.put(soltId,0);
                    timer.cancel();
                }
                else
                {
                    if (isNetworkConnected(context)) {
                        // The null listener keeps the slot's stored load listener, so retry
                        // failures still reach it.
                        LoadAds(context,soltId,type,null);
                    } else {
                        NetStateTimer(3000,context,type,soltId);
                    }
                    timer.cancel();
                }
            }
        }, t);
    }
}
