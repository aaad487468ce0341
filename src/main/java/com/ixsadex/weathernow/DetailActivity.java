/*
 * Shows the date passed in and looks it up in the cached daily rows of the active city, stored
 * under a key made of lang, "chartLine" and ACache "activiteCityID". The first row whose time
 * equals the date fills the weather, temperature, wind, humidity, sunrise and sunset fields.
 */
package com.ixsadex.weathernow;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixsadex.weathernow.util.Common;

/**
 * One day's weather for the active city, taken from the cached daily rows (chartLine): the row
 * whose "time" is the extra "now_date". Without such a row only the date shows.
 */
public class DetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        String nowDate = getIntent().getStringExtra("now_date");
        ((TextView) findViewById(R.id.detail_date)).setText(nowDate);

        JSONObject day = null;
        // For example, lang "eng" and city 101 give the key "engchartLine101"; with no cached
        // city, the concatenation ends in "chartLinenull".
        JSONArray chartLine = mCache.getAsJSONArray(lang + "chartLine" + mCache.getAsString("activiteCityID"));
        if (chartLine != null) {
            for (int i = 0; i < chartLine.size(); i++) {
                if (chartLine.getJSONObject(i).getString("time").equals(nowDate)) {
                    day = chartLine.getJSONObject(i);
                    // Only the first matching row is used.
                    break;
                }
            }
        }
        if (day == null) {
            // When no row is found, every field except the date keeps what the layout shows.
            return;
        }

        Common common = new Common();
        String weather = common.getWeatherCodeDescription(day.getString("wp_decode"));
        String weatherPm = common.getWeatherCodeDescription(day.getString("wp_decode_pm"));
        // Morning and afternoon weather are shown once when they match, or joined as "A / B" when
        // they differ.
        if (!weatherPm.equals(weather)) {
            weather = weather + " / " + weatherPm;
        }
        ((TextView) findViewById(R.id.detail_weather)).setText(weather);
        ((TextView) findViewById(R.id.detail_temperature)).setText(day.getString("max_tem") + "°~~" + day.getString("min_tem") + "°");
        ((TextView) findViewById(R.id.detail_wind)).setText(day.getString("wd_am") + " " + day.getString("wind_am"));
        ((TextView) findViewById(R.id.detail_humidity)).setText(day.getString("rh") + "%");
        ((TextView) findViewById(R.id.detail_sunrise)).setText(day.getString("sunrise"));
        ((TextView) findViewById(R.id.detail_sunset)).setText(day.getString("sunset"));
    }
}
