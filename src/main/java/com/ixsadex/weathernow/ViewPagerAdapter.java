/*
 * Builds one full-screen weather page per saved city for a ViewPager2, filling every value from
 * the ACache rather than fetching anything. The constructor reads the city list once for the
 * current language, and getItemCount and onBindViewHolder both index that same array, so the page
 * order follows the cached list. Binding a page runs four render steps in order: current
 * conditions, the hourly strip, the sunrise and sunset icon fonts, and the daily list. Each step
 * builds its own cache key from lang, a prefix and the city id, and returns early if that key is
 * missing, so a reused holder keeps whatever it showed before. WpCode maps weather codes to an
 * image name, which setWeatherOverviewImage loads from assets, and each bind finally attaches an
 * ad listener and requests a banner ad.
 */
package com.ixsadex.weathernow;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixsadex.weathernow.adapter.WeatherDailyItemAdapter;
import com.ixsadex.weathernow.adapter.WeatherHourlyItemAdapter;
import com.ixsadex.weathernow.network.model.WeatherDailyItemModel;
import com.ixsadex.weathernow.network.model.WeatherHourlyItemModel;
import com.ixsadex.weathernow.util.Common;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends RecyclerView.Adapter<ViewPagerAdapter.ViewHolder> {
    private String tag = "ViewPageAdapterPage";
    /**
     * Assigned only when a page is bound with lang "vnm"; the banner's click listener reads this
     * field when it fires.
     */
    private LocalBroadcastManager localBroadcastManager;

    private ViewPager2 viewPager2;
    private Context mContext;
    private ACache mCache;
    private Common commonTool;
    private String lang;
    private Resources resources;
    /**
     * Snapshot of the cached city list taken once in the constructor; nothing else reassigns it,
     * so cities saved later appear only in a newly built adapter.
     */
    private JSONArray myCity;
    private Typeface iconfont;
    private Typeface NexaBold;
    private LayoutInflater mInflater;

    /**
     * Holds the view lookups for one activity_weather_index page so each bind reuses them instead
     * of searching the tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout weather_overview_air_module;
        RelativeLayout weather_overview_uv_module;

        RelativeLayout zalo_activity_banner_container;

        TextView weather_overview_temperature_integer;
        TextView weather_overview_temperature_decimal;

        TextView weather_overview_wind_content;
        TextView weather_overview_uv_content;
        TextView weather_overview_air_content;
        TextView weather_overview_humidity_content;
        TextView weather_sunup_icon;
        TextView weather_sunset_icon;

        TextView weather_sunup_content;
        TextView weather_sunset_content;

        ImageView weather_overview_code_image;

        RecyclerView weatherOverviewRecyclerView;
        RecyclerView weather_daily_recycler_module;

        AdView mAdView;

        /**
         * Every id must exist in the inflated layout: findViewById returns null otherwise, and the
         * first setter called on that field in a bind throws a NullPointerException.
         */
        ViewHolder(View view) {
            super(view);
            weather_overview_air_module = (RelativeLayout) view.findViewById(R.id.weather_overview_air_module);
            weather_overview_uv_module = (RelativeLayout) view.findViewById(R.id.weather_overview_uv_module);
            zalo_activity_banner_container = (RelativeLayout) view.findViewById(R.id.zalo_activity_banner_container);
            weather_overview_temperature_integer = (TextView) view.findViewById(R.id.weather_overview_temperature_integer);
            weather_overview_temperature_decimal = (TextView) view.findViewById(R.id.weather_overview_temperature_decimal);
            weather_overview_wind_content = (TextView) view.findViewById(R.id.weather_overview_wind_content);
            weather_overview_uv_content = (TextView) view.findViewById(R.id.weather_overview_uv_content);
            weather_overview_air_content = (TextView) view.findViewById(R.id.weather_overview_air_content);
            weather_overview_humidity_content = (TextView) view.findViewById(R.id.weather_overview_humidity_content);
            weather_sunup_icon = (TextView) view.findViewById(R.id.weather_sunup_icon);

            weather_sunset_icon = (TextView) view.findViewById(R.id.weather_sunset_icon);
            weather_sunup_content = (TextView) view.findViewById(R.id.weather_sunup_content);
            weather_sunset_content = (TextView) view.findViewById(R.id.weather_sunset_content);
            weather_overview_code_image = (ImageView) view.findViewById(R.id.weather_overview_code_image);
            weatherOverviewRecyclerView = (RecyclerView) view.findViewById(R.id.weather_overview_recycler_module);
            weather_daily_recycler_module = (RecyclerView) view.findViewById(R.id.weather_daily_recycler_module);
            mAdView = (AdView)view.findViewById(R.id.adView);
        }
    }

    // Constructor
    public ViewPagerAdapter(Context context, Typeface iconfont, ACache mCache, String lang, ViewPager2 viewPager2) {
        this.mInflater = LayoutInflater.from(context);
        this.viewPager2 = viewPager2;
        this.mCache = mCache;
        this.lang = lang;
        this.iconfont = iconfont;

        this.mContext = context;

        this.commonTool = new Common();
        this.resources = context.getResources();
        // Replaces the iconfont passed to the constructor with the one loaded from assets, so the
        // page icons always use the asset font.
        this.iconfont = Typeface.createFromAsset(resources.getAssets(), "iconfont/iconfont.ttf");
        this.NexaBold = Typeface.createFromAsset(resources.getAssets(), "iconfont/NexaBold.otf");
        // The key is lang + "city", so each language keeps its own city list; a missing key
        // becomes an empty array, giving zero pages instead of a null dereference in getItemCount.
        this.myCity = mCache.getAsJSONArray(lang + "city");
        if (myCity == null) this.myCity = JSON.parseArray("[]");
        Log.i(tag, "myCity" + myCity);

    }

    // 绑定到对应的xml
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the page itself when it shows
        // the holder.
        View view = mInflater.inflate(R.layout.activity_weather_index, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // 载入数据
        JSONObject cityItem = myCity.getJSONObject(position);
        String cityItemId = cityItem.getString("id");

        Log.i(tag, "cityItem：" + cityItem);
        Log.i(tag, "cityItemId：" + cityItemId);

        // Visibility is set in both branches, so a holder's banner state always matches this
        // adapter's language.
        if (this.lang.equals("vnm")) {
            holder.zalo_activity_banner_container.setVisibility(View.VISIBLE);
            localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
            holder.zalo_activity_banner_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sent through the local broadcast manager, so only receivers registered in
                    // this app for the "MY_BROADCAST" action receive it.
                    localBroadcastManager.sendBroadcast(new Intent("MY_BROADCAST"));
                }
            });
        } else {
            holder.zalo_activity_banner_container.setVisibility(View.GONE);
        }

        // 各模块的渲染
        weatherOverviewModule(holder, cityItemId);
        weatherHourlyModule(holder, cityItemId);
        weatherSunupSunsetModule(holder);
        weatherDailyModule(holder, cityItemId);

        // A new listener is set on every bind, replacing the previous one; all it does is log ad
        // events.
        holder.mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                System.out.println("google Ads onAdLoaded");
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                System.out.println("google Ads onAdFailedToLoad" + errorCode);
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                System.out.println("google Ads onAdOpened");
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdClicked() {
                System.out.println("google Ads onAdClicked");
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });

        // A fresh request, marked for one test device, is built and loaded on every bind, so each
        // page shown again asks for a new ad.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("871EC346B18AA61125C866209D3F56D2").build();
        holder.mAdView.loadAd(adRequest);

    }

    // 通知数量
    @Override
    public int getItemCount() {
        // RecyclerView calls this often, so this line logs on each call.
        Log.i(tag, "myCitysize()：" + myCity.size());
        return myCity.size();
    }

    // 渲染空气质量和风力
    public void weatherOverviewModule(ViewHolder holder, String cityItemId) {
        // With lang "chn" the page shows the air-quality block, otherwise the UV block; INVISIBLE
        // keeps the hidden block's space in the layout.
        Log.i(tag, "weatherOverviewModule");

        // 筛选对应显示空气还是UV
        if (this.lang.equals("chn")) {
            holder.weather_overview_air_module.setVisibility(View.VISIBLE);
            holder.weather_overview_uv_module.setVisibility(View.INVISIBLE);
        } else {
            holder.weather_overview_air_module.setVisibility(View.INVISIBLE);
            holder.weather_overview_uv_module.setVisibility(View.VISIBLE);
        }

        // 两个数字和单位的设置
        holder.weather_overview_temperature_integer.setTypeface(NexaBold);
        // The temperature is split into two views so the part after the decimal point can be
        // styled on its own; both use the bold number font.
        holder.weather_overview_temperature_decimal.setTypeface(NexaBold);

        // 缓存读取
        String realWeatherKey = this.lang + "loadRealWeatherData" + cityItemId;
        // For example, lang "eng" and city id "42" give the key "engloadRealWeatherData42"; if it
        // is missing, the method returns before any text or image is set.
        JSONObject realWeather = mCache.getAsJSONObject(realWeatherKey);
        Log.i(tag, realWeatherKey + ":" + realWeather);
        if (realWeather == null) return;

        // 处理温度
        if (realWeather.getString("tem") != null && !realWeather.getString("tem").equals("")) {
            // Splits on a literal dot: "23.5" shows "23." and "5°", "23" shows "23." and "0°", and
            // "-3.2" shows "-3." and "2°".
            String[] temList = realWeather.getString("tem").split("\\.");
            String temperature_integer, temperature_decimal;

            temperature_integer = temList[0];
            if (temList.length > 1) {
                temperature_decimal = temList[1];
            } else {
                temperature_decimal = "0";
            }
            holder.weather_overview_temperature_integer.setText(temperature_integer + ".");
            holder.weather_overview_temperature_decimal.setText(temperature_decimal + "°");
        }

        // 处理天气状态和图片
        // 如果是中文，有短临就使用短临
        if (this.lang.equals("chn") && realWeather.getString("amendNowwcode") != null) {
            // For "chn", the amendNowwcode code takes priority over wp; the description is only
            // logged, and only the image reaches the view.
            Log.i(tag, "天气状态图片和文字使用短临数据");
            WpCode wpCode = new WpCode();
            JSONObject weatherCodeObject = wpCode.getWpByID(realWeather.getString("amendNowwcode"));
            // A code not in the phenomena file shows the daily list's default image.
            if (weatherCodeObject == null) weatherCodeObject = new JSONObject().fluentPut("img", "clear_day.png");
            String weatherCodeDescription = weatherCodeObject.getString("phenomena");
            String weatherCodeImage = weatherCodeObject.getString("img");
            Log.i(tag, "weatherCodeDescription：" + weatherCodeDescription);
            Log.i(tag, "weatherCodeImage：" + weatherCodeImage);
            setWeatherOverviewImage(holder, weatherCodeImage);
        } else if (realWeather.getString("wp") != null) {
            WpCode wpCode = new WpCode();
            JSONObject weatherCodeObject = wpCode.getWpByID(realWeather.getString("wp"));
            if (weatherCodeObject == null) weatherCodeObject = new JSONObject().fluentPut("img", "clear_day.png");
            String weatherCodeDescription = weatherCodeObject.getString("phenomena");
            String weatherCodeImage = weatherCodeObject.getString("img");
            Log.i(tag, "weatherCodeDescription：" + weatherCodeDescription);
            Log.i(tag, "weatherCodeImage：" + weatherCodeImage);
            setWeatherOverviewImage(holder, weatherCodeImage);
        }

        // 处理湿度
        if (realWeather.getString("rh") != null && !realWeather.getString("rh").equals("")) {
            // The part before the decimal point is parsed, so "65" or "65.0" both show "65%", and
            // "100" shows "100%".
            int rh = Integer.parseInt(realWeather.getString("rh").split("\\.")[0]);
            holder.weather_overview_humidity_content.setText(rh + "%");
        }

        // 处理aqi和uv
        if (realWeather.getInteger("aqi") != null) {
            // getInteger returns null for a missing key, so the check above prevents an unboxing
            // NullPointerException here.
            int aqi = realWeather.getInteger("aqi");
            holder.weather_overview_air_content.setText(commonTool.aqiText(aqi));
        }

        if (realWeather.getInteger("uv") != null) {
            int uv = realWeather.getInteger("uv");
            holder.weather_overview_uv_content.setText(commonTool.uvText(uv, this.resources));
        }

        // 处理风力和风向
        String wind_level = realWeather.getString("wind_level");
        // The wind text is set only when wind_level is a non-empty string.
        String windLevelDescription, windLevelDirection;
        if (wind_level != null && !wind_level.equals("")) {
            windLevelDescription = commonTool.windLevel(wind_level, this.lang);
            // The same wind_level value, read as an integer, indexes R.array.windLevelDirection,
            // so it must be numeric and within the array's bounds or this line throws.
            windLevelDirection = resources.getStringArray(R.array.windLevelDirection)[realWeather.getInteger("wind_level")];
            holder.weather_overview_wind_content.setText(windLevelDirection + " " + windLevelDescription);
        }

    }

    // 渲染逐小时模块
    public void weatherHourlyModule(ViewHolder holder, String cityItemId) {
        Log.i(tag, "weatherHourlyModule");
        // Cache key is lang + "everyhour" + city id; without that entry the hourly strip keeps its
        // previous adapter.
        String cacheKey = this.lang + "everyhour" + cityItemId;
        JSONArray everyhourJsonArray = mCache.getAsJSONArray(cacheKey);
        Log.i(tag, cacheKey + ":" + everyhourJsonArray);
        if (everyhourJsonArray == null) return;

        // 输出当前整点时间String和时间戳
        String str = commonTool.getFormatTime("yyyy-MM-dd HH:00:00");
        // The format string cuts the current time down to the whole hour, and getDateTime's result
        // is divided by 1000 to match the seconds-based "timestamp" field of the hourly entries.
        long currentTimetamp = commonTool.getDateTime(str);
        long currentTimetamp10 = currentTimetamp / 1000;

        // 逐小时数据从前一个整点开始
        long everyhourAdjusttimeStamp = currentTimetamp10 - 3600;
        Log.i(tag, "当前时刻整点的时间：" + str);
        Log.i(tag, "当前时刻整点的时间戳：" + currentTimetamp10);
        Log.i(tag, "逐小时数据的起始时间戳：" + everyhourAdjusttimeStamp);

        // 构建列表
        List<WeatherHourlyItemModel> weatherHourlyItemModelList = new ArrayList<>();
        // 从当前时刻开始，小时计数器
        int countEveryhour = 0;
        // Entries older than the start are skipped wherever they sit; the counter is checked
        // before it is incremented, so counts 0 through 24 are added and at most 25 hours are
        // shown, taken in array order.
        for (int i = 0; i < everyhourJsonArray.size(); i++) {
            JSONObject singleHour = everyhourJsonArray.getJSONObject(i);
            int singleHourTimeStamp = singleHour.getInteger("timestamp");
            if (singleHourTimeStamp < everyhourAdjusttimeStamp) continue;
            if (countEveryhour > 24) {
                break;
            } else {
                countEveryhour += 1;
            }
            String everyhourSingleTime = singleHour.getString("time");
            String everyhourSingleTemperature = singleHour.getString("temperature");
            String everyhourSingleWp = singleHour.getString("wp");
            // Each WpCode constructor reads and parses the phenomena asset again, so this runs
            // once per listed hour.
            JSONObject everyhourSingleWpObject = new WpCode().getWpByID(everyhourSingleWp);
            // An unknown code has no description and the daily list's default image.
            if (everyhourSingleWpObject == null) everyhourSingleWpObject = new JSONObject().fluentPut("phenomena", "").fluentPut("img", "clear_day.png");
            String everyhourSingleWpPhenomena = everyhourSingleWpObject.getString("phenomena");
            String everyhourSingleWpImg = everyhourSingleWpObject.getString("img");
            weatherHourlyItemModelList.add(new WeatherHourlyItemModel(everyhourSingleWpImg, everyhourSingleTime, everyhourSingleTemperature, everyhourSingleWpPhenomena, singleHourTimeStamp));
        }

        // The hourly strip scrolls horizontally; a new adapter is built on every bind from the
        // freshly filtered list.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        holder.weatherOverviewRecyclerView.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        WeatherHourlyItemAdapter weatherHourlyItemAdapter = new WeatherHourlyItemAdapter(weatherHourlyItemModelList, this.resources);
        holder.weatherOverviewRecyclerView.setAdapter(weatherHourlyItemAdapter);

    }

    // 渲染日出日落模块
    public void weatherSunupSunsetModule(ViewHolder holder) {
        // Only the icon font is set here; the sunrise and sunset times themselves are filled in by
        // weatherDailyModule.
        holder.weather_sunup_icon.setTypeface(iconfont);
        holder.weather_sunset_icon.setTypeface(iconfont);
    }

    // 渲染7天模块
    public void weatherDailyModule(ViewHolder holder, String cityItemId) {
        Log.i(tag, "weatherDailyModule");
        // Cache key is lang + "chartLine" + city id; if it is missing, the sunrise, sunset and
        // daily list all stay as they were.
        String cacheKey = this.lang + "chartLine" + cityItemId;
        JSONArray chartLineJsonArray = mCache.getAsJSONArray(cacheKey);
        Log.i(tag, cacheKey + ":" + chartLineJsonArray);
        if (chartLineJsonArray == null) return;

        // 今天的日出日落
        JSONObject weatherDailyToday = chartLineJsonArray.getJSONObject(1);
        Log.i(tag, "weatherDailyToday" + weatherDailyToday);
        // 设置日出日落
        if (weatherDailyToday != null) {
            String sunrise = weatherDailyToday.getString("sunrise");
            String sunset = weatherDailyToday.getString("sunset");
            holder.weather_sunup_content.setText(sunrise);
            holder.weather_sunset_content.setText(sunset);
        }

        // 设置每天具体的要素
        List<WeatherDailyItemModel> weatherDailyItemModelList = new ArrayList<>();
        // Every entry, including index 0, becomes a row in the daily list, and an unknown
        // wp_decode code falls back to the default image.
        for (int i = 0; i < chartLineJsonArray.size(); i++) {
            JSONObject singleDay = chartLineJsonArray.getJSONObject(i);

            String singleDayTime = singleDay.getString("time");
            String singleDayMaxtEM = singleDay.getString("max_tem");
            String singleDayMinTem = singleDay.getString("min_tem");

            String singleDayWpDecode = singleDay.getString("wp_decode");
            JSONObject singleDayWpDecodeObject = new WpCode().getWpByID(singleDayWpDecode);
            String singleDayImg = "clear_day.png";
            if (singleDayWpDecodeObject != null) {
                singleDayImg = singleDayWpDecodeObject.getString("img");
            }
            weatherDailyItemModelList.add(new WeatherDailyItemModel(singleDayImg, singleDayTime, singleDayMaxtEM, singleDayMinTem));
        }

        // The layout manager's default vertical orientation is kept, so days are listed top to
        // bottom.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        holder.weather_daily_recycler_module.setLayoutManager(linearLayoutManager);
        WeatherDailyItemAdapter weatherDailyItemAdapter = new WeatherDailyItemAdapter(weatherDailyItemModelList, mContext, resources);
        holder.weather_daily_recycler_module.setAdapter(weatherDailyItemAdapter);

    }

    /**
     * The asset path is "images/weatherImage/" plus the image name; if the file cannot be opened,
     * the IOException is only printed and the previous image stays on screen.
     */
    public void setWeatherOverviewImage(ViewHolder holder, String image) {
        try {
            String imageFilePath = "images/weatherImage/" + image;
            Log.i(tag, "weatherCodeDescription" + imageFilePath);
            InputStream is = resources.getAssets().open(imageFilePath);
            Bitmap mBitmap = BitmapFactory.decodeStream(is);
            is.close();
            holder.weather_overview_code_image.setImageBitmap(mBitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
