package com.kymjs.rxvolley.client;

import android.graphics.Bitmap;

import com.kymjs.rxvolley.http.VolleyError;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Part of a small replacement for RxVolley (not served): the answer's callbacks, called on the
 * main looper. The raw answer is handed on as text, an error as its number and message.
 */
public abstract class HttpCallback {
    public void onSuccess(String t) {
    }

    public void onSuccess(Map<String, String> headers, byte[] t) {
        onSuccess(new String(t, StandardCharsets.UTF_8));
    }

    public void onSuccess(Map<String, String> headers, Bitmap t) {
    }

    public void onFailure(int errorNo, String strMsg, String completionInfo) {
    }

    public void onFailure(VolleyError error) {
        onFailure(error.statusCode, error.getMessage(), error.body);
    }

    public void onFinish() {
    }
}
