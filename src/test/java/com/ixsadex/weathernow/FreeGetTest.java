/*
 * Drives the free-get tab, the FreeDetailActivity order pages, the points mall, KnowActivity,
 * MySettingActivity and the Twitter share bridge on Robolectric, against the server that
 * ServerTestBase exposes. Checks cover the URL each WebView loads, the objects registered as its
 * "android" bridge, and the requests recorded per endpoint. Most tests either mark a user as
 * logged in through EasySP ("isLogin" and "uid"), or log in for real through logIn. logIn clicks
 * through ZeroLoginActivity and the Zalo login screen, using the account id set in the
 * "zalo.account.id" system property. Started intents are taken from the activity's shadow queue
 * one by one, so each check consumes the next one in order.
 */
package com.ixsadex.weathernow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.ixsadex.weathernow.fragment.Fragment5;
import com.ixsadex.weathernow.util.EasySP;
import com.zing.zalo.zalosdk.oauth.ZaloLoginActivity;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The free-get promotion and order pages, the points mall and the web page bridges. */
public class FreeGetTest extends ServerTestBase {
    /**
     * Base of every page FreeDetailActivity is expected to load; the free-get tab itself loads a
     * different frontend host.
     */
    private static final String PAGES = "https://b.share-portal.example/getFree1/";
    /**
     * Holds the MainActivity built last by freeGetTab or a test, so waits and assertions can read
     * started intents from its shadow.
     */
    private ActivityController<MainActivity> main;

    /**
     * Runs after every test so neither a Zalo session nor the account id that logIn set can carry
     * over into another test's login checks.
     */
    @After
    public void signOutOfZalo() {
        ZaloSDK.Instance.unauthenticate();
        System.clearProperty("zalo.account.id");
    }

    /**
     * Checks the tab's first URL, the uid and login flag its bridge reports, mixed-content
     * blocking and link handling. Then a pause and resume must call the page's refresh function
     * instead of loading the URL again.
     */
    @Test
    public void freeGetTabLoadsThePromotionPage() {
        EasySP.init(app).putBoolean("isLogin", true).putInt("uid", 4);
        Fragment5 tab = freeGetTab();
        WebView web = tab.getView().findViewById(R.id.free_Web);
        assertEquals("https://b.frontend.example/getFree1/", shadowOf(web).getLastLoadedUrl());
        assertEquals(4, tab.getUserId());
        assertTrue(tab.isLoginForWeb());

        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        keepsToItsSite(main.get(), web, "https://b.frontend.example/getFree1/list");

        // coming back to the tab refreshes the page
        main.pause().resume();
        assertEquals("javascript:refresh()", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * The first checkStatus for goods g1 sends one CheckZaloId request with the Zalo id, uid,
     * goods id and language "vnm", then opens order 1 from the reply. Claiming g1 again opens the
     * same order 1. Type 3 builds its page without a request, so the count ends at 2.
     */
    @Test
    public void claimOpensTheOrderOfTheItem() {
        int uid = logIn(new Intent(app, ZeroLoginActivity.class), "z1");
        Fragment5 tab = freeGetTab();
        // Type 1 goes through the server, so the detail activity is started only after the reply;
        // hence the wait before reading it.
        tab.checkStatus("g1", 1);
        waitUntil(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        Map<String, String> claim = calls("CheckZaloId").get(0);
        assertEquals("z1 " + uid + " g1 vnm", claim.get("zalo_id") + " " + claim.get("user_id") + " " + claim.get("goods_id") + " " + claim.get("wDb"));
        assertEquals(PAGES + "orderDetail?orderId=1", pageOf(shadowOf(main.get()).getNextStartedActivity()));

        // the same item again: the same order
        tab.checkStatus("g1", 1);
        waitUntil(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        assertEquals(PAGES + "orderDetail?orderId=1", pageOf(shadowOf(main.get()).getNextStartedActivity()));

        // the iPhone activity opens its page at once
        tab.checkStatus("g9", 3);
        // No wait is needed here: for type 3 the iphoneDetail page starts at once, with goodsId
        // and actId in the query and isHelp=0.
        assertEquals(PAGES + "iphoneDetail?goodsId=g9&actId=3&isHelp=0", pageOf(shadowOf(main.get()).getNextStartedActivity()));
        assertEquals(2, calls("CheckZaloId").size());
    }

    /**
     * Without "isLogin", the claim starts ZeroLoginActivity. With an app login but no Zalo
     * session, it shows the toast and neither requests nor starts anything. The 500 ms idle gives
     * a late request time to appear before the empty checks.
     */
    @Test
    public void claimNeedsLoginAndZaloSession() {
        Fragment5 tab = freeGetTab();
        tab.checkStatus("g1", 1);
        assertEquals(ZeroLoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

        EasySP.init(app).putBoolean("isLogin", true).putInt("uid", 4);
        tab.checkStatus("g1", 1);
        assertEquals("Vui lòng đăng nhập bằng Zalo trước", ShadowToast.getTextOfLatestToast());
        idleFor(500);
        assertTrue(calls("CheckZaloId").isEmpty());
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    /**
     * The order id passed by the page goes unchanged into the orderDetail URL.
     */
    @Test
    public void openDetailOpensMyOrder() {
        EasySP.init(app).putBoolean("isLogin", true).putInt("uid", 4);
        freeGetTab().openDetail("12");
        assertEquals(PAGES + "orderDetail?orderId=12", pageOf(shadowOf(main.get()).getNextStartedActivity()));
    }

    /**
     * FreeDetailActivity picks its page from the intent extras and the stored login. With userId 4
     * and stored uid 4 it loads orderDetail. Stored uid 6 turns the same order into
     * shareorderDetail. Logged out with userId 0 still gives shareorderDetail. Adding actId 3
     * switches to shareIphoneDetail, carrying order_id 5, orderUserId 4 and actId 3.
     */
    @Test
    public void detailPageDependsOnOwnerAndActivity() {
        cache.put("lang", "vnm");
        // The same intent is reused; only the stored login changes between the first two checks.
        Intent order = new Intent(app, FreeDetailActivity.class).putExtra("orderId", "5").putExtra("userId", "4");
        EasySP.init(app).putBoolean("isLogin", true).putInt("uid", 4);
        assertEquals(PAGES + "orderDetail?orderId=5", pageOf(order));
        EasySP.init(app).putInt("uid", 6);
        assertEquals(PAGES + "shareorderDetail?orderId=5", pageOf(order));
        EasySP.init(app).remove("isLogin").remove("uid");
        assertEquals(PAGES + "shareorderDetail?orderId=5", pageOf(new Intent(order).putExtra("userId", "0")));
        assertEquals(PAGES + "shareIphoneDetail?order_id=5&orderUserId=4&actId=3", pageOf(new Intent(order).putExtra("actId", "3")));
    }

    /**
     * Fakes the Play Store so the Install Referrer library binds to a stub returning
     * "5-FreeDetail-3". Starting MainActivity then opens a detail page on shareIphoneDetail. The
     * referrer's 5 comes back as order_id and its 3 as actId, with orderUserId 0.
     */
    @Test
    public void installReferrerOpensTheSharedIphoneOrder() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        // Both the installed package and the resolve entry for the bind intent are set up so that
        // the bind reaches the stub below.
        shadowOf(app.getPackageManager()).installPackage(store);
        ComponentName service = new ComponentName(store.packageName, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service);
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = store.packageName;
        resolve.serviceInfo.name = service.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, resolve);
        // The stub stands in for the store's service; its c method answers with the bundle the
        // library reads under "install_referrer".
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", "5-FreeDetail-3");
                return details;
            }
        });
        savedRun(614);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The detail activity is started only after the referrer arrives, so the test waits for it
        // instead of reading the queue at once.
        waitUntil(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        assertEquals(PAGES + "shareIphoneDetail?order_id=5&orderUserId=0&actId=3", pageOf(shadowOf(main.get()).getNextStartedActivity()));
    }

    /**
     * Type 0 shares the getFree1 shareOrderDetail page with page=FreeDetail&needOpenApp=1. Type 2
     * switches to the shareFree host. shareWithZaloIphone uses its own host with order_id 8,
     * orderUserId 4 and actId 3, aimed at the com.zing.zalo package. Each share also logs an
     * AddZaloActivityShareLog request.
     */
    @Test
    public void shareOrderToZalo() {
        EasySP.init(app).putBoolean("isLogin", true).putInt("uid", 4);
        FreeDetailActivity detail = detail("5", "4");
        detail.shareWithZalo("5", 0);
        assertEquals("https://b.share-portal.example/getFree1/shareOrderDetail?orderId=5&orderUserId=4&page=FreeDetail&needOpenApp=1",
                shadowOf(detail).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        detail.shareWithZalo("5", 2);
        assertTrue(shadowOf(detail).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).startsWith("https://c.share-portal.example/shareFree/shareOrderDetail?orderId=5&"));
        detail.shareWithZaloIphone("8", "3");
        Intent iphone = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.zing.zalo", iphone.getPackage());
        assertEquals("https://iphone.share-portal.example/iphoneShare/shareIphoneDetail?order_id=8&orderUserId=4&actId=3&page=FreeDetail&needOpenApp=1",
                iphone.getStringExtra(Intent.EXTRA_TEXT));
        // The share logs are sent asynchronously, so all three are awaited before any is
        // inspected.
        waitUntil(() -> calls("AddZaloActivityShareLog").size() == 3);
        // the three requests may arrive in any order
        assertTrue(calls("AddZaloActivityShareLog").stream()
                .anyMatch(c -> "8".equals(c.get("order_id")) && "4".equals(c.get("user_id"))));
    }

    /**
     * A logged-out helper calls checkStatusPlus, which starts the login for result with code 100.
     * After that login, the help goes out as CheckZaloIdPlus with the new Zalo id, uid and order
     * id. Its outcome reaches the page through showToast. A second help of the same order is
     * answered with the already-helped message.
     */
    @Test
    public void loggedOutHelperLogsInAndHelpsOnce() throws Exception {
        // The order belongs to another Zalo account and uid 7, so the helper is never its owner.
        String order = orderOf("z7", 7);
        FreeDetailActivity detail = detail(order, "7");
        detail.checkStatusPlus(order);
        // logInFrom fails unless checkStatusPlus started the login with request code 100.
        int uid = logInFrom(detail, 100, "z9");
        Map<String, String> help = waitForCall("CheckZaloIdPlus", 1);
        assertEquals("z9 " + uid + " " + order, help.get("zalo_id") + " " + help.get("user_id") + " " + help.get("order_id"));
        // Outcomes reach the page as a javascript: URL, so the test waits until one replaces the
        // page URL.
        waitUntil(() -> shadowOf(detail.mWebView).getLastLoadedUrl().startsWith("javascript:"));
        assertEquals("javascript:showToast(\"Hỗ trợ thành công, đơn hàng đã có 1 lượt hỗ trợ\")", shadowOf(detail.mWebView).getLastLoadedUrl());

        // a second help of the same order
        detail.checkStatusPlus(order);
        waitForCall("CheckZaloIdPlus", 2);
        // The wait keys on a word of the repeat message, since the previous showToast URL already
        // starts with javascript: and would end the wait early.
        waitUntil(() -> shadowOf(detail.mWebView).getLastLoadedUrl().contains("rồi"));
        assertEquals("javascript:showToast(\"Bạn đã hỗ trợ đơn hàng này rồi\")", shadowOf(detail.mWebView).getLastLoadedUrl());
    }

    /**
     * checkStatusIphone needs a Zalo session even with an app login, and shows the toast
     * otherwise. Once logged in through Zalo it sends CheckZaloIdIphone. When logged out, it
     * starts the login with code 102 and afterwards helps as the new account. It never goes
     * through CheckZaloIdPlus.
     */
    @Test
    public void helpIphoneOrderNeedsZaloSession() throws Exception {
        String order = orderOf("z7", 7);
        EasySP.init(app).putBoolean("isLogin", true).putInt("uid", 9);
        FreeDetailActivity detail = detail(order, "7");
        detail.checkStatusIphone(order);
        assertEquals("Vui lòng đăng nhập bằng Zalo trước", ShadowToast.getTextOfLatestToast());

        logIn(new Intent(app, ZeroLoginActivity.class), "z9");
        detail.checkStatusIphone(order);
        assertEquals("z9", waitForCall("CheckZaloIdIphone", 1).get("zalo_id"));
        waitUntil(() -> shadowOf(detail.mWebView).getLastLoadedUrl().startsWith("javascript:"));
        assertEquals("javascript:showToast(\"Hỗ trợ thành công, đơn hàng đã có 1 lượt hỗ trợ\")", shadowOf(detail.mWebView).getLastLoadedUrl());

        // logged out, the help of the iPhone order follows the login
        EasySP.init(app).remove("isLogin");
        detail.checkStatusIphone(order);
        logInFrom(detail, 102, "z8");
        assertEquals("z8 " + order, waitForCall("CheckZaloIdIphone", 2).get("zalo_id") + " " + calls("CheckZaloIdIphone").get(1).get("order_id"));
        assertTrue(calls("CheckZaloIdPlus").isEmpty());
    }

    /**
     * Checks the detail page's mixed-content and link rules. Login then starts ZeroLoginActivity
     * for result with code 101, and afterwards getUserId reports the new uid. A second Login while
     * logged in starts nothing.
     */
    @Test
    public void loginFromPromotionPage() {
        FreeDetailActivity detail = detail("5", "7");
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, detail.mWebView.getSettings().getMixedContentMode());
        keepsToItsSite(detail, detail.mWebView, PAGES + "orderDetail?orderId=6");
        detail.Login();
        int uid = logInFrom(detail, 101, "z9");
        assertEquals(uid, detail.getUserId());
        detail.Login();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    /**
     * The score_shop entry on the fourth tab sends a logged-out user to ZeroLoginActivity. Logged
     * in, it opens StoreActivity, whose pointStore page gets uid 4 and the API base URL from its
     * bridge. The bridge's toTask opens TaskActivity.
     */
    @Test
    public void pointsMallNeedsLogin() {
        savedRun(614);
        MainActivity loggedOut = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) loggedOut.findViewById(R.id.bottom_bar)).getChildAt(3).performClick();
        // Lets the tab switch finish before its views are looked up.
        idleFor(100);
        loggedOut.findViewById(R.id.score_shop).performClick();
        assertEquals(ZeroLoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

        EasySP.init(app).putBoolean("isLogin", true).putInt("uid", 4);
        MainActivity my = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) my.findViewById(R.id.bottom_bar)).getChildAt(3).performClick();
        idleFor(100);
        my.findViewById(R.id.score_shop).performClick();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, shadowOf(my).getNextStartedActivity()).setup().get();
        WebView web = store.findViewById(R.id.free_detail_Web);
        assertEquals("https://b.store-host.example/getFree1/pointStore", shadowOf(web).getLastLoadedUrl());
        StoreActivity bridge = (StoreActivity) shadowOf(web).getJavascriptInterface("android");
        assertEquals(4, bridge.getUserId());
        assertEquals("https://app.api-host.example/v2.0/clientPhp/", bridge.getInterface());
        bridge.toTask();
        assertEquals(TaskActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        keepsToItsSite(store, web, "https://b.store-host.example/getFree1/goods");
    }

    /**
     * KnowActivity loads activityWeb on the share portal. Its bridge reports the cached "lang" and
     * the stored uid, follows the same link rules, and WebGoback finishes the activity.
     */
    @Test
    public void knowPageAnswersItsBridge() {
        cache.put("lang", "vnm");
        EasySP.init(app).putBoolean("isLogin", true).putInt("uid", 4);
        KnowActivity know = Robolectric.buildActivity(KnowActivity.class).setup().get();
        WebView web = know.findViewById(R.id.free_detail_Web);
        assertEquals(PAGES + "activityWeb", shadowOf(web).getLastLoadedUrl());
        KnowActivity bridge = (KnowActivity) shadowOf(web).getJavascriptInterface("android");
        assertEquals("vnm", bridge.getLang());
        assertEquals(4, bridge.getUserId());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        keepsToItsSite(know, web, PAGES + "rule");
        bridge.WebGoback();
        assertTrue(know.isFinishing());
    }

    /**
     * MySettingActivity loads the page named by its "URL" extra with the stored uid appended.
     * savePhone stores the number under "phone". loginback parses the user JSON, sets "isLogin",
     * stores id 12 as uid, stores default_username for the empty nickname, starts MainActivity and
     * finishes.
     */
    @Test
    public void settingsPagesSavePhoneAndLogIn() throws Exception {
        cache.put("lang", "vnm");
        EasySP sp = EasySP.init(app).putInt("uid", 4);
        MySettingActivity phone = Robolectric.buildActivity(MySettingActivity.class,
                new Intent(app, MySettingActivity.class).putExtra("URL", "rephone")).setup().get();
        WebView web = phone.findViewById(R.id.WV_Setting);
        assertEquals("https://app.forecast-service.example/v2.0/html/page/rephone?uid=4", shadowOf(web).getLastLoadedUrl());
        ((MySettingActivity) shadowOf(web).getJavascriptInterface("android")).savePhone("84912345678");
        assertEquals("84912345678", sp.getString("phone"));
        keepsToItsSite(phone, web, "https://app.forecast-service.example/v2.0/html/page/feedback");

        MySettingActivity login = Robolectric.buildActivity(MySettingActivity.class,
                new Intent(app, MySettingActivity.class).putExtra("URL", "login")).setup().get();
        login.loginback("{\"sex\":1,\"id\":12,\"photo\":\"p.png\",\"nickname\":\"\",\"phone\":\"0\"}");
        assertTrue(sp.getBoolean("isLogin"));
        assertEquals(12, sp.getInt("uid"));
        assertEquals(login.getString(R.string.default_username), sp.getString("nickname"));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    /**
     * sharePrarms reports true here, and shareToTwitter puts the link in EXTRA_TEXT. An OK result
     * for that intent shows the success toast. Receivers exist for both upload broadcasts, which
     * are then sent so their handling runs within the test.
     */
    @Test
    public void twitterShareBridge() {
        savedRun(614);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(main.get().sharePrarms());
        main.get().shareToTwitter("http://weathernow.example/share/1");
        Intent tweet = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("http://weathernow.example/share/1", tweet.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(main.get()).receiveResult(tweet, Activity.RESULT_OK, null);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        Intent done = new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS").putExtra("EXTRA_TWEET_ID", 99L);
        Intent failed = new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE").putExtra("EXTRA_RETRY_INTENT", new Intent());
        assertTrue(shadowOf(app).hasReceiverForIntent(done));
        assertTrue(shadowOf(app).hasReceiverForIntent(failed));
        app.sendBroadcast(done);
        app.sendBroadcast(failed);
        idleFor(100);
    }

    /** A page with the bridge follows in place only https links of its own site. */
    private static void keepsToItsSite(Activity screen, WebView web, String page) {
        for (String other : new String[] {"https://zalo.example/x", page.replace("https:", "http:")}) {
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, other);
            assertEquals(other, shadowOf(screen).getNextStartedActivity().getDataString());
        }
        // The https page itself starts nothing and becomes the WebView's last loaded URL instead.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }

    /** The main screen on its free-get tab. */
    private Fragment5 freeGetTab() {
        savedRun(614);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) main.get().findViewById(R.id.bottom_bar)).getChildAt(1).performClick();
        idleFor(100);
        // The tab fragment is itself the object registered as the page's "android" bridge, so it
        // is reached through the WebView.
        return (Fragment5) shadowOf((WebView) main.get().findViewById(R.id.free_Web)).getJavascriptInterface("android");
    }

    /**
     * Caches "lang" as vnm before every build, so each detail page is created under the same
     * language.
     */
    private FreeDetailActivity detail(String orderId, String userId) {
        cache.put("lang", "vnm");
        return Robolectric.buildActivity(FreeDetailActivity.class, new Intent(app, FreeDetailActivity.class)
                .putExtra("orderId", orderId).putExtra("userId", userId)).setup().get();
    }

    /** The page a started FreeDetailActivity loads. */
    private static String pageOf(Intent started) {
        // Each call builds a fresh activity, so the same intent can be read again after the stored
        // login changes.
        FreeDetailActivity detail = Robolectric.buildActivity(FreeDetailActivity.class, started).setup().get();
        return shadowOf(detail.mWebView).getLastLoadedUrl();
    }

    /** Logs in through the login a detail page started for result (with this code), then returns to the page. */
    private int logInFrom(FreeDetailActivity detail, int requestCode, String zaloId) {
        // Fails unless the next activity started for result carries the expected code. The login
        // then runs on that same intent. The RESULT_CANCELED delivered back is enough for the
        // detail page to go on with the action that needed the login.
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        int uid = logIn(started.intent, zaloId);
        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        return uid;
    }

    /** Logs in with the Zalo account zaloId through ZeroLoginActivity; returns the uid the server gave. */
    private int logIn(Intent login, String zaloId) {
        // The account id is set before the screens are built so the Zalo login below reports it;
        // signOutOfZalo clears it.
        System.setProperty("zalo.account.id", zaloId);
        ActivityController<ZeroLoginActivity> zero = Robolectric.buildActivity(ZeroLoginActivity.class, login).setup();
        zero.get().findViewById(R.id.zero_login).performClick();
        Intent toZalo = shadowOf(zero.get()).getNextStartedActivityForResult().intent;
        ZaloLoginActivity zalo = Robolectric.buildActivity(ZaloLoginActivity.class, toZalo).setup().get();
        // Robolectric does not pass results between activities, so the Zalo screen's result code
        // and intent are handed to ZeroLoginActivity by hand.
        shadowOf(zero.get()).receiveResult(toZalo, shadowOf(zalo).getResultCode(), shadowOf(zalo).getResultIntent());
        // The login completes asynchronously, so the uid is read only after ZeroLoginActivity is
        // finishing.
        waitUntil(() -> zero.get().isFinishing());
        // Drops anything the Zalo screen started so it cannot be taken for a later activity.
        shadowOf(zalo).clearNextStartedActivities();
        assertFalse(calls("LoginByZalo").isEmpty());
        return EasySP.init(app).getInt("uid");
    }

    /**
     * Waits for at least n requests to the endpoint and returns the n-th, counted from 1. With n 2
     * it returns the second even if a third has arrived.
     */
    private Map<String, String> waitForCall(String endpoint, int n) {
        waitUntil(() -> calls(endpoint).size() >= n);
        return calls(endpoint).get(n - 1);
    }

    /** Another user's order, made on the server as their claim would. */
    private String orderOf(String zaloId, int uid) throws Exception {
        // Posts a g1 claim straight to CheckZaloId.php as form fields, the same fields the tab
        // sends. It returns the reply's "data" field, the id of the new order.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/CheckZaloId.php").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("zalo_id=" + zaloId + "&user_id=" + uid + "&goods_id=g1&wDb=vnm").getBytes());
        return JSON.parseObject(new String(c.getInputStream().readAllBytes())).getString("data");
    }
}
