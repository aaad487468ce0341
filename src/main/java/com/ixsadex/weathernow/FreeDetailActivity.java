/*
 * Hosts a free-goods order page in a WebView and exposes this activity to the page's JavaScript as
 * the object "android". Through it the page can read the logged-in uid, ask for a login, start
 * Zalo shares and run Zalo id checks against the server. onCreate reads the intent extras and
 * picks the page URL with checkUserChangePage. It then hands that URL to initWebview, which also
 * keeps it in home for link routing. The check flows need an app login first: when isLogin() is
 * false they open ZeroLoginActivity with request code 100 or 102, and onActivityResult resumes the
 * same flow once the user is logged in.
 */
package com.ixsadex.weathernow;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.tu.loadingdialog.LoadingDailog;
import com.ixsadex.weathernow.network.RetrofitRequest;
import com.ixsadex.weathernow.network.result.BaseResult;
import com.ixsadex.weathernow.network.result.CheckZaloIdResult;
import com.ixsadex.weathernow.util.Common;
import com.ixsadex.weathernow.util.EasySP;
import com.zing.zalo.zalosdk.oauth.FeedData;
import com.zing.zalo.zalosdk.oauth.OpenAPIService;
import com.zing.zalo.zalosdk.oauth.ValidateOAuthCodeCallback;
import com.zing.zalo.zalosdk.oauth.ZaloOpenAPICallback;
import com.zing.zalo.zalosdk.oauth.ZaloPluginCallback;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FreeDetailActivity extends BaseActivity {
    public WebView mWebView;
    private Context mContext;
    /**
     * Language value read from ACache under "lang" in onCreate and sent unchanged as the "wDb"
     * parameter of every request posted here; if the cache holds nothing, the string concatenation
     * sends the text "null".
     */
    private String localn;
    private EasySP easySP;
    private String tag="zaloSharePage";
    /**
     * Order id kept across the login round trip. checkStatusPlus always sets it and
     * checkStatusIphone sets it only before opening login; checkZaloId and onActivityResult for
     * request 102 read it. The local orderId in onCreate is a separate variable.
     */
    private String orderId;
    /**
     * First URL loaded into the WebView, passed to Common.openLink on every navigation.
     */
    private String home;
    /**
     * Loading spinner created and shown by initWebview and dismissed in onPageFinished, so
     * onPageFinished relies on initWebview having run first.
     */
    LoadingDailog dialog;
    /**
     * Bases for share links. shareWithZaloIphone always uses the first; shareWithZalo uses the
     * second, or the third when sponsorSuccessNum is above zero.
     */
    private String zaloShareUrlIphone="https://iphone.share-portal.example/iphoneShare/shareIphoneDetail";
    private String zaloShareUrl="https://b.share-portal.example/getFree1/shareOrderDetail";
    private String zaloShareUrlPlus="https://c.share-portal.example/shareFree/shareOrderDetail";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context, not the activity, is what the preferences, cache, toasts and
        // request handlers below receive.
        mContext = getApplication();
        easySP = EasySP.init(mContext);
        mCache=ACache.get(mContext);
        localn=mCache.getAsString("lang");
        setContentView(R.layout.activity_free_detail);
        Typeface iconfont = Typeface.createFromAsset(getResources().getAssets(), "iconfont/iconfont.ttf");
        TextView back = (TextView) findViewById(R.id.back_icon);
        back.setTypeface(iconfont);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow goes through actionKey, which injects a real BACK key event from
                // a worker thread instead of finishing the activity directly.
                actionKey(KeyEvent.KEYCODE_BACK);
            }
        });
        mWebView = (WebView) findViewById(R.id.free_detail_Web);
        String orderId = getIntent().getStringExtra("orderId");
        String goods_id = getIntent().getStringExtra("goods_id");
        String oUserId=getIntent().getStringExtra("userId");
        String actId=getIntent().getStringExtra("actId");
        // Missing or empty ids default to "0" so the Integer.parseInt calls below never see null
        // or empty text; any other non-numeric extra still makes parseInt throw
        // NumberFormatException.
        if(oUserId==null||oUserId.equals("")){
            oUserId="0";
        }
        if(actId==null||actId.equals("")){
            actId="0";
        }

        Log.i("打开分享活动页Free:",""+Integer.parseInt(oUserId));
        Log.i("打开分享活动页Free:",""+Integer.parseInt(actId));
        // A defaulted owner id of 0 never counts as the owner in checkUserChangePage, because that
        // branch also needs a non-zero logged-in uid.
        String url=checkUserChangePage(Integer.parseInt(oUserId),goods_id,orderId,Integer.parseInt(actId));
        initWebview(mWebView, url);
    }

    /**
     * Records url as home, shows the loading dialog and configures the view with JavaScript, DOM
     * storage and no caching before loading. The dialog stays up until webViewClient reports
     * onPageFinished.
     */
    public void initWebview(WebView wv, String url) {
        home = url;

        dialog = new LoadingDailog.Builder(this)
                .setMessage("")
                .setCancelable(true)
                .setCancelOutside(true).create();
        dialog.show();
        WebSettings settings = wv.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        // Blocks plain http resources from loading inside https pages.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Wiping cache and back history before the first load means the page is always fetched
        // fresh and becomes the first history entry.
        wv.clearCache(true);
        wv.clearHistory();
        wv.removeAllViews();
        wv.setVerticalScrollBarEnabled(false);
        wv.setLongClickable(true);
        wv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming the long click suppresses the WebView's default long-press text
                // selection and context menu.
                return true;
            }
        });
        // Only methods marked @JavascriptInterface are reachable from the page. They are invoked
        // on a WebView background thread, not the UI thread.
        wv.addJavascriptInterface(this, "android");
        wv.loadUrl(url);
        wv.setWebViewClient(webViewClient);

        wv.setOnTouchListener(new View.OnTouchListener() {
            private float startx;
            private float starty;
            private float offsetx;
            private float offsety;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 左右滑时不希望scrollview也同时滑动
                        // 通知其父控件，现在进行的是本控件的操作，不允许拦截
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        startx = event.getX();
                        starty = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        offsetx = Math.abs(event.getX() - startx);
                        offsety = Math.abs(event.getY() - starty);
                        // Example: a move of dx 30 and dy 10 counts as horizontal and keeps the
                        // parent blocked, while dx 5 and dy 40 releases it so an enclosing
                        // scroller can take the vertical drag.
                        if (offsetx > offsety) {// 左右滑动
                            v.getParent()
                                    .requestDisallowInterceptTouchEvent(true);
                        } else {// 上下滑动
                            v.getParent().requestDisallowInterceptTouchEvent(
                                    false);
                        }
                        break;
                }
                // Returning false leaves every event for the WebView itself, so page scrolling and
                // taps still work.
                return false;
            }
        });
    }

    /**
     * Every navigation goes through Common.openLink with home. Its boolean decides whether the
     * WebView loads the URL itself (false) or the load is taken over (true).
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs for each finished page, not only the first, and closes the dialog shown in
            // initWebview.
            dialog.dismiss();
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return Common.openLink(FreeDetailActivity.this, view, url, home);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based overload is funnelled into the string overload, so both paths
            // share the same openLink routing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            } else {
                return shouldOverrideUrlLoading(view, request.toString());
            }
        }
    };




    /**
     * 模拟系统的按键
     */
    public void actionKey(final int KeyCode) {

        // Instrumentation.sendKeyDownUpSync blocks until the event is handled and refuses to run
        // on the main thread, hence the separate thread. Any failure is only printed.
        new Thread() {
            @Override
            public void run() {
                try {
                    //这里的参数值对应KeyEvent类中提供的值
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyCode);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }

    /**
     * Returns the integer stored under "uid"; throughout this class 0 stands for no logged-in
     * user. The page calls it, and so do the other methods here directly.
     */
    @JavascriptInterface
    @Override
    public int getUserId() {
        EasySP spin = EasySP.init(App.getContext());
        System.out.println("当前登录的userID" + spin.getInt("uid"));
        if (spin.getInt("uid") != 0) {
            return spin.getInt("uid");
        } else {
            return 0;
        }
    }
    /**
     * Picks the page from the intent values. With actId 3, a null orderId opens the goods detail
     * and any other opens the shared iPhone order. Otherwise the owner's orderDetail opens only
     * when a user is logged in and owns the order; everyone else gets shareorderDetail. Example:
     * actId 1, owner 42 and uid 42 give orderDetail?orderId=x, while uid 0 gives
     * shareorderDetail?orderId=x.
     */
    public String checkUserChangePage(int oUserId,String goods_id,String orderId,int actId) {
        System.out.println("当前订单所属的userID" + oUserId);
        System.out.println("当前订单所属的userID" + orderId);
        int userId=getUserId();
        String url;
        if (actId==3) {
            //如何是ios的，一个都永远都进不到下面的判断了
            if(orderId==null){
                url = "https://b.share-portal.example/getFree1/iphoneDetail?goodsId=" + goods_id + "&actId=" + actId + "&isHelp=0";
            }else {
                url = "https://b.share-portal.example/getFree1/shareIphoneDetail?order_id=" + orderId + "&orderUserId=" + oUserId + "&actId=" + actId;
            }
        } else {
            if (userId != 0 && oUserId == userId) {
                url = "https://b.share-portal.example/getFree1/orderDetail?orderId=" + orderId;
            } else {
                url = "https://b.share-portal.example/getFree1/shareorderDetail?orderId=" + orderId;
            }
        }
        return url;
    }

    /**
     * Called from the page. It posts a share-log entry and then opens the Zalo share sheet with a
     * link built from orderId, the current uid and the fixed values page=FreeDetail and
     * needOpenApp=1.
     */
    @JavascriptInterface
    public void shareWithZalo(String orderId,int sponsorSuccessNum) {
        Log.d(tag,"orderId:"+orderId);
        Log.d(tag,"sponsorSuccessNum:"+sponsorSuccessNum);
        // The share-log request is sent first, but nothing below checks its outcome.
        addZaloActivityShareLog(""+getUserId(),orderId);
        FeedData feedData = new FeedData();
        String baseUrl =zaloShareUrl;
        // Example: a sponsorSuccessNum of 2 selects the shareFree base, while 0 or below keeps the
        // getFree1 base.
        if(sponsorSuccessNum>0){
            baseUrl=zaloShareUrlPlus;
        }
        Log.d(tag,"baseUrl:"+baseUrl);
        String shareUrl=baseUrl+"?orderId="+orderId+"&orderUserId="+getUserId()+"&page=FreeDetail"+"&needOpenApp=1";
        feedData.setMsg("weather know");
        feedData.setLink(shareUrl);
        feedData.setLinkTitle("weather know");
        feedData.setLinkSource(shareUrl);
        // The Zalo callback only logs, so the page is never told whether the share went through.
        OpenAPIService.getInstance().shareMessage(FreeDetailActivity.this, feedData, new ZaloPluginCallback() {
            public void onResult(boolean isSuccess, int statusCode, String errorMessage, String data) {
                Log.i(tag,"分享到zalo的回调");
            }
        });
    }
    /**
     * Same flow as shareWithZalo but always on the iPhone base. The order goes out as order_id and
     * the page's actId is forwarded as text.
     */
    @JavascriptInterface
    public void shareWithZaloIphone(String orderId,String actId) {
        Log.d(tag,"orderId:"+orderId);
        addZaloActivityShareLog(""+getUserId(),orderId);
        FeedData feedData = new FeedData();
        String baseUrl =zaloShareUrlIphone;
        Log.d(tag,"baseUrl:"+baseUrl);
        String shareUrl=baseUrl+"?order_id="+orderId+"&orderUserId="+getUserId()+"&actId="+actId+"&page=FreeDetail"+"&needOpenApp=1";
        feedData.setMsg("weather know");
        feedData.setLink(shareUrl);
        feedData.setLinkTitle("weather know");
        feedData.setLinkSource(shareUrl);
        OpenAPIService.getInstance().shareMessage(FreeDetailActivity.this, feedData, new ZaloPluginCallback() {
            public void onResult(boolean isSuccess, int statusCode, String errorMessage, String data) {
                Log.i(tag,"分享到zalo的回调");
            }
        });
    }

    /**
     * Called from the page to check the user's Zalo id for an order. It either runs checkZaloOAuth
     * directly or, without an app login, opens ZeroLoginActivity with request 100 so
     * onActivityResult can resume the check.
     */
    @JavascriptInterface
    public void checkStatusPlus(String orderId){
        Log.d(tag,"orderId："+orderId);
        // Stored before branching, because checkZaloId reads the field rather than a parameter,
        // including after the login detour.
        this.orderId=orderId;
        if(isLogin()){
            checkZaloOAuth();
        }else{
            Intent intent=new Intent(this, ZeroLoginActivity.class);
            startActivityForResult(intent,100);
        }
    }

    @JavascriptInterface
    public void Login(){
        // The empty branch means no action when the login flag is set and the uid is non-zero.
        // Otherwise login opens with request 101, for which onActivityResult does nothing further.
        if(isLogin()&&getUserId()!=0){
        }else {
            Log.d("1111111111",""+getUserId());
            Intent intent=new Intent(this, ZeroLoginActivity.class);
            startActivityForResult(intent,101);
        }
    }

    /**
     * Performs the same steps as checkZaloOAuth, getZaloUserInfoByLogin and checkZaloId in one
     * place, but posts to the iPhone endpoint and uses order_id directly instead of the orderId
     * field.
     */
    @JavascriptInterface
    public void checkStatusIphone(String order_id){
        Log.d(tag,"orderId："+order_id);
        if(isLogin()){
            ZaloSDK.Instance.isAuthenticate(new ValidateOAuthCodeCallback() {
                public void onValidateComplete(boolean validated, int errorCode, long userId, String oauthCode) {
                    Log.d(tag,"判断zalo OAuth 状态："+validated);
                    if(!validated){ // Người dùng chưa xác thực với Zalo ngoài xác thực bên trong ứng dụng của mình
                        String needZaloAuthorization = getResources().getString(R.string.needZaloOAuth);
                        Toast appearInfo = Toast.makeText(mContext, needZaloAuthorization, Toast.LENGTH_LONG);
                        appearInfo.show();
                    }else {
                        // Several profile fields are requested, but only "id" is read below.
                        String[] fields = {"id","name", "gender", "birthday", "picture"};
                        ZaloSDK.Instance.getProfile(mContext, new ZaloOpenAPICallback() {
                            public void onResult(JSONObject profile) {
                                Log.i(tag, "getProfile:"+profile.toString());
                                String zalo_id=profile.optString("id");
                                int userId=getUserId();
                                Map<String, String> map = new HashMap<>();
                                map.put("zalo_id",zalo_id);
                                map.put("user_id",""+userId);
                                map.put("order_id",order_id);
                                map.put("wDb",""+localn);
                                Log.i(tag,"CheckZaloIdIphone:"+map);
                                RetrofitRequest.sendPostRequest("https://app.forecast-api.example/v2.0/clientPhp/CheckZaloIdIphone.php",map, CheckZaloIdResult.class, new RetrofitRequest.ResultHandler<CheckZaloIdResult>(mContext) {
                                    @Override
                                    public void onResult(CheckZaloIdResult result) {
                                        // The status code is only logged. The page receives
                                        // status_txt whatever the code, so the page decides how to
                                        // present success or failure.
                                        int status_code=result.getStatus_code();
                                        Log.d(tag,"checkZaloId状态："+status_code);
                                        String message=result.getStatus_txt();
                                        Log.d(tag,"checkZaloId fail 状态："+message);
                                        // 作为JS字符串字面量传入，避免服务端文本破坏脚本
                                        mWebView.loadUrl("javascript:showToast(" + JSONObject.quote(message) + ")");

                                    }
                                    @Override
                                    public void onBeforeResult(){
                                    }
                                    @Override
                                    public void onAfterFailure() {
                                    }
                                });
                            }
                        }, fields);
                    }
                }
            });
        }else{
            // Only this path stores the order, so onActivityResult for 102 can call back in with
            // it.
            this.orderId=order_id;
            Intent intent=new Intent(this, ZeroLoginActivity.class);
            startActivityForResult(intent,102);
        }
    }

    /**
     * resultCode is ignored; the login flag alone decides whether to resume, so a cancelled login
     * leaves the flow stopped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(tag,"onActivityResult");
        // the check the login was started for, once the user has logged in
        if (isLogin() && requestCode == 100) {
            checkZaloOAuth();
        } else if (isLogin() && requestCode == 102) {
            // Re-enters with the stored order. isLogin is now true, so the Zalo branch runs.
            checkStatusIphone(orderId);
        }
    }
    /**
     * Reads only the "isLogin" flag from the preferences set up in onCreate. The uid is not
     * consulted here; Login checks it separately.
     */
    private boolean isLogin(){
        boolean isLogin=easySP.getBoolean("isLogin");
        Log.d(tag,"判断用户登录状态："+isLogin);
        return isLogin;
    }

    /**
     * Asks the Zalo SDK whether the user holds a valid Zalo authorization. Without one it only
     * shows the needZaloOAuth toast; with one it continues to getZaloUserInfoByLogin and from
     * there to checkZaloId.
     */
    public void checkZaloOAuth(){
        ZaloSDK.Instance.isAuthenticate(new ValidateOAuthCodeCallback() {
            public void onValidateComplete(boolean validated, int errorCode, long userId, String oauthCode) {
                Log.d(tag,"判断zalo OAuth 状态："+validated);
                if(!validated){ // Người dùng chưa xác thực với Zalo ngoài xác thực bên trong ứng dụng của mình
                    String needZaloAuthorization = getResources().getString(R.string.needZaloOAuth);
                    Toast appearInfo = Toast.makeText(mContext, needZaloAuthorization, Toast.LENGTH_LONG);
                    appearInfo.show();
                }else {
                    getZaloUserInfoByLogin();
                }
            }
        });
    }
    /**
     * Fetches the Zalo profile and forwards its id together with the app uid as text, so uid 0 is
     * sent as "0".
     */
    public void getZaloUserInfoByLogin() {
        Log.i(tag,"getZaloUserInfoByLogin");
        String[] fields = {"id","name", "gender", "birthday", "picture"};
        ZaloSDK.Instance.getProfile(mContext, new ZaloOpenAPICallback() {
            public void onResult(JSONObject profile) {
                Log.i(tag, "getProfile:"+profile.toString());
                String zalo_id=profile.optString("id");
                int user_id=getUserId();
                checkZaloId(zalo_id,""+user_id);
            }
        }, fields);
    }
    /**
     * Posts zalo_id, user_id, the orderId field and wDb to the CheckZaloIdPlus endpoint, then
     * passes the reply text to the page's showToast. orderId must already be set by
     * checkStatusPlus, otherwise null goes into the map.
     */
    public void checkZaloId(String zalo_id,String user_id){

        Map<String, String> map = new HashMap<>();
        map.put("zalo_id",zalo_id);
        map.put("user_id",user_id);
        map.put("order_id",orderId);
        map.put("wDb",""+localn);
        Log.i(tag,"checkZaloId参数:"+map);
        RetrofitRequest.sendPostRequest("https://app.forecast-api.example/v2.0/clientPhp/CheckZaloIdPlus.php",map, CheckZaloIdResult.class, new RetrofitRequest.ResultHandler<CheckZaloIdResult>(mContext) {
            @Override
            public void onResult(CheckZaloIdResult result) {
                int status_code=result.getStatus_code();
                Log.d(tag,"checkZaloId状态："+status_code);
                String message=result.getStatus_txt();
                Log.d(tag,"checkZaloId fail 状态："+message);

                // 作为JS字符串字面量传入，避免服务端文本破坏脚本
                mWebView.loadUrl("javascript:showToast(" + JSONObject.quote(message) + ")");

            }

            @Override
            public void onBeforeResult(){
            }
            @Override
            public void onAfterFailure() {
            }
        });
    }
    /**
     * Records a share on the server. The reply's code and text are only logged, and shareWithZalo
     * and shareWithZaloIphone do not look at them.
     */
    public void addZaloActivityShareLog(String user_id,String order_id){

        Map<String, String> map = new HashMap<>();
        map.put("user_id",user_id);
        map.put("order_id",order_id);
        map.put("wDb",""+localn);
        Log.i(tag,"checkZaloId参数:"+map);
        RetrofitRequest.sendPostRequest("https://app.forecast-api.example/v2.0/clientPhp/AddZaloActivityShareLog.php",map, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(mContext) {
            @Override
            public void onResult(BaseResult result) {
                int status_code=result.getStatus_code();
                Log.d(tag,"addZaloActivityShareLog状态："+status_code);
                String message=result.getStatus_txt();
                Log.d(tag,"addZaloActivityShareLog message："+message);

            }

            @Override
            public void onBeforeResult(){
            }
            @Override
            public void onAfterFailure() {
            }
        });
    }
}
