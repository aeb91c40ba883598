/*
 * Demo screen that drives the ad SDK from its buttons. One button registers the device with an app
 * id. One fetches and caches the config and video for ad code "JX1012", and others float that ad
 * in an overlay window or close it. One plays reward ad "JX1011" once storage permission is
 * granted, and one downloads a file to external storage while logging progress. A single
 * NSResidentAd is built in onCreate and gets each lifecycle callback, so its video pauses, resumes
 * and releases with the screen. initSDK stores the app id that getAdConfig later sends, and showAd
 * relies on what getAdConfig cached.
 */
package com.ma.ninerewardsdk;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ma.ninerewardsdk.listener.LoadListener;
import com.ma.ninerewardsdk.listener.RewardListener;
import com.ma.ninerewardsdk.network.RetrofitClient;
import com.ma.ninerewardsdk.network.download.DownLoadUtil;

public class MainActivity extends AppCompatActivity {

    private Button btInit;
    private Button btGetAd;
    private Button btDownload;
    private Button btShowResident;
    private Button btCloseResidentAd;
    private Button btShowAd;
    /**
     * Reward ad player used only by the show-ad button, which passes it the activity and ad code
     * at click time.
     */
    private NsRewardAd ad;
    private RetrofitClient mRetrofitClient;

    /**
     * Shared by the get-ad, show, close and listener setup below and by every lifecycle override,
     * so it must exist before any of them run.
     */
    private NSResidentAd nsResidentAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        btInit = findViewById(R.id.btInit);
        btShowAd = findViewById(R.id.button);
        btGetAd = findViewById(R.id.btGetAd);
        btDownload = findViewById(R.id.btDownload);
        btShowResident = findViewById(R.id.btShowResident);
        btCloseResidentAd = findViewById(R.id.btCloseResidentAd);

        // Both ad objects keep this activity as their context and are created before any click
        // handler can reference them.
        ad = new NsRewardAd(MainActivity.this);
        nsResidentAd = new NSResidentAd(MainActivity.this);


        // Request codes 1001 and 1002 are never checked, since onRequestPermissionsResult only
        // calls super; the reward button re-checks permission on each click instead.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 1001);
        }

        // Checked on its own so phone state is still requested when storage was already granted
        // and the first block was skipped.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1002);
        }

        // Gives the click lambdas and the anonymous RewardListener bodies a plain name for the
        // activity, since this inside an anonymous class means the listener.
        MainActivity activity = this;
        btShowAd.setOnClickListener(view -> {
            // Below API 23 the click does nothing, because the whole branch sits inside this
            // check; the activity's checkSelfPermission exists only from API 23.
            if (Build.VERSION.SDK_INT >= 23) {
                //判断是否具有权限
                if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText( activity, "请先给予权限",Toast.LENGTH_SHORT ).show();

                } else {
                    // Callbacks here only log; the download callback is left empty.
                    ad.showAd( activity, "JX1011", new RewardListener() {
                        @Override
                        public void OnPrepareListener() {
                            Log.i("NSMain====", "OnPrepareListener");
                        }

                        @Override
                        public void OnStartListener() {
                            Log.i("NSMain====", "OnStartListener");
                        }

                        @Override
                        public void OnCompletionListener() {
                            Log.i("NSMain====", "OnCompletionListener");
                        }

                        @Override
                        public void OnErrorListener() {
                            Log.i("NSMain====", "OnErrorListener");
                        }

                        @Override
                        public void OnDownloadListener() {

                        }

                        @Override
                        public void OnCloseListener() {
                            Log.i("NSMain====", "OnCloseListener");
                        }
                    } );
                }
            }
        } );
        mRetrofitClient = RetrofitClient.getInstance();

        // The init button goes through onClick, which calls initSDK.
        btInit.setOnClickListener( (view) -> onClick(view) );
        btGetAd.setOnClickListener( (view) -> {
            // On success the config is cached under "ns_ad_bean" plus the code and its video is
            // downloaded. OnLoadSuccessListener fires once the video file exists, and
            // OnLoadSuppliesListener gets the requestUid or "".
            nsResidentAd.getAdConfig( "JX1012", new LoadListener() {
                @Override
                public void OnLoadSuccessListener() {
                    Log.i("NSMainLoad====", "OnLoadSuccessListener");
                }

                @Override
                public void OnLoadErrorListener() {
                    Log.i("NSMainLoad====", "OnLoadErrorListener");
                }

                @Override
                public void OnLoadSuppliesListener(String code) {
                }
            } );
        } );

        btDownload.setOnClickListener( (view) -> {
            // The system property "ns.test.file.url" overrides the built-in URL; the file is saved
            // as "lufei.jpeg" in the external storage root.
            String path = System.getProperty("ns.test.file.url", "https://timgsa.baidu.com/timg?image" +
                    "&quality=80" +
                    "&size=b9999_10000" +
                    "&sec=1579023792949" +
                    "&di=99921a69a7eb63f3d49c15478e08c0c0" +
                    "&imgtype=0" +
                    "&src=http%3A%2F%2Fb-ssl.duitang.com%2Fuploads%2Fitem%2F201502%2F08" +
                    "%2F20150208152211_xeKr5.jpeg");

            // The three lambdas are onNext with downloaded and total sizes, onError, and
            // onComplete.
            DownLoadUtil.download( path, Environment.getExternalStorageDirectory().getPath(), "lufei.jpeg" )
                    .subscribe( (downloadStatus -> Log.e("TAG", "onNext  -->" + downloadStatus.getDownloadSize() + "------" + downloadStatus.getTotalSize()) ), (throwable -> Log.e("TAG", "onError:--->" + throwable) ), (() -> Log.e("TAG", "下载完成") ) );
        } );

        // Set once and kept across overlays. The resident ad forwards its video's prepare, start,
        // completion and error events here, and calls OnDownloadListener on the first click of a
        // download.
        nsResidentAd.setListener( new RewardListener() {
            @Override
            public void OnPrepareListener() {
                Log.i("NSE", "OnPrepareListener");
            }

            @Override
            public void OnStartListener() {
                Log.i("NSE", "OnStartListener");
            }

            @Override
            public void OnCompletionListener() {
                Log.i("NSE", "OnCompletionListener");
            }

            @Override
            public void OnErrorListener() {
                Log.i("NSE", "OnErrorListener");
            }

            @Override
            public void OnDownloadListener() {

            }

            @Override
            public void OnCloseListener() {

            }
        } );

        //悬浮窗 ： 当前view、 广告代码、相对左边的距离、相对顶边的距离、悬浮窗宽度
        btShowResident.setOnClickListener( (v -> {
            // The overlay sits 10 px from the left and 100 px from the top, and is 300 px wide;
            // its height is the width plus 20 dp.
            nsResidentAd.showAd( activity, "JX1012", 10, 100, 300 );
        }) );

        //关闭
        btCloseResidentAd.setOnClickListener( (view) -> nsResidentAd.closeAd() );

    }



    /**
     * Grant results are not read, so a denial changes nothing until the next click re-checks.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    private void onClick(View view) {
        // The app id goes to shared preferences under "ns_appId", and getAdConfig reads it from
        // there, so init should run before loading ads.
        NsAdSDK.getInstance().initSDK( this,"YOUR_APP_ID" );
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Forwarded to the video view's own restart handling.
        nsResidentAd.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the overlay video so it does not play behind another screen.
        nsResidentAd.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the overlay's player; the overlay window itself is removed only by closeAd.
        nsResidentAd.onDestory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replays from the saved position after a 10 ms delay; see NSResidentAd.onResume.
        nsResidentAd.onResume();
    }

}
