/*
 * Lets the user choose Chinese, English or Vietnamese, marking the current choice with an
 * icon-font glyph in green. Choosing a language stores "lang" and "language" in ACache.
 * changeActivityCityId then picks the active city for that language. The app restarts from
 * SplashActivity with the task cleared, so every screen is rebuilt in the new language.
 */
package com.ixsadex.weathernow;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ChangeLanguageActivity extends BaseActivity {
    private final String TAG = getClass().getSimpleName();
    ACache mCache;
    public static void launch(Context context) {
        context.startActivity(new Intent(context, ChangeLanguageActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_language);
        mCache = ACache.get(this.getApplicationContext());

        ActionBar actionBar = getSupportActionBar();

        Typeface iconfont = Typeface.createFromAsset(getResources().getAssets(), "iconfont/iconfont.ttf");

        TextView back_icon = findViewById(R.id.back_icon);
        TextView checkchn = findViewById(R.id.checkchn);
        TextView checkvnm = findViewById(R.id.checkvnm);
        TextView checkeng = findViewById(R.id.checkeng);

        back_icon.setTypeface(iconfont);
        checkchn.setTypeface(iconfont);
        checkvnm.setTypeface(iconfont);
        checkeng.setTypeface(iconfont);

        System.out.println("HHH" + mCache.getAsString("lang") + "HH");

        // language comes from the base class. Any value other than "chn" or "eng" marks
        // Vietnamese.
        if (this.language.equals("chn")) {
            checkchn.setText("\ue61c");
            checkchn.setTextColor(Color.rgb(131, 227, 158));
        } else if (this.language.equals("eng")) {
            checkeng.setText("\ue61c");
            checkeng.setTextColor(Color.rgb(131, 227, 158));
        } else {
            checkvnm.setText("\ue61c");
            checkvnm.setTextColor(Color.rgb(131, 227, 158));
        }

        if (actionBar != null) {
            actionBar.setTitle(R.string.app_name);
        }

        back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionKey(KeyEvent.KEYCODE_BACK);
            }
        });
    }

    /**
     * 点击事件
     * 
     * @param view
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_icon:
                actionKey(KeyEvent.KEYCODE_BACK);
                break;
            // Both arguments get the same code, so "lang" and "language" always hold equal values
            // after a switch.
            case R.id.btn_chinese:
                changeLanguage("chn", "chn");
                break;
            case R.id.btn_english:
                changeLanguage("eng", "eng");
                break;
            case R.id.btn_vietnamese:
                changeLanguage("vnm", "vnm");
                break;
            default:
                break;
        }
    }

    /**
     * 设置应用语言
     * 
     * @param lang
     */
    private void changeLanguage(String language, String lang) {
        // Below API 24 the locale is applied here through LanguageUtil; on later versions this
        // method only stores the choice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LanguageUtil.changeAppLanguage(this, lang);
        }
        mCache.put("lang", lang);
        mCache.put("language", language);
        // Must come after the put of "lang", because changeActivityCityId reads the new language
        // back from the cache.
        changeActivityCityId();

        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK drops every existing activity, so no screen built in the old
        // language stays on the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
    /**
     * When the new language differs from "location_lang", the active city becomes the first city
     * cached for that language. If nothing is cached, a default is seeded and cached. Otherwise it
     * becomes "locationCityID". Example: switching to "vnm" with no "vnmcity" entry sets
     * "activiteCityID" to "614" and stores a one-city list under "vnmcity".
     */
    private void changeActivityCityId() {
        String useLanguage = mCache.getAsString("lang");
        if (!useLanguage.equals(mCache.getAsString("location_lang"))) {
            JSONArray citys = mCache.getAsJSONArray(useLanguage + "city");
            if (citys == null) {
                citys = JSON.parseArray("[]");
                if (mCache.getAsString("lang").equals("vnm")) {
                    mCache.put("activiteCityID", "614");
                    // A new City reads "lang" from the cache in its constructor, so it loads the
                    // city file of the language just chosen.
                    citys.add(new City().getCityByCityID(614));
                } else if (mCache.getAsString("lang").equals("chn")) {
                    mCache.put("activiteCityID", "11");
                    citys.add(new City().getCityByCityID(11));
                } else {
                    mCache.put("activiteCityID", "654");
                    citys.add(new City().getCityByCityID(654));
                }

                mCache.put(useLanguage + "city", citys);
            } else {
                System.out.println("citys" + citys);
                // The first cached city of the language becomes active.
                JSONObject city = citys.getJSONObject(0);
                mCache.put("activiteCityID", city.getString("id"));
            }
        } else {
            mCache.put("activiteCityID", mCache.getAsString("locationCityID"));
        }
    }

    /**
     * Injects a real back key press from a worker thread, because Instrumentation's sync key
     * methods may not run on the main thread.
     */
    public void actionKey(final int KeyCode) {
        Thread t = new Thread() {
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
