/*
 * Exercises the app's day detail, share, My Cities, city search and classic index screens under
 * Robolectric. Each test drives an activity through real clicks, then checks two things: what the
 * app wrote into the shared `cache`, and which parameter maps it sent, as reported by `calls`.
 * Tests that load data wait on `waitUntil` or `idleFor` before asserting, because the results
 * arrive asynchronously. Helpers such as `next` and `search` keep those steps short, and the city
 * ids 614, 448 and 134 stand for Hà Nội, Hồ Chí Minh and Đà Nẵng throughout.
 */
package com.ixsadex.weathernow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixsadex.weathernow.adapter.ClassicIndexViewPagerAdapter;
import com.ixsadex.weathernow.fragment.Fragment6;
import com.ixsadex.weathernow.util.EasySP;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A day's detail, sharing, my cities, city search and the classic index. */
public class CityAndShareTest extends ServerTestBase {

    /**
     * Pops the next intent started from `from`, checks it targets `type`, then builds that
     * activity from the same intent so its extras reach the new screen. Popping matters: a later
     * call sees the intent after this one.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row view through the adapter and clicks it, using the position as the id too.
     * This is enough for item listeners that read only the position.
     */
    private static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Renders the row detached from the list and reads its label, so rows can be checked without
     * scrolling or layout.
     */
    private static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.setting_list_item_text)).getText().toString();
    }

    private SelectCityActivity selectCity(String type) {
        return Robolectric.buildActivity(SelectCityActivity.class, new Intent().putExtra("type", type)).setup().get();
    }

    /**
     * Returns the results list after the input changes, so callers can check or tap what that text
     * produced.
     */
    private static ListView search(SelectCityActivity select, String text) {
        ((EditText) select.findViewById(R.id.selectCitySearchInput)).setText(text);
        return select.findViewById(R.id.city_list);
    }

    /** The main screen of a later start, located in the first city. */
    private MainActivity locatedMain(int... cityIds) {
        MainActivity main = startedMain(cityIds);
        cache.put("locationCityID", "" + cityIds[0]);
        cache.put("location_lang", "vnm");
        return main;
    }

    @Test
    public void dailyRowOpensThatDaysDetail() {
        MainActivity main = startedMain(614);
        RecyclerView daily = main.findViewById(R.id.weather_daily_recycler_module);
        // Child 2 is the third daily row, which matches index 2 of the cached chart line read
        // below.
        daily.getChildAt(2).findViewById(R.id.weather_daily_item).performClick();
        DetailActivity detail = next(main, DetailActivity.class);

        JSONObject day = cache.getAsJSONArray("vnmchartLine614").getJSONObject(2);
        assertEquals(day.getString("time"), text(detail, R.id.detail_date));
        // The temperature line joins max and min with "°~~". For example, a max of 31 and a min of
        // 24 appear as "31°~~24°".
        assertEquals(day.getString("max_tem") + "°~~" + day.getString("min_tem") + "°", text(detail, R.id.detail_temperature));
        assertEquals(day.getString("sunrise"), text(detail, R.id.detail_sunrise));
        assertFalse(text(detail, R.id.detail_weather).isEmpty());
    }

    @Test
    public void facebookShareRecordsTodaysCardAndEarnsPoints() {
        // Login state and uid are set before the main screen starts, so the share can award points
        // afterwards.
        EasySP.init(app).putBoolean("isLogin", true).putInt("uid", 5);
        MainActivity main = startedMain(614);
        // Waits until the real-time weather is cached, then idles so the share icon opens a card
        // with today's data.
        waitUntil(() -> cache.getAsJSONObject("vnmloadRealWeatherData614") != null);
        idleFor(100);
        main.findViewById(R.id.icon_share).performClick();
        EditShareActivity share = next(main, EditShareActivity.class);
        JSONObject today = cache.getAsJSONObject("vnmtodayWeather614");
        assertEquals(today.getString("t_max") + "°", text(share, R.id.maxTemperature));
        assertEquals("Hà Nội Hà Nội", text(share, R.id.cityName));

        ((EditText) share.findViewById(R.id.editShareText)).setText("Trời đẹp");
        // The counter shows typed characters out of 100. "Trời đẹp" is 8 characters, so it reads
        // "8/100".
        assertEquals("8/100", text(share, R.id.textNum));
        share.findViewById(R.id.shareFacebookBtn).performClick();
        waitUntil(share::isFinishing);
        Map<String, String> sent = calls("AddShareSimple").get(0);
        assertEquals("Trời đẹp", sent.get("whisper"));
        assertEquals("Hà Nội Hà Nội", sent.get("city_name"));
        assertEquals(today.getString("t_min") + "°", sent.get("tem_min"));
        // The token must be exactly 32 uppercase hex characters.
        assertTrue(sent.get("token").matches("[0-9A-F]{32}"));
        // Points are awarded by a separate request, which may arrive after the share screen
        // closes, so the test waits for a score call with task list "2".
        waitUntil(() -> calls("ChangeUserScore").stream().anyMatch(c -> "2".equals(c.get("taskIdList"))));
    }

    @Test
    public void emptyShareTextIsRefusedAndZaloSharesAtOnce() {
        // The share screen is built straight from intent extras here, with empty air quality and
        // UV descriptions.
        savedRun(614);
        Intent intent = new Intent().putExtra("cityName", "Hà Nội Hà Nội").putExtra("temperatureMax", "31°")
                .putExtra("temperatureMin", "24°").putExtra("weatherCodeDescription", "Mưa")
                .putExtra("airQualityDescription", "").putExtra("ultravioletRaysDescription", "")
                .putExtra("rainFail", "2.5");
        EditShareActivity share = Robolectric.buildActivity(EditShareActivity.class, intent).setup().get();
        share.findViewById(R.id.shareZaloBtn).performClick();
        share.findViewById(R.id.shareFacebookBtn).performClick();
        idleFor(100);
        assertEquals(share.getString(R.string.share_text_is_null), ShadowToast.getTextOfLatestToast());
        // Both the Zalo and Facebook taps with empty text are refused, giving two toasts, and no
        // share record is sent.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(calls("AddShareSimple").isEmpty());
        // without a messaging app the SMS button leaves the screen as it was
        shadowOf(app).checkActivities(true);
        share.findViewById(R.id.sharesmsBtn).performClick();
        assertFalse(share.isFinishing());

        ((EditText) share.findViewById(R.id.editShareText)).setText("Mang ô");
        share.findViewById(R.id.shareZaloBtn).performClick();
        waitUntil(share::isFinishing);
        // Once text is present, Zalo uploads the record at once; the record names the background
        // image chosen for this card.
        assertEquals("edit_share_rain_1.png", calls("AddShareSimple").get(0).get("backend_img"));
        assertEquals("Mang ô", calls("AddShareSimple").get(0).get("whisper"));
    }

    @Test
    public void myCitiesListsTheSavedCitiesAndOpensOne() {
        MainActivity main = locatedMain(614, 448, 134);
        main.findViewById(R.id.city_info_module).performClick();
        MyCityActivity myCity = next(main, MyCityActivity.class);
        assertEquals("Hà Nội Hà Nội", text(myCity, R.id.local_city));
        ListView list = myCity.getListView();
        // The located city is shown separately, so the list holds only the other two saved cities:
        // 448 in row 0 and 134 in row 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Đà Nẵng Đà Nẵng", rowText(list, 1));

        tapRow(list, 1);
        // Tapping row 1 makes Đà Nẵng (134) the current city and reopens the main screen.
        assertEquals("134", cache.getAsString("activiteCityID"));
        assertEquals(MainActivity.class.getName(), shadowOf(myCity).getNextStartedActivity().getComponent().getClassName());

        myCity.findViewById(R.id.more).performClick();
        // "more" opens city selection in save mode.
        assertEquals("saveMyCity", shadowOf(myCity).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void deletingTheCurrentCityFallsBackToTheLocatedOne() {
        MainActivity main = locatedMain(614, 448, 134);
        cache.put("activiteCityID", "448");
        main.findViewById(R.id.city_info_module).performClick();
        // Peeks at the intent so it can be handed back with the result later; `next` then pops it.
        Intent opened = shadowOf(main).peekNextStartedActivity();
        MyCityActivity myCity = next(main, MyCityActivity.class);
        // Edit mode exposes each row's delete icon. Row 0 is 448, which is also the current city.
        myCity.findViewById(R.id.update).performClick();
        ListView list = myCity.getListView();
        list.getAdapter().getView(0, null, list).findViewById(R.id.img).performClick();

        // Deleting the current city makes the located city 614 current. The saved list goes from
        // [614, 448, 134] to [614, 134], and the on-screen list from two rows to one.
        assertEquals("614", cache.getAsString("activiteCityID"));
        JSONArray saved = cache.getAsJSONArray("vnmcity");
        assertEquals(2, saved.size());
        assertEquals(134, saved.getJSONObject(1).getIntValue("id"));
        assertEquals(1, list.getAdapter().getCount());
        // a volume key leaves the screen open
        myCity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Only back keys should close the screen, so a volume key leaves it running.
        assertFalse(myCity.isFinishing());

        myCity.findViewById(R.id.back_icon).performClick();
        assertTrue(myCity.isFinishing());
        Intent result = shadowOf(myCity).getResultIntent();
        // The result lists the deleted city's index in the saved list: 448 was at index 1.
        assertEquals(new ArrayList<>(List.of(1)), result.getIntegerArrayListExtra("del_my_citys"));
        shadowOf(main).receiveResult(opened, shadowOf(myCity).getResultCode(), result);
        idleFor(100);
        ViewPager2 pager = main.findViewById(R.id.viewpager2);
        // After the main screen receives the result, its pager drops from three city pages to two.
        assertEquals(2, pager.getAdapter().getItemCount());
    }

    @Test
    public void choosingANewCityLoadsItsWeatherAndOpensIt() throws IOException {
        savedRun(614);
        ActivityController<SelectCityActivity> controller = Robolectric.buildActivity(SelectCityActivity.class,
                new Intent().putExtra("type", "saveMyCity")).setup();
        SelectCityActivity select = controller.get();
        ListView hot = select.findViewById(R.id.hotCityList);
        // Hot row 2 fills the search box with "Đà Nẵng" and shows the matching results.
        tapRow(hot, 2);
        assertEquals("Đà Nẵng", ((EditText) select.findViewById(R.id.selectCitySearchInput)).getText().toString());
        ListView results = select.findViewById(R.id.city_list);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals("Đà Nẵng Đà Nẵng", rowText(results, 0));

        // Choosing an unsaved city appends it to the saved list, makes it current, and fetches its
        // daily and hourly weather before opening the main screen.
        tapRow(results, 0);
        waitUntil(() -> shadowOf(select).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        assertEquals("134", cache.getAsString("activiteCityID"));
        assertEquals(134, cache.getAsJSONArray("vnmcity").getJSONObject(1).getIntValue("id"));
        assertEquals("134", calls("TwentyTwoData").get(0).get("cityid"));
        assertEquals("134", calls("GetCityWeatherEveryhour").get(0).get("cid"));
        assertTrue(cache.getAsJSONArray("vnmeveryhour134").size() > 0);
        // todayWeather is today's row (chartLine[1]), which the share card reads
        String day = cache.getAsJSONObject("vnmtodayWeather134").getString("datatime");
        assertEquals(cache.getAsJSONArray("vnmchartLine134").getJSONObject(1).getString("time"),
                Integer.parseInt(day.substring(4, 6)) + "/" + Integer.parseInt(day.substring(6, 8)));
        // The loading dialog must be closed once the main screen opens.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // back from the main screen, a city whose weather can't be loaded still opens it
        controller.pause().resume();
        // Port 0 gets a free port, and closing the socket leaves nothing listening there, so
        // requests to it fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("weathernow.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        tapRow(search(select, "Hồ Chí Minh"), 0);
        waitUntil(() -> shadowOf(select).peekNextStartedActivity() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Even with the load failing, the city becomes current and the main screen opens, with no
        // dialog left showing.
        assertEquals("448", cache.getAsString("activiteCityID"));
    }

    @Test
    public void choosingASavedCityOnlySwitchesToIt() {
        savedRun(614, 448);
        SelectCityActivity select = selectCity("saveMyCity");
        ListView results = search(select, "Hồ Chí Minh");
        // A second tap on the same saved city starts nothing more: only one main-screen intent is
        // queued, nothing is added and no weather is fetched.
        tapRow(results, 0);
        tapRow(results, 0);
        assertEquals("448", cache.getAsString("activiteCityID"));
        assertEquals(2, cache.getAsJSONArray("vnmcity").size());
        assertEquals(MainActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(select).getNextStartedActivity());
        assertTrue(calls("TwentyTwoData").isEmpty());
    }

    @Test
    public void pickingACityForAnotherScreenReturnsItsId() {
        savedRun(614);
        // In "clickCity" mode a pick finishes with the city id as the result and doesn't save the
        // city.
        SelectCityActivity select = selectCity("clickCity");
        tapRow(search(select, "Hồ Chí Minh"), 0);
        assertTrue(select.isFinishing());
        assertEquals(448, shadowOf(select).getResultIntent().getIntExtra("selectCityId", 0));
        assertEquals(1, cache.getAsJSONArray("vnmcity").size());
    }

    @Test
    public void chineseSearchNamesBeijingOnceAndEmptySearchesShowNothing() {
        cache.put("lang", "chn");
        SelectCityActivity select = selectCity("saveMyCity");
        ListView results = search(select, "北京");
        // Beijing's search yields 17 rows. Row 11, with its empty district, is the only row for
        // the city itself, while row 0 is a district.
        assertEquals(17, results.getAdapter().getCount());
        assertEquals("北京市 ", rowText(results, 11));
        assertEquals("北京市 东城区", rowText(results, 0));

        View empty = select.findViewById(R.id.searchCityListEmptyText);
        // A search with no matches hides the list and shows the empty text.
        search(select, "Xyz");
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, results.getVisibility());
        // Tapping the cancel icon keeps that state: the empty text stays visible, and the hot
        // cities list is also hidden.
        select.findViewById(R.id.selectCityCancleIcon).performClick();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.GONE, select.findViewById(R.id.hotCityList).getVisibility());
    }

    @Test
    public void classicIndexLoadsTheForecastOfEachPage() {
        cache.put("lang", "chn");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // `commitNow` attaches the fragment synchronously, so its views can be found on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Fragment6()).commitNow();
        ViewPager2 pager = host.findViewById(R.id.viewpager2OfClassicIndex);
        ClassicIndexViewPagerAdapter pages = (ClassicIndexViewPagerAdapter) pager.getAdapter();
        // Each page has its own daily adapter, which fills once that page's forecast arrives. The
        // first page asks for city "11" in the current language.
        waitUntil(() -> pages.myDailyAdapters.get(0).getItemCount() > 0);
        assertEquals("11", calls("TwentyTwoData").get(0).get("cityid"));
        assertEquals("chn", calls("TwentyTwoData").get(0).get("wDb"));

        pager.setCurrentItem(1, false);
        waitUntil(() -> pages.myDailyAdapters.get(1).getItemCount() > 0);
        // Moving to page 1 sends exactly one more forecast request.
        assertEquals(2, calls("TwentyTwoData").size());

        drag(host.findViewById(R.id.RefreshLayoutOfClassicIndex), 300);
        // After a pull-to-refresh the pager holds five pages.
        assertEquals(5, pages.getItemCount());
    }
}
