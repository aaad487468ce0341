/*
 * Starts MainActivity on Robolectric against the test server and checks the bottom tabs and the
 * Chinese layout without the free-get tab. It also covers the per-city weather pages in the
 * ViewPager2, an offline start from cached data, pull to refresh, daily login points, purchase
 * syncing and the one-time install referrer. Weather results are cached under keys that join the
 * language, a name and the city id, such as vnmloadRealWeatherData614. Tests wait on those keys,
 * or on the requests recorded per endpoint, before checking the views. forgetPurchases resets the
 * billing test state after each test, so a purchase marked in one cannot reach another.
 */
package com.ixsadex.weathernow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.ixsadex.weathernow.fragment.Fragment1;
import com.ixsadex.weathernow.fragment.Fragment2;
import com.ixsadex.weathernow.fragment.Fragment5;
import com.ixsadex.weathernow.util.EasySP;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.After;
import org.robolectric.Robolectric;
import org.junit.Test;

/** The main screen, its tabs and the index tab. */
public class MainScreenTest extends ServerTestBase {

    @After
    public void forgetPurchases() {
        BillingClient.clearPurchasesForTest();
    }

    /**
     * Returns the first visible fragment in the manager's list, or null if none is. The checks
     * assume only one tab fragment is visible at a time.
     */
    private static Fragment shown(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Starts on Fragment1 with four tabs. The third tab shows Fragment2, and a local
     * "MY_BROADCAST" switches to Fragment5.
     */
    @Test
    public void tabsSwitchBetweenTheScreens() {
        MainActivity main = startedMain(614);
        ViewGroup bar = main.findViewById(R.id.bottom_bar);
        assertEquals(4, bar.getChildCount());
        assertTrue(shown(main) instanceof Fragment1);

        bar.getChildAt(2).performClick();
        idleFor(100);
        assertTrue(shown(main) instanceof Fragment2);

        // the Zalo banner's broadcast opens the free-get tab
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("MY_BROADCAST"));
        idleFor(100);
        assertTrue(shown(main) instanceof Fragment5);
    }

    /**
     * With Chinese set in both "lang" and "language" and city 11 saved under "chncity" and active,
     * the bar has three tabs. The first tab's label is its second child.
     */
    @Test
    public void chineseHasNoFreeGetTab() {
        cache.put("lang", "chn");
        cache.put("language", "chn");
        cache.put("activiteCityID", "11");
        JSONArray saved = new JSONArray();
        // The saved list holds the JSON that City gives for id 11, the same id as the active city.
        saved.add(new City().getCityByCityID(11));
        cache.put("chncity", saved);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup bar = main.findViewById(R.id.bottom_bar);
        assertEquals(3, bar.getChildCount());
        assertEquals("首页", ((TextView) ((ViewGroup) bar.getChildAt(0)).getChildAt(1)).getText().toString());
    }

    /**
     * Cities 614 and 448 are saved. The first page loads 614's real weather, titles the screen,
     * and shows the integer part of tem with a dot, so 24.5 shows as "24.". The daily list has one
     * row per cached chartLine entry. Moving to page 1 makes 448 the active city.
     */
    @Test
    public void indexShowsTheWeatherOfEachSavedCity() {
        MainActivity main = startedMain(614, 448);
        waitUntil(() -> cache.getAsJSONObject("vnmloadRealWeatherData614") != null);
        idleFor(100);
        String tem = cache.getAsJSONObject("vnmloadRealWeatherData614").getString("tem");
        assertEquals("614", calls("GetCityRealWeather").get(0).get("cid"));
        assertEquals("Hà Nội Hà Nội", ((TextView) main.findViewById(R.id.back_title)).getText().toString());
        ViewPager2 pager = main.findViewById(R.id.viewpager2);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        TextView integer = pages.getChildAt(0).findViewById(R.id.weather_overview_temperature_integer);
        assertEquals(tem.split("\\.")[0] + ".", integer.getText().toString());
        RecyclerView daily = pages.getChildAt(0).findViewById(R.id.weather_daily_recycler_module);
        assertEquals(cache.getAsJSONArray("vnmchartLine614").size(), daily.getAdapter().getItemCount());
        // only the current hour's row is highlighted, however the hourly list is scrolled
        RecyclerView hourly = pages.getChildAt(0).findViewById(R.id.weather_overview_recycler_module);
        // Scrolls 20 steps of 100 px and checks every visible row each time. A row's temperature
        // is white exactly when its adapter position is 1, so a recycled row must not keep the
        // highlight.
        for (int step = 0; step < 20; step++) {
            hourly.scrollBy(100, 0);
            for (int i = 0; i < hourly.getChildCount(); i++) {
                View row = hourly.getChildAt(i);
                TextView temperature = row.findViewById(R.id.weather_hourly_data_temperature);
                assertEquals(hourly.getChildAdapterPosition(row) == 1, temperature.getCurrentTextColor() == Color.WHITE);
            }
        }

        // swiping to the second city shows and loads it
        pager.setCurrentItem(1, false);
        waitUntil(() -> cache.getAsJSONObject("vnmloadRealWeatherData448") != null);
        assertEquals("448", cache.getAsString("activiteCityID"));
        assertEquals("Hồ Chí Minh Hồ Chí Minh", ((TextView) main.findViewById(R.id.back_title)).getText().toString());

        // back to the first: its weather is fresh, so it is not asked for again
        int loads = calls("GetCityRealWeather").size();
        pager.setCurrentItem(0, false);
        idleFor(100);
        assertEquals(loads, calls("GetCityRealWeather").size());
    }

    /**
     * Goes offline and points "weathernow.server" at a local port that is freed when the socket
     * closes, so nothing answers there. The cached weather with rh 100 still shows "100%". The
     * single cached hour, stamped with the current time, gives exactly one hourly row.
     */
    @Test
    public void offlineStartShowsTheCachedWeatherWhateverItsCodeAndHumidity() throws IOException {
        savedRun(614);
        offline();
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("weathernow.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        cache.put("vnmloadRealWeatherData614", new JSONObject().fluentPut("tem", "24.5").fluentPut("wp", "53").fluentPut("rh", "100"));
        cache.put("vnmeveryhour614", new JSONArray().fluentAdd(new JSONObject().fluentPut("timestamp", System.currentTimeMillis() / 1000)
                .fluentPut("time", "10:00").fluentPut("temperature", "24").fluentPut("wp", "53")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainStartedBy(splash(null))).setup().get();
        idleFor(100);
        View page = ((RecyclerView) ((ViewPager2) main.findViewById(R.id.viewpager2)).getChildAt(0)).getChildAt(0);
        assertEquals("100%", ((TextView) page.findViewById(R.id.weather_overview_humidity_content)).getText().toString());
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.weather_overview_recycler_module)).getAdapter().getItemCount());
    }

    /**
     * With 614 and 598 saved and 598 cached as active, a start through the splash titles the
     * screen with 598's names. The share button reads "Chia sẻ".
     */
    @Test
    public void laterStartOnTheSecondCityTitlesIt() {
        savedRun(614, 598);
        cache.put("activiteCityID", "598");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainStartedBy(splash(null))).setup().get();
        assertEquals("Lào Cai Bát Xát", ((TextView) main.findViewById(R.id.back_title)).getText().toString());
        assertEquals("Chia sẻ", ((TextView) main.findViewById(R.id.icon_share)).getText().toString());
    }

    /**
     * A 300 px drag sends one more GetCityRealWeather for the current city 614. After the 2100 ms
     * idle lets the refresh settle, a drag while offline sends none.
     */
    @Test
    public void pullToRefreshReloadsTheCurrentCity() {
        MainActivity main = startedMain(614);
        // Waits for the first load's time to be cached so the baseline count already includes that
        // load.
        waitUntil(() -> cache.getAsString("vnmRealWeatherDataTime614") != null);
        int loads = calls("GetCityRealWeather").size();
        SmartRefreshLayout refresh = main.findViewById(R.id.refreshLayout);
        drag(refresh, 300);
        waitUntil(() -> calls("GetCityRealWeather").size() == loads + 1);
        assertEquals("614", calls("GetCityRealWeather").get(loads).get("cid"));
        idleFor(2100);

        offline();
        drag(refresh, 300);
        idleFor(2100);
        assertEquals(loads + 1, calls("GetCityRealWeather").size());
    }

    /**
     * A logged-in start sends ChangeUserScore for uid 5 with task list "1".
     */
    @Test
    public void loggedInUserEarnsTheDailyLoginPoints() {
        EasySP.init(app).putBoolean("isLogin", true).putInt("uid", 5);
        startedMain(614);
        waitUntil(() -> !calls("ChangeUserScore").isEmpty());
        assertEquals("5", calls("ChangeUserScore").get(0).get("userId"));
        assertEquals("1", calls("ChangeUserScore").get(0).get("taskIdList"));
    }

    @Test
    public void loggedOutUserEarnsNoPoints() {
        startedMain(614);
        // Waits for a weather request first, so the start has plainly run before the absence of
        // score requests is checked.
        waitUntil(() -> !calls("GetCityRealWeather").isEmpty());
        assertTrue(calls("ChangeUserScore").isEmpty());
    }

    /**
     * A subscription g_001 marked as bought is acknowledged, and its id is cached under
     * googlePlayGoodsIdListsubs. The user's grants are then checked for uid 5.
     */
    @Test
    public void purchasesAreSyncedWithTheServer() {
        EasySP.init(app).putBoolean("isLogin", true).putInt("uid", 5);
        BillingClient.markPurchasedForTest("g_001", BillingClient.SkuType.SUBS);
        startedMain(614);
        waitUntil(() -> !calls("CheckUserGoodsGrant").isEmpty());
        assertEquals("g_001", calls("AcknowledgeGooglePlaySubscription").get(0).get("subscriptionId"));
        assertEquals("g_001", cache.getAsString("googlePlayGoodsIdListsubs"));
        assertEquals("5", calls("CheckUserGoodsGrant").get(0).get("userId"));
    }

    @Test
    public void unpaidUserHasNoPurchases() {
        startedMain(614);
        // The key being written shows the purchase query has finished. With nothing bought, no
        // acknowledgement is sent.
        waitUntil(() -> cache.getAsString("googlePlayGoodsIdListsubs") != null);
        assertEquals("", cache.getAsString("googlePlayGoodsIdListsubs"));
        assertTrue(calls("AcknowledgeGooglePlaySubscription").isEmpty());
    }

    /**
     * The referrer "summer" is sent once, with the cached dev_id. A second MainActivity start,
     * confirmed by a new weather load, does not record it again.
     */
    @Test
    public void installReferrerIsRecordedOnce() {
        playStoreReferrer("summer");
        startedMain(614);
        waitUntil(() -> !calls("recordReferrer").isEmpty());
        assertEquals("summer", calls("recordReferrer").get(0).get("refer"));
        assertEquals(cache.getAsString("dev_id"), calls("recordReferrer").get(0).get("dev_id"));

        int loads = calls("GetCityRealWeather").size();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> calls("GetCityRealWeather").size() > loads);
        assertEquals(1, calls("recordReferrer").size());
    }

    /** Plays the Play Store's part for the Install Referrer library. */
    private void playStoreReferrer(String referrer) {
        // The installed store package and the resolvable bind intent let the library's service
        // connection reach the stub. The stub's c returns the referrer with click and install
        // timestamps 1 and 2.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(store);
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE");
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        bind.setComponent(service);
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = service.getPackageName();
        resolve.serviceInfo.name = service.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, resolve);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) {
                        Bundle details = new Bundle();
                        details.putString("install_referrer", referrer);
                        details.putLong("referrer_click_timestamp_seconds", 1);
                        details.putLong("install_begin_timestamp_seconds", 2);
                        return details;
                    }
                });
    }
}
