/*
 * Shows the points store web page inside a WebView and lets page scripts call back into the app.
 * onCreate styles the back icon with an icon font and hands the WebView to initWebview.
 * initWebview records the start URL as home, shows a loading dialog that the client's
 * onPageFinished dismisses, and registers this activity as a JavaScript bridge. Every navigation
 * the page attempts goes through Common.openLink together with home. Both the back icon and the
 * hardware BACK key step back through WebView history before they leave the activity.
 */
package com.ixsadex.weathernow;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.tu.loadingdialog.LoadingDailog;
import com.ixsadex.weathernow.util.Common;
import com.ixsadex.weathernow.util.EasySP;

public class StoreActivity extends BaseActivity {
    private Context mContext;
    private EasySP easySP;
    /**
     * Both shouldOverrideUrlLoading overloads end in the String version, which returns whatever
     * Common.openLink decides. Returning true stops the WebView from loading the URL itself, and
     * false lets it load the URL.
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Turns the request into a URL string so that a single override handles both callback
            // forms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            } else {
                return shouldOverrideUrlLoading(view, request.toString());
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // dialog is created in initWebview before loadUrl, so it already exists when any page
            // finishes. It is dismissed on every finished page, redirects included.
            dialog.dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return Common.openLink(StoreActivity.this, view, url, home);
        }
    };
    LoadingDailog dialog;
    /**
     * Start URL saved by initWebview and passed to Common.openLink on every navigation.
     */
    private String home;
    /**
     * Language string read from the cache under the key "lang" in onCreate.
     */
    private String localn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplication();
        easySP = EasySP.init(mContext);
        mCache = ACache.get(mContext);
        //获得缓存中的语言
        localn =mCache.getAsString("lang");
        setContentView(R.layout.activity_store);
        Typeface mTypeface = Typeface.createFromAsset(getResources().getAssets(), "iconfont/iconfont.ttf");
        TextView back_icon = (TextView) findViewById(R.id.back_icon);
        back_icon.setTypeface(mTypeface);
        WebView mWebView = (WebView) findViewById(R.id.free_detail_Web);
        initWebview(mWebView, "https://b.store-host.example/getFree1/pointStore");
        back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back one page while the WebView has history, and closes the activity only
                // when it has none.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The WebView is looked up again by id. BACK is consumed (true) only when there is history
        // to go back to; otherwise default handling runs and the activity closes.
        WebView web = (WebView) findViewById(R.id.free_detail_Web);
        if (keyCode == KeyEvent.KEYCODE_BACK && web.canGoBack()) {
            web.goBack();
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The order of steps is: save home, show the dialog, apply settings, clear the cache and
     * history, add the bridge, load the URL, then attach the client.
     */
    public void initWebview(WebView web_news, String url) {
        home = url;
        dialog = new LoadingDailog.Builder(this)
                .setMessage("")
                .setCancelable(true)
                .setCancelOutside(true)
                .create();
        dialog.show();
        final WebSettings settings = web_news.getSettings();
        // Together with clearCache(true) below, this makes the page fetch fresh from the network
        // on every open.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 不从不安全的来源加载资源
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // 清除缓存 关键代码
        web_news.clearCache(true);
        // 清除历史记录
        web_news.clearHistory();
        // 清除当前页面
        web_news.removeAllViews();
        //不显示 webView 滚动条
        web_news.setVerticalScrollBarEnabled(false);
        web_news.setLongClickable(true);
        // Returning true consumes the long press, so the WebView's own long-press handling never
        // runs.
        web_news.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Exposes this activity to page scripts as window.android. Only the methods marked
        // @JavascriptInterface can be called from the page.
        web_news.addJavascriptInterface(this, "android");
        web_news.loadUrl(url);
        web_news.setWebViewClient(webViewClient);
        // On DOWN the parent is told not to intercept. On MOVE the WebView keeps the gesture only
        // when it is mostly horizontal (dx 30, dy 10 keeps it) and releases vertical drags to the
        // parent. Returning false still passes every event on to the WebView.
        web_news.setOnTouchListener(new View.OnTouchListener() {
            private float startx;
            private float starty;
            private float offsetx;
            private float offsety;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        startx = event.getX();
                        starty = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        offsetx = Math.abs(event.getX() - startx);
                        offsety = Math.abs(event.getY() - starty);
                        if (offsetx > offsety) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                }
                return false;
            }
        });
    }


    /**
     * Instrumentation key injection refuses to run on the main thread, so the key is sent from a
     * new thread, and any failure is only printed.
     */
    public void actionKey(final int KeyCode) {
        new Thread() {
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    /**
     * 获取用户id
     */
    @Override
    @JavascriptInterface
    public int getUserId() {
        // Returns the stored "uid", which is 0 when nothing is stored.
        EasySP easySP = EasySP.init(App.getContext());
        System.out.println("当前登录的userID" + easySP.getInt("uid"));
        if (easySP.getInt("uid") != 0) {
            return easySP.getInt("uid");
        } else {
            return 0;
        }
    }
    @JavascriptInterface
    public void toTask() {
        // Opens TaskActivity when the page asks for the task screen.
        Intent intent = new Intent(mContext, TaskActivity.class);
        startActivity(intent);
    }
    @JavascriptInterface
    public String getInterface() {
        // Gives page scripts the base URL of the client API.
        return "https://app.api-host.example/v2.0/clientPhp/";
    }
}
