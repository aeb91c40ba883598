/*
 * Downloads an APK through the system DownloadManager and opens the package installer for it, all
 * started from the constructor. The part of name before the first @ is the final file in the app's
 * external Downloads folder, and if that file exists it is installed at once. Otherwise the full
 * name is enqueued as the target and a completion receiver is registered. checkStatus then reports
 * the status to the listener and, on success, renames the file, installs it and unregisters the
 * receiver.
 */
package com.ma.ninerewardsdk.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.ma.ninerewardsdk.listener.NSDownloadListener;

import java.io.File;

public class DownloadUtils {
    private DownloadManager downloadManager;
    private Context mContext;
    /**
     * This is the id returned by enqueue, and checkStatus filters by it because the receiver hears
     * completion broadcasts for every download.
     */
    private long downloadId;
    private NSDownloadListener mListener;
    private String name;
    private String mApkSuccessName;
    /**
     * Absolute path of the final, renamed APK; downloadAPK sets it and installAPK reads it.
     */
    private String pathstr;

    public DownloadUtils(Context mContext, String url, String name, NSDownloadListener listener) {
        this.mContext = mContext;
        this.name = name;
        this.mListener = listener;
        downloadAPK(url, name);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkStatus();
        }
    };

    private void downloadAPK(String url, String name) {
        try {
            // Example: "app.apk@7" gives split[0] "app.apk"; the file is downloaded as "app.apk@7"
            // and later renamed to "app.apk".
            String[] split = name.split("@");
            if (split.length > 0) {
                String path = split[0];
                File file = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), path);
                pathstr = file.getAbsolutePath();
                // A file already at the final path is installed directly, which skips both the
                // download and the receiver registration.
                if (file.exists()) {
                    /**安装apk**/
                    installAPK();
                } else {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    //设置是否允许漫游状态下载
                    request.setAllowedOverRoaming(false);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                    request.setTitle("");
                    request.setDescription("下载中...");
                    request.setVisibleInDownloadsUi(true);
                    // The target uses the full name rather than split[0], so renameFile in
                    // checkStatus must move it to pathstr before installAPK can open it.
                    request.setDestinationUri(Uri.fromFile(new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name)));


                    if (downloadManager == null) {
                        downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                    }
                    if (downloadManager != null) {
                        downloadId = downloadManager.enqueue(request);
                    }
//而后需要在广播接收器中对下载完成的广播进行监听：

                    mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));


                }
            }
        } catch (Exception e) {
            e.getMessage();
            if (mListener != null) {
                mListener.failedListener();
            }
        }


    }

    /**
     * Reads the status row for downloadId and maps it to listener callbacks, closing the cursor
     * either inside a case or at the end.
     */
    private void checkStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                // Paused has no break, so after stopListener it falls into the pending case and
                // leaves the switch.
                case DownloadManager.STATUS_PAUSED:
                    if (mListener != null) {
                        mListener.stopListener();
                    }
                case DownloadManager.STATUS_PENDING:
                    break;
                case DownloadManager.STATUS_RUNNING:
                    if (mListener != null) {
                        mListener.runningListener();
                    }
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    //下载完成安装APK
                    if (mListener != null) {
                        mListener.successListener();
                    }
                    // Renames the saved "short@suffix" file to its short name, which is the path
                    // that installAPK opens.
                    String[] split = name.split("@");
                    if (split.length > 0) {
                        String path = split[0];
                        renameFile(name, path);
                        mApkSuccessName = path;
                    }
                    installAPK();
                    c.close();
                    mContext.unregisterReceiver(receiver);

                    break;
                case DownloadManager.STATUS_FAILED:
                    if (mListener != null) {
                        mListener.failedListener();
                    }
                    c.close();
                    mContext.unregisterReceiver(receiver);
                    break;
            }
        }
        if (!c.isClosed()) {
            c.close();
        }
    }

    private void installAPK() {
        Log.i("NSDown", "startInstall");
        setPermission(pathstr);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            File file = new File(pathstr);
            Log.i("applicationId", "包名：" + AppUtils.getPackageName(mContext));
            Uri uriForFile = FileProvider.getUriForFile(mContext, AppUtils.getPackageName(mContext) + ".NSFileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(pathstr)), "application/vnd.android.package-archive");
        }
        mContext.startActivity(intent);
    }

    /**
     * Makes the APK world-readable for the installer; a SecurityException is only printed.
     */
    private void setPermission(String filePath) {
        File file = new File(filePath);
        try {
            file.setReadable(true, false);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    //文件重命名
    public void renameFile(String oldName, String newName) {
        // Both names resolve inside the app's external Downloads folder, the same folder the
        // download targets.
        File oldFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), oldName);
        File newFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), newName);
        oldFile.renameTo(newFile);
    }

}
