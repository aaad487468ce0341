/*
 * Loads a web page into a WebView and lets that page call back into the activity through a
 * JavaScript bridge named "android". The page address is a fixed base with the intent's "URL"
 * extra appended. The hardware back key walks back through WebView history by posting message 1 to
 * the handler. The on-screen back icon injects a synthetic back key from a worker thread. The page
 * callbacks savePhone and loginback write user data through EasySP, and loginback then opens
 * MainActivity and closes this screen.
 */
package com.ixsadex.weathernow;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixsadex.weathernow.util.Common;
import com.ixsadex.weathernow.util.EasySP;

import org.json.JSONException;
import org.json.JSONObject;

public class MySettingActivity extends BaseActivity {
    private WebView mWebView;
    /**
     * onCreate appends the sub-page name to this base and, for "rephone", a uid query; for
     * example, with a stored uid of 42 it becomes base + "rephone?uid=42".
     */
    private String url="https://app.forecast-service.example/v2.0/html/page/";
    /**
     * Static and shared by every instance; it is assigned only in loginback, where it becomes the
     * Application object, and onCreate reads it for the "rephone" page.
     */
    private static Context mContext;

    // 定义Handler对象
    private Handler handler = new Handler() {
        @Override
        // 当有消息发送出来的时候就执行Handler的这个方法
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 处理UI
            if (msg.what == 1){

                mWebView.goBack();
            }
        }
    };

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting);
        final Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "iconfont/iconfont.ttf");
        TextView title=(TextView)findViewById(R.id.back_title);
        Intent intent=getIntent();
        String subUrl=intent.getStringExtra("URL");
        url=url+subUrl;
        // Only the "rephone" page gets the stored uid added, so the page knows which account it is
        // editing.
        if (subUrl.equals("rephone")){
            EasySP dataSP = EasySP.init(mContext);
            int uid=dataSP.getInt("uid");
            url+="?uid="+uid;
            System.out.println(url+"******");
        }
        // "setpush" shows the push-settings title, "feedback" keeps whatever title the layout
        // holds, and every other page blanks the title.
        if(subUrl.equals("setpush"))
            title.setText(getResources().getString(R.string.push_set));
        else if(!subUrl.equals("feedback"))
            title.setText("");

        TextView icon = (TextView) findViewById(R.id.back_icon);
        icon.setTypeface(typeface);
        mWebView= (WebView) findViewById(R.id.WV_Setting);
        WebSettings webSettings = mWebView.getSettings();
        // 设置WebView支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 设置 本地存储 pwa
        webSettings.setDomStorageEnabled(true);
        //拦截webview长按事件
        mWebView.setLongClickable(true);
        // Returning true consumes the long press, so the WebView's default long-press handling
        // never runs.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // Page scripts can call the @JavascriptInterface methods of this activity, savePhone and
        // loginback, as android.savePhone(...) and android.loginback(...).
        mWebView.addJavascriptInterface(MySettingActivity.this, "android");
        // 加载网页
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // Every navigation is handed to Common.openLink together with the full page url;
                // returning true tells the WebView that the host has handled the link.
                return Common.openLink(MySettingActivity.this, view, link, url);
            }
        });
        // 设置监听，让webview 返回上一页面
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If there is no WebView history, false is returned, so the back key falls through
                // to the activity's normal back handling.
                if((keyCode == KeyEvent.KEYCODE_BACK )&& mWebView.canGoBack()) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) { //只做一次就可以了，否则需要做两次
                        //handler将一条Message对象 发送出去
                        handler.sendEmptyMessage(1);

                    }
                    // Both the down and the up events are consumed here, so the up event cannot
                    // also trigger the activity's back action.
                    return true;
                }
                return false;
            }
        });
    }
    //返回键
    public void onClick(View v) {

        if (v.getId() == R.id.back_icon) {
            // Injects a real back key press, so the same history rule applies as for the hardware
            // key.
            actionKey(KeyEvent.KEYCODE_BACK); // 虚拟返回

        }
    }
    //点击按键
    public void actionKey(final int keyCode) {

        //开子线程
        new Thread() {
            @Override
            public void run() {
                try {
                    // sendKeyDownUpSync may not be called on the application's main thread, which
                    // is why this runs on a new thread; any failure during injection is only
                    // printed.
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        }.start();      //开启线程
    }
    //h5接口回调
    @JavascriptInterface
    public void savePhone(String phone) {
        // Stores the phone number the page sends, then leaves the page as if back had been
        // pressed.
        EasySP dataSP = EasySP.init(mContext);
        dataSP.putString("phone", phone);
        actionKey(KeyEvent.KEYCODE_BACK); // 虚拟返回

    }

    @JavascriptInterface
    public void loginback(String data) throws JSONException {

        // data must be a JSON object string with sex, id, photo, nickname and phone; a missing key
        // or an unparsable string throws JSONException back to the bridge, and nothing is stored.
        JSONObject object = new JSONObject(data);
        System.out.println("******"+object.toString());
        // From here on, the static context points at the Application, and the "rephone" branch of
        // onCreate reads it.
        mContext = getApplication();



        EasySP dataSP = EasySP.init(mContext);
        String name=getResources().getString(R.string.default_username);
        Integer Sex=object.getInt("sex");
        Integer Id=object.getInt("id");
        String avatar_url=object.getString("photo");
        System.out.println("$#$"+Id+"******#####");
        System.out.println(object.get("nickname")+"******#####");

        // An empty nickname keeps the localized default user name.
        if(!object.getString("nickname").equals(""))
        {
            name=object.getString("nickname");
        }

        // Each put returns the same EasySP object, so the whole login record is written in one
        // chain before MainActivity starts.
        dataSP.putBoolean("isLogin", true)          // 是否已经登录
                .putString("phone", object.getString("phone"))   // 用户登录的手机号码
                .putString("nickname",name)            // 昵称
                .putInt("sex", Sex)                           // 性别
                .putString("avatar", avatar_url)                   // 头像
                .putInt("uid", Id);                                 // 用户id

        //普通 跳转
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }


}
