/*
 * Builds the main weather screen: a swipeable pager of the user's saved cities with a dot
 * indicator, a title showing the active city, a status strip for loading and network notices, a
 * login prompt and a share button. The active city id lives as a string under "activiteCityID" in
 * the ACache. onCreateView, the page-change callback, the refresh listener and the share handler
 * all read or write it there. Current weather is either fetched from the server
 * (GetCityRealWeather) or built from the cached hourly list (GetCityRealWeatherForLocal, used when
 * lang is "eng"). Both store it under lang + "loadRealWeatherData" + id and then ask the pager
 * adapter to rebind the current page. Status changes go through the handler as message codes 0 to
 * 3, and a connectivity receiver keeps hasNetworkConnected and the UI in step.
 */
package com.ixsadex.weathernow.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.ixsadex.weathernow.ACache;
import com.ixsadex.weathernow.App;
import com.ixsadex.weathernow.City;
import com.ixsadex.weathernow.EditShareActivity;
import com.ixsadex.weathernow.FreeDetailActivity;
import com.ixsadex.weathernow.MyCityActivity;
import com.ixsadex.weathernow.R;
import com.ixsadex.weathernow.SpUtil;
import com.ixsadex.weathernow.ViewPagerAdapter;
import com.ixsadex.weathernow.network.RetrofitRequest;
import com.ixsadex.weathernow.network.result.BaseResult;
import com.ixsadex.weathernow.network.result.GetCityRealWeatherResult;
import com.ixsadex.weathernow.util.Common;
import com.ixsadex.weathernow.util.DeviceIdUtil;
import com.ixsadex.weathernow.util.GooglePlayBillingUtils;
import com.ixsadex.weathernow.util.NetworkUtil;
import com.ixsadex.weathernow.util.StartLogin;
import com.ixsadex.weathernow.util.UserScore;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator3;

public class Fragment1 extends Fragment {
    View v;
    ACache mCache;
    Typeface iconfont;
    private App mContext = null;
    public int item_position = 0;
    String language = SpUtil.getInstance(App.getContext()).getString("language");
    //线图
    private WebView mWebView;
    /**
     * Filled in onCreateView from DeviceIdUtil and sent as the registerID parameter when a
     * referrer is recorded.
     */
    String RegisterID;
    private Common commonTool;
    City cityObj;
    private NetBroadcastReceiver NetBroadcastReceiver;
    private TextView back_title;
    private TextView icon_location;
    private TextView icon_share;
    private TextView icon_sunrise;
    private TextView icon_sunset;
    private TextView today_max_tem;
    private TextView today_min_tem;
    private TextView air_num;
    private TextView air_text;
    private TextView tomorrow;
    private TextView wind;
    private TextView weather_tip;
    private ImageView weatherCodeImage;
    private TextView upgrade_tip;
    private ImageView upgrade_tip_image;
    private RelativeLayout image_view;
    private UserScore userScore;
    private GooglePlayBillingUtils googlePlayBillingUtils;
    private String picName;
    private JSONArray myCity;
    private String lang;
    private ScrollView myScrollView;
    private String url = "https://app.forecast-service.example/v2.0/html/page/";
    /**
     * Log tag passed to the Log calls in this class.
     */
    private String tag = "indexPage";
    private String nation;
    public String token;
    private String google_token;
    private String city;
    private String district;

    private InstallReferrerClient referrerClient;


    private LinearLayout tip;

    private TextView add_city_btn;
    /**
     * Starts true, so the page behaves as online until a connectivity broadcast says otherwise.
     * Only NetBroadcastReceiver changes it. It gates the city-list tap, the share and add-city
     * buttons, the location icon and the failure message code.
     */
    private boolean hasNetworkConnected = true;
    private boolean hasDataCache = true;
    private String weatherDataCacheKeyPrefix = "realWeatherCache";
    private boolean loadingStatus = false;
    private boolean showNoNetworkStatus = false;
    private LinearLayout city_info_module;
    private LinearLayout update_info_module;
    private JSONObject todayWeather;
    private JSONObject tomorrowWeather;
    private String prec_1h;
    private String uv;
    private String registerID;
    CircleIndicator3 indicator;
    ViewPager2 mviewPager2;

    /**
     * In-memory copy of the cached "activiteCityID" string. onCreateView, the page-change callback
     * and the share click each set it from, or write it back to, the cache, so the cache is what
     * survives restarts.
     */
    int activiteCityID;
    private RelativeLayout login_tip_module;



    private static final int COMPLETED = 0;



    /**
     * Inflates the layout and wires everything in a fixed order. Caches and helpers come first,
     * because the pager adapter, the city loop and every listener read mCache, lang and
     * activiteCityID. Then come the install-referrer check, the refresh listener, the pager with
     * its first weather load, the page-change callback, the click handlers and the network
     * receiver. Last comes any pending "openPageItem" launch request.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        //加载布局
        v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment1, container, false);
        //加载字体
        iconfont = Typeface.createFromAsset(getResources().getAssets(), "iconfont/iconfont.ttf");
        Typeface.createFromAsset(getResources().getAssets(), "iconfont/NexaBold.otf");

        mWebView = (WebView) v.findViewById(R.id.chart_line);
        // The host activity's Application must be an App, or this cast throws.
        mContext = (App) getActivity().getApplication();
        mCache = ACache.get(mContext);
        // The cache must already hold "lang"; the many lang.equals checks and every cache key
        // built from lang rely on it being non-null.
        lang = mCache.getAsString("lang");

        RegisterID = new DeviceIdUtil(mContext).RegisterID();

        googlePlayBillingUtils = new GooglePlayBillingUtils(mContext, getActivity());

        //获取设备的dp
        getDP();

        commonTool = new Common();
        userScore = new UserScore(mContext);
        cityObj = new City();
        // The cache must already hold a numeric "activiteCityID"; Integer.parseInt throws on a
        // missing or non-numeric value.
        activiteCityID = Integer.parseInt(mCache.getAsString("activiteCityID"));

        city_info_module = (LinearLayout) v.findViewById(R.id.city_info_module);
        update_info_module = (LinearLayout) v.findViewById(R.id.update_info_module);
        mviewPager2 = (ViewPager2) v.findViewById(R.id.viewpager2);
        back_title = (TextView) v.findViewById(R.id.back_title);
        icon_location = (TextView) v.findViewById(R.id.icon_location);
        icon_share = (TextView) v.findViewById(R.id.icon_share);
        myScrollView = (ScrollView) v.findViewById(R.id.myScrollView);
        icon_share.setTypeface(iconfont);

        login_tip_module = (RelativeLayout) v.findViewById(R.id.login_tip_module);
        // Tapping the banner starts the login flow in the current language; onResume hides the
        // banner again once the user is logged in.
        login_tip_module.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new StartLogin(lang, getActivity());
            }
        });
        if (commonTool.isLogin(mContext)) {
            login_tip_module.setVisibility(View.INVISIBLE);
        }

        //获取 refname
        referrerClient = InstallReferrerClient.newBuilder(mContext).build();
        // The listener runs when the referrer service answers. Every branch, including the early
        // break for an already-handled install, falls through to endConnection at the end.
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        Log.i(tag, "InstallReferrerClient connection established");
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String refer = response.getInstallReferrer();
                            long clickTime = response.getReferrerClickTimestampSeconds();
                            long beginTime = response.getInstallBeginTimestampSeconds();
                            Log.i(tag, "InstallReferrerClient refer：" + refer);
                            Log.i(tag, "InstallReferrerClient refer：" + clickTime);
                            Log.i(tag, "InstallReferrerClient refer：" + beginTime);

                            //判断首次启动
                            String isFirstOpenAfterInstall = mCache.getAsString("isFirstOpenAfterInstall");
                            // A stored "1" means a previous launch already handled the referrer;
                            // break leaves the switch without parsing it again.
                            if (isFirstOpenAfterInstall != null && isFirstOpenAfterInstall.equals("1")) {
                                break;
                            }
                            // The flag is written before the referrer is parsed, so a referrer
                            // that fails below is still treated as handled on the next launch.
                            mCache.put("isFirstOpenAfterInstall", "1");


                            //如果refer 是 orderId-userId 情况
                            String[] referArr = refer.split("-");
                            if (referArr.length == 3) {
                                String orderId = referArr[0];
                                String userId = referArr[1];
                                String actId = referArr[2];
                                Log.i(tag, "InstallReferrerClient refer orderId：" + orderId);
                                Log.i(tag, "InstallReferrerClient refer userId：" + userId);
                                Log.i(tag, "InstallReferrerClient refer page：" + actId);
                                //跳转到相应页面
                                if (userId.equals("FreeDetail")) {
                                    Intent intent = new Intent(mContext, FreeDetailActivity.class);
                                    intent.putExtra("orderId", orderId);
                                    intent.putExtra("actId", actId);
                                    startActivity(intent);
                                }
                            } else if (referArr.length == 1) {
                                recordReferrer(referArr[0], RegisterID);
                            }
                        } catch (Exception e) {

                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        Log.i(tag, "InstallReferrerClient Play Store too low");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        Log.i(tag, "InstallReferrerClient not be established");
                        break;
                }
                // Closed after every response code, so the client is used for exactly one lookup.
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });


        //更改用户积分+登陆积分
        userScore.changeUserScore("1");

        // 下拉刷新
        RefreshLayout refreshLayout = (RefreshLayout) v.findViewById(R.id.refreshLayout);
        // finishRefresh(2000) ends the pull-to-refresh animation after 2000 ms, whether or not the
        // load has finished. With no network, only the animation runs. The id used is the
        // activiteCityID field, which the page-change callback keeps current.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                Log.i(tag, "下拉刷新事件监听");
                refreshLayout.finishRefresh(2000);
                Log.i(tag, "当前 activiteCityID " + activiteCityID);
                //刷新内容
                if(NetworkUtil.isNetworkConnected(mContext)){
                    // For "eng" the current weather comes from the cached hourly list, without a
                    // request; other languages ask the server.
                    if(lang.equals("eng")){
                        GetCityRealWeatherForLocal(activiteCityID);
                    }else {
                        GetCityRealWeather(activiteCityID);
                    }
                }
            }
        });


        /**
         * 初始化 viewpager2 以及相关事件
         * */
        //设置适配器
        mviewPager2.setAdapter(new ViewPagerAdapter(getActivity(), iconfont, mCache, lang, mviewPager2));

        // The cached city list for this language must exist here, because size() is called on it
        // directly.
        myCity = mCache.getAsJSONArray(lang + "city");

        //设置当前的item的基本数据

        int myCityLen = myCity.size();
        // Finds the page of the active city, then moves the pager there, sets the title and
        // item_position, and starts one weather load. With no match, the pager stays on page 0 and
        // nothing loads here. If the list held the same id twice, each match would load again and
        // the last match would win.
        for (int i = 0; i < myCityLen; i++) {
            JSONObject tempCityInfo = myCity.getJSONObject(i);
            int temp_city = tempCityInfo.getIntValue("id");
            if (temp_city == Integer.parseInt(mCache.getAsString("activiteCityID"))) {
                mviewPager2.setCurrentItem(i);
                back_title.setText(tempCityInfo.getString("provinceName") + " " + tempCityInfo.getString("cityName"));
                this.item_position = i;
                //通过cityID 获取当前城市的实时天气情况
                int cityID = Integer.parseInt(mCache.getAsString("activiteCityID"));
                if (lang.equals("eng")) {
                    GetCityRealWeatherForLocal(cityID);
                } else {
                    GetCityRealWeather(cityID);
                }

            }
        }

        // Bound once here and bound again in onActivityResult whenever the adapter is replaced.
        indicator = (CircleIndicator3) v.findViewById(R.id.indicator);
        indicator.setViewPager(mviewPager2);

        //设置滚动监听器
        mviewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                Log.i(tag, "左右滚动事件监听 position:" + position);
                myCity = mCache.getAsJSONArray(lang + "city");
                Log.i(tag, "myCity:" + myCity);
                if (myCity != null) {
                    // Assumes the cached list still has an entry for every pager position.
                    JSONObject tempCityInfo = myCity.getJSONObject(position);
                    Log.i(tag, "当前切换到的城市的信息:" + tempCityInfo);
                    back_title.setText(tempCityInfo.getString("provinceName") + " " + tempCityInfo.getString("cityName"));
                    int temp_city = Integer.parseInt(tempCityInfo.getString("id"));
                    // Written to the cache so the share click, the location icon check and the
                    // next launch all see the newly selected city.
                    mCache.put("activiteCityID", temp_city + "");

                    activiteCityID = temp_city;
                    changeLocalIconByNetworkStatus();

                    Log.i(tag, "当前 activiteCityID " + position + "position" + activiteCityID);
                    if(NetworkUtil.isNetworkConnected(mContext)){
                        // item_position changes only on this online path; it is the page that
                        // notifyItemChanged rebinds after a load finishes.
                        item_position = position;
                        if (lang.equals("eng")) {
                            GetCityRealWeatherForLocal(activiteCityID);
                        } else {
                            // 当前只有chn 才会使用本地数据
                            boolean isLoadRealWeatherDataComplete=checkRealWeatherEnableByCityId(activiteCityID);
                            if(!isLoadRealWeatherDataComplete){
                                GetCityRealWeather(activiteCityID);
                            }
                        }
                    }
                }
                // Runs on every page change, even offline or when the city list is missing, so
                // each city page starts at the top.
                myScrollView.scrollTo(0, 0);
            }
        });

        upgrade_tip_image = (ImageView) v.findViewById(R.id.upgrade_tip_image);
        upgrade_tip = (TextView) v.findViewById(R.id.upgrade_tip);

        add_city_btn = (TextView) v.findViewById(R.id.add_city_btn);

        icon_location.setTypeface(iconfont);


        // Opening the city list is blocked while offline. The result comes back through
        // onActivityResult with request code 1.
        city_info_module.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //根据当前网络状态判断是否可以点击多个城市
                if (!hasNetworkConnected) {
                    return;
                }

                Intent intent = new Intent(getActivity(), MyCityActivity.class);
                intent.putExtra("URL", "my_city");
                startActivityForResult(intent, 1);
            }
        });
        //分享点击事件
        icon_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both cached objects for the active city, the real-weather one and todayWeather,
                // must already exist when the icon is tapped. The strings read from them go
                // straight into the share page's extras.
                activiteCityID = Integer.parseInt(mCache.getAsString("activiteCityID"));
                JSONObject nowObj = mCache.getAsJSONObject(lang + "loadRealWeatherData" + activiteCityID);
                String cityName = (String) back_title.getText();
                String ultravioletRays = nowObj.getString("uv");
                String ultravioletRaysDescription = "";
                // A missing or empty uv or aqi value leaves its description as an empty string;
                // any other value must parse as an integer.
                if (!(ultravioletRays == null || ultravioletRays.equals(""))) {
                    ultravioletRaysDescription = commonTool.uvText(Integer.parseInt(ultravioletRays), getResources());
                }
                String aqi = nowObj.getString("aqi");
                String airQualityDescription = "";
                if (!(aqi == null || aqi.equals(""))) {
                    airQualityDescription = commonTool.aqiText(Integer.parseInt(aqi));
                }
                String rainFail = nowObj.getString("prec_1h");
                String weatherCodeKey = "wp";
                // For "chn", a cached "amendNowwcode" value, when present, replaces "wp" as the
                // weather code that is described.
                if (lang.equals("chn")) {
                    //如果有假数据，那么切换为假数据
                    if (nowObj.getString("amendNowwcode") != null) {
                        weatherCodeKey = "amendNowwcode";
                    }
                }
                String wp = nowObj.getString(weatherCodeKey);
                String weatherCodeDescription = commonTool.getWeatherCodeDescription(wp);
                //从本地缓存中获取当前的天气情况
                JSONObject todayWeather = mCache.getAsJSONObject(lang + "todayWeather" + activiteCityID);
                Log.i(tag, "todayWeather" + todayWeather);
                // The cached maximum and minimum are passed as text with a degree sign appended,
                // for example "31" becomes "31°".
                String temperatureMax = todayWeather.getString("t_max") + "°";
                String temperatureMin = todayWeather.getString("t_min") + "°";
                Log.i(tag, "打开分享编辑页" + activiteCityID);
                //打开编辑分享页面
                Intent intent1 = new Intent(getActivity(), EditShareActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.putExtra("cityName", cityName);
                intent1.putExtra("temperatureMax", temperatureMax);
                intent1.putExtra("temperatureMin", temperatureMin);
                intent1.putExtra("weatherCodeDescription", weatherCodeDescription);
                intent1.putExtra("airQualityDescription", airQualityDescription);
                intent1.putExtra("ultravioletRaysDescription", ultravioletRaysDescription);
                intent1.putExtra("rainFail", rainFail);
                startActivity(intent1);

            }
        });

        /**注册监听网络的广播**/
        NetBroadcastReceiver = new NetBroadcastReceiver();
        getActivity().registerReceiver(NetBroadcastReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        //监听从哪里唤起的 该 APP
        String openPageItem = mCache.getAsString("openPageItem");
        if (openPageItem != null && !openPageItem.equals("")) {
            Log.i(tag, "openPageItem：" + openPageItem);
            if (openPageItem.equals("FreeDetail")) {
                Log.i(tag, "打开分享活动页");
                //删除item信息
                mCache.put("openPageItem", "");
                String openPageFreeDetailOrderId = mCache.getAsString("openPageFreeDetailOrderId");
                String openPageFreeDetailActID = mCache.getAsString("actId");
                String orderUserId = mCache.getAsString("orderUserId");
                Log.i(tag, "打开分享活动页" + openPageFreeDetailOrderId);
                Log.i(tag, "打开分享活动页" + orderUserId);
                Log.i(tag, "打开分享活动页" + openPageFreeDetailActID);
                Intent intent = new Intent(mContext, FreeDetailActivity.class);
                intent.putExtra("orderId", openPageFreeDetailOrderId);
                intent.putExtra("userId", orderUserId);
                intent.putExtra("actId", openPageFreeDetailActID);
                startActivity(intent);
            }
        }

        return v;
    }

    //更新viewpager of position
    public final void notifyItemChanged(int position, @Nullable Object payload) {
        // Rebinds one page at position with the payload, so the adapter can update that page in
        // place. position must be a valid page index.
        mviewPager2.getAdapter().notifyItemRangeChanged(position, 1, payload);
    }



    /**
     * Public entry point for other classes to replace the title text.
     */
    public void changeTitle(String city) {
        this.back_title.setText(city);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //注销内部类
        getActivity().unregisterReceiver(NetBroadcastReceiver);
    }



    /**
     * 根据用户网络状态改变页面UI上的状态
     */
    private void changeUiByNetstatus() {
        // Online: the share and add-city buttons are shown and code 3 hides the status strip.
        // Offline: both buttons are hidden and code 0 shows the no-network notice. Either way, the
        // location icon is re-evaluated.
        if (hasNetworkConnected) {
            icon_share.setVisibility(View.VISIBLE);
            add_city_btn.setVisibility(View.VISIBLE);
//            设置隐藏状态 code为3
            Message msg = new Message();
            msg.what = 3;
            handler.sendMessage(msg);

        } else {
            icon_share.setVisibility(View.INVISIBLE);
            //提示无网络
            add_city_btn.setVisibility(View.INVISIBLE);

            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        }

        changeLocalIconByNetworkStatus();
    }


    /**
     * 根据当前网络连接情况，以及定位的城市id 和 listview 上的城市id，判断当前listview的第一个item位置是否显示 定位icon
     */
    private void changeLocalIconByNetworkStatus() {
        // The icon shows only when online and the active city is the located city. In that case,
        // if a street is cached and "location_lang" equals the current "lang", the title becomes
        // the located city name plus the street. "location_lang" must be present whenever
        // "location_street" is, because equals is called on it.
        String activiteCityID = mCache.getAsString("activiteCityID");
        String locationCityID = mCache.getAsString("locationCityID");
        Log.i(tag, "定位图标：" + "activiteCityID" + activiteCityID);
        Log.i(tag, "定位图标：" + "locationCityID" + locationCityID);
        Log.i(tag, "定位图标：" + "locationCityID" + mCache.getAsString("location_lang"));
        if (!hasNetworkConnected || activiteCityID == null || !activiteCityID.equals(locationCityID)) {
            icon_location.setVisibility(View.INVISIBLE);
        } else {
            icon_location.setVisibility(View.VISIBLE);
            if (mCache.getAsString("location_street") != null && mCache.getAsString("location_lang").equals(mCache.getAsString("lang"))) {
                back_title.setText(mCache.getAsString("location_cityName") + " " + mCache.getAsString("location_street"));
            }
        }
    }

    /**
     * 改变头部 高度
     */
    public void changeHead() {
        // The handler calls this for codes 0 to 2, while the status strip is visible; resetHead
        // restores the larger margin when the strip hides.
        Log.i(tag, "触发head高度变化");
        // The view's current params must be RelativeLayout params, so the module's parent must be
        // a RelativeLayout. The top margin of 10 px here and 40 px in resetHead are raw pixels.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) city_info_module.getLayoutParams();
        params.setMargins(0, 10, 0, 0);
        city_info_module.setLayoutParams(params);
    }

    /**
     * The handler calls this for every code other than 0 to 2, when the strip is hidden.
     */
    public void resetHead() {
        Log.i(tag, "触发head高度恢复");
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) city_info_module.getLayoutParams();
        params.setMargins(0, 40, 0, 0);
        city_info_module.setLayoutParams(params);
    }

    /**
     * Shows the loading notice, looks up the city's coordinates and posts them to the server. On
     * success it stores the data and a fetch time, rebinds the current page, shows the success
     * notice and hides it 2000 ms later. The request's cid comes from the activiteCityID field and
     * the coordinates come from cityID; every call here passes the active id, so the two match.
     */
    public void GetCityRealWeather(int cityID) {

        //表示正在加载数据  开启提示 code为1
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);


        // The city table must know cityID, since longitude and latitude are read from the result
        // without a null check.
        JSONObject city = cityObj.getCityByCityID(cityID);
        String longitude = city.getString("longitude");
        String latitude = city.getString("latitude");
        Map<String, String> args = new HashMap<>();
        args.put("cid", "" + activiteCityID);
        args.put("wDb", lang);
        args.put("lon", longitude);
        args.put("lat", latitude);

        Log.i(tag, "GetCityRealWeather参数:" + args);
        String realWeatherUrl = "https://app.forecast-service.example/v2.0/clientPhp/GetCityRealWeather.php";
        RetrofitRequest.sendPostRequest(realWeatherUrl
                , args
                , GetCityRealWeatherResult.class
                , new RetrofitRequest.ResultHandler<GetCityRealWeatherResult>(getActivity()) {
                    @Override
                    public void onBeforeResult() {
                    }

                    @Override
                    public void onResult(GetCityRealWeatherResult result) {

                        JSONObject data = result.getData();

                        Log.i(tag, "GetCityRealWeather结果:" + data);
                        Log.i(tag, "GetCityRealWeather结果id" + data.getString("city_id"));
                        // Both keys use the city_id returned by the server, not the argument. The
                        // time key is the one checkRealWeatherEnableByCityId reads to decide
                        // whether a re-fetch is needed.
                        String LoadRealWeatherDataTimeKey = lang + "RealWeatherDataTime" + data.getInteger("city_id");
                        String LoadRealWeatherDataTimeValue = String.valueOf(commonTool.getSecondTimestamp(new Date()));
                        Log.i(tag, "GetCityRealWeatherTimeKey:" + LoadRealWeatherDataTimeKey);
                        Log.i(tag, "GetCityRealWeatherTimeValue:" + LoadRealWeatherDataTimeValue);
                        mCache.put(LoadRealWeatherDataTimeKey, LoadRealWeatherDataTimeValue);
                        mCache.put(lang + "loadRealWeatherData" + data.getInteger("city_id"), data);
                        // The page rebound is item_position, not a page looked up from city_id.
                        notifyItemChanged(item_position, 1);
                        // 表示成功加载数据 code 为2
                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);


                        // 隐藏提示
                        Message msg2 = new Message();
                        msg2.what = 3;
                        // Queued for 2000 ms later, so the success notice stays on screen that
                        // long before the strip hides.
                        handler.sendMessageDelayed(msg2, 2000);
                    }

                    @Override
                    public void onAfterFailure() {

                        // The loading notice is hidden again, or turns to the no-network one.
                        Message msg = new Message();
                        msg.what = hasNetworkConnected ? 3 : 0;
                        handler.sendMessage(msg);
                    }
                });


    }

    /**
     * 获取本地缓存的逐小时天气作为实况天气
     *
     * @param cityID
     */
    public void GetCityRealWeatherForLocal(int cityID) {
        //表示正在加载数据  开启提示 code为1
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
        // For example, lang "eng" and city 101 give the key "engeveryhour101".
        String everyhour_key = lang + "everyhour" + cityID;

        Log.i(tag, "GetCityRealWeather结果:" + everyhour_key);
        JSONArray nowday = mCache.getAsJSONArray(everyhour_key);
        if (nowday != null && nowday.size() > 1) {
            JSONObject data = nowday.getJSONObject(1);
            Log.i(tag, "GetCityRealWeather结果:" + data.toJSONString());
            JSONObject realWeather = new JSONObject();
            realWeather.put("tem", data.getString("temperature"));
            realWeather.put("wp", data.getString("wp"));
            realWeather.put("wind_level", data.getString("wind_lv"));
            Log.i(tag, "GetCityRealWeather结果:" + realWeather);
            mCache.put(lang + "loadRealWeatherData" + cityID, realWeather);

        }

        notifyItemChanged(item_position, 1);
        // 表示成功加载数据 code 为2
        msg = new Message();
        msg.what = 2;
        handler.sendMessage(msg);


        //隐藏提示
        Message msg2 = new Message();
        msg2.what = 3;
        handler.sendMessageDelayed(msg2, 2000);
    }

    /**
     * 根据城市id 判断当前该城市的实时天气数据 是否更新完毕
     * 返回 true（是） false （否）
     *
     * @param cityID
     */
    private boolean checkRealWeatherEnableByCityId(int cityID) {
        // Returns false when no fetch time is stored for this city. Otherwise it returns true only
        // when fewer than 540 seconds have passed since that fetch. The stored value must parse as
        // an int.
        Log.i(tag, "checkRealWeatherEnableByCityId cityId:" + cityID);
        String LoadRealWeatherDataTimeKey = lang + "RealWeatherDataTime" + cityID;

        String LoadRealWeatherDataTimeValue = mCache.getAsString(LoadRealWeatherDataTimeKey);
        if (LoadRealWeatherDataTimeValue==null) {
            return false;
        }

        int RealWeatherDataTime = Integer.valueOf(LoadRealWeatherDataTimeValue);
        int nowTimeStamp = commonTool.getSecondTimestamp(new Date());
        Log.i(tag, "checkRealWeatherEnableByCityId RealWeatherDataTime:" + RealWeatherDataTime);
        Log.i(tag, "checkRealWeatherEnableByCityId nowTimeStamp:" + nowTimeStamp);
        if (nowTimeStamp - RealWeatherDataTime < 3 * 60 * 3) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Runs inside the fragment and writes its fields directly. Each connectivity broadcast
     * recomputes hasNetworkConnected from the current state and redraws the network-dependent UI.
     */
    public class NetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.i(tag, "广播：接收到网络状态改变的广播");
            if (NetworkUtil.isNetworkConnected(mContext)) {
                hasNetworkConnected = true;
            } else {
                hasNetworkConnected = false;
            }

            changeUiByNetstatus();
            Log.i(tag, "广播：当前网络连接状态" + hasNetworkConnected);


        }

    }

    /**
     * 获取虚拟按键高度
     *
     * @param context
     * @return
     */
    public static int getNavigationBarHeight(Context context) {

        // Looks up the system dimension "navigation_bar_height" in the "android" package and
        // returns it in pixels. It returns 0 when that resource does not exist.
        int result = 0;

        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");

        if (resourceId > 0) {

            result = context.getResources().getDimensionPixelSize(resourceId);

        }

        return result;

    }


    /**
     * Uses the real display metrics, which include system bar areas, and converts the width to dp
     * by truncation. For example, 1080 px at density 3.0 gives 360. The value is stored as a
     * string under "screenWidth".
     */
    public void getDP() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        //垂直方向分辨率
        int height = dm.heightPixels;
        //屏幕密度
        float density = dm.density;
        //得到用dp做单位的宽度
        int screenWidth = (int) (dm.widthPixels / density);
        System.out.println("screenWidth" + screenWidth + "density" + density);
        mCache.put("screenWidth", screenWidth + "");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (commonTool.isLogin(mContext)) {
            Log.d(tag, "已经登录");
            login_tip_module.setVisibility(View.INVISIBLE);
        } else {
            Log.d(tag, "未登录");
            login_tip_module.setVisibility(View.VISIBLE);
        }
    }

    private static final int BAIDU_ACCESS_COARSE_LOCATION = 100;


    /**
     * 记录 获取build中的 refname
     */
    public void recordReferrer(String refer, String deviceID) {
        Log.i(tag, "recordReferrer");

        String localtion_nation = mCache.getAsString("bd_localtion_nation");

        //如果没有 nation 则将其置为空
        if (localtion_nation == null) {
            localtion_nation = "";
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("refer", refer);
        param.put("language", lang);
        param.put("registerID", deviceID);
        param.put("dev_id", mCache.getAsString("dev_id"));
        param.put("localtion_nation", localtion_nation);

        Log.i(tag, "recordReferrer参数:" + param);
        RetrofitRequest.sendPostRequest("https://app.forecast-service.example/v2.0/clientPhp/recordReferrer.php"
                , param
                , BaseResult.class
                , new RetrofitRequest.ResultHandler<BaseResult>(getActivity()) {
                    @Override
                    public void onBeforeResult() {
                    }

                    @Override
                    public void onResult(BaseResult result) {
                        Log.i(tag, "recordReferrer code:" + result.getStatus_code());
                        Log.i(tag, "recordReferrer desc:" + result.getStatus_txt());
                    }

                    @Override
                    public void onAfterFailure() {


                    }
                });

        Log.d("zzzzzzz", "" + referrerNotRecorded);
        // Cleared right after the request is queued, without waiting for the reply.
        referrerNotRecorded = false;
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this fragment, so
     * handleMessage runs there even for messages sent from request callbacks or with a delay.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(tag, "提示信状态value：" + msg.what);
            // Codes: 0 is the no-network notice in red, 1 the loading notice in grey and 2 the
            // success notice in green. The colours are opaque ARGB values. Codes 0 to 2 also
            // shrink the header margin.
            if (msg.what == 0) {
                Log.i(tag, "提示信状态：" + "noNetwork");
                changeHead();
                update_info_module.setVisibility(View.VISIBLE);
                upgrade_tip_image.setBackground(getResources().getDrawable(R.drawable.no_network));
                upgrade_tip.setText(getResources().getString(R.string.weather_data_update_no_network));
                upgrade_tip.setTextColor(0xfff36767);
            } else if (msg.what == 1) {
                Log.i(tag, "提示信状态：" + "loading");
                changeHead();
                update_info_module.setVisibility(View.VISIBLE);
                upgrade_tip.setText(getResources().getString(R.string.weather_data_update_doing));
                upgrade_tip_image.setBackground(getResources().getDrawable(R.drawable.weather_date_loading));
                upgrade_tip.setTextColor(0xffb9bdc5);
            } else if (msg.what == 2) {
                Log.i(tag, "提示信状态：" + "loadSuccess");
                changeHead();
                update_info_module.setVisibility(View.VISIBLE);
                upgrade_tip.setText(getResources().getString(R.string.weather_data_update_success));
                upgrade_tip_image.setBackground(getResources().getDrawable(R.drawable.success));
                upgrade_tip.setTextColor(0xff5feb86);

            } else {
                // Any other code, including 3, hides the strip and restores the header margin.
                Log.i(tag, "提示信状态：" + "隐藏");
                resetHead();
                update_info_module.setVisibility(View.INVISIBLE);
            }
        }
    };


    private boolean referrerNotRecorded = true;

    //用于接收从MyCityActivity传来的结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("上一个activity销毁时调用" + data);
        System.out.println("上一个activity销毁时调用" + requestCode);
        System.out.println("上一个activity销毁时调用" + resultCode);
        if (data != null) {
            ArrayList<Integer> mydata = data.getIntegerArrayListExtra("del_my_citys");
            System.out.println("上一个activity销毁时调用" + "del_my_citys" + mydata.toString());
            if (mydata.size() > 0) {
                mviewPager2.setCurrentItem(0, true);
                myCity = mCache.getAsJSONArray(lang + "city");
                mviewPager2.setAdapter(new ViewPagerAdapter(getActivity(), iconfont, mCache, lang, mviewPager2));
                indicator.setViewPager(mviewPager2);
            }
        }
    }


}
