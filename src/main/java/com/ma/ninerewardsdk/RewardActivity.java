/*
 * Plays an ad's cached video full screen and reports playback events to the RewardListener passed
 * to action. The listener and ad code live in static fields set before launch, and onCreate reads
 * the cached ad bean and video file name. Playback starts either from onResume or from
 * surfaceCreated, whichever runs once the other is ready. Play prepares the player asynchronously
 * and seeks to the saved position. The first rendered frame reports the start and a show event and
 * starts a one-second Timer, whose messages update the countdown through the main-thread handler.
 * Pausing saves the position and sets isChange, so a resumed play skips the prepare and start
 * callbacks; completion or error shows the close button.
 */
package com.ma.ninerewardsdk;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.ma.ninerewardsdk.bean.BaseResult;
import com.ma.ninerewardsdk.bean.NsAdBean;
import com.ma.ninerewardsdk.listener.NSDownloadListener;
import com.ma.ninerewardsdk.listener.RewardListener;
import com.ma.ninerewardsdk.network.RetrofitClient;
import com.ma.ninerewardsdk.util.DownloadUtils;
import com.ma.ninerewardsdk.util.SPUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RewardActivity extends AppCompatActivity {
    private SurfaceView mSurfaceView;
    private TextView tvTime;
    private Button btDownload;
    private ImageButton ibClose;
    private ProgressBar progressBar;
    private long mLastClickTime;
    private ImageView ivIcon;
    private TextView tvTitle;

    private SurfaceHolder surfaceHolder;// surfaceview的控制器
    private MediaPlayer mediaPlayer; // 媒体播放器

    private String mPath; // 视频路径
    private NsAdBean mAdBean;

    /**
     * Static and set by action before the activity starts; a later action call replaces both
     * values for every instance.
     */
    private static RewardListener mListener;
    private static String adCode;

    //视频是否已播放结束
    public static boolean isPlaySuccess = false;
    //视频是否暂停后重新播放
    public static boolean isChange = false;
    //是否已点击下载
    public static boolean isDownload = false;

    private boolean isSurfaceCreated = false; // surfaceview是否创建完毕的标识
    private boolean isWaitSurface = false; // onResume时surfaceview未创建，创建后再播放

    /**
     * Restart position in milliseconds; Pause and surfaceDestroyed save it, and Play seeks to it.
     */
    private int curIndex = 0;  // 视频播放的当前位置

    /**
     * Counts the handler's countdown ticks for SCREEN_AD ads; Play resets it to 0.
     */
    private int secondNum = 0;// 正在播放时的秒数

    /**
     * Remaining seconds, written by startTimer and decremented on the Timer thread.
     */
    private int duration;
    /**
     * Static guard, so a startTimer call while a timer runs only updates duration.
     */
    public static boolean isStartTimer;
    private Timer mTimer;
    /**
     * Built on the main thread, so the Timer thread's messages update views safely here. The timer
     * posts its first tick at once, and for a SCREEN_AD the close button appears on the sixth tick
     * (secondNum 5), about five seconds in.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                int value = (int) msg.obj;
                Log.i("NSReward", "handler value is " + value);
                if (mAdBean.getPositionType().equals("SCREEN_AD")) {
                    if (secondNum >= 5 && ibClose.getVisibility() != View.VISIBLE)
                        ibClose.setVisibility(View.VISIBLE);
                    secondNum++;
                }
                tvTime.setText(String.valueOf(value));
            }
            return false;
        }
    });

    private RetrofitClient mRetrofitClient;

    /**
     * The Intent carries no extras; the listener and code are passed through static fields
     * instead.
     */
    public static void action(Activity activity, String code, RewardListener listener) {
        mListener = listener;
        adCode = code;
        Intent intent = new Intent(activity, RewardActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        initView();
        initValue();

        ibClose.setOnClickListener(this::closeClick);
        btDownload.setOnClickListener(this::downloadClick);

        surfaceViewInit();
    }

    /**
     * OnDownloadListener and the click report fire only while isDownload is false, but the app
     * download below starts on every click with a non-empty url.
     */
    private void downloadClick(View view) {
        if (mListener!=null && !isDownload) {
            mListener.OnDownloadListener();
            isDownload = true;
            adClickEvent();
        }

        String url = mAdBean.getAppUrl();
        if (!TextUtils.isEmpty(url)){
            String[]  arr = url.split("/");
            if (arr.length>0) {
                String app = arr[arr.length - 1] + "@download";
                Toast.makeText(getApplicationContext(), "开始下载...", Toast.LENGTH_SHORT).show();
                new DownloadUtils(getApplication().getApplicationContext(), url, app, new NSDownloadListener() {
                    @Override
                    public void stopListener() {
                        // Each final download state clears isDownload, so the next click is
                        // reported again.
                        isDownload = false;
                    }

                    @Override
                    public void runningListener() {

                    }

                    @Override
                    public void successListener() {
                        isDownload = false;
                    }

                    @Override
                    public void failedListener() {
                        isDownload = false;
                    }
                });
            }
        }

    }

    private void closeClick(View view) {
        // 防按钮连击处理
        long currentTimeMillis = System.currentTimeMillis();
        // Every click restarts the 700 ms window, so a second tap within it is dropped. Starting
        // from 0, the first click always passes.
        if (currentTimeMillis - mLastClickTime <700){
            mLastClickTime = currentTimeMillis;
            return;
        }
        mLastClickTime = currentTimeMillis;
        // The static flags are cleared so the next ad shown starts fresh.
        if (mListener!=null) {
            mListener.OnCloseListener();
        }
        isPlaySuccess = false;
        isDownload = false;
        finish();
    }

    /*
     * surfaceview有三个回调方法:第一个方法是在surfaceview创建的时候调用，第二个是surfaceview改变的时候，第三个是surfaceview销毁的时候。
     * 注意，呼叫mediaPlayer.setDisplay(surfaceHolder)，必须在surfaceview被创建的方法中，
     * 即必须在surfaceCreated生命周期方法之内，才能正常显示。否则是没有画面显示的。因为surfaceview被没有被创建完成，就让其播放视频，是不可能的。
     * */
    private void surfaceViewInit() {
        // surfaceCreated attaches the display and, if onResume deferred playback, starts it now
        // from curIndex.
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                isSurfaceCreated = true;
                mediaPlayer.setDisplay(surfaceHolder);
                if (isWaitSurface) {
                    isWaitSurface = false;
                    Play(curIndex, mPath);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                isSurfaceCreated = false;
                // surfaceview被销毁时，记录下当前视频播放的位置
                if (mediaPlayer.isPlaying()) {
                    // surfaceview被销毁时停止播放视频
                    curIndex = mediaPlayer.getCurrentPosition();
                    mediaPlayer.stop();
                }
            }
        });
    }

    /**
     * 视频播放
     *
     * @param msec 播放初始位置
     * @param path 播放视频的路径
     */
    private void Play(final int msec, String path) {
        // The SCREEN_AD close delay counts from the start of each play.
        secondNum = 0;
        try {
            // reset returns the player to idle, so a replay or resume can set the data source
            // again.
            mediaPlayer.reset();
            // 设置需要播放的视频
            if (new File(path).isFile()) {
                // If no file name was cached, mPath is just the cache directory plus a separator
                // and is not a file, so the remote video path is streamed instead.
                mediaPlayer.setDataSource(path);
            }else{
                String endPath = mAdBean.getVideoPath();
                if (!TextUtils.isEmpty(endPath)) {
                    mediaPlayer.setDataSource(endPath);
                }
            }

            progressBar.setVisibility(View.VISIBLE);

            // Set here as well because Play can run from onResume when the surface already exists.
            mediaPlayer.setDisplay(mSurfaceView.getHolder());

            mediaPlayer.setLooping(false);
            // 缓冲
            mediaPlayer.prepareAsync();

            // 监听视频是否缓冲完毕，完毕后开始播放视频
            mediaPlayer.setOnPreparedListener(mp -> {
                // isChange means this play resumes after a pause, so the prepare callback is not
                // repeated.
                if (mListener!=null && !isChange) {
                    mListener.OnPrepareListener();
                    Log.i("NSReward","Reward OnPrepared");
                }

                // msec is 0 on a first play and the saved curIndex on a resume.
                mediaPlayer.seekTo(msec);
                mediaPlayer.start();
            });
            // On completion the close button is shown and the countdown is hidden and stopped.
            mediaPlayer.setOnCompletionListener(mp -> {
                Log.i("NSReward","Reward OnComplete");
                ibClose.setVisibility(View.VISIBLE);
                stopTimer();
                tvTime.setVisibility(View.GONE);
                if (mListener!=null) {
                    mListener.OnCompletionListener();
                }
                isPlaySuccess = true;
                isChange = false;
            });
            // Info events can arrive more than once (buffering, for one); only the first frame
            // of this Play starts the listener, the show report and the countdown.
            mediaPlayer.setOnInfoListener((mp, what, extra) -> {
                progressBar.setVisibility(View.GONE);
                if (what != MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    return false;
                }
                if (mListener!=null  && !isChange) {
                    mListener.OnStartListener();
                    terminalShow("1");
                    Log.i("NSReward","OnInfo === what:" + what+"  extra:" + extra);
                }
                // Duration 30000 ms with msec 12000 gives (30000 - 12000) / 1000 = 18 seconds on
                // the countdown.
                int stepTime = (mediaPlayer.getDuration() - msec)/1000;
                tvTime.setVisibility(View.VISIBLE);
                startTimer(stepTime);
                Log.i("NSReward", "Video time is " + stepTime);
                return false;
            });
            // The error ends the ad like a completion: the close button appears and isPlaySuccess
            // is set.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                if (mListener!=null) {
                    mListener.OnErrorListener();
                }
                ibClose.setVisibility(View.VISIBLE);
                stopTimer();
                tvTime.setVisibility(View.GONE);
                isPlaySuccess = true;
                isChange = false;
                Log.i("NSReward","Error === what:" + what+"  extra:" + extra);
                // Handled here: false would make the player report a completion as well.
                return true;
            });

        } catch (IOException e) {
            // Reached when setDataSource cannot open the path; the close button is shown so the
            // user can leave.
            e.printStackTrace();
            if (mListener!=null) {
                mListener.OnErrorListener();
            }
            ibClose.setVisibility(View.VISIBLE);
        }
    }

    // 减轻surfaceview冲突,做个延迟处理
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("NSReward == ", "onResume");
        // The 10 ms delay is meant to lessen surface conflicts.
        new Handler().postDelayed(() -> {
            // Playback starts here if the surface already exists, else surfaceCreated starts it.
            // After completion or error, isPlaySuccess blocks one replay and is then cleared, so
            // a later resume plays again.
            if (isSurfaceCreated && !isPlaySuccess) {
                Play(curIndex, mPath);
            } else {
                // For example, surface not yet created and playback not finished gives
                // isWaitSurface true, so surfaceCreated starts playback.
                isWaitSurface = !isSurfaceCreated && !isPlaySuccess;
                isPlaySuccess = false;
            }
        }, 10);
    }

    // home键再次返回app时，系统会调用onRestart方法，调用该方法后会调用onResume方法
    // 这个类的生命周期方法不是一成不变的，是根据手机操作来的
    @Override
    protected void onRestart() {
        super.onRestart();
        // Adds the surface callback again when the surface was destroyed while the activity was in
        // the background.
        if (!isSurfaceCreated) {
            surfaceViewInit();
        }
    }

    // 当activity处于后台时，activity会调用onPause方法，仍不是destroy
    @Override
    protected void onPause() {
        super.onPause();
        // Saves the position and stops the countdown; onResume later plays from that point.
        Pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // 当activity即将被销毁时，会调用该方法
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReleasePlayer();
    }

    /**
     * The field is set to null so later calls skip it; the timer is stopped only when a player
     * existed.
     */
    private void ReleasePlayer(){
        if (mediaPlayer != null) {
            mediaPlayer.stop();       // 停止视频
            mediaPlayer.release();    // 释放资源
            mediaPlayer = null;
            stopTimer();
        }
    }

    /**
     * Acts only while playing, so a pause after completion or error leaves isChange and curIndex
     * unchanged.
     */
    private void Pause(){
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            isChange = true;
            curIndex = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            stopTimer();
        }
    }

    /**
     * With totalTime 18, the first task runs at once and posts 17; duration stays at 0 once
     * reached, and ticks continue until stopTimer.
     */
    private void startTimer(int totalTime){
        duration = totalTime;
        if (isStartTimer) {
            return;
        }
        if (mTimer==null) {
            mTimer = new Timer();
        }

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (duration>0) {
                    duration--;
                }
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = duration;
                handler.sendMessage(msg);
            }
        };
        if (mTimer!=null) {
            isStartTimer = true;
            mTimer.schedule(timerTask, 0, 1000);
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so it is set to null and startTimer builds a new
     * one.
     */
    private void stopTimer(){
        if (mTimer != null && isStartTimer) {
            Log.i("nine == ", "定时器关闭");
            isStartTimer = false;
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }


    // 屏蔽返回键按下，其余按键不处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press; every other key returns false and is not passed
        // to the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN;
    }

    private void initView(){
        mSurfaceView = findViewById(R.id.videoView);
        ibClose = findViewById(R.id.ibClose);
        tvTime = findViewById(R.id.tvTime);
        btDownload = findViewById(R.id.btDownload);
        tvTitle = findViewById(R.id.tvTitle);
        ivIcon = findViewById(R.id.ivIcon);
        progressBar = findViewById(R.id.progress);
    }

    /**
     * mAdBean stays null when nothing was cached for this ad code.
     */
    private void initValue(){
        mRetrofitClient = RetrofitClient.getInstance();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        surfaceHolder = mSurfaceView.getHolder();

        String videoName = (String) SPUtils.get(this,adCode,"");
        // For cache directory "/c" and name "A1-clip.mp4" the path is "/c/A1-clip.mp4".
        mPath = getExternalCacheDir().getPath()+File.separator + videoName;

        String adBeanJson = (String) SPUtils.get(this,"ns_ad_bean"+adCode,"");
        if (!TextUtils.isEmpty(adBeanJson)){
            mAdBean = JSON.parseObject(adBeanJson, NsAdBean.class);
            String iconPath = mAdBean.getMobileIcon();
            if (!TextUtils.isEmpty(iconPath)){
                Glide.with(this).load(iconPath).into(ivIcon);
            }
            String title = mAdBean.getTitle();
            if (!TextUtils.isEmpty(title)){
                tvTitle.setText(title);
            }
        }
    }
    //广告点击上报
    private void adClickEvent(){
        // No request is made without a request uid; the timestamp is in milliseconds.
        String requestUid = mAdBean.getRequestUid();
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        if (!TextUtils.isEmpty(requestUid)){
            map.put("requestUid", requestUid);
        }else{
            return;
        }
        mRetrofitClient
                .provideApiService()
                .adClickEvent(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResult<String>>(){
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResult<String> value) {
                        Log.i("NSReward==", "adClickEvent success");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i("NSReward==", "adClickEvent"+e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }

                });
    }

    //广告终端展示
    public void terminalShow(String showStatus){
        // A missing request uid is sent as ""; showDuration is fixed at "0" and the reply is only
        // logged.
        String requestUid = mAdBean.getRequestUid();
        String deviceId = (String) SPUtils.get(this,"sp_device_id","");
        if (TextUtils.isEmpty(requestUid)){
            requestUid = "";
            Log.i("NSReward==", "requestUid is null");
        }
        Map<String, String> map = new HashMap<>();
        map.put("requestUid", requestUid);
        map.put("showDuration","0");//默认为0
        map.put("deviceId", deviceId);
        map.put("showStatus", showStatus);
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        mRetrofitClient
                .provideApiService()
                .terminalShow(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResult<String>>(){
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResult<String> value) {
                        Log.i("NSReward==", "terminalShow success");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i("NSReward==", "terminalShow" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }

                });
    }
}
