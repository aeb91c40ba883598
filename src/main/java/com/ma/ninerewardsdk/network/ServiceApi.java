/*
 * Retrofit declaration of the SDK's HTTP calls: one streamed file download and four POST
 * endpoints. Each POST sends a string map as the request body and returns a BaseResult.
 */
package com.ma.ninerewardsdk.network;

import com.ma.ninerewardsdk.bean.BaseResult;
import com.ma.ninerewardsdk.bean.NsAdBean;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ServiceApi {

    /**
     * Streaming keeps the body unbuffered so DownLoadUtil can copy it in chunks, and the full URL
     * passed in replaces the base address.
     */
    @Streaming
    @GET
    Flowable<ResponseBody> download(@Url String fileUrl);

    @POST(Constant.INITAD)
    Observable<BaseResult<String>> initUser(@Body Map<String, String> map);

    /**
     * 广告投放接口
     */
    @POST("api/adPlan/userAd")
    Observable<BaseResult<NsAdBean>> getAdConfig(@Body Map<String, String> map);


    /**
     * 终端投放日志接口
     */
    @POST("api/terminalShow")
    Observable<BaseResult<String>> terminalShow(@Body Map<String, String> map);

    /**
     * 广告点击参数上传
     */
    @POST("api/adClick")
    Observable<BaseResult<String>> adClickEvent(@Body Map<String, String> map);
}
