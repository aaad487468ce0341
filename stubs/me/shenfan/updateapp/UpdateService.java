// Stand-in for UpdateApp's me.shenfan.updateapp.UpdateService (the real one is an Android Service that
// downloads and installs an APK). Builder.create(url).build(context) downloads the URL with
// HttpURLConnection on a background thread into the app's files dir, under the URL's last path
// segment; a failure is only logged. Nothing is installed.
package me.shenfan.updateapp;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService {
    private static final String TAG = "UpdateService";

    public static class Builder {
        private final String downloadUrl;

        private Builder(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public static Builder create(String downloadUrl) {
            return new Builder(downloadUrl);
        }

        public void build(Context context) {
            final File dir = context.getFilesDir();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download(downloadUrl, dir);
                }
            }, TAG).start();
        }
    }

    private static void download(String downloadUrl, File dir) {
        try {
            URL url = new URL(downloadUrl);
            String name = new File(url.getPath()).getName();
            File target = new File(dir, name.isEmpty() ? "update.apk" : name);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            Log.i(TAG, "downloaded " + downloadUrl + " to " + target);
        } catch (Exception e) {
            Log.w(TAG, "download of " + downloadUrl + " failed", e);
        }
    }
}
