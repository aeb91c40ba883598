package com.game.sdk.util.update;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The update prompt that DownloadStarter opens: the title and message it is given, an update
 * button that hands extra_url to the system DownloadManager and, unless extra_force, a button that
 * closes the prompt.
 */
public class DownloadActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setTextSize(20);
        title.setText(getIntent().getStringExtra("extra_title"));
        root.addView(title);

        TextView message = new TextView(this);
        message.setText(getIntent().getStringExtra("extra_message"));
        root.addView(message);

        Button update = new Button(this);
        update.setText("Update");
        update.setOnClickListener(v -> download());
        root.addView(update);

        Button close = new Button(this);
        close.setText("Later");
        close.setOnClickListener(v -> finish());
        close.setVisibility(getIntent().getBooleanExtra("extra_force", false) ? View.GONE : View.VISIBLE);
        root.addView(close);

        setContentView(root);
    }

    private void download() {
        String url = getIntent().getStringExtra("extra_url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String appName = getIntent().getStringExtra("extra_download_app_name");
        String[] segments = url.split("/");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(TextUtils.isEmpty(appName) ? segments[segments.length - 1] : appName);
        request.setDescription(getIntent().getStringExtra("extra_download_description"));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, segments[segments.length - 1]);
        ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        Toast.makeText(this, "Downloading...", Toast.LENGTH_SHORT).show();
    }
}
