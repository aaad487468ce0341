package com.ixsadex.weathernow.util;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * A Handler on the creating thread's looper that also holds a weak reference to an activity.
 */
public class MyHandler extends Handler {
    private WeakReference<Activity> activity;

    public MyHandler(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }
}
