/*
 * Drives the weather-bell screens end to end under Robolectric against the server at server.url().
 * Helpers seed users and bells by posting forms straight to that server, then open MainActivity's
 * bells tab; the tests click through the list, the detail screen, the add form, the city search,
 * login and billing, and check both the views and the requests the server recorded, read back
 * through calls and last. The fields main and tab are shared by the helpers, and waitUntil,
 * idleFor and settle let asynchronous replies reach the main looper before assertions.
 */
package com.ixsadex.weathernow;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.billingclient.api.BillingClient;
import com.ixsadex.weathernow.fragment.Fragment2;
import com.ixsadex.weathernow.fragment.Fragment3;
import com.ixsadex.weathernow.util.EasySP;
import com.zing.zalo.zalosdk.oauth.ZaloLoginActivity;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The weather bells, their comments, the subscription and the trial. */
public class BellsTest extends ServerTestBase {
    /**
     * The running main screen; tests pause and resume it to return from another screen, which
     * makes the bells tab reload.
     */
    private ActivityController<MainActivity> main;
    /**
     * Root view of the tab showTab last opened; later lookups go through it, so it must be
     * refreshed after switching tabs or restarting main.
     */
    private View tab;

    /**
     * Purchases, the server clock offset, the chosen Zalo account and the Zalo session are
     * process-wide, so they are reset after every test to keep one test's state out of the next.
     */
    @After
    public void forgetPurchases() {
        BillingClient.clearPurchasesForTest();
        System.clearProperty("weathernow.server.clockDays");
        System.clearProperty("zalo.account.id");
        ZaloSDK.Instance.unauthenticate();
    }

    @Test
    public void browseAllAndMyBellsPageByPage() {
        // Twelve bells from two users, two by the first and ten by the second, make more than one
        // page of ten.
        int an = user("An"), binh = user("Binh");
        // Key and value pairs after the tag become the bell's fields, and the row checked below
        // shows them as chips.
        bell(an, "Mưa", "city_id", "614", "weather_code", "1", "t", "21.6", "p", "1008", "rh", "80", "wind", "3", "uv", "2");
        bell(an, "Nắng");
        for (int i = 0; i < 10; i++) {
            bell(binh, "B" + i);
        }
        // Bell 1 is the first one seeded, so its row shows a comment count of "1".
        post("BellCommentAdd", "bell_id", "1", "user_id", "" + binh, "content", "Hay");
        bellsTab(an);
        ListView list = tab.findViewById(R.id.butler_list);
        // The first page holds ten bells, newest first, so the last bell seeded leads.
        waitUntil(() -> list.getAdapter().getCount() == 10);
        assertEquals("B9", title(list, 0));
        assertEquals("1", calls("BellList").get(0).get("page"));

        // pulling up at the list's end appends the next page; pulling down starts again from page 1
        loadMore();
        // 12 = 10 from page 1 plus the 2 older bells of page 2, appended after the first page's
        // rows.
        waitUntil(() -> list.getAdapter().getCount() == 12);
        assertEquals(2, calls("BellList").size());
        assertEquals("B9", title(list, 0));
        assertEquals("Nắng", title(list, 10));
        // Row 11 is the oldest bell, the one seeded with weather fields; a null convertView makes
        // the adapter build a fresh row.
        View row = list.getAdapter().getView(11, null, list);
        assertEquals("Mưa", ((TextView) row.findViewById(R.id.butler_title)).getText().toString());
        assertEquals("An", ((TextView) row.findViewById(R.id.nickname)).getText().toString());
        // The expected name comes from City's own lookup for id 614, not a fixed string.
        assertEquals(new City().getCityNameByCityID(614), ((TextView) row.findViewById(R.id.cityName)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.com_count)).getText().toString());
        ViewGroup chips = row.findViewById(R.id.autoNextLineLinearlayout);
        assertEquals(app.getString(R.string.rain), text(chips, 0));
        // t 21.6 is shown as a whole degree, "22 °C"; index 3 is not checked, and wind 3 sits at
        // index 4.
        assertEquals("22 °C", text(chips, 1));
        assertEquals("1008 PA", text(chips, 2));
        assertEquals("Gió cấp 3", text(chips, 4));
        // a row used for a bell with a city, then for one without: no city, its own count
        View reused = list.getAdapter().getView(10, row, list);
        // Recycling the row of bell 1 for row 10 checks that none of its values carry over.
        assertEquals("", ((TextView) reused.findViewById(R.id.cityName)).getText().toString());
        assertEquals("0", ((TextView) reused.findViewById(R.id.com_count)).getText().toString());

        // back from a bell the list starts again from page 1, and pulling up brings page 2
        openFirstBell();
        // Pausing and resuming main returns from the detail screen; the tab then reloads from page
        // 1.
        main.pause().resume();
        waitUntil(() -> list.getAdapter().getCount() == 10);
        loadMore();
        // Four BellList calls: the two pages before, the reload on resume, and this page 2.
        waitUntil(() -> calls("BellList").size() == 4);
        assertEquals("2", last("BellList").get("page"));
        waitUntil(() -> list.getAdapter().getCount() == 12);
        assertEquals("Nắng", title(list, 10));
        // A downward pull of 300 on the refresh layout reloads page 1, trimming the list back to
        // ten.
        pull(tab.findViewById(R.id.refreshLayout), list, 300);
        waitUntil(() -> list.getAdapter().getCount() == 10);

        // "mine" lists the user's own bells only
        tab.findViewById(R.id.myButler).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // The mine button adds the logged-in user's id to the BellList request.
        assertEquals("" + an, last("BellList").get("user_id"));
        assertEquals("Nắng", title(list, 0));

        // losing the network hides the list
        offline();
        // The connectivity broadcast is what makes the tab recheck the network after offline().
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idleFor(100);
        assertEquals(View.GONE, tab.findViewById(R.id.main).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.no_int).getVisibility());
    }

    @Test
    public void loggedOutUserIsPromptedToBuyAndSentToLogin() {
        // uid 0 writes no login, so the tab opens logged out and shows its buy prompt straight
        // away.
        bellsTab(0);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Waits for the first trial check and then over a second more, showing the prompt stays up
        // when nobody is logged in.
        settle("UpdateClickToTryTime", 1);
        idleFor(1100);
        assertTrue(prompt.isShowing());

        // "+" prompts again instead of opening the form
        tab.findViewById(R.id.butlerAdd).performClick();
        // The click builds a new prompt dialog rather than reshowing the first.
        assertTrue(ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // "go buy" and "mine" both send the user to log in
        ShadowDialog.getLatestDialog().findViewById(R.id.go_bug).performClick();
        // The prompt's go_bug button, like mine below, starts ZeroLoginActivity while logged out
        // instead of billing.
        assertEquals(ZeroLoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        tab.findViewById(R.id.myButler).performClick();
        assertEquals(ZeroLoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        // No BellList request ever carried a user_id, so the mine list never loaded for a
        // logged-out user.
        assertTrue(calls("BellList").stream().noneMatch(c -> c.containsKey("user_id")));
    }

    @Test
    public void trialUserAddsABell() {
        int an = user("An");
        bellsTab(an);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // the trial starts at the first check, so the prompt hides itself
        waitUntil(() -> !prompt.isShowing());
        // The trial check sends the logged-in user's id as uid.
        assertEquals("" + an, calls("UpdateClickToTryTime").get(0).get("uid"));

        assertAddShows(tab.findViewById(R.id.butlerAdd));
        tab.findViewById(R.id.butlerAdd).performClick();
        Intent form = shadowOf(main.get()).getNextStartedActivity();
        // No bell_id extra, so the form opens blank instead of copying a bell.
        assertNull(form.getStringExtra("bell_id"));
        BellAddActivity add = Robolectric.buildActivity(BellAddActivity.class, form).setup().get();
        // no tag: refused in the user's language, and not sent (the one request below is the only one)
        ((EditText) add.findViewById(R.id.bell_add_tag)).setText(" ");
        add.findViewById(R.id.bell_add_submit).performClick();
        assertEquals("Vui lòng nhập nhãn", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.bell_add_tag)).setText("Trời nắng");
        ((EditText) add.findViewById(R.id.bell_add_t)).setText("30");
        ((EditText) add.findViewById(R.id.bell_add_weather)).setText("0");

        // the city is picked in the city search
        add.findViewById(R.id.bell_add_city).performClick();
        // Robolectric starts no activity by itself, so the test builds SelectCityActivity from
        // this intent and later feeds its result back with receiveResult.
        Intent pick = shadowOf(add).getNextStartedActivity();
        SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, pick).setup().get();
        ((EditText) select.findViewById(R.id.selectCitySearchInput)).setText("Đà Nẵng");
        ListView found = select.findViewById(R.id.city_list);
        // Choosing the first hit sets the result; its selectCityId, read with -1 as default, is
        // what BellAdd must send.
        found.performItemClick(null, 0, 0);
        int city = shadowOf(select).getResultIntent().getIntExtra("selectCityId", -1);
        shadowOf(add).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        add.findViewById(R.id.bell_add_submit).performClick();
        waitUntil(add::isFinishing);
        // Exactly one BellAdd call: the refused submit above sent nothing.
        assertEquals(1, calls("BellAdd").size());
        assertEquals("Trời nắng", last("BellAdd").get("tag"));
        assertEquals("" + city, last("BellAdd").get("city_id"));
        // Fields left empty, such as pressure, are not sent at all.
        assertFalse(last("BellAdd").containsKey("p"));

        // back on the list, it is reloaded with the new bell
        main.pause().resume();
        ListView list = tab.findViewById(R.id.butler_list);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(new City().getCityNameByCityID(city), ((TextView) row.findViewById(R.id.cityName)).getText().toString());
        // Weather code 0 comes first in the chips as the clear-day text.
        assertEquals(app.getString(R.string.clear_day), text(row.findViewById(R.id.autoNextLineLinearlayout), 0));
    }

    @Test
    public void trialRunsOutAfterSevenDays() {
        int an = user("An");
        bell(an, "Mưa");
        // Eight days back is past the seven-day trial, so the prompt stays and "+" starts nothing.
        firstTriedDaysAgo(an, 8);
        bellsTab(an);
        settle("UpdateClickToTryTime", 1);
        idleFor(1100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tab.findViewById(R.id.butlerAdd).performClick();
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // a bell opened without the service has no comment box and no "+"
        ButlerDetailActivity detail = openFirstBell();
        assertEquals(View.GONE, detail.findViewById(R.id.comment_module).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.butlerAdd).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.butlerAddText).getVisibility());
    }

    @Test
    public void trialHoldsOnlyForTheUserItIsFor() {
        int binh = user("Binh");
        // The second user's first try is recorded eight days back, before the first user exists.
        firstTriedDaysAgo(binh, 8);
        savedRun(614);
        // Main is built from the intent the splash screen starts rather than a bare one.
        main = Robolectric.buildActivity(MainActivity.class, mainStartedBy(splash(null))).setup();
        // An logs in, and on trial adds a bell
        zaloLogin("An");
        showTab(2, Fragment2.class);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The new user's trial starts on the first check, so the prompt closes by itself.
        waitUntil(() -> !prompt.isShowing());
        tab.findViewById(R.id.butlerAdd).performClick();
        BellAddActivity add = Robolectric.buildActivity(BellAddActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.bell_add_tag)).setText("Mưa");
        add.findViewById(R.id.bell_add_submit).performClick();
        waitUntil(add::isFinishing);
        main.pause().resume();

        // An logs out on the profile; Binh, whose trial is over and who bought nothing, logs in
        showTab(3, Fragment3.class).findViewById(R.id.is_login).performClick();
        // The profile click starts UserInfoActivity through the application; building it from that
        // intent and pressing logout ends the session.
        Robolectric.buildActivity(UserInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get().findViewById(R.id.logout).performClick();
        main.pause().resume();
        zaloLogin("Binh");
        showTab(2, Fragment2.class);
        ListView list = tab.findViewById(R.id.butler_list);
        // The first user's bell is still listed: browsing needs no subscription.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        tab.findViewById(R.id.butlerAdd).performClick();
        // The second user gets a new prompt, so the trial is tied to the logged-in account and not
        // the device.
        assertTrue(ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        list.performItemClick(null, 0, 0);
        // The extra is read with true as default, so a missing is_buy would fail this check.
        assertFalse(shadowOf(main.get()).getNextStartedActivity().getBooleanExtra("is_buy", true));
    }

    @Test
    public void buyingTheSubscriptionOpensTheForm() {
        int an = user("An");
        firstTriedDaysAgo(an, 8);
        bellsTab(an);
        settle("UpdateClickToTryTime", 1);
        idleFor(1100);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Logs are cleared first so launchedFlowFor only sees the purchase flow this click starts.
        ShadowLog.clear();
        prompt.findViewById(R.id.go_bug).performClick();
        idleFor(100);
        assertFalse(prompt.isShowing());
        // The billing helper logs the SKU details when it launches a purchase; g_001 in them shows
        // the flow was for this subscription.
        assertTrue(launchedFlowFor("GooglePlayBillingUtilsTag"));
        // Play answers unpaid; the test pays
        assertTrue(calls("AcknowledgeGooglePlaySubscription").isEmpty());
        // The billing client now reports g_001 as a bought subscription.
        BillingClient.markPurchasedForTest("g_001", BillingClient.SkuType.SUBS);

        // "+" still prompts, and the prompt's own sync with Play finds the purchase
        tab.findViewById(R.id.butlerAdd).performClick();
        waitUntil(() -> !calls("AcknowledgeGooglePlaySubscription").isEmpty());
        assertEquals("g_001", calls("AcknowledgeGooglePlaySubscription").get(0).get("subscriptionId"));
        // The second trial check now sees the purchase; once its answer arrives the prompt no
        // longer blocks the add button.
        settle("UpdateClickToTryTime", 2);
        idleFor(1100);
        ShadowDialog.getLatestDialog().dismiss();
        tab.findViewById(R.id.butlerAdd).performClick();
        assertEquals(BellAddActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void viewABellAndComment() {
        int an = user("An"), binh = user("Binh");
        bell(an, "Mưa", "city_id", "614");
        post("BellCommentAdd", "bell_id", "1", "user_id", "" + an, "content", "Cẩn thận");
        // Stores the commenting user's nickname in preferences before the screen opens.
        EasySP.init(app).putString("nickname", "Binh");
        bellsTab(binh);
        // The second user is new, so the trial starts and the prompt closes before the bell is
        // opened.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        ButlerDetailActivity detail = openFirstBell();
        ListView comments = detail.findViewById(R.id.comment_list);
        waitUntil(() -> comments.getAdapter().getCount() == 1);
        // Comments are fetched by the id of the only bell, 1.
        assertEquals("1", last("BellCommentList").get("bell_id"));
        View comment = comments.getAdapter().getView(0, null, comments);
        assertEquals("An", ((TextView) comment.findViewById(R.id.comment_nickname)).getText().toString());
        assertEquals("Cẩn thận", ((TextView) comment.findViewById(R.id.comment_content)).getText().toString());
        ListView bell = detail.findViewById(R.id.butler_list);
        assertEquals("Mưa", title(bell, 0));
        // only the owner may delete it
        assertEquals(View.GONE, detail.findViewById(R.id.butlerDel).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.comment_module).getVisibility());

        // an empty comment is ignored
        detail.findViewById(R.id.post_comment).performClick();
        EditText box = detail.findViewById(R.id.edit_comment);
        box.setText("Cảm ơn");
        detail.findViewById(R.id.post_comment).performClick();
        // The post adds the new comment to the list, giving two.
        waitUntil(() -> comments.getAdapter().getCount() == 2);
        // the one posted above and this one: the empty one was not sent
        assertEquals(2, calls("BellCommentAdd").size());
        assertEquals("Cảm ơn", last("BellCommentAdd").get("content"));
        assertEquals("" + binh, last("BellCommentAdd").get("user_id"));
        // The new comment is listed first, under the second user's nickname.
        assertEquals("Binh", ((TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.comment_nickname)).getText().toString());
        // The bell row's comment count rises from 1 to 2.
        assertEquals("2", ((TextView) bell.getAdapter().getView(0, null, bell).findViewById(R.id.com_count)).getText().toString());
        assertEquals("", box.getText().toString());
    }

    @Test
    public void ownerDeletesTheBell() {
        int an = user("An");
        bell(an, "Mưa");
        bellsTab(an);
        ButlerDetailActivity detail = openFirstBell();
        View delete = detail.findViewById(R.id.butlerDel);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Unsure closes the confirmation with no request; only sure sends BellDelete and finishes
        // the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.unsure).performClick();
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        waitUntil(detail::isFinishing);
        // One call in total proves the unsure answer sent nothing.
        assertEquals(1, calls("BellDelete").size());
        assertEquals("" + an, last("BellDelete").get("user_id"));

        main.pause().resume();
        // With no bells left, the reloaded tab shows its empty text.
        waitUntil(() -> tab.findViewById(R.id.alarmClockListEmptyText).getVisibility() == View.VISIBLE);
    }

    @Test
    public void newBellFromAnExistingOne() {
        int an = user("An");
        bell(an, "Mưa", "city_id", "614", "weather_code", "1", "rh", "90");
        bellsTab(an);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        ButlerDetailActivity detail = openFirstBell();
        assertAddShows(detail.findViewById(R.id.butlerAdd));
        detail.findViewById(R.id.butlerAdd).performClick();
        Intent form = shadowOf(detail).getNextStartedActivity();
        // bell_id "1" asks the form to copy that bell, and the detail screen closes itself.
        assertEquals("1", form.getStringExtra("bell_id"));
        assertTrue(detail.isFinishing());

        BellAddActivity add = Robolectric.buildActivity(BellAddActivity.class, form).setup().get();
        // The form fills from the server asynchronously, so the test waits for the tag to arrive
        // before editing.
        waitUntil(() -> ((TextView) add.findViewById(R.id.bell_add_tag)).getText().toString().equals("Mưa"));
        ((EditText) add.findViewById(R.id.bell_add_rh)).setText("95");
        add.findViewById(R.id.bell_add_submit).performClick();
        waitUntil(add::isFinishing);
        // Copied fields are sent as they were, while the edited rh carries its new value.
        assertEquals("614", last("BellAdd").get("city_id"));
        assertEquals("1", last("BellAdd").get("weather_code"));
        assertEquals("95", last("BellAdd").get("rh"));
    }

    @Test
    public void bellDescriptionScreen() {
        cache.put("lang", "vnm");
        Activity screen = Robolectric.buildActivity(WeatherBellDescriptionActivity.class).setup().get();
        screen.findViewById(R.id.videoBtn).performClick();
        assertEquals("https://youtu.be/26tPJfX3oPw", shadowOf(screen).getNextStartedActivity().getDataString());
        // buying needs no login here
        screen.findViewById(R.id.weather_bell_module_foot).performClick();
        idleFor(100);
        assertTrue(launchedFlowFor("WeatherBellDescriptionTag"));
        screen.findViewById(R.id.cancel_btn).performClick();
        assertTrue(screen.isFinishing());
    }

    // --- helpers ---

    /** The bells tab of a main screen started with this user logged in (0 = logged out). */
    private void bellsTab(int uid) {
        // uid 0 writes nothing, so the user stays logged out.
        if (uid != 0) {
            EasySP.init(app).putBoolean("isLogin", true).putInt("uid", uid);
        }
        savedRun(614);
        // setup runs create, start and resume, so the tabs exist before showTab clicks one.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        showTab(2, Fragment2.class);
        // Returns once the tab has asked for its first page, not once the reply has arrived.
        waitUntil(() -> !calls("BellList").isEmpty());
    }

    /** Shows the main screen's tab at `index` (its fragment of `type`); its view becomes `tab`. */
    private View showTab(int index, Class<?> type) {
        ((ViewGroup) main.get().findViewById(R.id.bottom_bar)).getChildAt(index).performClick();
        // Lets the main looper run so the fragment transaction commits and its view exists before
        // the search.
        idleFor(100);
        // If several fragments match, the last one wins; if none does, tab keeps its previous
        // view.
        for (androidx.fragment.app.Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                tab = f.getView();
            }
        }
        return tab;
    }

    /** Logs in from the "my" tab with the Zalo stand-in's account `id`, and comes back. */
    private void zaloLogin(String id) {
        showTab(3, Fragment3.class).findViewById(R.id.no_login).performClick();
        // The property chooses the account the Zalo login screen returns, so it is set before that
        // screen is built.
        System.setProperty("zalo.account.id", id);
        ZeroLoginActivity login = Robolectric.buildActivity(ZeroLoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.zero_login).performClick();
        Intent zalo = shadowOf(login).getNextStartedActivity();
        Activity account = Robolectric.buildActivity(ZaloLoginActivity.class, zalo).setup().get();
        // Feeds the account screen's result back by hand, since Robolectric does not deliver it.
        shadowOf(login).receiveResult(zalo, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        waitUntil(login::isFinishing);
        main.pause().resume();
    }

    /** Pulls the list up at its end for its next page. */
    private void loadMore() {
        // A negative distance pulls up at the end of the list, which asks for the next page.
        pull(tab.findViewById(R.id.refreshLayout), tab.findViewById(R.id.butler_list), -300);
    }

    /** The "+" stands out from the header it sits on, and carries its word. */
    private static void assertAddShows(View add) {
        View word = ((View) add.getParent()).findViewById(R.id.butlerAddText);
        // The icon's fill is read from its GradientDrawable and compared with the header's
        // background two levels up and with the word's text colour.
        int fill = ((GradientDrawable) ((ImageView) add).getDrawable()).getColor().getDefaultColor();
        assertNotEquals(((ColorDrawable) ((View) add.getParent().getParent()).getBackground()).getColor(), fill);
        assertNotEquals(fill, ((TextView) word).getCurrentTextColor());
        assertEquals("Thêm", ((TextView) word).getText().toString());
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals(View.VISIBLE, word.getVisibility());
    }

    /** Taps the first row of the list and opens the detail screen it starts. */
    private ButlerDetailActivity openFirstBell() {
        ListView list = tab.findViewById(R.id.butler_list);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ButlerDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ButlerDetailActivity.class, intent).setup().get();
    }

    /** The server records the user's first try while its clock is set `days` back. */
    private void firstTriedDaysAgo(int uid, int days) {
        // A negative day count moves the server's clock back; it is cleared right after, so only
        // this request is dated in the past.
        System.setProperty("weathernow.server.clockDays", "-" + days);
        post("UpdateClickToTryTime", "uid", "" + uid);
        System.clearProperty("weathernow.server.clockDays");
    }

    /** Waits for the n-th request to the endpoint, then lets its answer reach the main looper. */
    private void settle(String endpoint, int n) {
        waitUntil(() -> calls(endpoint).size() >= n);
        // Half a second more gives the reply time to arrive and be posted to the main looper.
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    private boolean launchedFlowFor(String tag) {
        // Matches the log line written when a purchase flow starts, and requires the g_001 SKU in
        // it.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith("purchaseGooglePlayBillingSku SkuDetails:") && l.msg.contains("g_001"));
    }

    private java.util.Map<String, String> last(String endpoint) {
        // An endpoint with no recorded calls makes get(-1) throw IndexOutOfBoundsException.
        return calls(endpoint).get(calls(endpoint).size() - 1);
    }

    private static String title(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.butler_title)).getText().toString();
    }

    private static String text(ViewGroup group, int i) {
        return ((TextView) group.getChildAt(i)).getText().toString();
    }

    private int user(String name) {
        // The name doubles as Zalo id and username; the id is read from the reply's data object.
        return JSON.parseObject(post("LoginByZalo", "zalo_id", name, "username", name)).getJSONObject("data").getIntValue("id");
    }

    private void bell(int uid, String tag, String... fields) {
        // Six fixed entries come first: uid, tag and the vnm language; the extra fields follow, so
        // they must alternate key and value.
        String[] kv = new String[fields.length + 6];
        System.arraycopy(new String[] {"uid", "" + uid, "tag", tag, "wDb", "vnm"}, 0, kv, 0, 6);
        System.arraycopy(fields, 0, kv, 6, fields.length);
        post("BellAdd", kv);
    }

    /** Posts a form to the server's replacement, as another device would. */
    private String post(String endpoint, String... kv) {
        try {
            StringBuilder form = new StringBuilder();
            // Pairs are joined as key=value with &; only values are URL-encoded, and an odd-length
            // kv throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < kv.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            // Goes straight to the server's address under the app's path, bypassing
            // RetrofitRequest.
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/v2.0/clientPhp/" + endpoint + ".php").openConnection();
            // Output enabled makes HttpURLConnection send a POST with the form as its body.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(UTF_8));
            }
            // Reading the reply waits for all of it; an error status throws IOException, which
            // surfaces as IllegalStateException.
            return new String(c.getInputStream().readAllBytes(), UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
