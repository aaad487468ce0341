/*
 * Asks ConnectivityManager for the active network and returns true only when one exists and
 * reports connected; no active network, as in airplane mode, gives false.
 */
package com.ixsadex.weathernow.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixsadex.weathernow.App;

/**
 * Whether the device has a connected network; a null context falls back to the application's.
 */
public class NetworkUtil {

    public static boolean isNetworkConnected(Context context) {
        Context ctx = context == null ? App.getContext() : context;
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
