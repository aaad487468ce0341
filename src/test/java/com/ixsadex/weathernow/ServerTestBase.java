package com.ixsadex.weathernow;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.WeatherServer;

/** Runs each test against a fresh server replacement, to which the app is pointed. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected WeatherServer server;

    @Before
    public void startServer() {
        server = WeatherServer.start(0);
        System.setProperty("weathernow.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("weathernow.server");
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    protected static void waitUntil(BooleanSupplier condition) {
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

    /** Lets the app's delayed steps (such as the splash's one second) run. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
