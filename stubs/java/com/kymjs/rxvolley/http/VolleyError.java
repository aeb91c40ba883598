package com.kymjs.rxvolley.http;

/**
 * Part of a small replacement for RxVolley (not served): a failed request, with the HTTP status
 * (-1 when no answer came) and the answer's body.
 */
public class VolleyError extends Exception {
    public final int statusCode;
    public final String body;

    public VolleyError(int statusCode, String message, String body) {
        super(message);
        this.statusCode = statusCode;
        this.body = body;
    }
}
