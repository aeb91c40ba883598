/*
 * Initialises the advertising singleton at application start, before MainActivity.onCreate later
 * gives it the activity.
 */
package com.talvinex.trackball;

import android.app.Application;

import com.taldano.sdk.TaldanoAdversting;

public class MyApplication extends Application {
    TaldanoAdversting taldanoAdversting = null;
    @Override
    public void onCreate() {
        super.onCreate();
        taldanoAdversting = TaldanoAdversting.getInstance();
        taldanoAdversting.InitSDKWithApplication(this);
    }
}
