/*
 * Adapts an RxVolley HttpCallback so that a JSON reply wrapped in "code" and "data" is unwrapped,
 * and the data part, parsed by Gson into dataClass, is passed to the subclass's onDataReceived.
 * The other overrides only call the parent.
 */
package com.game.sdk.http;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.kymjs.rxvolley.client.HttpCallback;
import com.kymjs.rxvolley.http.VolleyError;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponseCallback<T> extends HttpCallback {

    /**
     * Set by the one-argument constructor; the no-argument constructor leaves it null, so it must
     * be assigned before a response arrives.
     */
    public Class<T> dataClass ;

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public void onSuccess(String s) {
        super.onSuccess(s);
        // onDataReceived runs only when code is exactly "200"; any other code is dropped silently,
        // and malformed JSON or a missing key raises JSONException, which is printed and not
        // passed on.
        try {
            JSONObject jsonObject = new JSONObject(s);
            String code = jsonObject.getString("code");
            if (!TextUtils.isEmpty(code)&&code.equals("200")){
                String data = jsonObject.getString("data");
                onDataReceived(new Gson().fromJson(data,dataClass));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSuccess(Map<String, String> headers, byte[] t) {
        super.onSuccess(headers, t);
    }

    @Override
    public void onSuccess(Map<String, String> headers, Bitmap t) {
        super.onSuccess(headers, t);
    }

    @Override
    public void onFailure(int errorNo, String strMsg, String message) {
        super.onFailure(errorNo, strMsg, message);
    }

    @Override
    public void onFailure(VolleyError error) {
        super.onFailure(error);
    }

    public abstract void onDataReceived(T data);

    public JsonResponseCallback(){

    }

    public JsonResponseCallback(Class<T> dataClass){
        this.dataClass = dataClass;
    }
}
