/*
 * Drives a single launcher start and draws each screen to a PNG. After granting coarse location,
 * it builds the splash from the launch intent and saves it. It then polls up to 100 times, at 100
 * ms of simulated time each, for whatever activity the splash starts next, and builds MainActivity
 * from that intent. Last, it waits for the active city's real-weather entry to appear in the cache
 * and idles 3 s more before drawing the main screen.
 */
package com.ixsadex.weathernow;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the app as the launcher starts it, against the server's replacement, until the main
 * screen shows the index tab; each screen it passes is written to target/screens/ as a PNG.
 * Run with: mvn -B test -Dtest=StartRun
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun extends ServerTestBase {

    @Test
    public void start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        screen(splash, "1-splash");
        Intent next = null;
        // Unlike mainStartedBy, this takes the first started activity whatever its component. If
        // none starts within 100 rounds, next stays null and the main screen is built from a null
        // intent.
        for (int i = 0; i < 100 && next == null; i++) {
            idleFor(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ACache cache = ACache.get(main);
        // The key joins the cached language, loadRealWeatherData and the active city id: with vnm
        // and 614 it is vnmloadRealWeatherData614.
        String realWeather = cache.getAsString("lang") + "loadRealWeatherData" + cache.getAsString("activiteCityID");
        waitUntil(() -> cache.getAsString(realWeather) != null);
        // Three seconds of looper time let the screen's delayed steps run before it is drawn.
        idleFor(3000);
        screen(main, "2-main-index");
        System.out.println("Screens written to target/screens/");
    }

    private static void screen(Activity activity, String name) throws IOException {
        View view = activity.getWindow().getDecorView();
        // The bitmap is sized to the laid-out decor view; a zero width or height would make
        // createBitmap throw IllegalArgumentException. The NATIVE graphics mode on the class is
        // what makes draw paint real pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is not checked: an existing folder is fine, and each run overwrites
        // the PNGs.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
