/*
 * Keeps one wrapper around the "EasySP" preferences file, bound to an application context. Getters
 * return the stated defaults for absent keys, and each put returns this so calls chain.
 */
package com.ixsadex.weathernow.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixsadex.weathernow.App;

/**
 * The user's account settings in SharedPreferences; absent keys read as "", 0 or false. A null
 * context falls back to the application's.
 */
public class EasySP {
    private static EasySP instance;
    private final Context context;
    private final SharedPreferences preferences;

    private EasySP(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("EasySP", Context.MODE_PRIVATE);
    }

    /** One per application. */
    public static synchronized EasySP init(Context context) {
        // Reducing every context to the application's means no activity is kept alive by the
        // singleton.
        Context app = (context == null ? App.getContext() : context).getApplicationContext();
        // Contexts are compared by identity: the instance is rebuilt only when a different
        // application context arrives.
        if (instance == null || instance.context != app) {
            instance = new EasySP(app);
        }
        return instance;
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public EasySP putBoolean(String key, boolean value) {
        // Each put opens its own editor and applies it, so chained puts write one by one; apply
        // updates memory at once and disk in the background.
        preferences.edit().putBoolean(key, value).apply();
        return this;
    }

    public EasySP putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
        return this;
    }

    public EasySP putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
        return this;
    }

    public EasySP remove(String key) {
        preferences.edit().remove(key).apply();
        return this;
    }
}
