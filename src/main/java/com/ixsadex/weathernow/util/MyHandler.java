package com.ixsadex.weathernow.util;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * A Handler on the creating thread's looper that also holds an activity.
 */
public class MyHandler extends Handler {
    private Activity activity;

    public MyHandler(Activity activity) {
        this.activity = new WeakReference<>(activity).get();
    }
}
