/*
 * Stores strings and JSON values on disk under the app's files directory, one file per key in an
 * ACache folder, with the key URL-encoded as the file name. put writes an expiry time in
 * milliseconds on the first line (0 for none) and the value's text after it. getAsString reads the
 * file back, deletes it once expired and returns the rest, and the JSON getters parse that text
 * with fastjson. get hands out one shared instance tied to the application context.
 */
package com.ixsadex.weathernow;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A persistent key-value store in the app's files: each value is kept as text (JSON values as
 * their JSON), in a file of its own whose first line is the time it expires (0 = never).
 */
public class ACache {
    private static ACache instance;
    private final Context context;
    private final File dir;

    private ACache(Context context) {
        this.context = context;
        dir = new File(context.getFilesDir(), "ACache");
        dir.mkdirs();
    }

    /** One cache per application. */
    public static synchronized ACache get(Context ctx) {
        Context app = ctx.getApplicationContext();
        // A new instance is made only when the application context differs from the one already
        // held.
        if (instance == null || instance.context != app) {
            instance = new ACache(app);
        }
        return instance;
    }

    public void put(String key, Object value) {
        put(key, value, 0);
    }

    /** A null value removes the key; saveTime is in seconds, 0 for no expiry. */
    public void put(String key, Object value, int saveTime) {
        File file = file(key);
        if (value == null) {
            file.delete();
            return;
        }
        // saveTime is widened to long before multiplying, so large values don't overflow int; for
        // example, 3600 gives now + 3,600,000 ms.
        long expires = saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0;
        try {
            // The value goes through string concatenation, so any object is stored as its toString
            // text.
            Files.write(file.toPath(), (expires + "\n" + value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            // Only the first newline splits the header from the value, so values may contain
            // newlines. A file without a newline makes substring throw, which is caught below and
            // gives null.
            int newline = text.indexOf('\n');
            long expires = Long.parseLong(text.substring(0, newline));
            // An expired entry is removed on read, so later reads skip the parse and return null
            // at once.
            if (expires != 0 && expires < System.currentTimeMillis()) {
                file.delete();
                return null;
            }
            return text.substring(newline + 1);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public JSONArray getAsJSONArray(String key) {
        try {
            return JSON.parseArray(getAsString(key));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public JSONObject getAsJSONObject(String key) {
        try {
            return JSON.parseObject(getAsString(key));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private File file(String key) {
        try {
            // URL-encoding keeps any key a single file name; for example, "a/b" becomes "a%2Fb".
            return new File(dir, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
