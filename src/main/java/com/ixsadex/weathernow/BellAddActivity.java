/*
 * Collects a bell's fields from EditTexts and the city picker, then posts them to the bell-add
 * service with the user's uid and the data language. A city comes back from SelectCityActivity
 * through onActivityResult and is kept as cityId and shown by name. When opened with a bell id,
 * loadBell fetches the bell list one page at a time until it finds the id or reaches a short page,
 * and fill copies that bell into the form. submit checks the tag, sends only non-empty fields, and
 * on success records the addition in ACache and finishes.
 */
package com.ixsadex.weathernow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixsadex.weathernow.network.RetrofitRequest;
import com.ixsadex.weathernow.network.result.BaseResult;
import com.ixsadex.weathernow.network.result.JsonArrayResult;
import com.ixsadex.weathernow.util.EasySP;

import java.util.HashMap;
import java.util.Map;

/**
 * The form that publishes a weather bell: its tag, city (picked in SelectCityActivity) and the
 * conditions a bell row shows (weather code 0 clear / else rain, t, p, rh, wind, uv). Started
 * with the extra "bell_id", it first fills the form from that bell, found in the bell list. Only
 * the fields filled in are sent, and nothing without a tag; on status 9000 it marks ACache
 * "bellIsAdd" and closes.
 */
public class BellAddActivity extends BaseActivity {
    private static final String BELL_LIST_URL = "https://app.sample-service.example/v2.0/clientPhp/BellList.php";
    private static final String BELL_ADD_URL = "https://api.forecastapp.example/v2.0/clientPhp/BellAdd.php";
    private static final int PAGE_COUNT = 10;

    private EditText tag, weather, t, p, rh, wind, uv;
    private TextView city;
    private String cityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bell_add);
        tag = findViewById(R.id.bell_add_tag);
        city = findViewById(R.id.bell_add_city);
        weather = findViewById(R.id.bell_add_weather);
        t = findViewById(R.id.bell_add_t);
        p = findViewById(R.id.bell_add_p);
        rh = findViewById(R.id.bell_add_rh);
        wind = findViewById(R.id.bell_add_wind);
        uv = findViewById(R.id.bell_add_uv);

        city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BellAddActivity.this, SelectCityActivity.class);
                intent.putExtra("type", "clickCity");
                // Uses request code 11; onActivityResult checks neither it nor the result code,
                // only whether data came back.
                startActivityForResult(intent, 11);
            }
        });
        findViewById(R.id.bell_add_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        String bellId = getIntent().getStringExtra("bell_id");
        if (bellId != null) {
            loadBell(bellId, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the picker closed without a choice, which leaves the city as it was.
        if (data != null) {
            // A missing extra gives 0, the default passed to getIntExtra.
            showCity(data.getIntExtra("selectCityId", 0) + "");
        }
    }

    private void showCity(String id) {
        cityId = id;
        // The id text is parsed back to an int for the name lookup.
        city.setText(new City().getCityNameByCityID(Integer.parseInt(id)));
    }

    // ButlerDetailActivity passes only the bell's id: look for it page by page in the bell list,
    // the same request as Fragment2's, until a page comes back short.
    private void loadBell(final String bellId, final int page) {
        Map<String, String> params = new HashMap<>();
        params.put("wDb", lang);
        // Pages count from 1.
        params.put("page", page + "");
        params.put("page_count", PAGE_COUNT + "");
        RetrofitRequest.sendPostRequest(BELL_LIST_URL, params, JsonArrayResult.class, new RetrofitRequest.ResultHandler<JsonArrayResult>(this) {
            @Override
            public void onBeforeResult() {
            }

            @Override
            public void onResult(JsonArrayResult result) {
                JSONArray bells = result.getData();
                if (bells == null) {
                    return;
                }
                for (int i = 0; i < bells.size(); i++) {
                    // Ids are compared as strings, matching the extra's type.
                    if (bellId.equals(bells.getJSONObject(i).getString("id"))) {
                        fill(bells.getJSONObject(i));
                        return;
                    }
                }
                // A full page may be followed by more, so the next page is fetched. For example,
                // 10 rows without the id ask for page 2, while 7 rows end the search and leave the
                // form empty.
                if (bells.size() >= PAGE_COUNT) {
                    loadBell(bellId, page + 1);
                }
            }

            @Override
            public void onAfterFailure() {
            }
        });
    }

    private void fill(JSONObject bell) {
        tag.setText(bell.getString("tag"));
        // A bell without city_id keeps the current city.
        if (bell.getString("city_id") != null) {
            showCity(bell.getString("city_id"));
        }
        weather.setText(bell.getString("weather_code"));
        t.setText(bell.getString("t"));
        p.setText(bell.getString("p"));
        rh.setText(bell.getString("rh"));
        wind.setText(bell.getString("wind"));
        uv.setText(bell.getString("uv"));
    }

    private void submit() {
        // The tag is required, and whitespace alone counts as empty.
        if (tag.getText().toString().trim().equals("")) {
            Toast.makeText(this, R.string.alarm_clock_option_tag_is_null, Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", EasySP.init(this).getInt("uid") + "");
        params.put("wDb", lang);
        putFilled(params, "tag", tag);
        // cityId is set only once a city has been chosen or filled in.
        if (cityId != null) {
            params.put("city_id", cityId);
        }
        putFilled(params, "weather_code", weather);
        putFilled(params, "t", t);
        putFilled(params, "p", p);
        putFilled(params, "rh", rh);
        putFilled(params, "wind", wind);
        putFilled(params, "uv", uv);
        RetrofitRequest.sendPostRequest(BELL_ADD_URL, params, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {
            @Override
            public void onBeforeResult() {
            }

            @Override
            public void onResult(BaseResult result) {
                // 9000 is the success code; any other status shows the server's text and keeps the
                // form open.
                if (result.getStatus_code() == 9000) {
                    mCache.put("bellIsAdd", "1");
                    finish();
                } else {
                    Toast.makeText(BellAddActivity.this, result.getStatus_txt(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAfterFailure() {
            }
        });
    }

    // An empty field is left out: a bell row shows only the conditions that are present.
    private void putFilled(Map<String, String> params, String key, EditText field) {
        // Values are trimmed, so a field holding only spaces is left out like an empty one.
        String value = field.getText().toString().trim();
        if (!value.equals("")) {
            params.put(key, value);
        }
    }
}
