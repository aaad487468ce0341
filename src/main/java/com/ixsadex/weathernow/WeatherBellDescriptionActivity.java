/*
 * Shows the weather bell description screen, with three actions wired up in onCreate. The close
 * button finishes the activity. The video button opens a video address chosen by the cached
 * language, through an ACTION_VIEW intent. The footer asks GooglePlayBillingUtils for the
 * subscription product "g_001", starting the purchase of the weather bell feature. The language is
 * read from ACache once at creation and checked only when the video button is tapped.
 */
package com.ixsadex.weathernow;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixsadex.weathernow.util.GooglePlayBillingUtils;

public class WeatherBellDescriptionActivity extends BaseActivity {
    private String tag = "WeatherBellDescriptionTag";

    private Context mContext;
    private Resources resources;

    private String lang;

    private View weatherBellDescription;

    private TextView cancel_btn;
    private TextView videoBtn;
    /**
     * Two video addresses: the Vietnamese one is used when lang is "vnm", and the English one for
     * every other language.
     */
    private String videoUrlOfVietnam = "https://youtu.be/26tPJfX3oPw";
    private String videoUrlOfEnglish = "https://youtu.be/veZ1CTFbd8s";

    private ACache mCache;

    private Typeface iconfont;
    private Typeface NexaBold;

    private TextView weather_bell_module_foot;
    private GooglePlayBillingUtils googlePlayBilling;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resources = getResources();
        mContext = getApplicationContext();
        weatherBellDescription = getLayoutInflater().inflate(R.layout.activity_weather_bell_description, null);
        setContentView(weatherBellDescription);

        // 缓存读取
        mCache = ACache.get(this.getApplicationContext());
        // The "lang" entry must be cached before this screen opens: if it is missing, lang is null
        // and tapping the video button throws a NullPointerException.
        lang = mCache.getAsString("lang");

        // 实例化google play支付
        googlePlayBilling =new GooglePlayBillingUtils(mContext, WeatherBellDescriptionActivity.this, tag);

        // 字体的创建
        this.iconfont = Typeface.createFromAsset(resources.getAssets(), "iconfont/iconfont.ttf");
        this.NexaBold = Typeface.createFromAsset(resources.getAssets(), "iconfont/NexaBold.otf");

        // cancel
        cancel_btn = findViewById(R.id.cancel_btn);
        videoBtn = findViewById(R.id.videoBtn);
        weather_bell_module_foot = findViewById(R.id.weather_bell_module_foot);
        
        cancel_btn.setTypeface(this.iconfont);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 finish();
            }
        });

        // 获取当前语言的视频地址
        videoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // English is the default, and Vietnamese replaces it only for "vnm".
                String videoUrl = videoUrlOfEnglish;
                if (lang.equals("vnm")) {
                    videoUrl = videoUrlOfVietnam;
                }
                Uri uri = Uri.parse(videoUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The address is handed to whatever app handles ACTION_VIEW for that link.
                startActivity(intent);
            }
        });

        // 购买天气铃声权限
        weather_bell_module_foot.setOnClickListener(new View.OnClickListener() {
            // Asks for product "g_001" with type "subs", which is Play Billing's subscription
            // product type.
            @Override
            public void onClick(View view) {
                // 向google play请求具体的商品
                googlePlayBilling.getGooglePlayBillingSku("g_001", "subs");
            }
        });
    }

}
