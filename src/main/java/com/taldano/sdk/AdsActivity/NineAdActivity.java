/*
 * Wraps one ad SDK as a main-thread singleton that loads, caches and shows rewarded ads per slot
 * id, plus one resident ad placed at screen coordinates. Per-slot state lives in parallel maps:
 * the ad object, a "true"/"false" loading flag, a failure count, a ready flag and the request id
 * from the supplies callback. LoadAds marks a slot as loading and starts a request. The SDK's load
 * and play callbacks then update those maps, and after an error or a finished show, NetStateTimer
 * schedules a reload that waits for the network. InitSDKWithActivity must run first because it
 * creates the maps and the resident ad, while the SDK itself is initialised on the first LoadAds
 * or showReisdent.
 */
package com.taldano.sdk.AdsActivity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ma.ninerewardsdk.NSResidentAd;
import com.ma.ninerewardsdk.NsAdSDK;
import com.ma.ninerewardsdk.NsRewardAd;
import com.ma.ninerewardsdk.listener.LoadListener;
import com.ma.ninerewardsdk.listener.RewardListener;
import com.taldano.sdk.Listener.NineAdListener;
import com.taldano.sdk.Listener.NineAdLoadListener;
import com.taldano.sdk.Listener.NineReisdentListener;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public final class NineAdActivity {
		/**
		 * Single shared instance, created only on the main thread by getInstance.
		 */
		private static NineAdActivity nine;
		private NsAdSDK nsAdSDK;
	    private NSResidentAd residentAd;
		/**
		 * Every map is keyed by slot id, and an id missing from a map reads as not loading, zero
		 * failures and not ready.
		 */
		private HashMap<String,NsRewardAd> rewardedAds;
		private HashMap<String, String> loadingState;
	    private HashMap<String, Integer> loadErrorCnts;
	    private HashMap<String, Boolean> bHaveCaches;
	    private HashMap<String, String> mapRequestUid;

		/**
		 * bStartLoad is true while a resident-ad request is in flight, and showReisdent records
		 * whether the caller still wants that ad on screen when it arrives.
		 */
		private boolean bStartLoad;
		private boolean showReisdent;
		private boolean haveReisdent;

		private final String TAG = "Unity";

		/**
		 * Guards the one-time SDK init that LoadAds and showReisdent share.
		 */
		private boolean bFirstLoad = true;
		/**
		 * Outcome of the current show: 0 for none yet, 1 for completed, 2 for error; the play
		 * callbacks schedule a reload only while it is still 0.
		 */
		private Integer playState = 0;
		
		/**
		 * Listener of the latest LoadAds call; the play callbacks reuse it for the reload they
		 * schedule.
		 */
		private NineAdLoadListener _listener;
		private Context myActivity;
		/**
		 * Returns null when called off the main thread, so callers must check the result; this
		 * keeps every map access on the main thread.
		 */
		public static synchronized NineAdActivity getInstance() {
		   if(Looper.myLooper() != Looper.getMainLooper()){ // 非主线程
 		     return null;
		    }
			if (nine == null) {
                nine = new NineAdActivity();
          }
			return nine;
		}

		/**
		 * Must run before any other method because it allocates every map and the resident ad.
		 * Only the first argument is kept, as the activity used for showing ads. Calling it again
		 * discards all slot state.
		 */
		public void InitSDKWithActivity(Context activity,Context context){
			rewardedAds = new HashMap<>();
			loadingState = new HashMap<>();
			loadErrorCnts = new HashMap<>();
            bHaveCaches = new HashMap<>();
            mapRequestUid = new HashMap<>();
			nsAdSDK = NsAdSDK.getInstance();

            residentAd = new NSResidentAd(activity);
			myActivity = activity;
			haveReisdent = false;
			showReisdent = false;
			bStartLoad = false;
		}

	    public void InitSDKWithApplication(Context context){
	    }

	    /**
	     * A repeat call for a slot whose flag is "true" returns early, so one request per slot is
	     * in flight. The ad object goes into rewardedAds at once, before any callback, while
	     * readiness comes only from OnLoadSuppliesListener storing the request id.
	     */
	    public void LoadAds(Context _context,String _codeId,String adType ,NineAdLoadListener listener){
	    	if(bFirstLoad){
		    	nsAdSDK.initSDK(_context, "6034");
				bFirstLoad = false;
	    	}

	        if(isLoading(_codeId))
	            return;

	        _listener = listener;
			loadingState.put(_codeId,"true");
            // Cleared first so isReady reports false until this request supplies a new request id.
            bHaveCaches.put(_codeId,false);
	            NsRewardAd ad = new NsRewardAd(_context);
			    ad.getAdConfig(_codeId, new LoadListener() {
					@Override
					public void OnLoadSuppliesListener(String requestUid) {
						Log.i(TAG, "OnLoadSuppliesListener: ");
                        mapRequestUid.put(_codeId,requestUid);
                        bHaveCaches.put(_codeId,true);
                    }
					@Override
					public void OnLoadSuccessListener() {
						Log.i(TAG, "OnLoadSuccessListener: ");
					}
					@Override
					public void OnLoadErrorListener() {
						Log.i(TAG, "OnLoadErrorListener: ");
                        bHaveCaches.put(_codeId,false);

						loadingState.put(_codeId,"false");

						// Failures count up per slot: the first error stores 1, the next 2, and so
						// on; a successful load does not lower the count, only ShowAds resets it.
						Integer c = loadErrorCnts.containsKey(_codeId) ? loadErrorCnts.get(_codeId):0;
						c++;
						loadErrorCnts.put(_codeId,c);
						// The retry reads the count just written. At 1, 2 or 3 it reloads; at 4 it
						// resets the count to 0 and stops, so a run of failures gets at most three
						// automatic retries.
						NetStateTimer(500,_context,"stimulate",_codeId,_listener);

                        _listener.loadFail("1","load error","nine");
					}
			    });

				rewardedAds.put(_codeId,ad);
	    }

		public void ShowAds(String _codeId,String adType,NineAdListener mListener){
			// Resetting the count gives the reload scheduled after this show a fresh retry budget.
			loadErrorCnts.put(_codeId,0);
			playState = 0;
			// With no stored ad nothing is shown and no play callback fires, but the ready flag,
			// request id and loading flag below are still cleared.
			if(rewardedAds.containsKey(_codeId)){
				NsRewardAd ad = rewardedAds.get(_codeId);
				ad.showAd((Activity) myActivity, _codeId, new RewardListener() {
					@Override
					public void OnPrepareListener() {
						Log.i(TAG, "OnPrepareListener: ");
					}
					@Override
					public void OnStartListener() {
						Log.i(TAG, "OnStartListener: ");
					}
					@Override
					public void OnCompletionListener() {
						Log.i(TAG, "OnCompletionListener: ");
						mListener.playSuccess();
						// Completion sets playState to 1, so a later close skips its failure
						// report and reload and the slot reloads only once per show.
						if(playState.equals(0)){
							playState = 1;
							loadingState.put(_codeId,"false");
							NetStateTimer(500,myActivity,"stimulate",_codeId,_listener);
						}
					}
					@Override
					public void OnErrorListener() {
						Log.i(TAG, "OnErrorListener: ");
						mListener.playFailed("2","play error","nine");
						if(playState.equals(0)){
							playState = 2;
							loadingState.put(_codeId,"false");
							NetStateTimer(500,myActivity,"stimulate",_codeId,_listener);
						}
					}

					@Override
					public void OnCloseListener() {
						Log.i(TAG, "OnCloseListener: ");
						mListener.adClose();
						// A close while playState is still 0 means neither completion nor error
						// came first, so it is reported as a failed play with code NSE_101 and the
						// slot reloads.
						if(playState.equals(0)){
							mListener.playFailed("NSE_101","error","nine");
							loadingState.put(_codeId,"false");
							NetStateTimer(500, myActivity,"stimulate",_codeId,_listener);
						}
					}

					@Override
					public void OnDownloadListener() {
						Log.i(TAG, "OnDownloadListener: ");
						mListener.adClick();	
					}

				});
			}

            // Cleared whether or not an ad was shown, so isReady stays false until a new load
            // supplies a request id.
            bHaveCaches.put(_codeId,false);
            if(mapRequestUid.containsKey(_codeId))
                mapRequestUid.remove(_codeId);

            loadingState.put(_codeId,"false");
		}

		/**
		 * Clearing the flag also keeps a pending resident load from showing its ad when it
		 * succeeds.
		 */
		public void closeReisdent(){
			showReisdent = false;
            residentAd.closeAd();
            Log.i(TAG, "closeReisdent: ");
		}

		/**
		 * A request starts only when none is in flight. When it loads, the ad is shown at the
		 * given coordinates only if showReisdent is still true at that moment.
		 */
		public void showReisdent(final Context context,int _x1,int _y1,int _x2,int _y2,final NineReisdentListener _listener){
			if(bFirstLoad){
		    	nsAdSDK.initSDK(context, "6034");
				bFirstLoad = false;
	    	}
			Log.i(TAG, "showReisdent: ");
			// The flag is set even while a load is pending, so that load shows the ad when it
			// succeeds. bStartLoad keeps a second request from starting.
			showReisdent = true;
			if(bStartLoad)
				return;

            bStartLoad = true;
            // Every display callback of the resident ad is empty, so its play events reach no
            // caller.
            residentAd.setListener(new RewardListener() {
				@Override
				public void OnPrepareListener() {
				}
				@Override
				public void OnStartListener() {
				}
				@Override
				public void OnCompletionListener() {
				}
				@Override
				public void OnErrorListener() {
				}
				@Override
				public void OnCloseListener() {
				}
				@Override
				public void OnDownloadListener() {
				}
		    });

            residentAd.getAdConfig("JX1023", new LoadListener() {
				@Override
				public void OnLoadSuppliesListener(String requestUid) {
					Log.i(TAG, "OnLoadSuppliesListener: ");
                }
				@Override
				public void OnLoadSuccessListener() {
					// The in-flight flag is cleared on both success and error, which lets the next
					// showReisdent call start a new request.
					bStartLoad = false;
					haveReisdent = true;
					if(showReisdent){
                        residentAd.showAd(context, "JX1023",_x1,_y1,_x2);
                        _listener.showSuccess();
					}
				}
				@Override
				public void OnLoadErrorListener() {
					bStartLoad = false;
					haveReisdent = false;
					Log.i(TAG, "OnLoadErrorListener: ");
				}
		    });
		}

		/**
		 * These lifecycle calls only forward to the resident ad, so they need InitSDKWithActivity
		 * to have run and the host activity to call each at its matching moment.
		 */
		public void onResume(){
            residentAd.onResume();
		}

	    public void onRestart(){
            residentAd.onRestart();
		}

	    public void onPause(){
            residentAd.onPause();
		}

	    public void onDestory(){
            residentAd.onDestory();
		}

	    /**
	     * True only between OnLoadSuppliesListener for the slot and the next error, LoadAds or
	     * ShowAds; adType is not used.
	     */
	    public boolean isReady(String _codeId,String adType){
	        if(bHaveCaches.containsKey(_codeId))
                return bHaveCaches.get(_codeId);
	        else
	            return false;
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

		// 注册查看广告  传入mRquestUid
		public void SendStatusOf(Context activity,String _codeId){
            // A request id is stored only between the supplies callback and the next ShowAds;
            // without one, an empty id is sent.
            if(mapRequestUid.containsKey(_codeId))
            {
            	nsAdSDK.terminalShow(activity,"2",mapRequestUid.get(_codeId));
            }
            else
            {
                nsAdSDK.terminalShow(activity,"2","");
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
	     * Each call makes its own Timer whose single task runs once after delay ms.
	     */
	    private void NetStateTimer(int delay, final Context context,final String type,final String soltId,final NineAdLoadListener listener){
	        Timer timer = new Timer();

	        timer.schedule(new TimerTask() {
	            @Override
	            public void run() {
	                // The reload reads and writes the slot maps the main thread uses, so it runs there.
	                if (Looper.myLooper() != Looper.getMainLooper()) {
	                    // Posting the same task runs run again on the main thread, where this
	                    // check passes and the body below executes.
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
	                    // With no network it polls again every 3000 ms without changing the count,
	                    // so waiting for a connection does not use up the retry budget.
	                    NetStateTimer(3000, context, type, soltId, listener);
	                }else{
                        LoadAds(context, soltId, type, listener);
					}
                    // Cancelling ends this Timer's thread after its one run; a new poll or load
                    // uses a new Timer.
                    timer.cancel();
	            }
	        },delay);
	    }

		public NineAdActivity(){ }
	}
