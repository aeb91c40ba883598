/*
 * The request body is read on the caller's thread and posted from one of two daemon threads with
 * 10-second timeouts and no retry. Only the first value of each header is kept. The outcome and
 * onFinish are posted together to the main looper. An IOException reaches onFailure with status -1
 * and an empty body.
 */
package com.kymjs.rxvolley;

import android.os.Handler;
import android.os.Looper;

import com.kymjs.rxvolley.client.HttpCallback;
import com.kymjs.rxvolley.client.HttpParams;
import com.kymjs.rxvolley.http.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small replacement for RxVolley (not served): jsonPost sends the params' JSON as the body of an
 * HTTP POST on a background thread and calls back on the main looper; a 2xx answer goes to
 * onSuccess, any other answer or no answer to onFailure, then onFinish.
 */
public final class RxVolley {
    private static final ExecutorService NETWORK = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "rxvolley");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private RxVolley() {
    }

    public static void jsonPost(String url, HttpParams params, HttpCallback callback) {
        String body = params == null ? "" : params.getJsonParams();
        NETWORK.execute(() -> {
            Map<String, String> headers = new HashMap<>();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    if (header.getKey() != null && !header.getValue().isEmpty()) {
                        headers.put(header.getKey(), header.getValue().get(0));
                    }
                }
                boolean ok = status >= 200 && status < 300;
                byte[] answer = read(ok ? connection.getInputStream() : connection.getErrorStream());
                connection.disconnect();
                if (ok) {
                    deliver(callback, () -> callback.onSuccess(headers, answer));
                } else {
                    String text = new String(answer, StandardCharsets.UTF_8);
                    deliver(callback, () -> callback.onFailure(new VolleyError(status, "HTTP " + status, text)));
                }
            } catch (IOException e) {
                deliver(callback, () -> callback.onFailure(new VolleyError(-1, String.valueOf(e), "")));
            }
        });
    }

    private static void deliver(HttpCallback callback, Runnable result) {
        MAIN.post(() -> {
            result.run();
            callback.onFinish();
        });
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            return out.toByteArray();
        }
        try (InputStream stream = in) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}
