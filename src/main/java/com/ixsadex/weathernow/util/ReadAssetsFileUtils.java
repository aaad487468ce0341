/*
 * Reads text files bundled in the app's assets into strings through two static helpers that open
 * the asset via the context's AssetManager. Neither helper throws: on an IOException the stack
 * trace is printed and an empty or partial string is returned.
 */
package com.ixsadex.weathernow.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ReadAssetsFileUtils {
    // 获得assets下文件信息，返回字符串
    public static String readAssetsTxt(Context context, String fileName) {

        try {
            // Callers pass only the base name because ".txt" is appended here, so
            // readAssetsTxt(ctx, "cities") opens cities.txt.
            InputStream is = context.getAssets().open(fileName + ".txt");
            int size = is.available();
            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Convert the buffer into a string.
            String text = new String(buffer, "utf-8");

            return text;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This is reached only after opening or reading failed, so a missing asset looks the same
        // to callers as an empty one.
        return "";
    }

    public static String getJson(Context context, String fileName) {

        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            // readLine strips line terminators and none are added back, so an asset holding "{"
            // and "}" on two lines comes back as "{}".
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}
