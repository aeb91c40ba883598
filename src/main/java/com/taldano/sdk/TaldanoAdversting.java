/*
 * Sends load, show and readiness calls for one ad slot to a per-platform handler chosen by the
 * platform string "gdt", "buad", "admob", "mint" or "nse". getInstance builds the single instance
 * on the main thread and fetches each handler's own instance at that time. The two init calls are
 * passed on to all five handlers; InitSDKWithActivity must precede loading for the "gdt" handler,
 * whose maps it creates. An unrecognised platform makes LoadAds and ShowAds do nothing and isReady
 * return false, and the floating ad and lifecycle calls go only to the "nse" handler.
 */
package com.taldano.sdk;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.taldano.sdk.AdsActivity.GDTRewardActivity;
import com.taldano.sdk.AdsActivity.GoogleRewardActivity;
import com.taldano.sdk.AdsActivity.MintRewardActivity;
import com.taldano.sdk.AdsActivity.NineAdActivity;
import com.taldano.sdk.AdsActivity.TTRewardActivity;
import com.taldano.sdk.Listener.NineAdListener;
import com.taldano.sdk.Listener.NineAdLoadListener;
import com.taldano.sdk.Listener.NineReisdentListener;

public final class TaldanoAdversting {

    /**
     * Single instance, created by the first main-thread call to getInstance.
     */
    private static TaldanoAdversting nineSDK = null;
    private GoogleRewardActivity google;
    private MintRewardActivity mint;
    private TTRewardActivity buad;
    private GDTRewardActivity gdt;
    private NineAdActivity nine;

    ///单例模式
    public static synchronized TaldanoAdversting getInstance() {
        // Returns null off the main thread, so the handlers are only fetched on the main thread,
        // where GDTRewardActivity.getInstance gives a real instance.
        if(Looper.myLooper() != Looper.getMainLooper()) {

            return null;
        }
        if(nineSDK == null) {
            nineSDK = new TaldanoAdversting();
            // The handlers are fetched once, here, and kept for the life of this instance.
            nineSDK.InitSdk();
        }
        return nineSDK;
    }
    /**
     * Sdk对象初始化
     */
    private void InitSdk(){
        google = GoogleRewardActivity.getInstance();
        mint = MintRewardActivity.getInstance();
        buad = TTRewardActivity.getInstance();
        gdt = GDTRewardActivity.getInstance();
        nine = NineAdActivity.getInstance();
    }
    /**
     * @param _context 应用域上下文
     * SDK在应用域初始化SDK
     */
    public void InitSDKWithApplication(Context _context)
    {
        // Passes the application context to each of the five handlers in turn.
        gdt.InitSDKWithApplication(_context);
        buad.InitSDKWithApplication(_context);
        google.InitSDKWithApplication(_context);
        mint.InitSDKWithApplication(_context);
        nine.InitSDKWithApplication(_context);
    }
    /**
     * @param _context 上下文
     * @param _act 上下文
     * SDK在Activity域初始化SDK
     */
    public void InitSDKWithActivity(Context _context,Context _act)
    {
        gdt.InitSDKWithActivity(_context,_act);
        buad.InitSDKWithActivity(_context,_act);
        google.InitSDKWithActivity(_context,_act);
        mint.InitSDKWithActivity(_context,_act);
        nine.InitSDKWithActivity(_context,_act);
    }
    /**
     * @param _context Activity域的上下文
     * @param _soltId 聚合媒体广告的唯一标示
     * @param _adType 广告的类型(插页，激励)
     * @param platform 广告投放平台
     * @param listener 数据加载回调的接口
     * 聚合的加载广告的接口统一调用
     */
    public void LoadAds(Context _context,String _soltId,String _adType, String platform,NineAdLoadListener listener)
    {
        // Platform strings are matched exactly and case-sensitively; any other value is ignored
        // without a callback.
        if(platform.equals("gdt"))
            gdt.LoadAds(_context,_soltId,_adType,listener);
        else if(platform.equals("buad"))
            buad.LoadAds(_context,_soltId,_adType,listener);
        else if(platform.equals("admob"))
            google.LoadAds(_context,_soltId,_adType,listener);
        else if(platform.equals("mint"))
            mint.LoadAds(_context,_soltId,_adType,listener);
        else if(platform.equals("nse"))
            nine.LoadAds(_context,_soltId,_adType,listener);
    }
    /**
     * @param context Activity域的上下文
     * @param playCode 聚合媒体广告的唯一标示
     * @param adType 广告的类型(插页，激励)
     * @param platform 广告播放平台
     * @param mListener 广告播放回调的接口
     * 聚合的播放广告的接口统一调用
     */
    public void ShowAds(Context context, String playCode, String adType, String platform, NineAdListener mListener)
    {
        // The "mint" and "nse" handlers are shown without a context.
        if(platform.equals("gdt"))
            gdt.ShowAds(context,playCode,adType,mListener);
        else if(platform.equals("buad"))
            buad.ShowAds(context,playCode,adType,mListener);
        else if(platform.equals("admob"))
            google.ShowAds(context,playCode,adType,mListener);
        else if(platform.equals("mint"))
            mint.ShowAds(playCode,adType,mListener);
        else if(platform.equals("nse"))
            nine.ShowAds(playCode,adType,mListener);
    }
    /**
     * @param context Activity域的上下文
     * @param solt 聚合媒体广告的唯一标示
     * @param adType 广告的类型(插页，激励)
     * @param platform 广告播放平台
     * @return boolean
     * 聚合播放广告视频准备的判断
     */
    public boolean isReady(Context context, String solt, String adType, String platform)
    {
        // Only the "admob" handler receives the context when checking readiness.
        if(platform.equals("gdt"))
            return gdt.isReady(solt,adType);
        else if(platform.equals("buad"))
            return buad.isReady(solt,adType);
        else if(platform.equals("admob"))
            return google.isReady(context, solt,adType);
        else if(platform.equals("mint"))
            return mint.isReady(solt,adType);
        else if(platform.equals("nse"))
            return nine.isReady(solt,adType);
        return false;
    }
    /**
     * @param _failParam 播放广告失败回调
     * @param _platform 广告播放平台
     * @param _solt 聚合媒体广告的唯一标示
     * @return String 返回字符串所有平台字符串格式统一
     * 聚合平台返回值的规格定义
     */
    public String getCallbackValue(String _failParam, String _platform, String _solt)
    {
        // Joins the three values with "&", e.g. ("timeout", "gdt", "slot1") becomes
        // "timeout&gdt&slot1".
        return _failParam + "&" + _platform + "&" + _solt;
    }

    public void SendStatusOf(Context context, String playCode) {
        // nine comes from NineAdActivity.getInstance in InitSdk; when it is null this logs an
        // error instead of forwarding.
        if (nine != null) {
            nine.SendStatusOf(context, playCode);
        } else {
            Log.e("Unity", "SendStatusOf error: nine is null");
        }
    }

    public void closeReisdent()
    {
        // Forwarded to nine directly, with no null check.
        nine.closeReisdent();
    }

    public void showReisdent(Context c, int x, int y, int w, int h, NineReisdentListener mListener)
    {
        nine.showReisdent(c,x,y,w,h,mListener);
    }

    /**
     * Activity lifecycle events are passed only to nine; the other four handlers receive none.
     */
    public void onResume()
    {
        nine.onResume();
    }
    public void onRestart()
    {
        nine.onRestart();
    }
    public void onPause()
    {
        nine.onPause();
    }
    public void onDestory()
    {
        nine.onDestory();
    }
}
