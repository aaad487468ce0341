/*
 * Runs the splash screen and decides how the app starts. onCreate stores any page and order
 * parameters from a launching URL in ACache, registers a connectivity receiver, sends a
 * device-init request, reads the app version, and then calls checkFirst. On a first launch with
 * network, the app asks for location permission, picks a city from the location or the language
 * default, and fetches twenty-two-day and hourly data for it. On a first launch without network,
 * it shows the grey view until the receiver sees a connection and calls checkFirst again. On later
 * launches, it checks for updates, may show a dialog, and then reloads data for each saved city
 * unless that was already done today. uiHandler counts finished requests through post_num and
 * should_num, and startMain logs the launch and opens MainActivity.
 */
package com.ixsadex.weathernow;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.ixsadex.weathernow.dialog.CheckUpdateDialog;
import com.ixsadex.weathernow.network.RetrofitRequest;
import com.ixsadex.weathernow.network.result.BaseResult;
import com.ixsadex.weathernow.network.result.GetCityWeatherEveryhourResult;
import com.ixsadex.weathernow.network.result.GetTwentyTwoDaysDataResult;
import com.ixsadex.weathernow.network.result.GetUpdateResult;
import com.ixsadex.weathernow.util.Common;
import com.ixsadex.weathernow.util.DeviceIdUtil;
import com.ixsadex.weathernow.util.EasySP;
import com.ixsadex.weathernow.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult,
     * so both places must use this same constant.
     */
    private final static int BAIDU_ACCESS_COARSE_LOCATION = 100;//百度定位

    /**
     * Stays "1" if getVersionName throws in onCreate.
     */
    String nowversion = "1";
    /**
     * Compared with the server's version_code in GetUpdate; if the lookup fails it stays 0, so any
     * positive server code counts as newer.
     */
    int versionCode = 0;
    private NetBroadcastReceiver netBroadcastReceiver;
    private String tag = "SplashPage";
    /**
     * Set once in onCreate and then updated by NetBroadcastReceiver; checkFirst reads it to choose
     * between the online and offline paths.
     */
    private boolean hasNetworkConnected = false; //当前的网络状态，true = 连接、false = 未连接
    /**
     * Filled by checkCache in onCreate; in this class it is only logged and does not affect any
     * decision.
     */
    private boolean hasDataCache = false; //当前初始化需要数据接口是否有缓存，true = 有缓存、false = 无缓存
    /**
     * Read from the cache before initDevice runs, so the device-init request sends it; on a first
     * launch it is null, and "" + null sends the text "null".
     */
    private String activiteCityID; //当前选定的城市ID

    private Context mContext;

    // 总的请求数
    int post_num = 1;
    // 应该请求数
    int should_num = 2;
    // 有请求失败时，不记录当日已加载
    private boolean loadFailed = false;

    /**
     * 无网局面
     **/
    private RelativeLayout networkEnableView; //有网络状态的内容（高亮的Logo）
    private LinearLayout networkUnableView; //无网络状态的内容（灰色Logo）
    /**
     * Set to true only in checkFirst's first-launch offline branch; the receiver uses it to
     * re-enter checkFirst once when a connection appears.
     */
    private boolean showNoNetworkView = false; //是否显示无网的UI

    /**
     * Created in onCreate before checkFirst, so the location and permission callbacks can map
     * names and IDs to cities through it.
     */
    City cityObj;

    /**
     * May be null; startMain passes "" instead when it is.
     */
    private String registerId;
    /**
     * Shared key-value store for flags, location fields and downloaded weather; most data keys are
     * prefixed with lang, so each language keeps its own copy.
     */
    ACache mCache;
    EasySP easySP;
    private Common commonTool;


    /**
     * Counts finished data requests; every success or failure callback of TwentyTwoData and
     * GetCityWeatherEveryhour posts one message with what = 1.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {


                // post_num starts at 1, so startMain fires once post_num passes should_num. With
                // one city, should_num is 2: the first message makes post_num 2 and the second
                // makes it 3 > 2. With three cities, should_num is 6 and the sixth message makes
                // post_num 7.
                case 1: {
                    post_num++;
                    System.out.println("**************string" + post_num);
                    if (post_num > should_num) {
                        String today = commonTool.getFormatTime("yyyy-MM-dd");
                        // The date is stored only when no request failed, so a failure makes
                        // loadTwentyTwoData fetch again on the next launch the same day.
                        if (!loadFailed) mCache.put(lang + "loadTwentyTwoDataTime", today);
                        startMain();
                    }
                    break;
                }
                default: {
                    break;
                }

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除状态栏
        Window window = getWindow();
        // The fullscreen flag is added before setContentView so the splash layout draws without a
        // status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // For the "vnm" language, the default splash image is replaced with another drawable.
        if (lang.equals("vnm")) {
            ((ImageView)findViewById(R.id.splash_image)).setImageDrawable(getResources().getDrawable(R.drawable.splash_iphone));
        }


        // The cache must exist before the URL parsing, initDevice and checkFirst below, since they
        // all read or write it.
        mCache = ACache.get(App.getContext());

        // 设置语言
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            // Below Android N the app language is applied by hand for this activity.
            LanguageUtil.changeAppLanguage(this, language);
        }

        mContext = this;

        // 初始化设备信息，主要是为了获取设备设备ID与推送的RegisterId信息
        DeviceIdUtil deviceIdUtil = new DeviceIdUtil(mContext);
        // The results of these two calls are not kept here; only RegisterID's result is stored.
        deviceIdUtil.getDeviceId();
        deviceIdUtil.googleId();
        registerId = deviceIdUtil.RegisterID();

        // 初始化SP
        easySP = EasySP.init(mContext);
        // 常用工具包实例化
        commonTool = new Common();

        // 解析Uri信息（只有从网页调起时，才会有相关的传递参数）
        Uri uri = getIntent().getData();

        Log.i(tag, "url调起时传递的参数：" + uri);
        Log.i(tag, "手机当前数据语言 启动页：" + lang);

        // 解析url中的指定参数值
        if (uri != null) {
            uri.getQuery();
            // The page value is written under "openPageItem" so it can be read later under that
            // same key; an empty value is ignored.
            String pageIndex = uri.getQueryParameter("page");
            if (pageIndex != null && !pageIndex.equals("")) {
                mCache.put("openPageItem", pageIndex); //记录外部传递过来的页码
                Log.i(tag, "url调起时传递的参数page：" + pageIndex);

                if (pageIndex.equals("FreeDetail")) {
                    // 外面需要传递orderId参数
                    String orderId = uri.getQueryParameter(uri.getQueryParameter("orderId") != null ? "orderId" : "order_id");
                    String orderUserId = uri.getQueryParameter("orderUserId");
                    String actId = uri.getQueryParameter("actId");
                    Log.i(tag, "url调起时传递的参数orderId：" + orderId);
                    Log.i(tag, "url调起时传递的参数orderUserId：" + orderUserId);
                    Log.i(tag, "url调起时传递的参数actId：" + actId);
                    mCache.put("openPageFreeDetailOrderId", orderId);
                    mCache.put("orderUserId", orderUserId);
                    mCache.put("actId", actId);
                }
            }
        }
        // Must be created before checkFirst, because the location paths call getIDByCityName and
        // getCityByCityID on it.
        cityObj = new City();

        // 注册网络状态广播
        this.netBroadcastReceiver = new NetBroadcastReceiver();
        // Paired with unregisterReceiver in onDestroy; removing either one breaks the pairing.
        registerReceiver(this.netBroadcastReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        // 加载缓存的相关数据，包含城市数据
        activiteCityID = mCache.getAsString("activiteCityID");
        // Fire-and-forget; its result does not gate startup.
        initDevice();
        hasNetworkConnected = NetworkUtil.isNetworkConnected(mContext);
        hasDataCache = checkCache();
        Log.i(tag, "网络连接状态：" + hasNetworkConnected);
        Log.i(tag, "当前选择的城市：" + activiteCityID);
        Log.i(tag, "数据缓存状态：" + hasDataCache);


        // 无网局面的两个内容对象
        networkEnableView = (RelativeLayout) findViewById(R.id.network_enable_view);
        networkUnableView = (LinearLayout) findViewById(R.id.network_unable_view);

        // If either lookup fails, the defaults above remain and startup continues.
        try {
            nowversion = getVersionName();
            versionCode = getVersionCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called last, so the cache, views, network flag and version code are all ready when it
        // branches.
        checkFirst();
    }

    /**
     * 检查是否第一次打开
     */
    public void checkFirst() {
        // "isFirstOpen" is written only on the online branch, so an offline first launch leaves it
        // null and the receiver's later call to checkFirst takes the first-launch path again.
        if (mCache.getAsString("isFirstOpen")==null) { //第一次打开app
            if (hasNetworkConnected) { //网络连接状态ok
                mCache.put("isFirstOpen","false"); //这里将isFirstOpen改为false了，所以以后这里将一直走else
                myPermissionRequest();
            } else { //第一次打开app，无网就不能启动app，除非有网
                showNoNetworkView = true;
                networkEnableView.setVisibility(View.GONE);
                networkUnableView.setVisibility(View.VISIBLE);
            }
        } else {
            // 自动启动APP
            if(hasNetworkConnected){
                // GetUpdate reaches loadTwentyTwoData on success, on failure, or through the
                // dialog callback.
                GetUpdate();
            }else{
                // Offline later launches go straight to MainActivity with whatever is cached; no
                // requests are made and uiHandler never counts.
                startMain();
            }

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(tag,"onNewIntent");
        // A new intent while the splash is open just closes it, and the flow already started
        // continues.
        finish();
    }

    /**
     * 将当前Key对应的Times计数加1
     *
     * @param key
     */
    public void checkTimes(String key) {
        // Increments a counter stored as text under key + "Times": "3" becomes 4, and a missing or
        // empty value starts at 1. Non-numeric text makes parseInt throw.
        String times = mCache.getAsString(key + "Times");
        if (times != null && !times.equals("")) {
            Integer newTimes = Integer.parseInt(times) + 1;
            mCache.put(key + "Times", newTimes);
        } else {
            mCache.put(key + "Times", 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(netBroadcastReceiver);
    }

    public void startMain() {
        // 如果registerId没有拿到，也不干扰启动流程，不过建议调试时，一定要拿到，不然会导致APP无法接受推送程序推送的消息。
        // 记录启动日志
        recordLaunchLog(registerId == null ? "" : registerId);

        // 延迟1秒启动页面
        new Handler().postDelayed(new Runnable() {
            public void run() {
                final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 1000);
    }


    /**
     * 检查当前客户选择城市的温度图缓存是否存在，不存在返回false，
     * 客户初次使用，选择默认城市，客户后续选择城市都只有一个城市
     *
     * @return
     */
    private boolean checkCache() {
        // The key combines lang, "chartLine" and the city ID; both the ID and the cached array
        // must be non-null for the method to return true.
        JSONArray chartline = mCache.getAsJSONArray(lang + "chartLine" + activiteCityID);
        if (activiteCityID != null && chartline != null) {
            return true;
        }
        return false;
    }

    /**
     * 加载三日预报，一周预报，二十二天预报
     */
    private void loadTwentyTwoData() {
        // Compares today's yyyy-MM-dd string with the date the uiHandler saved after a full
        // successful load; if they are equal, no request is made.
        String today = commonTool.getFormatTime("yyyy-MM-dd");
        String ttTime = mCache.getAsString(lang+"loadTwentyTwoDataTime");
        if (ttTime!=null && today.equals(ttTime)) { // 如果当日二十二天数据不需要进行重新加载，则直接调起APP
            Log.i(tag, "当前TwentyTwoData不需要重新加载");
            startMain();
        } else { // 如果当日二十二天数据需要重新加载
            Log.i(tag, "当前TwentyTwoData需要重新加载");
            // Holds the saved city list that the location and permission paths write as a
            // one-element array.
            JSONArray stringhcity = mCache.getAsJSONArray(lang+"city");
            System.out.println("**************stringhcity"+stringhcity);
            if (null!=stringhcity){
                // Each city sends two requests and each posts exactly one message, so two cities
                // give should_num 4 and startMain runs after the fourth message.
                should_num = stringhcity.size()*2;
                for (int i=0;i<stringhcity.size();i++){
                    JSONObject jsonItem = stringhcity.getJSONObject(i);
                    TwentyTwoData(jsonItem.getInteger("id").toString());
                    GetCityWeatherEveryhour(jsonItem.getInteger("id").toString());
                }
            }else{
                // With no city list, startup falls back to the permission and location path, which
                // writes the list and fetches one city; should_num keeps its starting value of 2
                // for that case.
                myPermissionRequest();
            }

        }
    }

    /**
     * 获取三日预报，一周预报，二十二天预报
     *
     * @param cityid
     */
    public void TwentyTwoData(String cityid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cityid", cityid);
        // wDb carries the language, so the server answers for the same language as the cache keys.
        params.put("wDb", lang);
        Log.i(tag,"加载TwentyTwoData参数cityid："+cityid);
        Log.i(tag,"加载TwentyTwoData参数wDb："+lang);
        RetrofitRequest.sendPostRequest("https://app.forecast-api.example/v2.0/clientPhp/TwentyTwoData.php", params, GetTwentyTwoDaysDataResult.class,
                new RetrofitRequest.ResultHandler<GetTwentyTwoDaysDataResult>(SplashActivity.this) {
                    @Override
                    public void onResult(GetTwentyTwoDaysDataResult result) {
                        Log.i(tag, "请求TwentyTwoData成功");
                        // The localized wind-direction names are passed to getChartLine so it can
                        // build the chart-line data.
                        String[] windDirections = getResources().getStringArray(R.array.wind);

                            System.out.println("**************stringTwentyTwoDays"+result.getCityId());
                            // The keys use the city ID from the result, not the cityid argument.
                            mCache.put(lang+"chartLine" + result.getCityId(), result.getChartLine(lang, windDirections));
                            mCache.put(lang+"tomorrowWeather" + result.getCityId(), result.getTomorrowWeather());
                            mCache.put(lang+"todayWeather" + result.getCityId(), result.getTodayWeather());


                        // A success posts the same counting message as a failure; only loadFailed
                        // tells them apart.
                        Message message = new Message();
                        message.what =1;
                        uiHandler.sendMessage(message);
                    }

                    @Override
                    public void onBeforeResult() {

                    }

                    @Override
                    public void onAfterFailure() {
                        Log.i(tag, "请求TwentyTwoData失败");
                        // loadFailed is set before the message is posted, so the handler sees it
                        // when it counts this request.
                        loadFailed = true;
                        Message message = new Message();
                        message.what =1;
                        uiHandler.sendMessage(message);
                    }
                });
    }

    /**
     * 获取小时天预报
     *
     * @param cityid
     */
    public void GetCityWeatherEveryhour(String cityid) {
        // This local commonTool hides the field of the same name.
        Common commonTool = new Common();
        JSONObject timeobj = commonTool.getNowTime();
        // Builds "year-month-day hour:minute:second" from getNowTime's parts; padding depends on
        // what Common returns.
        String nowTime = timeobj.getString("year") + "-" + timeobj.getString("month") + "-" + timeobj.getString("day") + " " + timeobj.getString("hour") + ":" + timeobj.getString("minute") + ":" + timeobj.getString("second");
        Map<String, String> params = new HashMap<String, String>();
        params.put("cid", "" + cityid);
        params.put("time", nowTime);
        params.put("wDb", lang);

        RetrofitRequest.sendPostRequest("https://app.forecast-api.example/v2.0/clientPhp/GetCityWeatherEveryhour.php", params, GetCityWeatherEveryhourResult.class,
                new RetrofitRequest.ResultHandler<GetCityWeatherEveryhourResult>(SplashActivity.this) {

                    @Override
                    public void onResult(GetCityWeatherEveryhourResult result) {
                        System.out.println("&&&getData"+result.getData());
                            // Hourly data is cached per language and city under lang + "everyhour"
                            // + the result's city ID.
                            mCache.put(lang+"everyhour" + result.getCityId(), result.getData());

                        Message message = new Message();
                        message.what =1;
                        uiHandler.sendMessage(message);

                    }

                    @Override
                    public void onBeforeResult() {

                    }

                    @Override
                    public void onAfterFailure() {
                        // A failure still counts toward should_num, so startup never waits on a
                        // failed request.
                        loadFailed = true;
                        Message message = new Message();
                        message.what =1;
                        uiHandler.sendMessage(message);
                    }
                });
    }
    /**
     * From Android M on, the permission may need a runtime request whose answer arrives in
     * onRequestPermissionsResult; below M it is granted at install, so location starts at once.
     */
    private void myPermissionRequest() {
        //1 检查是否有权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkSelfPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, BAIDU_ACCESS_COARSE_LOCATION);
            } else {
                //已有权限执行相应操作
                myLocation();
            }
        } else {
            //执行相应操作
            myLocation();
        }
    }
    private void myLocation(){
        // The callback caches location details, sets the active city and starts the two data
        // requests that uiHandler counts.
        BdLocationUtil.getInstance().requestLocation(new BdLocationUtil.MyLocationListener() {
            @Override
            public void myLocation(BDLocation location) {
                // 当前语言下的默认城市
                String defaultCity = getDefaultCityIdByLanguage(lang);
                // Written first as lang, and overwritten by the country check when the location
                // type matches.
                mCache.put("location_lang",lang);
                // The address fields are read and cached only when getLocType() returns 161; for
                // any other type the language default is used and no address is cached.
                if (location.getLocType() == 161) {
                    // 国家
                    String country = location.getCountry();
                    // 省
                    String province = location.getProvince();
                    // 市区
                    String city = location.getCity();
                    // 区、县
                    String district = location.getDistrict();
                    // 街道、地区
                    String street = location.getStreet();

                    mCache.put("bd_localtion_nation",country);
                    mCache.put("bd_localtion_province",province);
                    mCache.put("bd_localtion_city",city);
                    mCache.put("bd_localtion_district",district);
                    mCache.put("bd_localtion_street",street);
                    mCache.put("location_street",street);



                    Log.i(tag, "getCountry："+country);
                    Log.i(tag, "getProvince："+province);
                    Log.i(tag, "getCity："+city);
                    Log.i(tag, "getDistrict："+district);
                    Log.i(tag, "getStreet："+street);
                    // The located city is looked up only when the country matches the language:
                    // "Viet Nam" with vnm, "中国" with chn.
                    if(country.equals("Viet Nam") && lang.equals("vnm")) {
                        defaultCity = cityObj.getIDByCityName(province, city);
                        mCache.put("location_provinceName",province);
                        mCache.put("location_cityName",city);
                    }else if(country.equals("中国")&&lang.equals("chn")){
                        // When province and city are equal, the district is used as the city name:
                        // province "X", city "X", district "Y" looks up ("X", "Y").
                        if(province.equals(city))
                            city = district;
                        defaultCity = cityObj.getIDByCityName(province, city);
                        mCache.put("location_provinceName",province);
                        mCache.put("location_cityName",city);
                    }
                    // This depends only on the country, so a device using chn that is located in
                    // "Viet Nam" gets "vnm" here.
                    if(country.equals("Viet Nam"))
                        mCache.put("location_lang","vnm");
                    else if(country.equals("中国"))
                        mCache.put("location_lang","chn");
                    else
                        mCache.put("location_lang","eng");
                }
                mCache.put("location_nation",lang);
                // The active city and the located city are both set to the chosen ID.
                mCache.put("activiteCityID", ""+defaultCity);
                mCache.put("locationCityID",""+defaultCity);
                JSONArray jsonArray = JSON.parseArray("[]");
                System.out.println("首页无网也可启动getLocType"+location.getLocType());
                // defaultCity must be numeric text because parseInt reads it; the list replaces
                // any earlier list for this language.
                jsonArray.add(cityObj.getCityByCityID(Integer.parseInt(defaultCity)));
                mCache.put(lang + "city", jsonArray);
                // These are two requests for one city, which matches should_num's starting value
                // of 2.
                TwentyTwoData(defaultCity);
                GetCityWeatherEveryhour(defaultCity);

            }
        });
    }

    /**
     * 根据当前语言获得默认城市ID
     */
    public String getDefaultCityIdByLanguage(String nowLanguage) {
        // Gives one fixed city ID per language, with a shared ID for every language other than chn
        // and vnm.
        if (nowLanguage.equals("chn")) {
            return "11";
        } else if (nowLanguage.equals("vnm")) {
            return "614";
        } else {
            return "654";
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case BAIDU_ACCESS_COARSE_LOCATION:
                // An empty grantResults array counts as a denial; the denied branch caches the
                // same keys as myLocation without any address fields, then fetches the default
                // city.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //已有权限执行相应操作
                    myLocation();


                } else {
                    // 当前语言下的默认城市
                    String defaultCity = getDefaultCityIdByLanguage(lang);
                    mCache.put("location_nation",lang);
                    mCache.put("location_lang",lang);
                    mCache.put("activiteCityID", ""+defaultCity);
                    mCache.put("locationCityID",""+defaultCity);
                    JSONArray jsonArray = JSON.parseArray("[]");
                    System.out.println("首页无网也可启动getLocType111");
                    jsonArray.add(cityObj.getCityByCityID(Integer.parseInt(defaultCity)));
                    mCache.put(lang + "city", jsonArray);
                    TwentyTwoData(defaultCity);
                    GetCityWeatherEveryhour(defaultCity);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 更新APP弹窗
     */
    private void CheckUpdateDialog(boolean is_force, JSONObject checkData) {
        //启动对话框
        CheckUpdateDialog dialog;
        // back(true) continues into loadTwentyTwoData; any other value leaves the splash open, and
        // this class does not go on.
        dialog = new CheckUpdateDialog(SplashActivity.this, R.style.DialogTheme, is_force, checkData, new CheckUpdateDialog.CheckUpdateDialogListener() {
            @Override
            public void back(Boolean isReconnection) {
                if (isReconnection) {
                    loadTwentyTwoData(); //启动APP指定的缓存加载
                }
            }
        });
        // A touch outside cannot dismiss the dialog, so startup can only go on through the
        // listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void GetUpdate() {
        Map<String,String> params = new HashMap<>();
        params.put("wDb",lang);

        RetrofitRequest.sendPostRequest("https://app.forecast-api.example/v2.0/clientPhp/GetUpdate.php", params ,GetUpdateResult.class ,new RetrofitRequest.ResultHandler<GetUpdateResult>(SplashActivity.this) {

            @Override
            public void onResult(GetUpdateResult result) {
                JSONObject data = result.getData();
                //保存数据
                int version_code = data.getInteger("version_code");
                boolean isNeedLogout = data.getBoolean("need_logout");

                // There is one flag per server version; for version_code 12 the key is
                // "versionCodeLogout12", and once it holds "1" that version never logs out again.
                String versionCheckTag = "versionCodeLogout" + version_code;

                String versionCodeLogout = mCache.getAsString(versionCheckTag);

                Log.i(tag, "当前系统的版本：" + versionCode);
                Log.i(tag, "更新后的系统版本：" + version_code);
                Log.i(tag, "是否需要退出登录：" + isNeedLogout);
                Log.i(tag, "当前版本是否已经退出登录过了：" + versionCodeLogout);

                // 先判断是否需要退出登录
                if(version_code>versionCode){
                    if(isNeedLogout && (versionCodeLogout == null || !versionCodeLogout.equals("1"))){ // 更新版本需要退出登录，便执行退出登录
                        mCache.put(versionCheckTag, "1");
                        logout();
                    }
                }
                // 针对需要更新的情况，进行弹窗和更新。
                if (data.getBoolean("is_alert")) {
                    if(version_code>versionCode){
                        CheckUpdateDialog(data.getBoolean("is_force"), data);
                    }
                    else {
                        loadTwentyTwoData();
                    }
                }else {
                    loadTwentyTwoData();
                }
            }

            @Override
            public void onBeforeResult() {

            }

            @Override
            public void onAfterFailure() {
                // A failed update check does not block startup.
                loadTwentyTwoData();
            }
        });
    }
    /**
     * 获取当前程序的版本号
     *
     * @return
     * @throws Exception
     */
    private String getVersionName() throws Exception {
        //获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        //getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        String version = packInfo.versionName;
        return version;
    }

    private int getVersionCode() throws Exception{
        //获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        //getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        int code = packInfo.versionCode;
        return code;
    }

    /**
     * 退出登录
     */
    private void logout() {
        // The server is told about the logout only when a uid is stored; the local login state
        // below is cleared either way.
        Log.i(tag,"执行退出操作");
        //退出服务器操作
        if (easySP.getInt("uid") != 0) {
            //调用退出接口
            Map<String, String> params = new HashMap<>();
            params.put("wDb",lang);
            params.put("user_id", ""+ easySP.getInt("uid"));
            // Fire-and-forget: none of the callbacks do anything.
            RetrofitRequest.sendPostRequest("https://app.forecast-api.example/v2.0/clientPhp/Logout.php", params, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(
                    mContext) {
                @Override
                public void onResult(BaseResult result) {
                }

                @Override
                public void onBeforeResult() {

                }

                @Override
                public void onAfterFailure() {

                }
            });
        }
        // The phone is set to "0" rather than removed, while uid and isLogin are deleted.
        easySP.putString("phone", "0");
        easySP.remove("uid");
        easySP.remove("isLogin");
    }

    public void initDevice() {
        Map<String, String> params = new HashMap<>();
        //获取谷歌ID 不能为null
        String google_id = "" ;
        // google_token is always sent, and it is empty when none is cached.
        if (mCache.getAsString("google_token")!=null) {
            google_id = mCache.getAsString("google_token");
            params.put("google_token","" +google_id);
        } else {
            params.put("google_token","" +google_id);
        }
        // dev_id comes from the cache and can be null if it was never stored.
        params.put("dev_id", mCache.getAsString("dev_id"));
        params.put("wDb", lang);
        params.put("current_city", "" + activiteCityID);
        params.put("registration_id", registerId);
        RetrofitRequest.sendPostRequest("https://app.forecast-api.example/v2.0/clientPhp/DeviceInit.php", params, BaseResult.class,
                new RetrofitRequest.ResultHandler<BaseResult>(mContext) {
                    @Override
                    public void onResult(BaseResult result) {
                    }

                    @Override
                    public void onBeforeResult() {
                    }

                    @Override
                    public void onAfterFailure() {
                    }
                });
    }

    private void recordLaunchLog(String registerId) {
        Log.i(tag, "RecordLaunchLog");

        // Each location field defaults to "", for example when permission was denied and nothing
        // was cached.
        String nation = "";
        String province = "";
        String city = "";
        String district = "";
        String street = "";
        String nation1 = mCache.getAsString("bd_localtion_nation");
        if(nation1!=null)
            nation = nation1;
        String province1 = mCache.getAsString("bd_localtion_province");
        if(province1!=null)
            province=province1;
        String city1 = mCache.getAsString("bd_localtion_city");
        if(city1!=null)
            city=city1;
        String district1 = mCache.getAsString("bd_localtion_district");
        if(district1!=null)
            district=district1;
        String street1 = mCache.getAsString("bd_localtion_street");
        if(street1!=null)
            street=street1;
        int uid = 0;
        // uid is sent only while isLogin is true and is "0" otherwise.
        if(easySP.getBoolean("isLogin"))
            uid = easySP.getInt("uid");

        Map<String, String> params = new HashMap<String, String>();
        params.put("language", lang);
        params.put("languageTag", language);
        params.put("registerId", registerId);
        params.put("dev_id",mCache.getAsString("dev_id"));
        params.put("uid",""+uid);
        params.put("localtionNation",nation);
        params.put("localtionProvince",province);
        params.put("localtionCity",city);
        params.put("localtionDistrict",district);
        params.put("localtionStreet",street);

        Log.i(tag,"recordLaunchLog参数:"+params);

        // Only the result is logged; a failure is ignored.
        RetrofitRequest.sendPostRequest("https://app.forecast-api.example/v2.0/clientPhp/RecordLaunch.php", params, BaseResult.class,
                new RetrofitRequest.ResultHandler<BaseResult>(mContext) {

                    @Override
                    public void onResult(BaseResult result) {
                        Log.i(tag, "recordLaunchLog code:" + result.getStatus_code());
                        Log.i(tag, "recordLaunchLog desc:" + result.getStatus_txt());
                    }

                    @Override
                    public void onBeforeResult() {

                    }

                    @Override
                    public void onAfterFailure() {

                    }
                });
    }

    // 网络广播接收器
    public class NetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(tag, "广播：接收到网络状态改变的广播");
                if (NetworkUtil.isNetworkConnected(mContext)) {
                    hasNetworkConnected = true;
                } else {
                    hasNetworkConnected = false;
                }

            // 针对无网移动处理
            if(hasNetworkConnected && showNoNetworkView){
                showNoNetworkView = false;
                networkEnableView.setVisibility(View.VISIBLE);
                networkUnableView.setVisibility(View.GONE);
                checkFirst();
            }

            Log.i(tag, "广播：当前网络连接状态" + hasNetworkConnected);
        }
    }
}
