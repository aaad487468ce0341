/*
 * Each getInstance call makes a new wrapper, but all of them read through the one shared ACache,
 * so values match what put wrote.
 */
package com.ixsadex.weathernow;

import android.content.Context;

/**
 * Reads the settings that the language screen keeps in ACache ("language").
 */
public class SpUtil {
    private final ACache cache;

    private SpUtil(Context context) {
        cache = ACache.get(context);
    }

    public static SpUtil getInstance(Context context) {
        return new SpUtil(context);
    }

    public String getString(String key) {
        return cache.getAsString(key);
    }
}
