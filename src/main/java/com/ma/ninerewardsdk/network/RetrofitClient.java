/*
 * Builds one Retrofit-generated ServiceApi on the first getInstance call and hands that same
 * object to every later caller. Its requests run on one OkHttp client, carry fastjson bodies both
 * ways, and may return RxJava 2 types.
 */
package com.ma.ninerewardsdk.network;

import com.ma.ninerewardsdk.network.fastjsonconverter.FastJsonConvertFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/** One Retrofit client on Constant.BASE_URL for the whole SDK. */
public class RetrofitClient {
    private static RetrofitClient instance;
    private final ServiceApi serviceApi;

    private RetrofitClient() {
        // A connection may take up to 15 seconds and each read up to 30 before the call fails with
        // a timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        serviceApi = new Retrofit.Builder()
                .baseUrl(Constant.BASE_URL)
                .addConverterFactory(FastJsonConvertFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build()
                .create(ServiceApi.class);
    }

    /**
     * It is synchronized so that two threads arriving first at the same moment cannot both pass
     * the null check and each build a client.
     */
    public static synchronized RetrofitClient getInstance() {
        if (instance == null) {
            instance = new RetrofitClient();
        }
        return instance;
    }

    public ServiceApi provideApiService() {
        return serviceApi;
    }
}
