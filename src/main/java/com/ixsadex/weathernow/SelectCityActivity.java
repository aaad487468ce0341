/*
 * Lets the user pick a city, first from a hot-city list and then from search results that change
 * as the input text changes. Tapping a hot city only copies its name into the search box, and the
 * text watcher then runs the search. Tapping a result depends on the "type" extra. "clickCity"
 * returns the id with result code 3 and finishes. "saveMyCity" adds the city to the cached city
 * list for the current language and marks it active. It then fires two weather requests, and their
 * handler counts the replies in post_num and opens MainActivity after both arrive. isclick blocks
 * repeated taps until the screen resumes.
 */
package com.ixsadex.weathernow;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.tu.loadingdialog.LoadingDailog;
import com.ixsadex.weathernow.adapter.HotCityAdapter;
import com.ixsadex.weathernow.adapter.SearchCityAdapter;
import com.ixsadex.weathernow.network.RetrofitRequest;
import com.ixsadex.weathernow.network.model.CityInfoModel;
import com.ixsadex.weathernow.network.model.HotCityModel;
import com.ixsadex.weathernow.network.result.GetCityWeatherEveryhourResult;
import com.ixsadex.weathernow.network.result.GetTwentyTwoDaysDataResult;
import com.ixsadex.weathernow.util.Common;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class SelectCityActivity extends BaseActivity {
    private String Tag = "SelectCityActivity";
    private ListView cityList;                      //搜索结果list
    private ListView hotCityList;                   //热门城市list
    private SearchCityAdapter mAdapter;
    private HotCityAdapter hotCityAdapter;
    private ImageView searchCityListEmptyImg;
    private TextView searchCityListEmptyText;
    /**
     * This default is always replaced in onCreate by the intent extra, so a caller that omits
     * "type" leaves it null when a result is tapped.
     */
    private String type = "clickCity";
    private ListView cityListView;
    private ListView hotCityListView;
    /**
     * Backs the search-result adapter; it is replaced by a new list on each non-empty search, and
     * the item click reads the current list by position.
     */
    private LinkedList<CityInfoModel> mData = new LinkedList<>();
    private LinkedList<HotCityModel> hotCityData;
    private EditText searchCityIput;
    private City cityObj;
    private TextView search_icon;
    private TextView cancle_icon;
    private static App mContext;
    ACache mCache;
    private String lang;
    /**
     * Counts finished weather requests starting from 1; each reply or failure adds one, and
     * MainActivity opens once it passes 2.
     */
    private int post_num = 1;
    /**
     * Single-tap guard for search results; it is cleared by the first tap and set again only in
     * onResume.
     */
    private boolean isclick =true;
    private LoadingDailog loadingDialog;

    private String tag="SelectCityPage";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        mContext = (App) getApplication();
        mCache = ACache.get(mContext);
        // The cached language code is used as a cache-key prefix and as the wDb request parameter,
        // and getSimilarCity calls equals on it, so it must be present in the cache.
        lang = mCache.getAsString("lang");

        //搜索结果列表和热门城市列表
        cityList = (ListView) findViewById(R.id.city_list);
        hotCityList = (ListView) findViewById(R.id.hotCityList);

        searchCityListEmptyImg = (ImageView) findViewById(R.id.searchCityListEmptyImg);
        searchCityListEmptyText = (TextView) findViewById(R.id.searchCityListEmptyText);
        cityObj = new City();

        type = getIntent().getStringExtra("type");

        final Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "iconfont/iconfont.ttf");
        search_icon = (TextView) findViewById(R.id.selectCitySearchIcon);
        cancle_icon = (TextView) findViewById(R.id.selectCityCancleIcon);
        search_icon.setTypeface(typeface);
        cancle_icon.setTypeface(typeface);

        searchCityIput = (EditText) findViewById(R.id.selectCitySearchInput);
        // Every text change, including the ones set from code, runs the search through this
        // watcher.
        searchCityIput.addTextChangedListener(new selectCitySearchInput(searchCityIput));

        cancle_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which shows the
                // empty prompt and hides this icon.
                searchCityIput.setText("");
            }
        });
        //展示热门城市列表
        showHotCityList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //从主页返回时可以再次选择城市
        isclick = true;
    }

    private void showHotCityList() {
        //隐藏搜索显示的List
        cityList.setVisibility(View.GONE);
        hotCityList.setVisibility(View.VISIBLE);
        hotCityListView = (ListView) findViewById(R.id.hotCityList);
        // Hot-city data is built only once, and later calls reuse the same list.
        if (hotCityData == null)
            getHotCityData();
        hotCityAdapter = new HotCityAdapter(hotCityData, mContext);
        hotCityListView.setAdapter(hotCityAdapter);
        hotCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, final long id) {
                String hotCityName = hotCityData.get(position).getCityName();
                System.out.println("点击的热门城市：" + hotCityName);
                //列表输入确认
                searchCityIput.setText(hotCityName);
            }
        });
    }

    //获取热门城市列表数据
    private void getHotCityData() {
        // Each entry of the hot-city array needs a "cityName" field; nothing else is read from it.
        JSONArray hotCityArray = cityObj.getHotCity();
        System.out.println("获取热门城市列表数据 hotCityArray:" + hotCityArray);
        hotCityData = new LinkedList<>();
        for (int i = 0; i < hotCityArray.size(); i++) {
            JSONObject item = hotCityArray.getJSONObject(i);
            hotCityData.add(new HotCityModel(item.getString("cityName")));
        }
        System.out.println("获取热门城市列表数据 hotCityData:" + hotCityData);
    }

    /**
     * Inner class, so it reads and replaces the outer activity's lists, adapter, counter and
     * dialog directly.
     */
    class selectCitySearchInput implements TextWatcher {
        private EditText searchCityIput;
        public selectCitySearchInput(EditText searchCityIputEt) {
            searchCityIput = searchCityIputEt;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //隐藏所有列表和空提示
            cityList.setVisibility(View.GONE);
            hotCityList.setVisibility(View.GONE);
            searchCityListEmptyImg.setVisibility(View.GONE);
            searchCityListEmptyText.setVisibility(View.GONE);
            String cityNameStr = searchCityIput.getText().toString();
            Log.i(tag, "输入的内容：" + cityNameStr);
            Log.i(tag, "输入内容的长度：" + cityNameStr.length());
            // Empty input drops the previous results, shows the empty prompt and hides the cancel
            // icon, then stops without searching.
            if(cityNameStr.length() < 1){
                System.out.println("mData size"+mData.size());
                mData.clear();
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                searchCityListEmptyImg.setVisibility(View.VISIBLE);
                searchCityListEmptyText.setVisibility(View.VISIBLE);

                cancle_icon.setVisibility(View.INVISIBLE);
                return;
            }
            cancle_icon.setVisibility(View.VISIBLE);
            JSONArray similarCity = getSimilarCity(cityNameStr);
            cityListView = (ListView) findViewById(R.id.city_list);
            // A new list and a new adapter are made for each search, so the click listener set
            // below always reads the list that is on screen.
            mData = new LinkedList<CityInfoModel>();
            if (similarCity.size() == 0) {
                searchCityListEmptyImg.setVisibility(View.VISIBLE);
                searchCityListEmptyText.setVisibility(View.VISIBLE);
            } else {
                cityList.setVisibility(View.VISIBLE);
                String cityName = null;
                for (int i = 0; i < similarCity.size(); i++) {
                    JSONObject city = similarCity.getJSONObject(i);
                    // The displayed name joins province and city with a space, for example
                    // province "A" and city "B" give "A B".
                    cityName = city.getString("provinceName") + " " + city.getString("cityName");
                    mData.add(new CityInfoModel(city.getInteger("id"), cityName, "2"));
                }
                //设置搜索结果适配器
                mAdapter = new SearchCityAdapter(mData, mContext);
                cityListView.setAdapter(mAdapter);
                cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, final long id) {

                        // The guard is cleared before any work, so a second tap during the save or
                        // before finish is ignored.
                        if(isclick) {
                            isclick=false;
                            int cityId = mData.get(position).getCid();
                            System.out.println("城市点击事件 position :" + position);
                            System.out.println("城市点击事件 cityId :" + cityId);
                            System.out.println("城市点击事件 type :" + type);
                            if (type.equals("saveMyCity")){
                                boolean flag=true;
                                loadingDialog = new LoadingDailog.Builder(SelectCityActivity.this)
                                        .setMessage("")
                                        .setCancelable(true)
                                        .setCancelOutside(true)
                                        .create();
                                loadingDialog.show();

                                // The saved cities are kept per language under lang + "city", for
                                // example "chncity" when lang is "chn".
                                JSONArray hcityArr = mCache.getAsJSONArray(lang + "city");
                                JSONObject newCity = cityObj.getCityByCityID(cityId);
                                System.out.println("newCity :" + newCity);
                                System.out.println("hcityArr :" + hcityArr);
                                // With no saved list yet, an empty array is used, so the new city
                                // becomes the first entry.
                                if (hcityArr == null) {
                                    hcityArr = JSON.parseArray("[]");
                                }else {
                                    //判断城市id是否已经存在
                                    for (int i = 0; i < hcityArr.size(); i++) {
                                        JSONObject item = hcityArr.getJSONObject(i);
                                        // A city that is already saved is only made active and
                                        // MainActivity opens at once; flag stays false, so no
                                        // requests are sent and nothing is appended.
                                        if (item.getInteger("id") == cityId) {
                                            System.out.println("已经存在相同的城市");
                                            //存储点击选择的城市id
                                            mCache.put("activiteCityID", cityId + "");
                                            Intent intent = new Intent(SelectCityActivity.this, MainActivity.class); //从起点跳转到终点的activity
                                            startActivity(intent);
                                            loadingDialog.dismiss();
                                            flag=false;
                                        }
                                    }
                                }
                                // The active id is written in both cases, as a string.
                                mCache.put("activiteCityID", cityId + "");
                                if(flag){
                                    // Only new cities are appended; the list is saved back and the
                                    // reply counter is reset to 1 before the two requests.
                                    hcityArr.add(newCity);
                                    mCache.put(lang + "city", hcityArr);
                                    post_num = 1;
                                    //获取城市的22天数据
                                    TwentyTwoData(cityId+"");
                                    //获取城市的当天每小时数据
                                    GetCityWeatherEveryhour(cityId+"");
                                }
                                System.out.println("hcityArr :" + hcityArr);

                                System.out.println("type saveMyCity 记录我的城市信息" + newCity);
                                System.out.println("activiteCityID 记录我的城市信息" + cityId);


                            } else if (type.equals("clickCity")){
                                Intent intent = new Intent();
                                intent.putExtra("selectCityId", cityId);
                                // The caller receives the chosen id under "selectCityId" with
                                // result code 3.
                                setResult(3, intent);
                                System.out.println("type clickCity 回传cityId的内容："+cityId);
                                //finish()调用时，intent同时传出。
                                finish();
                            }
                        }
                    }
                });
            }
        }

        //获取相似城市
        private JSONArray getSimilarCity(String pinyin) {
            // The raw match list comes from City using the typed text as the query.
            JSONArray SimilarCity = cityObj.getCitysByName(pinyin);
            Log.i(tag, "获取相似城市列表的输入内容：" + pinyin);
            Log.i(tag, "获取相似城市列表的原始结果：" + SimilarCity);
            // Only for "chn" does City post-process the matches with uniqueCity and
            // editCityNameByCityId, using getRepeatBeijingId and an empty string.
            if (lang.equals("chn")) {
                SimilarCity = cityObj.uniqueCity(SimilarCity);
                SimilarCity = cityObj.editCityNameByCityId(SimilarCity, cityObj.getRepeatBeijingId(), "");
            }
            Log.i(tag, "相似的城市列表数量：" + SimilarCity.size());
            Log.i(tag, "相似的城市列表：" + SimilarCity);
            return SimilarCity;
        }

        /**
         * Posts cityid and the language; on success three cache entries are written, keyed by
         * language plus the city id that the reply returns.
         */
        public void TwentyTwoData(String cityId) {
            Map<String, String> params = new HashMap<>();
            params.put("cityid", cityId+"");
            params.put("wDb",lang);

            RetrofitRequest.sendPostRequest(
                    "https://app.forecast-service.example/v2.0/clientPhp/TwentyTwoData.php",
                    params,
                    GetTwentyTwoDaysDataResult.class,
                    new RetrofitRequest.ResultHandler<GetTwentyTwoDaysDataResult>(SelectCityActivity.this) {
                        @Override
                        public void onBeforeResult() {
                        }

                        @Override
                        public void onResult(GetTwentyTwoDaysDataResult result) {   //获取服务器数据
                            String[] windDirections = getResources().getStringArray(R.array.wind);
                            System.out.println("**************stringTwentyTwoDays"+result.getCityId());

                            // 曲线数据缓存3小时
                            mCache.put(lang+"chartLine"+result.getCityId(), result.getChartLine(lang, windDirections), 10800);
                            mCache.put(lang+"tomorrowWeather"+result.getCityId(), result.getTomorrowWeather());
                            mCache.put(lang+"todayWeather"+result.getCityId(), result.getTodayWeather());

                            // Success and failure both send message 1, so navigation happens even
                            // if this request fails.
                            Message msg = new Message();
                            msg.what = 1;
                            uiHandler.sendMessage(msg);


                        }

                        @Override
                        public void onAfterFailure() {
                            Message msg = new Message();
                            msg.what = 1;
                            uiHandler.sendMessage(msg);
                        }
                    }
            );
        }

        public void GetCityWeatherEveryhour(String cityId) {
            JSONObject nowTime = new Common().getNowTime();
            // The request time is joined as "year-month-day hour:minute:second" from the fields of
            // Common.getNowTime, without padding beyond what those fields hold.
            String now = nowTime.getString("year") + "-" + nowTime.getString("month") + "-" + nowTime.getString("day") + " " + nowTime.getString("hour") + ":" + nowTime.getString("minute") + ":" + nowTime.getString("second");

            Map<String, String> params = new HashMap<>();
            params.put("cid", cityId+"");
            params.put("time", now);
            params.put("wDb",lang);

            RetrofitRequest.sendPostRequest(
                    "https://app.forecast-service.example/v2.0/clientPhp/GetCityWeatherEveryhour.php",
                    params,
                    GetCityWeatherEveryhourResult.class,
                    new RetrofitRequest.ResultHandler<GetCityWeatherEveryhourResult>(SelectCityActivity.this) {
                        @Override
                        public void onBeforeResult() {
                        }

                        @Override
                        public void onResult(GetCityWeatherEveryhourResult result) {   //获取服务器数据

                            System.out.println("&&&getData" + result.getData());
                            // The hourly data for the current day is stored under language +
                            // "everyhour" + city id, next to the entries written by TwentyTwoData.
                            mCache.put(lang+"everyhour" + result.getCityId(), result.getData());
                            Message msg = new Message();
                            msg.what = 1;
                            uiHandler.sendMessage(msg);
                        }

                        @Override
                        public void onAfterFailure() {

                            Message msg = new Message();
                            msg.what = 1;
                            uiHandler.sendMessage(msg);
                        }
                    }
            );
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        // 两个请求都返回后跳转到主页
        private Handler uiHandler = new Handler() {
            @Override
            // 当有消息发送出来的时候就执行Handler的这个方法
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 处理UI
                if (msg.what == 1) {
                    post_num++;
                    System.out.println("**************string" + post_num);
                    // Only after both requests have reported does MainActivity open and the
                    // loading dialog, created in the save branch, close.
                    if (post_num > 2) {

                        Intent intent = new Intent(SelectCityActivity.this, MainActivity.class);
                        startActivity(intent);
                        loadingDialog.dismiss();
                    }
                }
            }
        };
    }

}
