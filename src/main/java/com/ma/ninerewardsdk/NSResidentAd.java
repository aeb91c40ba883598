/*
 * Loads, caches and shows a floating, looping video ad in a window added through WindowManager.
 * getAdConfig fetches the config for an adCode, stores it as JSON under "ns_ad_bean" plus the
 * adCode, and downloads its video to the external cache dir, saving the local file name under the
 * bare adCode key. showAd reads both keys, plays the local file or the remote URL, and reports a
 * show when playback starts. A tap on the video reports a click and starts an app download from
 * the config's appUrl. The host forwards lifecycle calls to pause, resume and release the player,
 * and showAd calls closeAd first so an earlier overlay from this instance is removed.
 */
package com.ma.ninerewardsdk;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ma.ninerewardsdk.bean.BaseResult;
import com.ma.ninerewardsdk.bean.NsAdBean;
import com.ma.ninerewardsdk.listener.LoadListener;
import com.ma.ninerewardsdk.listener.NSDownloadListener;
import com.ma.ninerewardsdk.listener.RewardListener;
import com.ma.ninerewardsdk.network.RetrofitClient;
import com.ma.ninerewardsdk.network.download.DownLoadUtil;
import com.ma.ninerewardsdk.util.DownloadUtils;
import com.ma.ninerewardsdk.util.NetWorkUtils;
import com.ma.ninerewardsdk.util.SPUtils;
import com.ma.ninerewardsdk.util.ScreenUtils;
import com.ma.ninerewardsdk.view.MaVideoView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class NSResidentAd {
    /**
     * Fetched lazily in showAd and nulled by closeAd, so a non-null value means this instance
     * added an overlay that has not been removed.
     */
    private WindowManager windowManager;
    /**
     * Root of the inflated overlay; closeAd uses it to tell whether showAd has run.
     */
    private View view;
    /**
     * Used for preferences, the cache dir, toasts and app downloads; showAd uses its own context
     * argument for inflation and the window.
     */
    private Context mContext;
    private RetrofitClient mRetrofitClient = RetrofitClient.getInstance();
    /**
     * Last path or URL passed to play, replayed by onResume.
     */
    private String mPath;
    /**
     * Parsed in showAd; stays null when no config is cached for the adCode, which makes taps do
     * nothing.
     */
    private NsAdBean mAdBean;
    /**
     * Read and reset only in onResume; while false, a resume replays from the current position.
     */
    private boolean isPlaySuccess;

    private MaVideoView videoView;
    private TextView tvResTitle;

    public NSResidentAd(Context context) {
        mContext = context;
    }

    /**
     * Keeps OnDownloadListener and the click report to one per download. It is cleared when
     * DownloadUtils reports stop, success or failure, and by closeAd.
     */
    private boolean isDownload;
    private RewardListener listener;

    public void setListener(RewardListener listener) {
        this.listener = listener;
    }

    /**
     * Replaced on each getAdConfig call; the callbacks read this field, so results of an earlier,
     * still-running request reach the latest listener.
     */
    public LoadListener loadListener;

    /**
     * deviceId and appId come from preferences written by init and are "" if it never ran. The
     * request goes out on an io thread and its results come back on the main thread.
     */
    public void getAdConfig(final String adCode, LoadListener loadListener) {
        this.loadListener = loadListener;
        String appId = (String) SPUtils.get( mContext, "ns_appId", "" );

        Map<String, String> map = new HashMap<>();
        map.put( "deviceId", (String) SPUtils.get( mContext, "sp_device_id", "" ) );
        map.put( "appId", appId );
        map.put( "adCode", adCode );
        map.put( "netType", NetWorkUtils.GetNetworkType( mContext ) );
        mRetrofitClient.provideApiService().getAdConfig( map ).subscribeOn( Schedulers.io() ).observeOn( AndroidSchedulers.mainThread() ).subscribe( new Observer<BaseResult<NsAdBean>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResult<NsAdBean> nsAdBeanBaseResult) {
                Log.i("NsLoad==", "loadSuppliesSuccess");
                NsAdBean bean = nsAdBeanBaseResult.getData();
                // A response without data goes through onError, so the caller sees
                // OnLoadErrorListener just as for a network failure.
                if (bean == null) {
                    onError( new IllegalStateException( "no ad for " + adCode ) );
                    return;
                }
                String adBeanJson = JSONObject.toJSONString( bean );
                // Keyed per ad code, for example "ns_ad_bean" plus "JX1012", which showAd reads
                // back.
                SPUtils.put( mContext, "ns_ad_bean" + adCode, adBeanJson );
                String path = bean.getVideoPath();
                // With no video path nothing is downloaded and OnLoadSuccessListener never fires;
                // only the supplies callback runs.
                if (!TextUtils.isEmpty( path )) {
                    downloadData( path, adCode );
                }

                // Runs after downloadData returns. If the file was already cached, success was
                // reported first; if a download started, this usually comes before success.
                if (NSResidentAd.this.loadListener != null) {
                    String code = TextUtils.isEmpty( bean.getRequestUid() ) ? "" : bean.getRequestUid();
                    NSResidentAd.this.loadListener.OnLoadSuppliesListener( code );
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.i("NSNet_getAd error:", e.getMessage());
                if (NSResidentAd.this.loadListener != null) {
                    NSResidentAd.this.loadListener.OnLoadErrorListener();
                }
            }

            @Override
            public void onComplete() {

            }
        } );
    }

    /**
     * The local name is adCode, a dash, then the last URL segment. For example, ".../v/clip.mp4"
     * with "JX1012" gives "JX1012-clip.mp4". Data is written to that name plus ".download" and
     * renamed on completion, so a file under the final name is a finished download. A download
     * error goes to loadListener's OnLoadErrorListener.
     */
    private void downloadData(String url, String adCode) {
        //获取完整文件名
        String[] path = url.split( "/" );
        //本地下载文件的文件名
        String fileName = adCode + "-" + path[path.length - 1];
        // Saved before the download finishes; showAd checks isFile on this name, so the
        // ".download" file in progress is never looked up.
        SPUtils.put( mContext, adCode, fileName );

        File file = new File( mContext.getExternalCacheDir().getPath(), fileName );

        // A file that already exists is reported as loaded with no network request, even if the
        // remote video behind the same last segment changed.
        if (file.exists()) {
            if (loadListener != null) {
                Log.i("NsLoad==", "loadVideoSuccess");
                loadListener.OnLoadSuccessListener();
            }
            return;
        }

        // Progress emissions are ignored; only errors and completion reach the listener.
        DownLoadUtil.download( url, mContext.getExternalCacheDir().getPath(), fileName + ".download" ).subscribe( (downloadStatus -> {
        }), (throwable -> {
            Log.e("TAG", "onError:--->" + throwable);
            if (loadListener != null) {
                loadListener.OnLoadErrorListener();
            }
        }), (() -> {
            Log.e( "TAG", "下载完成" );
            try {
                //下载完成将拼接 .download 文件重命名为实际名字
                File oldfile = new File( mContext.getExternalCacheDir().getPath(), fileName + ".download" );
                File newfile = new File( mContext.getExternalCacheDir().getPath(), fileName );
                // Renaming only after completion keeps showAd from ever finding a partial file
                // under the final name.
                oldfile.renameTo( newfile );
            } catch (Exception e) {
            }

            if (loadListener != null) {
                Log.i("NsLoad==", "loadVideoSuccess");
                loadListener.OnLoadSuccessListener();
            }
        }) );
    }

    /**
     * startX and startY are pixel offsets from the top-left corner and width is in pixels. The
     * window height is the width plus 20 dp.
     */
    public void showAd(Context context, String adCode, int startX, int startY, int width) {
        // Removes and releases any overlay this instance is already showing, so repeated calls do
        // not stack windows.
        closeAd();

        view = LayoutInflater.from( context ).inflate( R.layout.resident_ad_view, null );
        videoView = view.findViewById( R.id.maVideoView );
        tvResTitle = view.findViewById( R.id.tvResTitle );

        // "" when no load stored a name, which makes path the cache dir itself; isFile below
        // rejects it.
        String localPath = (String) SPUtils.get( context, adCode, "" );

        String path = context.getExternalCacheDir().getPath() + File.separator + localPath;

        String adBeanJson = (String) SPUtils.get( context, "ns_ad_bean" + adCode, "" );
        String title = "";
        // Reset so that a config from an earlier adCode is not used for clicks or reports if this
        // code has none cached.
        mAdBean = null;
        if (!TextUtils.isEmpty( adBeanJson )) {
            mAdBean = JSON.parseObject( adBeanJson, NsAdBean.class );
            title = mAdBean.getTitle();
        }
        // Falls back to this adCode's remote video URL when no local file exists.
        if (!new File( path ).isFile()) {
            if (mAdBean != null) {
                path = mAdBean.getVideoPath();
            }
        }
        // Kept so onResume can replay the same source.
        mPath = path;
        if (!TextUtils.isEmpty( title )) {
            //根据文本 长度调整标题大小
            int size = (width - 40) / title.length();
            size = Math.min( size, ScreenUtils.dipToPx( context, 15 ) );
            tvResTitle.setTextSize( TypedValue.COMPLEX_UNIT_PX, size );
            tvResTitle.setText( title );
        }

        // Reused until closeAd clears it.
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
        }

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // The overlay does not take key focus, so key input stays with the window beneath while
        // taps on the overlay still reach it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.x = startX;
        layoutParams.y = startY;
        // With START|TOP gravity, x and y are offsets from the top-left corner.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.width = width;
        // Gives 20 dp more than a square of the given width.
        layoutParams.height = width + ScreenUtils.dipToPx( context, 20 );

        // No window type is set, so the LayoutParams default application type applies;
        // MainActivity passes itself as the context.
        windowManager.addView( view, layoutParams );

        videoView.setLooping( true );
        // Forwards the video's events to the listener from setListener, each after a null check.
        videoView.setListener( new RewardListener() {
            @Override
            public void OnPrepareListener() {
                if (listener != null) {
                    listener.OnPrepareListener();
                }
            }

            @Override
            public void OnStartListener() {
                if (listener != null) {
                    listener.OnStartListener();
                }
                //上报曝光
                terminalShow( "1" );
            }

            @Override
            public void OnCompletionListener() {
                if (listener != null) {
                    listener.OnCompletionListener();
                }
            }

            @Override
            public void OnErrorListener() {
                if (listener != null) {
                    listener.OnErrorListener();
                }
            }

            @Override
            public void OnDownloadListener() {

            }

            @Override
            public void OnCloseListener() {

            }
        } );
        // Starts from position 0 and loops.
        videoView.play( path, 0 );

        // The lambda's view parameter shadows the field; a tap runs downloadClick.
        videoView.setOnClickListener( (view) -> {
            downloadClick();
        } );
    }

    /**
     * Does nothing without a parsed config. Otherwise it notifies the listener and reports the
     * click once per download, then starts the app download.
     */
    private void downloadClick() {
        if (mAdBean == null) {
            return;
        }
        // With no listener set, isDownload stays false and the click is not reported.
        if (listener != null && !isDownload) {
            listener.OnDownloadListener();
            isDownload = true;
            //点击上报
            adClickEvent();
        }

        // The last path segment plus "@download" names the file for DownloadUtils; for example,
        // ".../a/app.apk" gives "app.apk@download".
        String downPath = mAdBean.getAppUrl();
        if (TextUtils.isEmpty( downPath )) {
            return;
        }
        String[] paths = downPath.split( "/" );
        // Splitting a URL made only of slashes, such as "/", gives an empty array, which this
        // guard catches.
        if (paths.length <= 0) {
            return;
        }
        String downloadFileName = paths[paths.length - 1];
        String fileName = downloadFileName + "@download";
        Toast.makeText( mContext, "开始下载...", Toast.LENGTH_SHORT ).show();
        //开始下载
        new DownloadUtils( mContext, downPath, fileName, new NSDownloadListener() {
            @Override
            public void stopListener() {
                //下载停止 设置未点击状态
                isDownload = false;
            }

            @Override
            public void successListener() {
                isDownload = false;
            }

            @Override
            public void failedListener() {
                isDownload = false;
            }

            @Override
            public void runningListener() {

            }
        } );
    }

    //展示统计
    private void terminalShow(String playStatus) {
        //上报曝光
        String requestUid = mAdBean.getRequestUid();
        // Reads mAdBean, so it relies on showAd having parsed a cached config. It sends requestUid
        // ("" when missing), showDuration fixed at "0", deviceId, status and a millisecond
        // timestamp.
        String deviceId = (String) SPUtils.get( mContext, "sp_device_id", "" );

        if (TextUtils.isEmpty( requestUid )) {
            requestUid = "";
            Log.i("NSReward==", "requestUid is null");
        }
        Map<String, String> map = new HashMap<>();
        map.put( "requestUid", requestUid );
        map.put( "showDuration", "0" );
        map.put( "deviceId", deviceId );
        map.put( "showStatus", playStatus );
        map.put( "timestamp", String.valueOf( System.currentTimeMillis() ) );

        // The outcome is only logged; failed reports are not retried.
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

    //点击统计
    private void adClickEvent() {
        //上报点击
        String requestUid = mAdBean.getRequestUid();
        Map<String, String> map = new HashMap<>();
        map.put( "timestamp", String.valueOf( System.currentTimeMillis() ) );
        // Unlike terminalShow, no request is sent at all when requestUid is empty.
        if (TextUtils.isEmpty( requestUid )) {
            return;
        }
        map.put( "requestUid", requestUid );

        mRetrofitClient.provideApiService().adClickEvent( map ).subscribeOn( Schedulers.io() ).observeOn( AndroidSchedulers.mainThread() ).subscribe( new Observer<BaseResult<String>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResult<String> nsAdBeanBaseResult) {
                Log.i("NSReward==", "adClickEvent success");
            }

            @Override
            public void onError(Throwable e) {
                Log.i("NSReward==", "adClickEvent" + e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        } );
    }

    /**
     * Replays the last source from the video's current position 10 ms after resume.
     */
    public void onResume() {
        //延时播放
        if (videoView != null) {
            // A Handler created without a looper argument binds to the calling thread's looper,
            // which is the main thread for activity callbacks.
            new Handler().postDelayed( () -> {
                // 暂停之后恢复  未成功播放  继续播放
                if (!isPlaySuccess) {
                    videoView.play( mPath, videoView.getPosition() );
                } else {
                    //标记状态为未播放成功
                    isPlaySuccess = false;
                }
            }, 10 );
        }
    }

    public void onRestart() {
        if (videoView != null) {
            // Delegates to the video view's own restart handling.
            videoView.onRestart();
        }
    }

    public void onPause() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    public void onDestory() {
        if (videoView != null) {
            // Releases the player but leaves the window; closeAd removes it.
            videoView.releasePlayer();
        }
    }

    public void closeAd() {
        if (view != null) {
            // Releases the player before the window is removed.
            onDestory();

            // Reset so the first tap on the next overlay fires OnDownloadListener and reports
            // again.
            isDownload = false;
            if (windowManager != null) {
                windowManager.removeView( view );
                // Nulled so a second closeAd skips removeView and the next showAd fetches the
                // manager again.
                windowManager = null;
            }
        }
    }
}
