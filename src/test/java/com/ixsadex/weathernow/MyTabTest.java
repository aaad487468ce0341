/*
 * Drives the "my" tab and the screens it opens (login, profile, avatar, phone, check-in) through
 * Robolectric against the test server of ServerTestBase. Each test checks what the screens show
 * and the form fields the app sent, read back through calls. The helpers build on each other:
 * myTab seeds the cache and opens the tab, loggedInMyTab adds a Zalo login through zaloLogin and
 * answer, and profile and phoneScreen open the screens further in. Account choices travel through
 * system properties, which signOutOfTheStandIns clears after every test together with both SDK
 * sessions. next() consumes the next recorded start, so helpers must run in the order the app
 * starts its screens.
 */
package com.ixsadex.weathernow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSONArray;
import com.ixsadex.weathernow.dialog.CheckInRiliDialog;
import com.ixsadex.weathernow.fragment.Fragment3;
import com.ixsadex.weathernow.util.EasySP;
import com.ixsadex.weathernow.util.StartLogin;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The "my" tab, login with Zalo or Facebook, the profile, the avatar, the phone, check-in. */
public class MyTabTest extends ServerTestBase {
    /**
     * Fills the gallery picture and is the colour shows looks for; a strong green keeps it apart
     * from the screen's other pixels.
     */
    private static final int AVATAR = Color.rgb(40, 160, 90);
    /**
     * Set by myTab and used by back and the tests to reach the main screen; it stays null until
     * myTab has run.
     */
    private ActivityController<MainActivity> main;
    /**
     * Reads the preferences the app writes on login and logout: uid, phone, nickname, avatar,
     * FacebookId, isLogin.
     */
    private final EasySP sp = EasySP.init(app);

    /**
     * Runs after every test, so no account or server clock shift carries over into the next one.
     */
    @After
    public void signOutOfTheStandIns() {
        // Lists every account property the tests set, plus the server clock shift.
        for (String p : new String[]{"zalo.account.id", "zalo.account.name", "zalo.account.gender", "facebook.account.id",
                "facebook.account.name", "weathernow.server.clockDays"}) {
            System.clearProperty(p);
        }
        ZaloSDK.Instance.unauthenticate();
        ShareSDK.getPlatform(Facebook.NAME).removeAccount(true);
    }

    /** The "my" tab after a start in that language, as a first run in that country left the cache. */
    private View myTab(String lang, int city) {
        // The same language goes under all three language keys, and isFirstOpen "false" skips the
        // first-run path.
        cache.put("lang", lang);
        cache.put("language", lang);
        cache.put("location_lang", lang);
        cache.put("isFirstOpen", "false");
        // The saved city list sits under the language plus "city", e.g. "vnmcity" holding city
        // 614, and activiteCityID holds the same id as text.
        JSONArray saved = new JSONArray();
        saved.add(new City().getCityByCityID(city));
        cache.put(lang + "city", saved);
        cache.put("activiteCityID", "" + city);
        // setup() runs create, start and resume, so the bottom bar exists when it is read next.
        main = Robolectric.buildActivity(MainActivity.class, mainStartedBy(splash(null))).setup();
        ViewGroup bar = main.get().findViewById(R.id.bottom_bar);
        // The last child of the bottom bar is the "my" tab; the idle lets its fragment attach
        // before the search below.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        idleFor(100);
        // The tab is found as the Fragment3 instance; without one the test fails with an
        // AssertionError rather than a null view.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof Fragment3) {
                return f.getView();
            }
        }
        throw new AssertionError("no my tab");
    }

    /** Back on the main screen from another screen. */
    private void back() {
        // A pause and resume runs the tab's onResume refresh, as on a return from another screen;
        // the idle lets the work it posts run.
        main.pause().resume();
        idleFor(100);
    }

    private Intent next() {
        // Each call consumes one recorded start, so a second call returns the start after it.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Plays the stand-in screen `from` started for a result, and hands its result back. */
    private static void answer(Activity from) throws Exception {
        // Takes the screen `from` started for a result, builds that class by name with the same
        // intent and sets it up. The built screen must set its result during setup, because its
        // result code and intent are handed straight back to `from`.
        Intent asked = shadowOf(from).getNextStartedActivityForResult().intent;
        Activity other = Robolectric.buildActivity(Class.forName(asked.getComponent().getClassName())
                .asSubclass(Activity.class), asked).setup().get();
        shadowOf(from).receiveResult(asked, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
    }

    /** Logs in on the Zalo login screen `start` opens, as the stand-in Zalo account. */
    private ZeroLoginActivity zaloLogin(Intent start, String id, String name) throws Exception {
        // These properties pick the account the login sees; with an empty name the app falls back
        // to its default username, as zaloLoginFindsOrCreatesTheUser checks.
        System.setProperty("zalo.account.id", id);
        System.setProperty("zalo.account.name", name);
        ZeroLoginActivity login = Robolectric.buildActivity(ZeroLoginActivity.class, start).setup().get();
        // The click starts a screen for a result, and answer plays that screen.
        login.findViewById(R.id.zero_login).performClick();
        answer(login);
        // The login screen closes itself on success, so waiting for isFinishing means the login is
        // done; it is returned so callers can read its strings.
        waitUntil(login::isFinishing);
        return login;
    }

    /** Logs in from the "my" tab on the Facebook login screen, as the stand-in account fb1. */
    private void facebookLogin(View my) {
        my.findViewById(R.id.no_login).performClick();
        Intent start = next();
        // Outside "vnm" the same header leads to the Facebook login screen instead of Zalo.
        assertEquals(FacebookLoginActivity.class.getName(), start.getComponent().getClassName());
        System.setProperty("facebook.account.id", "fb1");
        FacebookLoginActivity login = Robolectric.buildActivity(FacebookLoginActivity.class, start).setup().get();
        login.findViewById(R.id.facebook_login).performClick();
        waitUntil(login::isFinishing);
        back();
    }

    /** The "my" tab of a user who logged in with Zalo from it. */
    private View loggedInMyTab() throws Exception {
        // "vnm" with city 614 makes the header open the Zalo login.
        View my = myTab("vnm", 614);
        my.findViewById(R.id.no_login).performClick();
        zaloLogin(next(), "z1", "Lan");
        // the login's points reach the server before the tab asks for its total
        waitUntil(() -> !calls("ChangeUserScore").isEmpty());
        back();
        return my;
    }

    /** The profile screen, opened from the header of the "my" tab. */
    private ActivityController<UserInfoActivity> profile(View my) {
        my.findViewById(R.id.is_login).performClick();
        // The is_login header only opens the profile once a user is logged in.
        return Robolectric.buildActivity(UserInfoActivity.class, next()).setup();
    }

    /** The phone screen, opened from the profile. */
    private UpdatePhoneActivity phoneScreen(UserInfoActivity info) {
        info.findViewById(R.id.mobile).performClick();
        UpdatePhoneActivity phone = Robolectric.buildActivity(UpdatePhoneActivity.class, next()).setup().get();
        // The idle lets the phone screen finish its first load, such as the country spinner.
        idleFor(100);
        return phone;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The weekday colour of a day of the check-in streak: white when checked in. */
    private static int day(View my, int id) {
        // Child 2 of each day cell is its weekday label, black while that day is not checked in
        // and white once it is.
        return ((TextView) ((ViewGroup) my.findViewById(id)).getChildAt(2)).getCurrentTextColor();
    }

    /** Another device's request to the server. */
    private String post(String endpoint, String form) throws Exception {
        // Sends the form to the same path the app uses, so a test can set up server state before
        // the app asks. The form is not encoded here, so callers write "+" as %2B.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/v2.0/clientPhp/" + endpoint + ".php").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes());
        return new String(c.getInputStream().readAllBytes());
    }

    /** Runs the step and returns the SMS code the server printed for it. */
    private static String smsCode(Callable<?> step) throws Exception {
        // The server prints the code to System.out, so output is swapped for a buffer while the
        // step runs, and the finally puts it back even when the step or the wait fails.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            step.call();
            waitUntil(() -> log.toString().contains("SMS code"));
        } finally {
            System.setOut(out);
        }
        // The pattern takes the digits after "SMS code for +<country and number>: "; the find must
        // succeed before group(1) can be read.
        Matcher m = Pattern.compile("SMS code for \\+\\d+: (\\d+)").matcher(log.toString());
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void profileHeaderLogsInThenOpensTheProfile() throws Exception {
        View my = myTab("vnm", 614);
        // Logged out, the check-in box is hidden.
        assertEquals(View.GONE, my.findViewById(R.id.check_in_box).getVisibility());
        my.findViewById(R.id.no_login).performClick();
        Intent login = next();
        assertEquals(ZeroLoginActivity.class.getName(), login.getComponent().getClassName());

        zaloLogin(login, "z1", "Lan");
        back();
        assertEquals("Lan", text(my.findViewById(R.id.username)));
        // The check-in box appears only once the user is logged in.
        assertEquals(View.VISIBLE, my.findViewById(R.id.check_in_box).getVisibility());
        my.findViewById(R.id.is_login).performClick();
        assertEquals(UserInfoActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void pointsAndStreakThenTheDailyCheckInAllOnTheServersDay() throws Exception {
        // the server's clock 8 days back: the check-in, the points and the weather keep its day
        System.setProperty("weathernow.server.clockDays", "-8");
        // The server's day: eight days before today on the device.
        LocalDate day = LocalDate.now().minusDays(8);
        View my = loggedInMyTab();
        // The points label is the my_scores string, a full-width colon, then the 5 points of the
        // login task.
        String points = my.getContext().getString(R.string.my_scores) + "：5";
        waitUntil(() -> text(my.findViewById(R.id.score_num)).equals(points));
        TextView checkIn = my.findViewById(R.id.now_check_in);
        assertEquals(my.getContext().getString(R.string.now_check_in), text(checkIn));
        assertTrue(checkIn.isClickable());
        // Before the check-in, the first day of the streak is still black.
        assertEquals(Color.BLACK, day(my, R.id.my_check_1));

        checkIn.performClick();
        String checked = my.getContext().getString(R.string.now_checked_in);
        waitUntil(() -> text(checkIn).equals(checked));
        assertFalse(checkIn.isClickable());
        // "1" is the id of the first user the server created, the Zalo login above.
        assertEquals("1", calls("CheckIn").get(0).get("user_id"));
        assertEquals(Color.WHITE, day(my, R.id.my_check_1));
        assertEquals(Color.BLACK, day(my, R.id.my_check_2));

        // a second check-in the same day (a screen not yet refreshed) is refused: nothing reloads
        int loads = calls("CheckInStatus").size();
        checkIn.performClick();
        waitUntil(() -> calls("CheckIn").size() == 2);
        idleFor(500);
        assertEquals(loads, calls("CheckInStatus").size());

        // the calendar marks that day alone, in its month
        my.findViewById(R.id.check_in_rili).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CheckInRiliDialog);
        Dialog rili = ShadowDialog.getLatestDialog();
        // If the server's day lies in the previous month, e.g. the 3rd on the device gives a day
        // near the end of the month before, the calendar must be turned back once.
        if (day.getMonthValue() != LocalDate.now().getMonthValue()) {
            rili.findViewById(R.id.last_month).performClick();
        }
        ArrayList<View> marked = new ArrayList<>();
        // Marked cells carry the mark after a newline, so exactly one cell, the server's day, may
        // hold it.
        rili.findViewById(R.id.calendarView).findViewsWithText(marked, "签", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, marked.size());
        assertEquals(day.getDayOfMonth() + "\n签", text(marked.get(0)));
        // the login's points in the history
        my.findViewById(R.id.task).performClick();
        // The task screen's myscore button shows only when logged in, so the wait is for its
        // visibility.
        Activity tasks = Robolectric.buildActivity(TaskActivity.class, next()).setup().get();
        waitUntil(() -> tasks.findViewById(R.id.myscore).getVisibility() == View.VISIBLE);
        tasks.findViewById(R.id.myscore).performClick();
        ViewGroup history = Robolectric.buildActivity(MyIntegralActivity.class, next()).setup().get().getListView();
        waitUntil(() -> history.getChildCount() == 1);
        // The history row's time starts with the server's day in yyyy-MM-dd form, not the device's
        // day.
        assertTrue(text(history.getChildAt(0).findViewById(R.id.integral_time)).startsWith(day.toString()));
        // and first in the forecast on the index tab
        ViewGroup bar = main.get().findViewById(R.id.bottom_bar);
        // Child 0 of the bottom bar is the index tab.
        bar.getChildAt(0).performClick();
        idleFor(100);
        ViewGroup daily = main.get().findViewById(R.id.weather_daily_recycler_module);
        // The row at child 1 of the daily forecast must carry the server's day as month/day
        // without padding.
        assertEquals(day.getMonthValue() + "/" + day.getDayOfMonth(), text(daily.getChildAt(1).findViewById(R.id.weather_daily_date)));
    }

    @Test
    public void checkInCalendarMarksTheDaysCheckedIn() throws Exception {
        View my = loggedInMyTab();
        // The check-in is made outside the app, so the dialog shows what it reads from the server.
        post("CheckIn", "user_id=1");
        my.findViewById(R.id.check_in_rili).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CheckInRiliDialog);
        Dialog rili = ShadowDialog.getLatestDialog();
        // The count of checked-in days is shown with a space on each side.
        assertEquals(" 1 ", text(rili.findViewById(R.id.check_in_days)));
        assertEquals(my.getContext().getString(R.string.now_checked_in), text(rili.findViewById(R.id.now_check_in)));
        ViewGroup week = (ViewGroup) ((ViewGroup) rili.findViewById(R.id.calendarView)).getChildAt(0);
        // The calendar's first header cell is the first entry of R.array.week.
        assertEquals(my.getContext().getResources().getStringArray(R.array.week)[0], text(week.getChildAt(0)));
        assertTrue(my.findViewById(R.id.check_in_rili).isClickable());

        YearMonth next = YearMonth.now().plusMonths(1);
        rili.findViewById(R.id.next_month).performClick();
        // The month title reads month/year, with no padding on the month.
        assertEquals(next.getMonthValue() + "/" + next.getYear(), text(rili.findViewById(R.id.tv_month_day)));
    }

    @Test
    public void myTabKeepsOneRollOfMessagesAndOutlivesTheMainScreen() throws Exception {
        View my = loggedInMyTab();
        back();
        // After a second return to the tab the flipper still has 20 messages, so a resume does not
        // add another roll.
        assertEquals(20, ((ViewGroup) my.findViewById(R.id.view_flipper)).getChildCount());
        // the main screen is left while the tab's points are on their way
        int asked = calls("CheckInStatus").size();
        main.pause().resume().pause().stop().destroy();
        waitUntil(() -> calls("CheckInStatus").size() > asked);
        Thread.sleep(500);
        idleFor(100);
    }

    @Test
    public void zaloLoginFindsOrCreatesTheUser() throws Exception {
        cache.put("lang", "vnm");
        // Starting the login directly with "vnm" opens the Zalo login screen, picked up by next()
        // below.
        new StartLogin("vnm", app);
        System.setProperty("zalo.account.gender", "male");
        ZeroLoginActivity login = zaloLogin(next(), "z7", "");
        // A "male" Zalo gender is sent as sex "1".
        assertEquals("1", calls("LoginByZalo").get(0).get("sex"));
        assertEquals("vnm", calls("LoginByZalo").get(0).get("wDb"));
        assertEquals(1, sp.getInt("uid"));
        // A phone of "0" is what the preferences hold for an account with no number, as after
        // logout.
        assertEquals("0", sp.getString("phone"));
        // no Zalo name: the default one
        assertEquals(login.getString(R.string.default_username), sp.getString("nickname"));
        waitUntil(() -> !calls("ChangeUserScore").isEmpty());
        // The Zalo login earns task 1 alone; a Facebook login earns "1,3".
        assertEquals("1", calls("ChangeUserScore").get(0).get("taskIdList"));

        // the same Zalo account again is the same user
        zaloLogin(null, "z7", "");
        assertEquals(1, sp.getInt("uid"));
    }

    @Test
    public void facebookLoginOutsideVietnam() {
        System.setProperty("facebook.account.name", "Tom");
        View my = myTab("eng", 654);
        facebookLogin(my);
        Map<String, String> sent = calls("ThreeLogin").get(0);
        assertEquals("fb1", sent.get("facebook_id"));
        assertEquals("eng", sent.get("wDb"));
        // The dev_id sent is the one in the cache.
        assertEquals(cache.getAsString("dev_id"), sent.get("dev_id"));
        assertEquals("fb1", sp.getString("FacebookId"));
        waitUntil(() -> !calls("ChangeUserScore").isEmpty());
        assertEquals("1,3", calls("ChangeUserScore").get(0).get("taskIdList"));
        assertEquals("Tom", text(my.findViewById(R.id.username)));
    }

    @Test
    public void profileEditsAreSyncedWhenLeaving() throws Exception {
        UserInfoActivity info = profile(loggedInMyTab()).get();
        assertEquals("Lan", text(info.findViewById(R.id.edit_username)));
        // The Zalo login set no gender, and the profile shows women.
        assertEquals(info.getString(R.string.women), text(info.findViewById(R.id.setgender)));

        info.findViewById(R.id.username).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        // Confirming with the field still empty brings the error instead of closing the dialog.
        edit.findViewById(R.id.sure).performClick();
        // an empty nickname is refused
        assertEquals(info.getString(R.string.empty_error), text(edit.findViewById(R.id.error)));
        ((TextView) edit.findViewById(R.id.username)).setText("Mai");
        edit.findViewById(R.id.sure).performClick();
        assertEquals("Mai", text(info.findViewById(R.id.edit_username)));

        info.findViewById(R.id.gender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.men).performClick();
        assertEquals(info.getString(R.string.men), text(info.findViewById(R.id.setgender)));

        // Leaving by back_icon sends every edit at once; sex "1" stands for men, as in the Zalo
        // login.
        info.findViewById(R.id.back_icon).performClick();
        waitUntil(() -> !calls("UpdateUserInfo").isEmpty());
        Map<String, String> sent = calls("UpdateUserInfo").get(0);
        assertEquals("Mai", sent.get("nickname"));
        assertEquals("1", sent.get("sex"));
        assertEquals("1", sent.get("uid"));
        assertEquals("vnm", sent.get("wDb"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarFromTheGalleryIsCroppedUploadedAndShown() throws Exception {
        View my = loggedInMyTab();
        UserInfoActivity info = profile(my).get();
        info.findViewById(R.id.user_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(info.getCacheDir(), "gallery.png");
        // A 400 x 300 picture, so the 200 x 200 result shows the crop was made.
        Bitmap picked = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picked.eraseColor(AVATAR);
        try (OutputStream out = new FileOutputStream(photo)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery answers with a file Uri; answer then plays the crop screen this result
        // starts.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        answer(info);
        // The avatar preference is filled once the upload returns the path, which is relative to
        // the server's url.
        waitUntil(() -> !sp.getString("avatar").isEmpty());
        String path = sp.getString("avatar");
        // the server keeps the 200 x 200 crop
        assertEquals(200, BitmapFactory.decodeStream(new URL(server.url() + "/" + path).openStream()).getHeight());

        // the profile sync takes it to the user
        info.findViewById(R.id.back_icon).performClick();
        waitUntil(() -> !calls("UpdateUserInfo").isEmpty());
        assertEquals(path, calls("UpdateUserInfo").get(0).get("photo"));

        // the stored avatar, from the server, shows on the "my" tab and on the profile opened again
        back();
        // The tab shows the stored avatar once it has been loaded from the server.
        waitUntil(() -> shows(main.get(), my.findViewById(R.id.avatar)));
        UserInfoActivity again = profile(my).get();
        waitUntil(() -> shows(again, again.findViewById(R.id.avatar)));
    }

    /** Whether the screen draws the avatar's colour at the middle of the view (after the fade-in). */
    private static boolean shows(Activity screen, View view) {
        // The idle lets the fade-in finish first.
        idleFor(100);
        View root = screen.getWindow().getDecorView();
        Bitmap drawn = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(drawn));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int c = drawn.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
        return Math.abs(Color.red(c) - Color.red(AVATAR)) + Math.abs(Color.green(c) - Color.green(AVATAR))
                + Math.abs(Color.blue(c) - Color.blue(AVATAR)) < 12;
    }

    @Test
    public void avatarFromTheCameraAsksForItsPermissionsFirst() throws Exception {
        // as on a device, Pictures is inside the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        UserInfoActivity info = profile(loggedInMyTab()).get();
        info.findViewById(R.id.user_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        String[] asked = shadowOf(info).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        // Granting on the app lets later permission checks pass as well; the call below hands
        // request code 1 both grants, 0 being PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(asked);
        info.onRequestPermissionsResult(1, asked, new int[]{0, 0});

        Intent shot = shadowOf(info).getNextStartedActivityForResult().intent;
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo goes through the app's FileProvider, and the camera screen must write to that
        // Uri.
        assertEquals("com.ixsadex.weathernow.fileprovider", output.getAuthority());
        // the camera writes its photo where it is told
        try (OutputStream out = info.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A null result intent: the app must read the photo from EXTRA_OUTPUT, not from the
        // result.
        shadowOf(info).receiveResult(shot, Activity.RESULT_OK, null);
        answer(info);
        waitUntil(() -> !sp.getString("avatar").isEmpty());

        // again, from a camera that answers with an empty intent
        info.findViewById(R.id.user_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        shot = shadowOf(info).getNextStartedActivityForResult().intent;
        try (OutputStream out = info.getContentResolver().openOutputStream(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // An empty intent with no data must be handled the same way.
        shadowOf(info).receiveResult(shot, Activity.RESULT_OK, new Intent());
        answer(info);
        // Each camera answer uploads once, so two uploads in all.
        waitUntil(() -> calls("UploadUserPhoto").size() == 2);
    }

    @Test
    public void facebookBindEarnsItsPoints() throws Exception {
        UserInfoActivity info = profile(loggedInMyTab()).get();
        // With no Facebook account bound, the unbind button is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.FB_Unbind).getVisibility());
        System.setProperty("facebook.account.id", "fb1");
        info.findViewById(R.id.FB_Bind).performClick();
        // A successful bind closes the profile.
        waitUntil(info::isFinishing);
        assertEquals("fb1", calls("FacebookBind").get(0).get("facebook_id"));
        assertEquals("fb1", sp.getString("FacebookId"));
        // The second score call, after the login's, is the bind's "1,3".
        waitUntil(() -> calls("ChangeUserScore").size() == 2);
        assertEquals("1,3", calls("ChangeUserScore").get(1).get("taskIdList"));
    }

    @Test
    public void facebookAccountOfAnotherUserIsNotBound() throws Exception {
        // Another user is created with fb1 first, so the bind must be refused.
        post("ThreeLogin", "facebook_id=fb1");
        UserInfoActivity info = profile(loggedInMyTab()).get();
        System.setProperty("facebook.account.id", "fb1");
        info.findViewById(R.id.FB_Bind).performClick();
        // The refusal shows the registered3 toast; the profile stays open and no FacebookId is
        // stored.
        waitUntil(() -> info.getString(R.string.registered3).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(info.isFinishing());
        assertEquals("", sp.getString("FacebookId"));
    }

    @Test
    public void facebookUnbindThroughItsMethod() {
        View my = myTab("eng", 654);
        facebookLogin(my);
        UserInfoActivity info = profile(my).get();
        assertEquals(View.VISIBLE, info.findViewById(R.id.FB_Unbind).getVisibility());
        // its button's listener is empty in the code
        info.FB_Unbind();
        waitUntil(info::isFinishing);
        // Unbinding sends the user's uid and clears the stored FacebookId.
        assertEquals("1", calls("FacebookUnbind").get(0).get("uid"));
        assertEquals("", sp.getString("FacebookId"));
    }

    @Test
    public void logoutClearsTheAccount() throws Exception {
        View my = loggedInMyTab();
        System.setProperty("facebook.account.id", "fb1");
        // profile(my) builds a new profile screen from the next start each time, so the second
        // call needs a new click on the header.
        profile(my).get().findViewById(R.id.FB_Bind).performClick();
        waitUntil(() -> !sp.getString("FacebookId").isEmpty());
        profile(my).get().findViewById(R.id.logout).performClick();
        // The preferences are cleared at once, before the Logout request reaches the server.
        assertFalse(sp.getBoolean("isLogin"));
        assertEquals(0, sp.getInt("uid"));
        assertEquals("0", sp.getString("phone"));
        assertEquals("", sp.getString("FacebookId"));
        waitUntil(() -> !calls("Logout").isEmpty());
        assertEquals("1", calls("Logout").get(0).get("user_id"));
        assertEquals("vnm", calls("Logout").get(0).get("wDb"));
        back();
        assertEquals(View.VISIBLE, my.findViewById(R.id.no_login).getVisibility());

        // another Zalo account, bound to no Facebook account
        my.findViewById(R.id.no_login).performClick();
        zaloLogin(next(), "z2", "Minh");
        // Three score calls: the first login, the bind and this second login.
        waitUntil(() -> calls("ChangeUserScore").size() == 3);
        back();
        // The new account shows the bind button, so the old FacebookId was not kept.
        assertEquals(View.VISIBLE, profile(my).get().findViewById(R.id.FB_Bind).getVisibility());
        // the logout sent no profile of the cleared account
        assertTrue(calls("UpdateUserInfo").isEmpty());
    }

    @Test
    public void cancelledOrFailedLoginsLeaveTheLoginScreenUsable() throws Exception {
        cache.put("lang", "vnm");
        new StartLogin("vnm", app);
        // no Zalo account chosen: the sign-in is cancelled
        ZeroLoginActivity zalo = Robolectric.buildActivity(ZeroLoginActivity.class, next()).setup().get();
        zalo.findViewById(R.id.zero_login).performClick();
        answer(zalo);
        // The progress dialog is closed again and the login screen stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(zalo.isFinishing());
        assertTrue(calls("LoginByZalo").isEmpty());

        cache.put("lang", "eng");
        cache.put("dev_id", "androidid1");
        // With "eng" the login opens the Facebook screen; dev_id is seeded because the Facebook
        // login sends it.
        new StartLogin("eng", app);
        FacebookLoginActivity facebook = Robolectric.buildActivity(FacebookLoginActivity.class, next()).setup().get();
        // no Facebook account: the sign-in fails
        facebook.findViewById(R.id.facebook_login).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the server out of reach
        System.setProperty("facebook.account.id", "fb1");
        // Port 1 on the local host takes no connections, so the login request fails.
        System.setProperty("weathernow.server", "http://127.0.0.1:1");
        facebook.findViewById(R.id.facebook_login).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(facebook.isFinishing());
    }

    @Test
    public void phoneIsBoundWithItsSmsCode() throws Exception {
        ActivityController<UserInfoActivity> info = profile(loggedInMyTab());
        UpdatePhoneActivity phone = phoneScreen(info.get());
        // The spinner starts on +84.
        assertEquals("+84", ((Spinner) phone.findViewById(R.id.spinner_simple)).getSelectedItem());
        ((TextView) phone.findViewById(R.id.phone)).setText("901234567");
        TextView getCode = phone.findViewById(R.id.code_btn);
        String code = smsCode(getCode::performClick);
        assertEquals("vnm", calls("SendSMS").get(0).get("wDb"));
        // The button stays disabled during the resend countdown; 60 s of idle runs it out, and the
        // button then offers a new code.
        assertFalse(getCode.isClickable());
        idleFor(60000);
        assertEquals(phone.getString(R.string.regetcode), text(getCode));

        ((TextView) phone.findViewById(R.id.code)).setText(code);
        phone.findViewById(R.id.roundButton).performClick();
        waitUntil(phone::isFinishing);
        // The stored phone joins the country digits and the number: "84" + "901234567".
        assertEquals("84901234567", sp.getString("phone"));
        waitUntil(() -> calls("ChangeUserScore").size() == 2);
        // Binding a phone earns "1,4".
        assertEquals("1,4", calls("ChangeUserScore").get(1).get("taskIdList"));
        // A pause and resume refreshes the profile with the new number.
        info.pause().resume();
        assertEquals("84901234567", text(info.get().findViewById(R.id.edit_mobile)));
    }

    @Test
    public void phoneNumbersAndCodesAreChecked() throws Exception {
        // another user already has +84 901234567
        post("LoginByZalo", "zalo_id=z9");
        String code = smsCode(() -> post("SendSMS", "nation_num=%2B84&phone=901234567"));
        post("ChangePhone", "nation_num=%2B84&phone=901234567&uid=1&code=" + code);

        UpdatePhoneActivity phone = phoneScreen(profile(loggedInMyTab()).get());
        Spinner country = phone.findViewById(R.id.spinner_simple);
        TextView number = phone.findViewById(R.id.phone), codeBox = phone.findViewById(R.id.code);
        TextView phoneErr = phone.findViewById(R.id.phone_err), codeErr = phone.findViewById(R.id.code_err);
        // a malformed +86 number
        country.setSelection(1);
        idleFor(100);
        number.setText("23456789012");
        phone.findViewById(R.id.code_btn).performClick();
        assertEquals(phone.getString(R.string.phone_err), text(phoneErr));
        assertTrue(calls("SelectPhone").isEmpty());
        // a number already registered
        country.setSelection(0);
        idleFor(100);
        number.setText("901234567");
        phone.findViewById(R.id.code_btn).performClick();
        // The number taken above is refused after the server check, and no SMS beyond the setup's
        // is sent.
        waitUntil(() -> text(phoneErr).equals(phone.getString(R.string.registered)));
        assertEquals(1, calls("SendSMS").size());
        // a wrong code, which can be tried again
        number.setText("907654321");
        codeBox.setText("1");
        // No code error shows before a send.
        assertEquals("", text(codeErr));
        phone.findViewById(R.id.roundButton).performClick();
        waitUntil(() -> text(codeErr).equals(phone.getString(R.string.code_err)));
        phone.findViewById(R.id.roundButton).performClick();
        // A wrong code leaves the button usable: setup's request plus the two tries make three.
        waitUntil(() -> calls("ChangePhone").size() == 3);
        // an empty code
        codeBox.requestFocus();
        assertEquals("", text(codeErr));
        codeBox.setText("");
        assertEquals(phone.getString(R.string.code_err), text(codeErr));
        // a code sent without the number is refused, and can be sent again with it
        number.setText("");
        codeBox.setText("1");
        View send = phone.findViewById(R.id.roundButton);
        List<Map<String, String>> sent = calls("ChangePhone");
        // Clicks until the last recorded ChangePhone carries an empty phone; the request is
        // asynchronous, so one click may not show at once.
        waitUntil(() -> send.performClick() && sent.get(sent.size() - 1).get("phone").isEmpty());
        number.setText("907654321");
        // The same screen then sends the code again with the number filled in.
        waitUntil(() -> send.performClick() && sent.get(sent.size() - 1).get("phone").equals("907654321"));
    }
}
