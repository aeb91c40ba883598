/*
 * Downloads a file to disk and reports progress as an Observable. Each call builds a fresh
 * Retrofit client and streams the response body. Inside a Flowable, the body is copied in
 * 1024-byte chunks to destPath/destFileName, and one shared DownloadStatus is emitted after each
 * chunk. A 200 ms debounce thins the progress before it reaches subscribers, and closeQuietly
 * releases the stream, the file and the body once the copy ends.
 */
package com.ma.ninerewardsdk.network.download;

import com.ma.ninerewardsdk.network.Constant;
import com.ma.ninerewardsdk.network.ServiceApi;
import com.ma.ninerewardsdk.network.fastjsonconverter.FastJsonConvertFactory;
import com.ma.ninerewardsdk.network.rxhelper.RxSchedulerHepler;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class DownLoadUtil {


    public static Observable<DownloadStatus> download(String url, final String destPath,
                                                      final String destFileName) {

        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        ServiceApi apiService = new Retrofit.Builder()
                    .baseUrl(Constant.BASE_URL)//主机地址
                    .addConverterFactory(FastJsonConvertFactory.create())//设置数据解析器
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())//配置RxJava
                    .client(okHttpClient)//设置请求工具
                    .build().create(ServiceApi.class);


        return apiService.download(url)
                .flatMap(body -> {

                    // LATEST keeps only the newest status when the subscriber lags, which loses
                    // nothing because every emission is the same object.
                    return Flowable.create(emitter -> {
                        InputStream is = null;
                        byte[] buf = new byte[1024];
                        int len = 0;
                        FileOutputStream fos = null;
                        try {
                            // This single instance is mutated and re-emitted for every chunk, so a
                            // subscriber holding an earlier emission sees the latest sizes.
                            DownloadStatus downloadStatus = new DownloadStatus();
                            is = body.byteStream();

                            // OkHttp returns -1 when the response has no known length, and that
                            // value is stored as the total size unchanged.
                            long contentLength = body.contentLength();
                            int currentLength = 0;
                            File file = new File(destPath, destFileName);
                            fos = new FileOutputStream(file);
                            downloadStatus.setTotalSize(contentLength);
                            while ((len = is.read(buf)) != -1) {
                                // On cancellation the loop stops early, but the flush and
                                // onComplete below still run.
                                if (emitter.isCancelled()) {
                                    break;
                                }
                                fos.write(buf, 0, len);
                                currentLength += len;
                                downloadStatus.setDownloadSize(currentLength);
                                emitter.onNext(downloadStatus);
                            }
                            fos.flush();
                            emitter.onComplete();
                        } finally {
                            // closeQuietly rethrows runtime exceptions, and this catch swallows
                            // them so that the copy's own result or exception still propagates.
                            try {
                                DownLoadUtil.closeQuietly(is);
                                DownLoadUtil.closeQuietly(fos);
                                DownLoadUtil.closeQuietly(body);
                            } catch (Exception e) {
                            }
                        }
                    }, BackpressureStrategy.LATEST);
                })
                .toObservable()
                .debounce(200, TimeUnit.MILLISECONDS)
                //防抖
                .compose(RxSchedulerHepler.<DownloadStatus>io_main());
    }

    /**
     * Closes a possibly null resource, doing nothing for null, swallowing checked exceptions and
     * rethrowing runtime ones.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }
}
