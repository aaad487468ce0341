/*
 * Tests the splash screen's start against the test server. The cases are later starts with saved
 * cities, first runs located through a simulated location and geocoder, denied permission, offline
 * starts, failing requests, shared-order links opened through MainActivity, and the update check.
 * Each test seeds state (the ACache through savedRun, EasySP, the location, the
 * weathernow.server.update property) and runs the splash with mainStartedBy or waitUntil. It then
 * checks the requests the server logged for each endpoint and the values written to the cache.
 */
package com.ixsadex.weathernow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.ixsadex.weathernow.dialog.CheckUpdateDialog;
import com.ixsadex.weathernow.util.EasySP;

import java.io.IOException;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The splash screen's start, first run, deep link and update check. */
public class StartTest extends ServerTestBase {
    @After
    public void clearUpdate() {
        // The base class only clears weathernow.server; this clears the update answer that some
        // tests set, so it does not reach the next test.
        System.clearProperty("weathernow.server.update");
    }

    @Test
    public void laterStartRegistersDeviceAndPreloadsSavedCities() {
        savedRun(614, 448);
        SplashActivity splash = splash(null);
        mainStartedBy(splash);

        String devId = cache.getAsString("dev_id");
        assertNotNull(devId);
        assertEquals(devId, calls("DeviceInit").get(0).get("dev_id"));
        // current_city is the active city, which is the first id given to savedRun.
        assertEquals("614", calls("DeviceInit").get(0).get("current_city"));
        assertEquals(1, calls("GetUpdate").size());
        // There is one preload request per saved city, so 614 and 448 give two. Cache keys join
        // language, name and city id, as in vnmchartLine614.
        assertEquals(2, calls("TwentyTwoData").size());
        assertNotNull(cache.getAsJSONArray("vnmchartLine614"));
        assertNotNull(cache.getAsJSONArray("vnmchartLine448"));
        assertNotNull(cache.getAsJSONArray("vnmeveryhour448"));
        assertNotNull(cache.getAsJSONObject("vnmtodayWeather614").getString("t_max"));
        // The preload records today's date, so a repeat start on the same day skips it; the count
        // staying at 2 below checks this.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()),
                cache.getAsString("vnmloadTwentyTwoDataTime"));
        assertEquals(devId, calls("RecordLaunch").get(0).get("dev_id"));

        // the same day, the preload is not asked for again
        mainStartedBy(splash(null));
        assertEquals(2, calls("TwentyTwoData").size());
    }

    @Test
    public void firstRunLocatesTheUserAndChoosesTheirCity() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The geocoded province and city Hồ Chí Minh must resolve to city 448, which then becomes
        // the active city, the located city and the first in the saved list.
        locate("Viet Nam", "Hồ Chí Minh", "Hồ Chí Minh");
        SplashActivity splash = splash(null);
        mainStartedBy(splash);

        assertEquals("448", cache.getAsString("activiteCityID"));
        assertEquals("448", cache.getAsString("locationCityID"));
        assertEquals("vnm", cache.getAsString("location_lang"));
        assertEquals("Nguyễn Huệ", cache.getAsString("location_street"));
        assertEquals(448, cache.getAsJSONArray("vnmcity").getJSONObject(0).getIntValue("id"));
        assertEquals("448", calls("TwentyTwoData").get(0).get("cityid"));
    }

    @Test
    public void firstRunAtAnUnknownPlaceFallsBackToTheFirstCity() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        locate("Viet Nam", "Nowhere", "Nowhere");
        mainStartedBy(splash(null));
        // A place that matches no city gives id 0, the first city.
        assertEquals("0", cache.getAsString("activiteCityID"));
    }

    @Test
    public void firstRunWithoutLocationPermissionUsesTheDefaultCity() {
        SplashActivity splash = splash(null);
        // Answers the permission request with a denial directly, using 100 as the request code
        // handed back to the splash; the start then falls back to city 614.
        splash.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        mainStartedBy(splash);
        assertEquals("614", cache.getAsString("activiteCityID"));
        assertEquals("vnm", cache.getAsString("location_lang"));
        assertNotNull(cache.getAsJSONArray("vnmeveryhour614"));
    }

    @Test
    public void firstRunOfflineStaysOnTheNoNetworkViewUntilTheNetworkReturns() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept before offline() so the same network can be put back later.
        NetworkInfo network = manager.getActiveNetworkInfo();
        offline();
        SplashActivity splash = splash(null);
        // Two seconds is past the splash's one-second step, yet nothing starts and isFirstOpen
        // stays unwritten while offline.
        idleFor(2000);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.network_unable_view).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.network_enable_view).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(cache.getAsString("isFirstOpen"));

        shadowOf(manager).setActiveNetworkInfo(network);
        // Restores the network and sends the connectivity broadcast; only after that is the start
        // expected to go on to the main screen.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        mainStartedBy(splash);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.network_enable_view).getVisibility());
        assertEquals("614", cache.getAsString("activiteCityID"));
    }

    @Test
    public void laterStartOfflineGoesStraightToTheMainScreen() {
        savedRun(614);
        offline();
        SplashActivity splash = splash(null);
        // Just over the one-second splash step. Offline, a later start goes on without asking
        // GetUpdate.
        idleFor(1100);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(calls("GetUpdate").isEmpty());
    }

    @Test
    public void failedRequestsStillMoveTheSplashOn() throws IOException {
        savedRun(614);
        // Binding a ServerSocket to port 0 and closing it leaves a local port with nothing
        // listening, so every request fails with a refused connection. The real server still runs
        // and is stopped in @After.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("weathernow.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        mainStartedBy(splash(null));
        // Nothing is cached for the city when the requests fail, but the splash still moves on.
        assertNull(cache.getAsJSONArray("vnmchartLine614"));
    }

    @Test
    public void sharedOrderLinksOpenTheOrderAfterStart() {
        savedRun(614);
        // orderId goes to the orderId extra and orderUserId to userId, and page becomes
        // openPageItem during the start; the main screen resets openPageItem to an empty string
        // after opening the order.
        Intent order = orderOpenedBy("http://b.share-portal.example/getFree1/shareOrderDetail"
                + "?orderId=31&orderUserId=7&page=FreeDetail&needOpenApp=1");
        assertEquals("31", order.getStringExtra("orderId"));
        assertEquals("7", order.getStringExtra("userId"));
        assertEquals("", cache.getAsString("openPageItem"));

        // the iPhone link names the order order_id
        order = orderOpenedBy("https://iphone.share-portal.example/iphoneShare/shareIphoneDetail"
                + "?order_id=32&orderUserId=7&actId=3&page=FreeDetail&needOpenApp=1");
        assertEquals("32", order.getStringExtra("orderId"));
        assertEquals("3", order.getStringExtra("actId"));
    }

    /** Opens the link as the system does, runs the start, and returns the order screen the main screen opens. */
    private Intent orderOpenedBy(String url) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(link, 0);
        // The manifest must give exactly one browsable handler for the link, and it must be the
        // splash.
        assertEquals(1, handlers.size());
        assertEquals(SplashActivity.class.getName(), handlers.get(0).activityInfo.name);
        Intent main = mainStartedBy(splash(link));
        assertEquals("FreeDetail", cache.getAsString("openPageItem"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // MainActivity opens the order screen during setup, so it is the next started activity.
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(FreeDetailActivity.class.getName(), order.getComponent().getClassName());
        return order;
    }

    @Test
    public void newVersionShowsTheUpdateDialog() {
        savedRun(614);
        // The server reads the four fields. This answer differs from the one in
        // forcedUpdateHasNoClose only in the last field, and here the close button shows.
        System.setProperty("weathernow.server.update", "2,false,true,false");
        splash(null);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CheckUpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The 2 in the text matches the property's first field.
        assertEquals("Đã có phiên bản mới 2, vui lòng cập nhật.",
                ((TextView) dialog.findViewById(R.id.update_content)).getText().toString());
        View close = dialog.findViewById(R.id.close);
        assertEquals(View.VISIBLE, close.getVisibility());
        // The word under the close button is the second child of the button's parent, and it must
        // be laid out with the button's width.
        TextView closeWord = (TextView) ((ViewGroup) close.getParent()).getChildAt(1);
        assertEquals("Đóng", closeWord.getText().toString());
        assertEquals(close.getWidth(), closeWord.getWidth());
        assertTrue(closeWord.getWidth() > 0);
        // The start waits on the dialog: no preload is asked for until the dialog is closed, and
        // then exactly one.
        assertTrue(calls("TwentyTwoData").isEmpty());

        // closing it goes on with the start
        dialog.findViewById(R.id.close).performClick();
        waitUntil(() -> calls("TwentyTwoData").size() == 1);
    }

    @Test
    public void forcedUpdateHasNoClose() {
        savedRun(614);
        System.setProperty("weathernow.server.update", "2,false,true,true");
        splash(null);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CheckUpdateDialog);
        View close = ShadowDialog.getLatestDialog().findViewById(R.id.close);
        assertEquals(View.GONE, close.getVisibility());
        // With the close button gone, its word takes no width either.
        assertEquals(0, ((ViewGroup) close.getParent()).getChildAt(1).getWidth());
    }

    @Test
    public void newVersionLogsOutOnce() {
        savedRun(614);
        EasySP.init(app).putBoolean("isLogin", true).putInt("uid", 5).putString("phone", "84901234567");
        // This answer differs in its first two fields and makes the start log the signed-in user
        // out: Logout gets uid 5, and uid, isLogin and phone are reset to 0, false and 0.
        System.setProperty("weathernow.server.update", "2,true,false,false");
        mainStartedBy(splash(null));
        assertEquals("5", calls("Logout").get(0).get("user_id"));
        assertEquals(0, EasySP.init(app).getInt("uid"));
        assertFalse(EasySP.init(app).getBoolean("isLogin"));
        assertEquals("0", EasySP.init(app).getString("phone"));

        EasySP.init(app).putBoolean("isLogin", true).putInt("uid", 6);
        // Clears the day stamp so the second start runs the preload again. With the same update
        // answer, Logout stays at one call and the new uid 6 survives.
        cache.put("vnmloadTwentyTwoDataTime", null);
        mainStartedBy(splash(null));
        assertEquals(1, calls("Logout").size());
        assertEquals(6, EasySP.init(app).getInt("uid"));
    }

    private void locate(String country, String province, String city) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(10.77);
        location.setLongitude(106.70);
        location.setTime(System.currentTimeMillis());
        // The coordinates are fixed; the address comes from the geocoder shadow, not from them.
        shadowOf(manager).simulateLocation(location);
        Address address = new Address(Locale.US);
        address.setCountryName(country);
        address.setAdminArea(province);
        address.setLocality(city);
        address.setSubLocality(city);
        // The street becomes location_street, as firstRunLocatesTheUserAndChoosesTheirCity checks.
        address.setThoroughfare("Nguyễn Huệ");
        shadowOf(LocationClient.geocoder(app)).setFromLocation(Collections.singletonList(address));
    }
}
