/*
 * Tests the task list and points, the points history, the language change and feedback through
 * Robolectric against the test server of ServerTestBase. Screens are reached from the main
 * screen's last bottom tab through mineRow and started, or built directly after the cache and
 * preferences are seeded. login only writes the preferences the screens read, and the server still
 * keeps its own points per uid. Each test checks both what the views show and the form fields
 * sent, read through calls.
 */
package com.ixsadex.weathernow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONArray;
import com.ixsadex.weathernow.util.EasySP;
import com.ixsadex.weathernow.util.ReadAssetsFileUtils;
import com.ixsadex.weathernow.util.UserScore;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Tasks and points, the points history, changing the language, feedback. */
public class PointsLanguageFeedbackTest extends ServerTestBase {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Asserts the class of the next started screen and builds it with that same intent, so its
     * extras reach it.
     */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Opens the "Mine" tab of the main screen and taps one of its rows. */
    private static void mineRow(MainActivity main, int row) {
        ViewGroup bar = main.findViewById(R.id.bottom_bar);
        // The last child of the bottom bar is the "Mine" tab; the idle lets it attach before the
        // row is looked up.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        idleFor(100);
        main.findViewById(row).performClick();
    }

    /** The task list's row of a task id (ids 1 to 4 in order), once loaded. */
    private static View taskRow(Activity tasks, int id) {
        // The list is filled asynchronously, so this waits for all four rows; row id-1 is the task
        // with that id.
        ListView list = tasks.findViewById(R.id.task_list);
        waitUntil(() -> list.getChildCount() == 4);
        return list.getChildAt(id - 1);
    }

    private static boolean done(View row) {
        // A task is done when its right mark shows; the action button must show exactly when it is
        // not done, and the assert fails if both show or both hide.
        boolean completed = row.findViewById(R.id.task_item_right).getVisibility() == View.VISIBLE;
        assertEquals(completed, row.findViewById(R.id.task_item_right2).getVisibility() != View.VISIBLE);
        return completed;
    }

    private void login(int uid) {
        // Only the preferences change; the server is not asked to log anyone in.
        EasySP.init(app).putBoolean("isLogin", true).putInt("uid", uid);
    }

    @Test
    public void taskListShowsTheEarnedPointsAndLeadsToATask() {
        login(5);
        MainActivity main = startedMain(614);
        // The started main screen sends the daily login's points for uid 5.
        waitUntil(() -> !calls("ChangeUserScore").isEmpty());
        mineRow(main, R.id.task);
        TaskActivity tasks = started(main, TaskActivity.class);
        View daily = taskRow(tasks, 1);
        assertEquals("5", calls("SelectTaskList").get(0).get("userId"));
        assertEquals("vnm", calls("SelectTaskList").get(0).get("wDb"));
        // 5 is the daily login's points.
        assertEquals("5", text(tasks.getWindow().getDecorView(), R.id.score));
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.myscore).getVisibility());
        assertEquals(View.GONE, tasks.findViewById(R.id.login).getVisibility());
        assertEquals("Nhiệm vụ hằng ngày", text(daily, R.id.task_title));
        assertEquals("Đăng nhập mỗi ngày", text(daily, R.id.task_item_left));
        assertEquals("+5", text(daily, R.id.task_score));
        assertTrue(done(daily));

        // the Facebook task is still to do: its button leads to the profile
        View facebook = taskRow(tasks, 3);
        assertEquals("Thực hiện", text(facebook, R.id.task_item_right2));
        // The Facebook task is still open, so its action button opens the profile.
        facebook.findViewById(R.id.task_item_right2).performClick();
        Intent next = shadowOf(tasks).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void taskIsShownDoneOnceItsPointsAreEarned() {
        login(8);
        // Built without an intent for uid 8, which has earned nothing yet.
        ActivityController<TaskActivity> controller = Robolectric.buildActivity(TaskActivity.class).setup();
        assertFalse(done(taskRow(controller.get(), 3)));
        assertEquals("0", text(controller.get().getWindow().getDecorView(), R.id.score));

        // the Facebook login earns points for tasks 1 and 3; back on the list it reloads
        controller.pause();
        // Points are earned while the list is paused; the resume must reload it.
        new UserScore(app).changeUserScore("1,3");
        waitUntil(() -> !calls("ChangeUserScore").isEmpty());
        controller.resume();
        waitUntil(() -> calls("SelectTaskList").size() == 2);
        // 55 = 5 for task 1 plus 50 for task 3.
        waitUntil(() -> "55".equals(text(controller.get().getWindow().getDecorView(), R.id.score)));
        assertTrue(done(taskRow(controller.get(), 1)));
        assertFalse(done(taskRow(controller.get(), 2)));
        assertTrue(done(taskRow(controller.get(), 3)));
    }

    @Test
    public void loggedOutTaskListAsksToLogIn() {
        // Logged out, the list is requested with userId "0".
        cache.put("lang", "vnm");
        TaskActivity tasks = Robolectric.buildActivity(TaskActivity.class).setup().get();
        View daily = taskRow(tasks, 1);
        assertEquals("0", calls("SelectTaskList").get(0).get("userId"));
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, tasks.findViewById(R.id.myscore).getVisibility());
        assertFalse(done(daily));
        daily.findViewById(R.id.task_item_right2).performClick();
        assertEquals(ZeroLoginActivity.class.getName(), shadowOf(tasks).getNextStartedActivity().getComponent().getClassName());
        tasks.findViewById(R.id.login).performClick();
        // The login button opens a screen with "login" as its URL extra.
        assertEquals("login", shadowOf(tasks).getNextStartedActivity().getStringExtra("URL"));
    }

    @Test
    public void taskListOfflineShowsNoNetwork() {
        cache.put("lang", "vnm");
        // With no network the list is hidden behind the no_int view.
        offline();
        TaskActivity tasks = Robolectric.buildActivity(TaskActivity.class).setup().get();
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.no_int).getVisibility());
        assertEquals(View.GONE, tasks.findViewById(R.id.main).getVisibility());
    }

    @Test
    public void pointsHistoryShowsEachRowEarned() {
        login(5);
        MainActivity main = startedMain(614);
        // The weather cache key joins language, key and city id: "vnmloadRealWeatherData614".
        waitUntil(() -> cache.getAsJSONObject("vnmloadRealWeatherData614") != null);
        idleFor(100);
        // the daily login, then a share of today's weather
        main.findViewById(R.id.icon_share).performClick();
        EditShareActivity share = started(main, EditShareActivity.class);
        ((EditText) share.findViewById(R.id.editShareText)).setText("Trời đẹp");
        share.findViewById(R.id.shareFacebookBtn).performClick();
        // The share adds the second score call, worth 10.
        waitUntil(() -> calls("ChangeUserScore").size() == 2);
        mineRow(main, R.id.task);
        TaskActivity tasks = started(main, TaskActivity.class);
        taskRow(tasks, 1);
        tasks.findViewById(R.id.myscore).performClick();
        MyIntegralActivity history = started(tasks, MyIntegralActivity.class);
        ListView list = history.getListView();
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("5", calls("SelectTaskLog").get(0).get("userId"));
        // The newest row comes first.
        View newest = list.getChildAt(0), first = list.getChildAt(1);
        assertEquals("Chia sẻ thời tiết", text(newest, R.id.integral_description));
        assertEquals("+10", text(newest, R.id.integral_score));
        assertEquals("Đăng nhập mỗi ngày", text(first, R.id.integral_description));
        assertEquals("+5", text(first, R.id.integral_score));
        assertTrue(text(first, R.id.integral_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // both rows are on the screen
        assertTrue(newest.getGlobalVisibleRect(new Rect()) && first.getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void changingTheLanguageRestartsTheAppInIt() {
        MainActivity main = startedMain(614);
        mineRow(main, R.id.language);
        ChangeLanguageActivity change = started(main, ChangeLanguageActivity.class);
        // The current language's row carries the check glyph.
        assertEquals("\ue61c", text(change.getWindow().getDecorView(), R.id.checkvnm));
        change.findViewById(R.id.btn_english).performClick();
        Intent restart = shadowOf(change).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The restart clears the task so the app starts over in the new language, and the language
        // screen finishes.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(change.isFinishing());

        // The restart intent is passed through the splash into a new main screen.
        MainActivity english = Robolectric.buildActivity(MainActivity.class, mainStartedBy(splash(restart))).setup().get();
        Map<String, String> preload = calls("TwentyTwoData").get(calls("TwentyTwoData").size() - 1);
        // The last preload request asks for city 654 in "eng".
        assertEquals("654", preload.get("cityid"));
        assertEquals("eng", preload.get("wDb"));
        ViewGroup bar = english.findViewById(R.id.bottom_bar);
        assertEquals(3, bar.getChildCount());
        assertEquals("Home", ((TextView) ((ViewGroup) bar.getChildAt(0)).getChildAt(1)).getText().toString());
        waitUntil(() -> cache.getAsJSONObject("engloadRealWeatherData654") != null);
        idleFor(100);
        assertEquals("Ha Noi Hanoi", text(english.getWindow().getDecorView(), R.id.back_title));
        RecyclerView pages = (RecyclerView) ((ViewPager2) english.findViewById(R.id.viewpager2)).getChildAt(0);
        RecyclerView hours = pages.getChildAt(0).findViewById(R.id.weather_overview_recycler_module);
        String desc = text(hours.getChildAt(0), R.id.weather_hourly_data_desc);
        // The hourly description must be one of the quoted strings of the English phenomena asset;
        // desc is the failure message.
        assertTrue(desc, ReadAssetsFileUtils.getJson(app, "engweatherPhenomena.json").contains("\"" + desc + "\""));
    }

    @Test
    public void cityChosenAfterALanguageChange() {
        savedRun(614);
        cache.put("location_lang", "vnm");
        // Located in "vnm" at city 448, with "chn" cities 20 and 11 saved.
        cache.put("locationCityID", "448");
        cache.put("lang", "chn");
        City chn = new City();
        JSONArray saved = new JSONArray();
        saved.add(chn.getCityByCityID(20));
        saved.add(chn.getCityByCityID(11));
        cache.put("chncity", saved);
        // The current language is set back to "vnm" before the change.
        cache.put("lang", "vnm");

        // another language: the first of its saved cities
        ChangeLanguageActivity change = Robolectric.buildActivity(ChangeLanguageActivity.class).setup().get();
        // A language other than the located one takes its first saved city, 20.
        change.findViewById(R.id.btn_chinese).performClick();
        assertEquals("chn", cache.getAsString("lang"));
        assertEquals("chn", cache.getAsString("language"));
        assertEquals("20", cache.getAsString("activiteCityID"));

        // back to the language the user was located in: the located city
        change = Robolectric.buildActivity(ChangeLanguageActivity.class).setup().get();
        ArrayList<View> title = new ArrayList<>();
        // The screen now shows its title in the new language, once.
        change.getWindow().getDecorView().findViewsWithText(title, "语言", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
        assertEquals("\ue61c", text(change.getWindow().getDecorView(), R.id.checkchn));
        change.findViewById(R.id.btn_vietnamese).performClick();
        // The located language gets the located city, 448.
        assertEquals("448", cache.getAsString("activiteCityID"));
    }

    @Test
    public void feedbackIsSent() {
        MainActivity main = startedMain(614);
        mineRow(main, R.id.feedback);
        FeedbackActivity feedback = started(main, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedbackText)).setText("Dự báo rất đúng");
        ((EditText) feedback.findViewById(R.id.feedbackEmail)).setText("an.nguyen@mail.example.vn");
        feedback.findViewById(R.id.feedbackSendBtn).performClick();
        waitUntil(() -> feedback.findViewById(R.id.feedbackSuccess).getVisibility() == View.VISIBLE);
        // Content, e-mail and language go in one AddFeedbackSimple request.
        assertEquals("Dự báo rất đúng", calls("AddFeedbackSimple").get(0).get("content"));
        assertEquals("an.nguyen@mail.example.vn", calls("AddFeedbackSimple").get(0).get("email"));
        assertEquals("vnm", calls("AddFeedbackSimple").get(0).get("wDb"));
        assertEquals(View.GONE, feedback.findViewById(R.id.feedbackIput).getVisibility());
    }

    @Test
    public void feedbackIsRefusedWhileTheContentIsEmptyOrTheEmailMalformed() {
        cache.put("lang", "vnm");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText content = feedback.findViewById(R.id.feedbackText);
        EditText email = feedback.findViewById(R.id.feedbackEmail);
        View send = feedback.findViewById(R.id.feedbackSendBtn);
        // Refused in turn: empty content, empty content with a valid e-mail, two malformed
        // e-mails, both fields empty; the idle gives any request time to show.
        send.performClick();
        email.setText("an@mail.example.vn");
        send.performClick();
        content.setText("Tốt");
        email.setText("an@mail");
        send.performClick();
        email.setText("an.@mail.example.vn");
        send.performClick();
        content.setText("");
        email.setText("");
        send.performClick();
        idleFor(500);
        assertTrue(calls("AddFeedbackSimple").isEmpty());
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.feedbackIput).getVisibility());

        // spaces are content, and the e-mail may stay empty
        content.setText(" ");
        send.performClick();
        waitUntil(() -> calls("AddFeedbackSimple").size() == 1);
        assertEquals("", calls("AddFeedbackSimple").get(0).get("email"));
    }

    @Test
    public void feedbackThatFailsCanBeTriedAgain() throws IOException {
        cache.put("lang", "vnm");
        // A port is bound and then closed, so connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("weathernow.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText content = feedback.findViewById(R.id.feedbackText);
        content.setText("Tốt");
        feedback.findViewById(R.id.feedbackSendBtn).performClick();
        waitUntil(() -> feedback.findViewById(R.id.feedbackError).getVisibility() == View.VISIBLE);
        // Trying again brings the form back with the text still in it.
        feedback.findViewById(R.id.feedbackErrorTryAgainBtn).performClick();
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.feedbackIput).getVisibility());
        assertEquals(View.GONE, feedback.findViewById(R.id.feedbackError).getVisibility());
        assertEquals("Tốt", content.getText().toString());
    }
}
