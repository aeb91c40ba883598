/*
 * Fetches the server's ad configuration for an ad code, stores it as JSON in shared preferences,
 * and downloads its video into the external cache so the player screen can later show it.
 * getAdConfig builds the request from the stored app id and device id, runs it on an IO thread and
 * delivers the result on the main thread. A successful result is cached under "ns_ad_bean" plus
 * the code, and the video download starts when a path is given. downloadData stores the cached
 * file name under the bare ad code, and RewardActivity reads both entries back. The listener field
 * holds the latest getAdConfig listener and receives the callbacks from both the request and the
 * download.
 */
package com.ma.ninerewardsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.ma.ninerewardsdk.bean.BaseResult;
import com.ma.ninerewardsdk.bean.NsAdBean;
import com.ma.ninerewardsdk.listener.LoadListener;
import com.ma.ninerewardsdk.listener.RewardListener;
import com.ma.ninerewardsdk.network.RetrofitClient;
import com.ma.ninerewardsdk.network.download.DownLoadUtil;
import com.ma.ninerewardsdk.network.download.DownloadStatus;
import com.ma.ninerewardsdk.util.NetWorkUtils;
import com.ma.ninerewardsdk.util.SPUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class NsRewardAd {
    private Context mContext;

    public LoadListener listener;

    private RetrofitClient mRetrofitClient;

    /**
     * Takes the shared RetrofitClient; the context is kept for shared preferences, the network
     * type and the external cache directory.
     */
    public NsRewardAd(Context context)
    {
        if (mRetrofitClient == null) {
            mRetrofitClient = RetrofitClient.getInstance();
        }
        mContext = context;
    }

    /**
     * Replaces any earlier listener, so the callbacks from an earlier load that is still running
     * go to this one.
     */
    public void getAdConfig(final String adCode, final LoadListener listener){
        this.listener = listener;

        // An app id or device id that was never stored is sent as an empty string.
        String appId = (String) SPUtils.get(mContext, "ns_appId", "");
        Map<String,String> reqJson = new HashMap<>();
        reqJson.put("deviceId", (String) SPUtils.get(mContext,"sp_device_id",""));
        reqJson.put("appId", appId);
        reqJson.put("adCode",adCode);
        reqJson.put("netType", NetWorkUtils.GetNetworkType(mContext));
        mRetrofitClient
                .provideApiService()
                .getAdConfig(reqJson)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResult<NsAdBean>>(){
                    @Override
                        public void onSubscribe(Disposable d) {
                        }

                         @Override
                        public void onNext(BaseResult<NsAdBean> value) {
                             Log.i("NsLoad==","loadSuppliesSuccess");
                            NsAdBean bean = value.getData();
                            // A response without data is sent to onError, so the caller gets
                            // OnLoadErrorListener and nothing is cached.
                            if (bean == null) {
                                onError(new IllegalStateException("no ad for " + adCode));
                                return;
                            }
                            String adBean = JSONObject.toJSONString(bean);
                            // For code "A1" the JSON is stored under "ns_ad_beanA1", the key
                            // RewardActivity.initValue reads.
                            SPUtils.put(mContext, "ns_ad_bean" + adCode,adBean);
                             String path = bean.getVideoPath();
                             // With no video path, OnLoadSuccessListener is never called for this
                             // load; only OnLoadSuppliesListener fires below.
                             if (!TextUtils.isEmpty(path)){
                                 downloadData(path, adCode);
                             }

                             if (listener!=null) {
                                 // A null or empty request uid is reported as "".
                                 String requestUid = "";
                                String requestId = bean.getRequestUid();
                                if (!TextUtils.isEmpty(requestId)){
                                    requestUid = requestId;
                                }
                                 listener.OnLoadSuppliesListener(requestUid);
                             }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.i("NSNet_getAd error:", e.getMessage());
                            if (listener!=null) {
                                listener.OnLoadErrorListener();
                            }
                        }

                        @Override
                        public void onComplete() {
                        }

                });
    }

    /**
     * The listener goes to RewardActivity's static fields, because the Intent does not carry it.
     */
    public void showAd(Activity activity, String adCode, RewardListener listener)
    {
        RewardActivity.action(activity, adCode, listener);

    }

    // 下载广告视频，文件名为 adCode-原文件名
    private void downloadData(final String url, final String adCode)
    {
        String[] segments = url.split("/");
        String fileName = segments[segments.length-1];
        String adFileName = adCode + "-" + fileName;
        // Stored under the bare ad code; RewardActivity joins this name with the cache directory
        // to find the video.
        SPUtils.put(mContext, adCode, adFileName);
        // 已下载的视频文件
        File realFile = new File(mContext.getExternalCacheDir().getPath(), adFileName);
        // A video that is already cached counts as loaded at once, and no request is made.
        if (realFile.exists()){
            if (listener!=null) {
                Log.i("NsLoad==","loadVideoSuccess");
                listener.OnLoadSuccessListener();
            }
            return;
        }
        // The download writes to a ".download" name, so a partial file never passes the exists
        // check above until it is renamed on completion.
        DownLoadUtil.download(url,mContext.getExternalCacheDir().getPath(),adFileName+".download")
                .subscribe(new Consumer<DownloadStatus>() {
                               // Progress updates are ignored; only the error and completion
                               // callbacks act.
                               @Override
                               public void accept(DownloadStatus downloadStatus) {
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                Log.e("TAG", "onError:--->" + throwable);
                                if (listener!=null) {
                                    listener.OnLoadErrorListener();
                                }
                            }
                        },
                        new Action() {
                            @Override
                            public void run() {
                                Log.e("TAG", "下载完成");
                                try {
                                    // 下载完成后将临时文件重命名为实际文件
                                    File downloadfile = new File(mContext.getExternalCacheDir().getPath(), adFileName + ".download");
                                    downloadfile.renameTo(new File(mContext.getExternalCacheDir().getPath(), adFileName));
                                }catch (Exception e){

                                }
                                if (listener!=null) {
                                    Log.i("NsLoad==","loadVideoSuccess");
                                    listener.OnLoadSuccessListener();
                                }
                            }
                        });
    }

}
