package com.kymjs.rxvolley.client;

/** Part of a small replacement for RxVolley (not served): the JSON body of a request. */
public class HttpParams {
    private String jsonParams = "";

    public void putJsonParams(String json) {
        jsonParams = json;
    }

    public String getJsonParams() {
        return jsonParams;
    }
}
