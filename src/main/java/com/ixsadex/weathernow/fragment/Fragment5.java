/*
 * Hosts a web page in a WebView with JavaScript enabled and exposes this fragment to the page as
 * the "android" object. Through it, page scripts read login state and the user id and ask the app
 * to open the detail or login screen. checkStatus starts a claim flow: it records the goods id,
 * then, unless actId is 3, requires app login, validates Zalo OAuth, fetches the Zalo profile and
 * posts the Zalo id, user id, goods id and language to the server. A status of 9000 opens the
 * detail screen with the returned order id. Link clicks are handed to Common.openLink, and every
 * resume after the first calls the page's refresh() function.
 */
package com.ixsadex.weathernow.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.tu.loadingdialog.LoadingDailog;
import com.ixsadex.weathernow.ACache;
import com.ixsadex.weathernow.FreeDetailActivity;
import com.ixsadex.weathernow.R;
import com.ixsadex.weathernow.ZeroLoginActivity;
import com.ixsadex.weathernow.network.RetrofitRequest;
import com.ixsadex.weathernow.network.result.CheckZaloIdResult;
import com.ixsadex.weathernow.util.Common;
import com.ixsadex.weathernow.util.EasySP;
import com.zing.zalo.zalosdk.oauth.ValidateOAuthCodeCallback;
import com.zing.zalo.zalosdk.oauth.ZaloOpenAPICallback;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Fragment5 extends Fragment {
    /**
     * Loaded on creation and passed to Common.openLink with every navigation.
     */
    private static final String ACTIVITY_URL = "https://b.frontend.example/getFree1/";
    WebView mWebView;
    LoadingDailog dialog;
    private Context mContext;
    private Common commonTool;
    private String tag = "Fragment5Page";
    private EasySP easySP;
    private String lang;
    private ACache mCache;

    /**
     * Set only by checkStatus and read later by checkZaloId; it remains null until checkStatus
     * runs.
     */
    private String goodsId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The application context is kept, and it is used for intents, the toast, the Zalo profile
        // call and the request handler.
        mContext = getActivity().getApplication();
        commonTool = new Common();
        easySP = EasySP.init(mContext);
        mCache = ACache.get(mContext);
        lang = mCache.getAsString("lang");
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment5, container, false);
        mWebView = (WebView) rootView.findViewById(R.id.free_Web);
        initWebview(mWebView);
        return rootView;
    }

    public void initWebview(final WebView webView) {
        // Shown until onPageFinished dismisses it.
        dialog = new LoadingDailog.Builder(getActivity()).setMessage("").setCancelable(true).setCancelOutside(true).create();
        dialog.show();
        final WebSettings mWebSettings = webView.getSettings();
        // No cache, a cleared cache and a cleared history mean every creation loads the page fresh
        // from the network.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        webView.clearHistory();
        webView.removeAllViews();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.setVerticalScrollBarEnabled(false);
        webView.setLongClickable(true);
        // Returning true consumes long presses, so the WebView's default long-press handling never
        // starts.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Only the @JavascriptInterface methods below are reachable from the page, and the WebView
        // calls them on its own background thread, not the main thread.
        webView.addJavascriptInterface(this, "android");
        webView.loadUrl(ACTIVITY_URL);
        webView.setWebViewClient(webViewClient);

        /* 横向滑动时请求父容器不拦截触摸事件 */
        webView.setOnTouchListener(new View.OnTouchListener() {
            private float startX, startY;
            private float offsetX, offsetY;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallowing intercept on ACTION_DOWN keeps the parent from taking the
                        // gesture before its direction is known.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        // 记录手指按下时的坐标。
                        startX = event.getX();
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 获取手指移动的偏移量。
                        //如果手指左右滑动，则请求父容器不要拦截Touch事件；否则允许父容器拦截。
                        offsetX = Math.abs(event.getX() - startX);
                        offsetY = Math.abs(event.getY() - startY);
                        // Horizontal drags stay with the WebView; vertical ones go back to the
                        // parent. Example: dx 30 and dy 10 keep the intercept blocked, while dx 5
                        // and dy 20 let the parent intercept.
                        if (offsetX > offsetY) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                }
                // Returning false lets the WebView still process every touch event itself.
                return false;
            }
        });
    }

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Both shouldOverrideUrlLoading overloads hand the URL string to openUrl, so the
            // navigation rules live in one place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return openUrl(view, request.getUrl().toString());
            } else {
                return openUrl(view, request.toString());
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            dialog.dismiss();
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return openUrl(view, url);
        }
    };

    /**
     * The boolean from Common.openLink is returned to the WebView; true means the navigation is
     * consumed and the WebView does not load the URL.
     */
    private boolean openUrl(WebView view, String url) {
        return Common.openLink(getActivity(), view, url, ACTIVITY_URL);
    }

    /**
     * 给h5传递userId
     */
    @JavascriptInterface
    public int getUserId() {
        // Returns the stored uid, or 0 when none is stored; unlike isLogin it does not consult the
        // isLogin flag.
        int userId = 0;
        if (easySP.getInt("uid") != 0) {
            userId = easySP.getInt("uid");
        }
        Log.d(tag, "userId：" + userId);
        return userId;
    }

    @JavascriptInterface
    public void openDetail(String orderId) {
        Log.d("tiao", orderId);
        // The order id from the page goes to the detail screen along with the current user id as a
        // string.
        Intent intent = new Intent(mContext, FreeDetailActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("userId", "" + getUserId());
        startActivity(intent);
    }

    @JavascriptInterface
    public boolean isLoginForWeb() {
        // Same check as isLogin, but callable from the page.
        boolean isLogin = easySP.getBoolean("isLogin");
        Log.d(tag, "判断用户登录状态：" + isLogin);
        return isLogin;
    }

    /**
     * 判断活动状态，actId为3时直接打开详情
     */
    @JavascriptInterface
    public void checkStatus(String goods_id, int actId) {
        // actId 3 opens the detail screen directly with goods_id and skips every login check. Any
        // other value first requires app login, then Zalo OAuth through checkZaloOAuth.
        Log.d(tag, "goodsId：" + goods_id);
        Log.d(tag, "act：" + actId);
        goodsId = goods_id;
        if (actId == 3) {
            Intent intent = new Intent(mContext, FreeDetailActivity.class);
            intent.putExtra("actId", "" + actId);
            intent.putExtra("goods_id", goods_id);
            intent.putExtra("userId", "" + getUserId());
            startActivity(intent);
        } else {
            if (!isLogin()) {
                Intent intent = new Intent(mContext, ZeroLoginActivity.class);
                startActivity(intent);
                return;
            }
            checkZaloOAuth();
        }
    }

    /**
     * 判断用户是否登录
     */
    private boolean isLogin() {
        boolean isLogin = easySP.getBoolean("isLogin");
        Log.d(tag, "判断用户登录状态：" + isLogin);
        return isLogin;
    }

    /**
     * 判断zaloOAuth是否过期
     */
    public void checkZaloOAuth() {
        // An invalid OAuth result only shows a toast; a valid one continues to
        // getZaloUserInfoByLogin.
        ZaloSDK.Instance.isAuthenticate(new ValidateOAuthCodeCallback() {
            @Override
            public void onValidateComplete(boolean validated, int errorCode, long userId, String oauthCode) {
                Log.d(tag, "判断zalo OAuth 状态：" + validated);
                if (!validated) {
                    String needZaloOAuth = getResources().getString(R.string.needZaloOAuth);
                    Toast.makeText(mContext, needZaloOAuth, Toast.LENGTH_LONG).show();
                } else {
                    getZaloUserInfoByLogin();
                }
            }
        });
    }

    /**
     * 已登录用户授权
     */
    public void getZaloUserInfoByLogin() {
        Log.i(tag, "getZaloUserInfoByLogin");
        // Profile fields requested from the Zalo SDK; only id is read from the reply.
        String fields[] = new String[]{"id", "name", "gender", "birthday", "picture"};
        ZaloSDK.Instance.getProfile(mContext, new ZaloOpenAPICallback() {

            @Override
            public void onResult(JSONObject profile) {
                Log.i(tag, "getProfile:" + profile.toString());
                // optString yields an empty string when the profile has no id, and that value is
                // still sent to checkZaloId.
                String id = profile.optString("id");
                int userId = getUserId();
                checkZaloId(id, userId + "");
            }
        }, fields);
    }

    /**
     * 判断zaloId
     *
     * @param zaloId
     */
    public void checkZaloId(String zaloId, String userId) {
        // Posts the Zalo id, user id, the goodsId recorded by checkStatus, and the language as
        // wDb.
        String url = "https://app.backend.example/v2.0/clientPhp/CheckZaloId.php";
        Map<String, String> map = new HashMap<>();
        map.put("zalo_id", zaloId);
        map.put("user_id", userId);
        map.put("goods_id", goodsId);
        map.put("wDb", "" + lang);
        Log.i(tag, "checkZaloId参数:" + map);
        RetrofitRequest.sendPostRequest(url, map, CheckZaloIdResult.class, new RetrofitRequest.ResultHandler<CheckZaloIdResult>(mContext) {
            @Override
            public void onResult(CheckZaloIdResult result) {
                int status_code = result.getStatus_code();
                Log.d(tag, "checkZaloId状态：" + status_code);
                // Only status 9000 opens the detail screen with the order id from data; any other
                // code and any request failure produce no visible action.
                if (status_code == 9000) {
                    String orderId = result.getData();
                    Log.d(tag, "checkZaloId状态：" + result.getData());
                    Intent intent = new Intent(mContext, FreeDetailActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("userId", "" + getUserId());
                    startActivity(intent);
                }
            }

            @Override
            public void onBeforeResult() {
            }

            @Override
            public void onAfterFailure() {
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(tag, "onActivityResult");
        // The result is forwarded to the Zalo SDK, then the profile fetch runs for every activity
        // result, whatever the request or result code.
        ZaloSDK.Instance.onActivityResult(getActivity(), requestCode, resultCode, data);
        getZaloUserInfoByLogin();
    }

    /**
     * Prevents the page from refreshing on the first onResume, which follows the initial load.
     */
    private boolean isFirstLoading = true;

    @Override
    public void onResume() {
        super.onResume();
        if (!isFirstLoading) {
            // Runs the page's own refresh() function through a javascript: URL instead of
            // reloading ACTIVITY_URL.
            mWebView.loadUrl("javascript:refresh()");
        }
        isFirstLoading = false;
    }

}
