/*
 * Shows a fixed activity page in a WebView and lets that page call back through the JavaScript
 * object "android" for the uid, the cached language and in-page back navigation. onCreate sets up
 * the cache and preferences, then initWebview configures the view and records the start URL as
 * home for Common.openLink routing. The hardware BACK key (onKeyDown) and the page's WebGoback
 * follow the same rule: step back through WebView history first and leave the activity only when
 * there is none.
 */
package com.ixsadex.weathernow;

import android.app.Instrumentation;
import android.content.Context;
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

import androidx.annotation.Nullable;

import com.ixsadex.weathernow.util.Common;
import com.ixsadex.weathernow.util.EasySP;

public class KnowActivity extends BaseActivity {

    WebView mWebView;

    private Context mContext;
    private String localn;
    private EasySP easySP;
    /**
     * Start URL passed to Common.openLink on every navigation.
     */
    private String home;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_know);
        mContext = getApplication();
        easySP = EasySP.init(mContext);
        mCache=ACache.get(mContext);
        localn=mCache.getAsString("lang");

        Typeface iconfont = Typeface.createFromAsset(getResources().getAssets(), "iconfont/iconfont.ttf");
        // The back icon gets the icon font here but no click listener.
        TextView back = (TextView) findViewById(R.id.back_icon);
        back.setTypeface(iconfont);
        mWebView=(WebView) findViewById(R.id.free_detail_Web);
        String url = "https://b.share-portal.example/getFree1/activityWeb";
        initWebview(mWebView, url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            // 返回前一个页面
            mWebView.goBack();
            // Consuming BACK keeps the activity open while history remains; with no history the
            // key goes to super, which by default leaves the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same setup as FreeDetailActivity's initWebview, except that no loading dialog is shown and
     * pages are not allowed to open windows automatically.
     */
    public void initWebview(WebView wv, String url) {
        home = url;
        WebSettings settings = wv.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        wv.clearCache(true);
        wv.clearHistory();
        wv.removeAllViews();
        wv.setVerticalScrollBarEnabled(false);
        wv.setLongClickable(true);
        wv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        wv.addJavascriptInterface(this, "android");
        wv.loadUrl(url);
        wv.setWebViewClient(webViewClient);

        // A mostly horizontal drag keeps the parent from intercepting, while a mostly vertical one
        // lets it scroll. Returning false leaves all events to the WebView.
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
                        if (offsetx > offsety) {// 左右滑动
                            v.getParent()
                                    .requestDisallowInterceptTouchEvent(true);
                        } else {// 上下滑动
                            v.getParent().requestDisallowInterceptTouchEvent(
                                    false);
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * onPageFinished does nothing; link routing goes through Common.openLink with home, and the
     * request overload is funnelled into the string one.
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return Common.openLink(KnowActivity.this, view, url, home);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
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

        // sendKeyDownUpSync blocks and refuses to run on the main thread, hence the separate
        // thread; failures are only printed.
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
     * Returns the "uid" preference, with 0 standing for no logged-in user.
     */
    @JavascriptInterface
    @Override
    public int getUserId(){
        EasySP spin=EasySP.init(App.getContext());
        System.out.println("当前登录的userID"+spin.getInt("uid"));
        if(spin.getInt("uid")!=0){
            return spin.getInt("uid");
        }else{
            return 0;
        }
    }

    @JavascriptInterface
    public void WebGoback(){
        // The page calls this on a WebView background thread, so the history check and goBack or
        // finish are posted to the UI thread, where WebView methods must run.
        runOnUiThread(() -> {
            if(mWebView.canGoBack()){
                mWebView.goBack();
            }else{
                finish();
            }
        });
    }

    @JavascriptInterface
    public String getLang(){
        // Reads "lang" from the cache on each call rather than using the localn copy taken in
        // onCreate.
        return mCache.getAsString("lang");
    }
}
