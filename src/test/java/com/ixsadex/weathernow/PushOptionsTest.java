/*
 * Drives the daily weather push screen and its alarm list end to end under Robolectric, against
 * the server that ServerTestBase provides, checking both what the screens show and the parameters
 * of every request they send. The screens are reached the way a user reaches them. Alarms are
 * seeded through the same add endpoint the editor uses. Each editor's result is handed back to the
 * list by hand, and what was saved is read back from the server. The helpers share the cache, the
 * started main screen and the last editor intent, so the order of calls inside a test matters.
 */
package com.ixsadex.weathernow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.ixsadex.weathernow.network.RetrofitRequest;
import com.ixsadex.weathernow.network.result.PushOptionResult;
import com.ixsadex.weathernow.util.DeviceIdUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The daily weather push and the weather alarms. */
public class PushOptionsTest extends ServerTestBase {
    /**
     * Host of the endpoint that lists push options, the same one the daily push screen asks;
     * alarms are added through a different host in addAlarm.
     */
    private static final String PUSH = "https://app.pushservice.example/v2.0/clientPhp/";

    /**
     * Runs before every test so each screen starts with the same language, located city and device
     * id.
     */
    @Before
    public void device() {
        cache.put("lang", "vnm");
        cache.put("language", "vnm");
        // The located city; the editor's default city in
        // alarmsAreAddedFromTheEmptyListWithTheDefaultsAndTheLocatedCity is expected to be this
        // one (448 shows as "Hồ Chí Minh Hồ Chí Minh").
        cache.put("locationCityID", "448");
        // Tests later compare the dev_id read from the cache with the dev_id sent in requests, so
        // the device id is asked for before any screen starts.
        new DeviceIdUtil(app).getDeviceId();
    }

    /**
     * Opens the daily push screen directly, bypassing the main screen.
     */
    private DailyPushActivity dailyPush() {
        DailyPushActivity push = Robolectric.buildActivity(DailyPushActivity.class,
                new Intent(app, DailyPushActivity.class)).setup().get();
        // The morning time is filled only once the options have loaded, so an empty field means
        // the screen is not ready yet.
        waitUntil(() -> ((TextView) push.findViewById(R.id.dailyPushSelectPushTimeMorningValue)).length() > 0);
        return push;
    }

    /**
     * Dialog and Activity share no type that declares findViewById, so the caller's object is cast
     * to whichever one it is.
     */
    private static String text(Object from, int id) {
        View view = from instanceof Dialog ? ((Dialog) from).findViewById(id) : ((android.app.Activity) from).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** Taps a picker wheel on its lower half (next item) or upper half (previous), steps times. */
    private static void turn(Dialog picker, int wheel, int steps) {
        View view = picker.findViewById(wheel);
        for (int i = 0; i < Math.abs(steps); i++) {
            // An ACTION_UP at y 100000 lies far below any wheel and y -1 lies just above its top,
            // so each event moves the wheel by one item; a steps of 0 sends nothing.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, steps > 0 ? 100000 : -1, 0));
        }
    }

    /**
     * The dialog returned is whichever one was shown last, so the click must be what opens it.
     */
    private static Dialog openPicker(android.app.Activity screen, int row) {
        screen.findViewById(row).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void finishPicker(Dialog picker) {
        picker.findViewById(R.id.pv_finish).performClick();
    }

    /**
     * Sends a request as the app would, with this device's dev_id and the cached language as wDb
     * added to the caller's map. The caller's map must therefore be mutable.
     */
    private PushOptionResult ask(String url, Map<String, String> params) {
        params.put("dev_id", cache.getAsString("dev_id"));
        params.put("wDb", cache.getAsString("lang"));
        // A one-element array lets the anonymous handler store the reply while the lambda below
        // still reads an effectively final variable.
        PushOptionResult[] reply = new PushOptionResult[1];
        RetrofitRequest.sendPostRequest(url, params, PushOptionResult.class, new RetrofitRequest.ResultHandler<PushOptionResult>(app) {
            public void onBeforeResult() {}
            public void onResult(PushOptionResult result) { reply[0] = result; }
            public void onAfterFailure() {}
        });
        waitUntil(() -> reply[0] != null);
        // Any status other than 9000 fails the test at once, so callers can rely on a successful
        // reply.
        assertEquals(9000, reply[0].getStatus_code());
        return reply[0];
    }

    /** An alarm added as the editor adds it (weekdays 07:00-18:00, three hours ahead). */
    private void addAlarm(String tag, int weatherCode, int city) {
        // 420 and 1080 are minutes since midnight, 7×60 and 18×60, which matches the 07:00-18:00
        // window; date_type 1 is what the list shows as weekday.
        ask("https://app.weather-service.example/v2.0/clientPhp/AddPushOptionSimple.php", new HashMap<>(Map.of(
                "weather_code", "" + weatherCode, "date_type", "1", "listen_time_start", "420", "listen_time_end", "1080",
                "city_id", "" + city, "push_advance_time", "3", "status", "0", "type", "2", "tag", tag, "registerID", "")));
    }

    /** The device's alarms, asked for as the daily push screen asks, with the alarm type. */
    private JSONArray listed() {
        // Status "0,1" asks for alarms both on and off.
        return ask(PUSH + "GetPushOptionByRegisterId.php", new HashMap<>(Map.of("status", "0,1", "type", "2", "registerID", "")))
                .getPushOptionResult();
    }

    /**
     * Kept for the whole test so that a second fromMyTab reuses the same main screen and tab
     * instead of starting another.
     */
    private MainActivity main;
    /**
     * The intent of the last editor started; back() must pass this same intent so the result
     * reaches the matching request.
     */
    private Intent editing;

    /** The daily push screen as a user opens it: the main screen's "my" tab, then its push row. */
    private DailyPushActivity fromMyTab() {
        // The bottom bar's tab is clicked only on the first call, because main is kept afterwards.
        if (main == null) {
            main = startedMain(614);
            ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(3).performClick();
            idleFor(100);
        }
        // Every click starts a new daily push screen, so a second call shows freshly loaded
        // options.
        main.findViewById(R.id.push).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // The main screen may have started other activities before this one; they are drained
        // until the daily push intent is reached.
        while (!started.getComponent().getClassName().equals(DailyPushActivity.class.getName())) {
            started = shadowOf(main).getNextStartedActivity();
        }
        DailyPushActivity push = Robolectric.buildActivity(DailyPushActivity.class, started).setup().get();
        waitUntil(() -> text(push, R.id.dailyPushSelectPushTimeMorningValue).length() > 0);
        return push;
    }

    /** The alarm list below the daily options, once it shows this many alarms (0: the empty state). */
    private static ListView alarms(DailyPushActivity push, int count) {
        ListView list = push.findViewById(R.id.butler_list);
        // A count of 0 is also the state before loading, so for 0 the empty text must be shown as
        // well before the list counts as loaded.
        waitUntil(() -> list.getCount() == count && (count > 0 || push.findViewById(R.id.alarmClockListEmptyText).isShown()));
        // The short idle lets the rows be laid out, since row() reads child views and not adapter
        // items.
        idleFor(100);
        return list;
    }

    /** The editor the list started for a result. */
    private EditPushOptionActivity editorOf(DailyPushActivity push) {
        // The intent is consumed here, so each editor start must be read exactly once.
        editing = shadowOf(push).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(EditPushOptionActivity.class, editing).setup().get();
    }

    /** Hands the finished editor's result back to the list. */
    private void back(DailyPushActivity push, EditPushOptionActivity editor) {
        // The result code and intent are read only after the editor has finished itself.
        waitUntil(editor::isFinishing);
        shadowOf(push).receiveResult(editing, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    private static String tag(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.alarmClockPushOptionTag)).getText().toString();
    }

    private Map<String, String> last(String endpoint) {
        List<Map<String, String>> got = calls(endpoint);
        // Before any call, a map with an empty status stands in, so the waitUntil lambdas can call
        // equals without a null check.
        return got.isEmpty() ? Map.of("status", "") : got.get(got.size() - 1);
    }

    private static View row(ListView list, int position) {
        // Child views are indexed from the first visible row; the few alarms in these tests all
        // fit on screen.
        return list.getChildAt(position);
    }

    private static void typeTag(EditPushOptionActivity editor, String tag) {
        // The tag text is entered only after its row has been clicked.
        editor.findViewById(R.id.alarmClockPushOptionTagContent).performClick();
        ((EditText) editor.findViewById(R.id.alarmClockPushOptionTagValueInput)).setText(tag);
    }

    @Test
    public void dailyPushShowsTheDeviceOptions() {
        DailyPushActivity push = fromMyTab();
        // The screen asks for options twice, and type "0,1" marks the daily options request, not
        // the alarm one with type "2".
        Map<String, String> asked = calls("GetPushOptionByRegisterId").stream().filter(c -> c.get("type").equals("0,1")).findFirst().get();
        assertEquals(cache.getAsString("dev_id"), asked.get("dev_id"));
        assertTrue(((Switch) push.findViewById(R.id.dailyPushStatus)).isChecked());
        assertEquals(View.VISIBLE, push.findViewById(R.id.dailyPushBody).getVisibility());
        assertEquals("Hà Nội Hà Nội", text(push, R.id.dailyPushSelectCityValue));
        assertEquals("08:00", text(push, R.id.dailyPushSelectPushTimeMorningValue));
        assertEquals("18:00", text(push, R.id.dailyPushSelectPushTimeAfternoonValue));
        // Loading the options must not write their status back to the server.
        assertTrue(calls("SetPushOptionStatusSimple").isEmpty());
    }

    @Test
    public void dailyPushWithoutAnAnswerCannotBeSwitched() throws IOException {
        // Port 0 takes a free port; closing the socket at the end of the try block leaves that
        // port with nothing listening, so the screen's requests fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("weathernow.server", "http://localhost:" + closed.getLocalPort());
        }
        DailyPushActivity push = Robolectric.buildActivity(DailyPushActivity.class).setup().get();
        Switch status = push.findViewById(R.id.dailyPushStatus);
        // Without an answer the switch is expected to become unclickable.
        waitUntil(() -> !status.isClickable());
    }

    @Test
    public void dailyPushTurnedOffStaysOff() {
        Switch status = dailyPush().findViewById(R.id.dailyPushStatus);
        status.performClick();
        waitUntil(() -> !calls("SetPushOptionStatusSimple").isEmpty());
        Map<String, String> sent = calls("SetPushOptionStatusSimple").get(0);
        // Switching off sends status "1" for both daily options at once: ids 1 (morning) and 2
        // (afternoon), as in "1,2".
        assertEquals("1", sent.get("status"));
        assertEquals("1,2", sent.get("optionId"));

        // A fresh screen reads the state back from the server, so this shows the change was saved
        // and not only drawn.
        DailyPushActivity again = dailyPush();
        assertFalse(((Switch) again.findViewById(R.id.dailyPushStatus)).isChecked());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.dailyPushBody).getVisibility());
    }

    @Test
    public void dailyPushCityIsChosenInTheCityList() {
        DailyPushActivity push = dailyPush();
        push.findViewById(R.id.dailyPushSelectCityValue).performClick();
        Intent select = shadowOf(push).getNextStartedActivityForResult().intent;
        assertEquals(SelectCityActivity.class.getName(), select.getComponent().getClassName());
        assertEquals("clickCity", select.getStringExtra("type"));
        // The city list is answered with result code 3 and city 448, and the name must change at
        // once and again after a reload.
        shadowOf(push).receiveResult(select, 3, new Intent().putExtra("selectCityId", 448));
        assertEquals("Hồ Chí Minh Hồ Chí Minh", text(push, R.id.dailyPushSelectCityValue));
        waitUntil(() -> !calls("SetPushOptionCitySimple").isEmpty());
        assertEquals("448", calls("SetPushOptionCitySimple").get(0).get("cityId"));
        assertEquals("1,2", calls("SetPushOptionCitySimple").get(0).get("optionId"));
        assertEquals("Hồ Chí Minh Hồ Chí Minh", text(dailyPush(), R.id.dailyPushSelectCityValue));
    }

    @Test
    public void dailyPushTimesStayInTheirHalfOfTheDay() {
        DailyPushActivity push = dailyPush();
        // the morning's hours end at 11, its minutes at 50
        Dialog morning = openPicker(push, R.id.dailyPushSelectPushTimeMorningValue);
        // Ten steps down would pass the last morning hour; the wheel stops at 11.
        turn(morning, R.id.options1, 10);
        turn(morning, R.id.options2, 10);
        assertEquals("11", text(morning, R.id.options1));
        finishPicker(morning);
        assertEquals("11:50", text(push, R.id.dailyPushSelectPushTimeMorningValue));
        // the afternoon's hours start at 12
        Dialog afternoon = openPicker(push, R.id.dailyPushSelectPushTimeAfternoonValue);
        turn(afternoon, R.id.options1, -10);
        assertEquals("12", text(afternoon, R.id.options1));
        finishPicker(afternoon);
        assertEquals("12:00", text(push, R.id.dailyPushSelectPushTimeAfternoonValue));

        waitUntil(() -> calls("SetDailyPushTimeSimple").size() == 2);
        // 710 is 11×60+50 minutes, so the morning time is sent as minutes since midnight with
        // option id 1.
        assertEquals("710", calls("SetDailyPushTimeSimple").get(0).get("pushTime"));
        assertEquals("1", calls("SetDailyPushTimeSimple").get(0).get("optionId"));
        // 12×60 gives 720 for the afternoon option, id 2; the two requests go out in the order the
        // pickers were closed.
        assertEquals("720", calls("SetDailyPushTimeSimple").get(1).get("pushTime"));
        assertEquals("2", calls("SetDailyPushTimeSimple").get(1).get("optionId"));
        assertEquals("11:50", text(dailyPush(), R.id.dailyPushSelectPushTimeMorningValue));
    }

    @Test
    public void alarmsAreListedBelowTheDailyOptions() {
        addAlarm("Rain at work", 1, 614);
        addAlarm("Sun at home", 0, 448);
        DailyPushActivity push = fromMyTab();
        ListView list = alarms(push, 2);
        // Type "2" picks out the alarm query from the daily options query.
        Map<String, String> asked = calls("GetPushOptionByRegisterId").stream().filter(c -> c.get("type").equals("2")).findFirst().get();
        assertEquals("0,1", asked.get("status"));
        assertEquals(cache.getAsString("dev_id"), asked.get("dev_id"));
        assertEquals(2, list.getChildCount());
        assertEquals("Rain at work", tag(list, 0));
        assertEquals(push.getString(R.string.weekday),
                ((TextView) row(list, 0).findViewById(R.id.alarmClockPushOptionDateType)).getText().toString());
        assertEquals("Sun at home", tag(list, 1));
        // An alarm added with status 0 shows a checked switch, so 0 means on.
        assertTrue(((Switch) row(list, 1).findViewById(R.id.alarmClockPushOptionStatus)).isChecked());
        // The delete button stays hidden until delete mode is entered.
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.alarmClockPushOptionDeleteBtn).getVisibility());
        assertEquals(View.GONE, push.findViewById(R.id.alarmClockListEmptyImg).getVisibility());
    }

    @Test
    public void anAlarmIsTurnedOffAndOnAgain() {
        addAlarm("Rain at work", 1, 614);
        row(alarms(fromMyTab(), 1), 0).findViewById(R.id.alarmClockPushOptionStatus).performClick();
        // The first click turns the alarm off, which is sent as status "1" for the listed alarm's
        // id.
        waitUntil(() -> last("SetPushOptionStatusSimple").get("status").equals("1"));
        assertEquals(listed().getJSONObject(0).getString("id"), last("SetPushOptionStatusSimple").get("optionId"));
        // The list is reopened from the tab so the unchecked switch reflects what the server
        // stored.
        Switch status = row(alarms(fromMyTab(), 1), 0).findViewById(R.id.alarmClockPushOptionStatus);
        assertFalse(status.isChecked());
        status.performClick();
        waitUntil(() -> last("SetPushOptionStatusSimple").get("status").equals("0"));
        // Switching back on stores status 0 again.
        assertEquals(0, listed().getJSONObject(0).getIntValue("status"));
    }

    @Test
    public void deleteModeRemovesAlarmsDownToTheEmptyState() {
        addAlarm("One", 1, 614);
        addAlarm("Two", 2, 614);
        DailyPushActivity push = fromMyTab();
        ListView list = alarms(push, 2);
        View mode = push.findViewById(R.id.alarmClockEditDeleteBtn);
        // The first click enters delete mode, which hides each row's switch.
        mode.performClick();
        idleFor(100);
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.alarmClockPushOptionStatus).getVisibility());
        // in delete mode a tag opens no editor: the last screen started is still the daily push
        row(list, 0).findViewById(R.id.alarmClockPushOptionTag).performClick();
        assertEquals(DailyPushActivity.class.getName(), shadowOf(push).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        // A second click leaves delete mode and hides the delete buttons again; the third click
        // enters it once more for the deletions below.
        mode.performClick();
        idleFor(100);
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.alarmClockPushOptionDeleteBtn).getVisibility());
        mode.performClick();
        idleFor(100);

        // The first alarm's id is read before it is deleted, since afterwards the server no longer
        // lists it.
        String first = listed().getJSONObject(0).getString("id");
        row(list, 0).findViewById(R.id.alarmClockPushOptionDeleteBtn).performClick();
        idleFor(100);
        // After the first deletion the remaining alarm moves up to row 0, so the same row is
        // clicked twice.
        assertEquals("Two", tag(list, 0));
        row(list, 0).findViewById(R.id.alarmClockPushOptionDeleteBtn).performClick();
        // Removing the last alarm switches to the empty state at once, before the server calls
        // complete.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, push.findViewById(R.id.alarmClockListEmptyImg).getVisibility());
        assertEquals(View.VISIBLE, push.findViewById(R.id.alarmClockListEmptyText).getVisibility());
        assertEquals("1", cache.getAsString("editPushOptionEnable"));
        waitUntil(() -> calls("DeletePushOptionSimple").size() == 2);
        // Deletions are sent in click order, so the first call carries the first alarm's id.
        assertEquals(first, calls("DeletePushOptionSimple").get(0).get("option_id"));
        assertTrue(listed().isEmpty());
    }

    @Test
    public void editingAnAlarmShowsItsNewSettingsInTheList() {
        addAlarm("Work", 1, 614);
        addAlarm("Home", 0, 614);
        DailyPushActivity push = fromMyTab();
        ListView list = alarms(push, 2);
        row(list, 1).findViewById(R.id.alarmClockPushOptionTag).performClick();
        EditPushOptionActivity editor = editorOf(push);
        // The editor receives the server id of the clicked row's alarm, the second one listed.
        assertEquals(listed().getJSONObject(1).getIntValue("id"), editing.getIntExtra("optionId", 0));
        assertEquals(editor.getString(R.string.editAlarmTitle), text(editor, R.id.alarmClockEditTitle));
        assertEquals("Home", text(editor, R.id.alarmClockPushOptionTagValue));
        assertEquals("Hà Nội Hà Nội", text(editor, R.id.alarmClockPushOptionListenCityValue));

        // saved unchanged it is the same as itself
        editor.findViewById(R.id.alarmClockFinishBtn).performClick();
        // Saving without changes is refused with a toast, since the alarm would equal itself.
        assertEquals(editor.getString(R.string.same_alarm_clock_option), ShadowToast.getTextOfLatestToast());

        Dialog weather = openPicker(editor, R.id.alarmClockPushOptionWeatherCodeContent);
        turn(weather, R.id.options1, 2);
        finishPicker(weather);
        assertEquals(editor.getString(R.string.bask), text(editor, R.id.alarmClockPushOptionWeatherCodeValue));
        Dialog listen = openPicker(editor, R.id.alarmClockPushOptionListenTimeContent);
        turn(listen, R.id.options1, 1);  // weekend
        // Two hour steps move the start from 07:00 to 09:00, 540 minutes as checked below.
        turn(listen, R.id.options2, 2);  // from 09:00
        turn(listen, R.id.options3, -2);  // to 18:00, its place kept
        finishPicker(listen);
        assertEquals(editor.getString(R.string.weekend) + " 09:00-18:00", text(editor, R.id.alarmClockPushOptionListenTimeValue));
        Dialog advance = openPicker(editor, R.id.alarmClockPushOptionPushTimeContent);
        turn(advance, R.id.options1, 2);
        finishPicker(advance);
        editor.findViewById(R.id.alarmClockPushOptionListenCityContent).performClick();
        Intent select = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals("clickCity", select.getStringExtra("type"));
        // City id 0 is stored as given, as city_id 0 below.
        shadowOf(editor).receiveResult(select, 3, new Intent().putExtra("selectCityId", 0));
        typeTag(editor, "Hot at home");
        editor.findViewById(R.id.alarmClockFinishBtn).performClick();
        back(push, editor);
        // The list refreshes only after the result arrives, so the loop idles between checks until
        // the new tag appears.
        waitUntil(() -> {
            idleFor(50);
            return tag(list, 1).equals("Hot at home");
        });
        assertEquals(push.getString(R.string.weekend),
                ((TextView) row(list, 1).findViewById(R.id.alarmClockPushOptionDateType)).getText().toString());

        // Two steps from the seeded advance of three hours send push_time "12", which is stored as
        // push_advance_time 12.
        assertEquals("12", calls("SetPushOptionSimple").get(0).get("push_time"));
        com.alibaba.fastjson.JSONObject saved = listed().getJSONObject(1);
        assertEquals(2, saved.getIntValue("weather_code"));
        assertEquals(540, saved.getIntValue("listen_time_start"));
        assertEquals(1080, saved.getIntValue("listen_time_end"));
        assertEquals(0, saved.getIntValue("city_id"));
        assertEquals(12, saved.getIntValue("push_advance_time"));
    }

    @Test
    public void alarmsAreAddedFromTheEmptyListWithTheDefaultsAndTheLocatedCity() {
        DailyPushActivity push = fromMyTab();
        ListView list = alarms(push, 0);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, push.findViewById(R.id.alarmClockListEmptyImg).getVisibility());
        push.findViewById(R.id.alarmClockAddBtn).performClick();
        EditPushOptionActivity editor = editorOf(push);
        // An optionId of 0 marks a new alarm, which the editor titles as an add.
        assertEquals(0, editing.getIntExtra("optionId", -1));
        assertEquals(editor.getString(R.string.addAlarmTitle), text(editor, R.id.alarmClockEditTitle));
        // With nothing chosen, the city comes from the cached located city, 448.
        assertEquals("Hồ Chí Minh Hồ Chí Minh", text(editor, R.id.alarmClockPushOptionListenCityValue));
        assertEquals(editor.getString(R.string.rain), text(editor, R.id.alarmClockPushOptionWeatherCodeValue));
        editor.findViewById(R.id.alarmClockFinishBtn).performClick();
        // A missing tag is refused before anything is sent.
        assertEquals(editor.getString(R.string.alarm_clock_option_tag_is_null), ShadowToast.getTextOfLatestToast());
        typeTag(editor, "Umbrella");
        editor.findViewById(R.id.alarmClockFinishBtn).performClick();
        back(push, editor);
        alarms(push, 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, push.findViewById(R.id.alarmClockListEmptyText).getVisibility());
        assertEquals("Umbrella", tag(list, 0));
        Map<String, String> sent = last("AddPushOptionSimple");
        // A new alarm's default advance is sent as "1", unlike the seeded alarms' 3.
        assertEquals("1", sent.get("push_advance_time"));
        assertEquals(cache.getAsString("dev_id"), sent.get("dev_id"));
        com.alibaba.fastjson.JSONObject added = listed().getJSONObject(0);
        assertEquals(448, added.getIntValue("city_id"));
        // New alarms are stored with type 2 and status 0, the same values addAlarm uses, so the
        // list query finds them.
        assertEquals(2, added.getIntValue("type"));
        assertEquals(0, added.getIntValue("status"));

        // the add button hands the list over, so the same alarm again is refused
        push.findViewById(R.id.alarmClockAddBtn).performClick();
        editor = editorOf(push);
        typeTag(editor, "Umbrella");
        editor.findViewById(R.id.alarmClockFinishBtn).performClick();
        // The same tag, with every other setting left at its default, matches the alarm just added
        // and is refused.
        assertEquals(editor.getString(R.string.same_alarm_clock_option), ShadowToast.getTextOfLatestToast());
        typeTag(editor, "Sun");
        editor.findViewById(R.id.alarmClockFinishBtn).performClick();
        back(push, editor);
        assertEquals("Sun", tag(alarms(push, 2), 1));
        // Only two adds reach the server; the refused attempt sent none.
        assertEquals(2, calls("AddPushOptionSimple").size());
    }
}
