/*
 * Base for the app's Robolectric tests. Before each test it starts a WeatherServer on a free port
 * and puts its URL in the weathernow.server system property; after the test it stops the server
 * and clears the property. Helpers seed the ACache with a saved later-start state, take the
 * network away, run the splash until it launches MainActivity, and read the log of requests the
 * server keeps for each endpoint. The server answers on other threads, so waitUntil alternates
 * idling the main looper with real sleeps, while idleFor only advances the looper's simulated
 * clock. drag and pull feed synthetic touch sequences to views.
 */
package com.ixsadex.weathernow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.WeatherServer;

/** Runs each test against a fresh server replacement, to which the app is pointed. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected WeatherServer server;
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final ACache cache = ACache.get(app);

    @Before
    public void startServer() {
        // Port 0 lets the system choose a free port, so the URL is only known once the server
        // runs, and it is passed on through the property.
        server = WeatherServer.start(0);
        System.setProperty("weathernow.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        // The property is cleared as well as the server stopped because a test may point it
        // elsewhere (failedRequestsStillMoveTheSplashOn), and that value must not reach the next
        // test.
        System.clearProperty("weathernow.server");
    }

    protected static SplashActivity splash(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** Runs the splash until it starts the main screen, and returns that intent. */
    protected Intent mainStartedBy(SplashActivity splash) {
        // A one-element array, because the lambda cannot assign to a local variable.
        Intent[] next = new Intent[1];
        waitUntil(() -> {
            idleFor(100);
            // getNextStartedActivity removes the intent it returns, so an intent without a
            // component is dropped and the next round looks at the following start. Each round
            // also advances the clock 100 ms, so the splash's delayed steps come due.
            next[0] = shadowOf(splash).getNextStartedActivity();
            // the permission request is started first
            return next[0] != null && next[0].getComponent() != null;
        });
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** A later start, with the cities of an earlier run saved. */
    protected void savedRun(int... cityIds) {
        // Marks the run as not the first, in the vnm language; the other keys are built on that
        // prefix, as in vnmcity.
        cache.put("lang", "vnm");
        cache.put("isFirstOpen", "false");
        City city = new City();
        JSONArray saved = new JSONArray();
        for (int id : cityIds) {
            saved.add(city.getCityByCityID(id));
        }
        cache.put("vnmcity", saved);
        // The first id becomes the active city, so at least one id is needed: savedRun() with none
        // throws ArrayIndexOutOfBoundsException. savedRun(614, 448) saves both cities and makes
        // 614 active.
        cache.put("activiteCityID", "" + cityIds[0]);
    }

    protected void offline() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the device reads as offline to code that asks the
        // ConnectivityManager.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** The main screen as a later start opens it, with the weather of these cities preloaded. */
    protected MainActivity startedMain(int... cityIds) {
        savedRun(cityIds);
        return Robolectric.buildActivity(MainActivity.class, mainStartedBy(splash(null))).setup().get();
    }

    /** The parameters of each request the server got for an endpoint, oldest first. */
    protected List<Map<String, String>> calls(String endpoint) {
        // An endpoint that was never called gives an empty list, so size checks read 0 rather than
        // failing.
        return server.received.getOrDefault(endpoint, Collections.emptyList());
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        // The deadline is 10 s of wall-clock time, since the server answers on real threads that
        // the looper's simulated clock does not drive. Each round idles the looper, checks the
        // condition, then sleeps 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out");
    }

    /** A finger drags from the middle of the view dy pixels down (up when negative) and lifts. */
    protected static void drag(View view, float dy) {
        // Ten moves 20 ms apart each add a tenth of dy, then the finger lifts at t+220 ms at the
        // full offset. With dy = -300 the finger rises 30 px a step and lifts 300 px above the
        // middle.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Drags the scrolling view inside the layout to its end (dy < 0) or top, then pulls once more. */
    protected static void pull(View layout, View scrolling, float dy) {
        // A negative dy moves the finger up, which scrolls toward the end, so the check is
        // canScrollVertically(1). There are at most 20 drags, each followed by 500 ms of looper
        // time for the scroll to settle; the last drag is the pull at the edge.
        for (int i = 0; i < 20 && scrolling.canScrollVertically(dy < 0 ? 1 : -1); i++) {
            drag(layout, dy);
            idleFor(500);
        }
        drag(layout, dy);
    }

    /** Lets the app's delayed steps (such as the splash's one second) run. */
    protected static void idleFor(long millis) {
        // Advances the main looper's simulated clock, running the tasks posted for that span; it
        // does not wait for other threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
