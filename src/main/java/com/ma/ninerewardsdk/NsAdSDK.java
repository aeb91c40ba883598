/*
 * Process-wide singleton that registers the device with the ad backend and reports ad shows.
 * initSDK saves the app id to shared preferences for later ad loads, gathers device identifiers
 * and version data, and posts them to initUser. terminalShow posts a show event for a requestUid.
 * Both share one RetrofitClient and subscribe on an io thread, with results only logged on the
 * main thread.
 */
package com.ma.ninerewardsdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ma.ninerewardsdk.bean.BaseResult;
import com.ma.ninerewardsdk.network.Constant;
import com.ma.ninerewardsdk.network.RetrofitClient;
import com.ma.ninerewardsdk.util.DeviceUtil;
import com.ma.ninerewardsdk.util.GetDeviceId;
import com.ma.ninerewardsdk.util.SPUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class NsAdSDK {
    private RetrofitClient mRetrofitClient;

    /**
     * The holder class creates the instance on first use, guarded by class initialization; the
     * version line is logged on every call.
     */
    public static NsAdSDK getInstance() {
        Log.i("NsAdSDK", "nse_sdk version is 1.0.1");
        return NsAdSDKHolder.sdk;
    }

    private static class NsAdSDKHolder {
        public static NsAdSDK sdk = new NsAdSDK();
    }

    /**
     * Instance fields start null, so this check always assigns the shared RetrofitClient.
     */
    public NsAdSDK() {
        if (mRetrofitClient == null) {
            mRetrofitClient = RetrofitClient.getInstance();
        }
    }


    public void initSDK(Context context, String appId) {

        //记录 appId
        SPUtils.put( context, "ns_appId", appId );

        Map<String, String> map = new HashMap<>();

        // Prefers the id stored under "sp_device_id" and falls back to GetDeviceId; the fallback
        // is not written back here.
        String deviceId = (String) SPUtils.get(context, "sp_device_id", "");
        if(TextUtils.isEmpty( deviceId )){
            deviceId = GetDeviceId.getDeviceId( context );
        }
        // Sends "" when neither the preference nor GetDeviceId yields an id.
        map.put("deviceId", TextUtils.isEmpty( deviceId ) ? (String) SPUtils.get( context, "sp_device_id", "" ) : deviceId);
        map.put("imei", DeviceUtil.getDeviceID( context ));
        map.put("androidId", DeviceUtil.getAndroidId( context ));
        map.put("operator", DeviceUtil.getOperators( context ));
        map.put("manuFacturer", DeviceUtil.getPhoneModel());
        map.put("osType", "android");
        // Sent from Constant rather than computed here.
        map.put("oaid", Constant.OAIDVALUE);
        map.put("osVersion", Build.VERSION.RELEASE);
        map.put("libVersion", "1.0.0");
        map.put("appVersion", DeviceUtil.getVersionName( context ));

        // Registration runs on an io thread; the response is only logged, so nothing waits on or
        // retries it.
        mRetrofitClient.provideApiService().initUser( map ).subscribeOn( Schedulers.io() ).observeOn( AndroidSchedulers.mainThread() ).subscribe( new Observer<BaseResult<String>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResult<String> baseResult) {
                Log.i("NSAdSDK === init:", baseResult.getData());
            }

            @Override
            public void onError(Throwable e) {
                Log.i("NSNet === init:", e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        } );

    }


    //展示统计
    public void terminalShow(Context context, String playStatus, String requestUid) {
        //上报暴露
        if (TextUtils.isEmpty( requestUid )) {
            // An empty requestUid is still reported, as "", instead of being skipped.
            requestUid = "";
            Log.i("NSReward==", "requestUid is null");
        }
        String deviceId = (String) SPUtils.get( context, "sp_device_id", "" );
        Map<String, String> map = new HashMap<>();
        map.put( "requestUid", requestUid );
        // The show duration is always sent as "0".
        map.put( "showDuration", "0" );
        map.put( "deviceId", deviceId );
        map.put( "showStatus", playStatus );
        map.put( "timestamp", String.valueOf( System.currentTimeMillis() ) );

        mRetrofitClient.provideApiService().terminalShow( map ).subscribeOn( Schedulers.io() ).observeOn( AndroidSchedulers.mainThread() ).subscribe( new Observer<BaseResult<String>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResult<String> nsAdBeanBaseResult) {
                Log.i("NSReward==", "terminalShow success");
            }

            @Override
            public void onError(Throwable e) {
                Log.i("NSReward==", "terminalShow" + e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        } );
    }
}
