/*
 * Loads this device's daily weather push settings from a remote service and lets the user switch
 * pushes on or off, pick the push city, and pick a morning and an afternoon push time. onCreate
 * finds the views, attaches listeners and then calls getDailyPushOption. That call's success
 * callback fills the fields and labels, builds the picker data and both pickers, and only then
 * sets enableChangePushStatus. After that, each user action sends one POST: the switch calls
 * changePushOptionStatus, a city returned from SelectCityActivity calls changePushOptionCity, and
 * a confirmed picker choice calls changeDailyPushTime. Times are passed around as minutes after
 * midnight and shown as HH:mm.
 */
package com.ixsadex.weathernow;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.ixsadex.weathernow.network.RetrofitRequest;
import com.ixsadex.weathernow.network.model.HourPickerViewModel;
import com.ixsadex.weathernow.network.result.BaseResult;
import com.ixsadex.weathernow.network.result.PushOptionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DailyPushActivity extends BaseActivity {

    private View dailyPushView;
    private TextView feedbackCancleBtn;
    private LinearLayout dailyPushBody;//daily push 主体内容
    private TextView dailyPushSelectCityValue;//选择城市的值
    private TextView dailyPushSelectCityIcon;//选择城市图标
    private TextView dailyPushSelectPushTimeMorningValue;//选择早上推送时间的值
    private TextView dailyPushSelectPushTimeMorningIcon;  //选择早上推送时间的图标
    private TextView dailyPushSelectPushTimeAfternoonValue;//选择下午推送时间的值
    private TextView dailyPushSelectPushTimeAfternoonIcon;//选择下午推送时间的图标

    private Switch dailyPushSwitch;// 是否开启daily push的switch
    private boolean dailyPushStatus = false;// daily push 的状态
    /**
     * Filled from the loaded settings or from the city returned by SelectCityActivity, and sent
     * with both option ids whenever the city changes.
     */
    private int cityId;//daily push的城市id
    /**
     * Status and city updates join the two ids as "morningId,afternoonId", while a time update
     * sends only one id; each stays 0 until a settings entry of its type arrives.
     */
    private int dailyPushMorningId;// daily push 上午推送id
    private int dailyPushAfternoonId;//daily push 下午推送id
    private int dailyPushMorningTime;//daily push 上午推送相对0点的时间（单位分钟）
    private int dailyPushAfternoonTime;//daily push 下午推送相对0点的时间（单位分钟）
    /**
     * These four fields hold each picker's current hour and minute: getFormatListenTime fills them
     * from the loaded times, the pickers read them for their first selection, and a confirmed
     * choice overwrites them.
     */
    private int listenTimeHourMorning;//daily push morning听取时间的小时
    private int listenTimeMinutesMorning;//daily push morning分钟
    private int listenTimeHourAfternoon;//daily push afternoon听取时间的小时
    private int listenTimeMinutesAfternoon;//daily push afternoon听取时间的分钟
    private OptionsPickerView morningPushPickerView;//daily morning push配置的选择器
    private OptionsPickerView afternoonPushPickerView;//daily afternoon push配置的选择器
    private ArrayList<HourPickerViewModel> morningHoursItems = new ArrayList<HourPickerViewModel>();// 上午推送小时数组用于选择器
    private ArrayList<HourPickerViewModel> afternoonHoursItems = new ArrayList<HourPickerViewModel>();// 下午推送小时数组用于选择器
    /**
     * Holds twelve references to one minute list, one per hour row, so the hour row index of
     * either picker finds its minute column at that same index.
     */
    private ArrayList<ArrayList<String>> minutesItems=new ArrayList<ArrayList<String>>();// minute的 数据 上午 下午共用


    private static Context mContext;
    private Resources resources;// 资源
    private ACache mCache;// 缓存
    private String lang;//语言
    private String registerID;
    private boolean enableChangePushStatus=false;//是否可以操作改变推送状态，初始化数据完成前为false，
    // 避免初始化时设置checked触发回调而错误地调用api


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getResources(); // 获得res资源对象
        dailyPushView = getLayoutInflater().inflate(R.layout.activity_daily_push, null);
        setContentView(dailyPushView);

        // 从缓存里面取值
        mCache = ACache.get(getApplicationContext());
        // Both values come from the cache and are sent as the wDb and registerID request
        // parameters.
        lang = mCache.getAsString("lang");
        registerID=mCache.getAsString("registerID");



        //字体
        Typeface fontAwesome = Typeface.createFromAsset(resources.getAssets(), "iconfont/iconfont.ttf");

        //返回按钮
        feedbackCancleBtn = (TextView) findViewById(R.id.feedbackCancleBtn);  //关闭按钮
        // The close button and the three icon views use the icon font from the assets, so their
        // text is drawn as glyphs.
        feedbackCancleBtn.setTypeface(fontAwesome);

        dailyPushSelectCityIcon= (TextView) findViewById(R.id.dailyPushSelectCityIcon);
        dailyPushSelectCityIcon.setTypeface(fontAwesome);
        dailyPushSelectPushTimeMorningIcon= (TextView) findViewById(R.id.dailyPushSelectPushTimeMorningIcon);
        dailyPushSelectPushTimeMorningIcon.setTypeface(fontAwesome);
        dailyPushSelectPushTimeAfternoonIcon= (TextView) findViewById(R.id.dailyPushSelectPushTimeAfternoonIcon);
        dailyPushSelectPushTimeAfternoonIcon.setTypeface(fontAwesome);

        dailyPushSelectCityValue=(TextView) findViewById(R.id.dailyPushSelectCityValue);
        dailyPushSelectPushTimeMorningValue=(TextView) findViewById(R.id.dailyPushSelectPushTimeMorningValue);
        dailyPushSelectPushTimeAfternoonValue=(TextView) findViewById(R.id.dailyPushSelectPushTimeAfternoonValue);

        dailyPushBody= (LinearLayout) findViewById(R.id.dailyPushBody);

        dailyPushSwitch= (Switch) findViewById(R.id.dailyPushStatus);
        //daily push 选择器的状态改变事件
        dailyPushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                System.out.println("当前daily push 的状态："+isChecked);
                // Runs both for user taps and for setChecked calls; visibility always follows the
                // switch, but changePushOptionStatus sends nothing until loading has finished.
                showDailyPushBody(isChecked);
                changePushOptionStatus(isChecked);
            }
        });


        //选择城市
        dailyPushSelectCityValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("启动选择城市");
                Intent intent = new Intent(DailyPushActivity.this, SelectCityActivity.class);
                intent.putExtra("type", "clickCity");// 传值
                // onActivityResult does not check request code 11 or the result code, so any
                // returned intent that carries data is read as a city choice.
                startActivityForResult(intent, 11);
            }
        });

        //选择上午推送时间
        dailyPushSelectPushTimeMorningValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("启动上午推送时间选择器");
                // morningPushPickerView and afternoonPushPickerView are assigned only in the load
                // success callback, so the pickers exist only once the settings have been fetched.
                morningPushPickerView.show();
            }
        });

        //选择下午推送时间
        dailyPushSelectPushTimeAfternoonValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("启动下午推送时间选择器");
                afternoonPushPickerView.show();
            }
        });

        //设置X按钮, 关闭当前页面
        feedbackCancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Called last, after every view and listener the callback touches is already in place.
        getDailyPushOption();


    }


    /**
     * 请求发送后回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("上一个activity销毁时调用");
        // If the intent has no selectCityId extra, the city id becomes 0; the new city is shown
        // and sent to the server right away.
        if (data != null) {
            int selectCityId=data.getIntExtra("selectCityId",0);
            System.out.println("回传过来selectCityId："+selectCityId);
            cityId=selectCityId;
            dailyPushSelectCityValue.setText(getFormatCityName(cityId));
            changePushOptionCity();
        }
    }



    /**
     * 初始化picker的数据
     */
    private void initPickViewData(){
        //初始化小时数据
        for (int i=0;i<12;i++){
            // Morning rows hold hours 0 to 11 with two-digit labels "00" to "11", so a row index
            // equals its hour.
            morningHoursItems.add(new HourPickerViewModel(i,i,String.format("%02d",i)));
        }
        for (int i=12;i<24;i++){
            // Afternoon rows hold hours 12 to 23, so row index plus 12 gives the hour.
            afternoonHoursItems.add(new HourPickerViewModel(i,i,String.format("%02d",i)));
        }

        //初始化分钟数据
        ArrayList<String> minutes = new ArrayList<String>();
        for (int i=0;i<6;i++){
            // "%d0" puts a zero after the digit, for example i=3 gives "30", so the labels are
            // "00", "10" up to "50" in steps of ten minutes.
            String valueM=String.format("%d0",i);
            minutes.add(valueM);
        }
        for (int i=0;i<12;i++){
            // The same list object goes in twelve times, matching the twelve hour rows each picker
            // has.
            minutesItems.add(minutes);
        }
    }

    /**
     * //初始化上午的选择器
     */
    private void initMorningPushPicker(){
        //option picker
        morningPushPickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 is the hour row and options2 the minute row within it; the labels are
                // parsed back to numbers, so "09" and "30" become 9 and 30 and 9*60+30=570 is
                // sent.
                String hour=morningHoursItems.get(options1).getPickerViewText();
                String minute=minutesItems.get(options1).get(options2);
                String timeValue=hour+":"+minute;
                System.out.println("上午推送时间选择器选择的内容"+timeValue);
                System.out.println("hour:"+hour+"/minutes:"+minute);
                dailyPushSelectPushTimeMorningValue.setText(timeValue);
                listenTimeHourMorning=Integer.parseInt(hour);
                listenTimeMinutesMorning=Integer.parseInt(minute);
                //提交服务器
                changeDailyPushTime(dailyPushMorningId,listenTimeHourMorning*60+listenTimeMinutesMorning);

            }

        })
        .setLayoutRes(R.layout.picker_view_select_push_time, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView finishPickerBtn = (TextView) v.findViewById(R.id.pv_finish);
                final TextView cancelPickerBtn = (TextView) v.findViewById(R.id.pv_cancel);
                finishPickerBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // returnData passes the current selection to onOptionsSelect, which
                        // updates the label and posts the time; dismiss then closes the picker.
                        // Cancel only closes it, and nothing is sent.
                        morningPushPickerView.returnData();
                        morningPushPickerView.dismiss();
                    }
                });
                cancelPickerBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        morningPushPickerView.dismiss();
                    }
                });
            }
        }).isDialog(false)
        .setContentTextSize(25)
        .setLineSpacingMultiplier(2.0f)
        .setOutSideCancelable(false)
        .build();

        // Morning rows start at hour 0, so the hour is the row; the minute row is minutes/10. For
        // example, 570 becomes 9:30, which selects rows 9 and 3, and a stored 25 minutes would
        // select the "20" row.
        morningPushPickerView.setSelectOptions(listenTimeHourMorning,listenTimeMinutesMorning/10);//默认选中项
        morningPushPickerView.setPicker(morningHoursItems,minutesItems);//二级选择器
    }

    /**
     * //初始化下午的选择器
     */
    private void initAfternoonPushPicker(){
        //option picker
        afternoonPushPickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Same flow as the morning picker, with labels "12" to "23"; choosing 18 and 30
                // posts 18*60+30=1110.
                String hour=afternoonHoursItems.get(options1).getPickerViewText();
                String minute=minutesItems.get(options1).get(options2);
                String timeValue=hour+":"+minute;
                System.out.println("下午推送时间选择器选择的内容"+timeValue);
                System.out.println("hour:"+hour+"/minutes:"+minute);
                dailyPushSelectPushTimeAfternoonValue.setText(timeValue);
                listenTimeHourAfternoon=Integer.parseInt(hour);
                listenTimeMinutesAfternoon=Integer.parseInt(minute);
                //提交服务器
                changeDailyPushTime(dailyPushAfternoonId,listenTimeHourAfternoon*60+listenTimeMinutesAfternoon);

            }

        })
        .setLayoutRes(R.layout.picker_view_select_push_time, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView finishPickerBtn = (TextView) v.findViewById(R.id.pv_finish);
                final TextView cancelPickerBtn = (TextView) v.findViewById(R.id.pv_cancel);
                finishPickerBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        afternoonPushPickerView.returnData();
                        afternoonPushPickerView.dismiss();
                    }
                });
                cancelPickerBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        afternoonPushPickerView.dismiss();
                    }
                });
            }
        }).isDialog(false)
          .setContentTextSize(25)
          .setLineSpacingMultiplier(2.0f)
          .setOutSideCancelable(false)
          .build();

        // Afternoon rows start at 12, so 12 is subtracted: 1110 becomes 18:30, which selects rows
        // 6 and 3. This relies on getFormatListenTime(…,1) having stored the hour first.
        afternoonPushPickerView.setSelectOptions(listenTimeHourAfternoon-12,listenTimeMinutesAfternoon/10);//默认选中项
        afternoonPushPickerView.setPicker(afternoonHoursItems,minutesItems);//二级选择器
    }


    /**
     * 获取daily push的配置
     */
    private void getDailyPushOption(){
        // The request sends the cached registerID and dev_id to identify the device, plus the
        // language as wDb.
        final Map params=new HashMap();
        params.put("status","0,1");
        params.put("type","0,1");
        params.put("registerID",""+registerID);
        params.put("dev_id",mCache.getAsString("dev_id"));
        params.put("wDb",""+lang);
        //参数和执行的方法，不同的地方，请在这改
        System.out.println("获取daily push的参数"+params+" url:https://app.pushservice.example/v2.0/clientPhp/GetPushOptionByRegisterId.php");
        RetrofitRequest.sendPostRequest("https://app.pushservice.example/v2.0/clientPhp/GetPushOptionByRegisterId.php",params,
                PushOptionResult.class, new RetrofitRequest.ResultHandler<PushOptionResult>(this) {

                    @Override
                    public void onResult(PushOptionResult data) {
                        System.out.println("获取daily push的结果"+data.getStatus_code()+data.getPushOptionResult());
                        // With no settings entry the switch is made unclickable and the pickers
                        // are never built.
                        if(data.getPushOptionResult()==null||data.getPushOptionResult().size()==0){
                            dailyPushSwitch.setClickable(false);
                            return;
                        }
                        // Only the first settings entry is used.
                        JSONObject selectObj=data.getPushOptionResult().getJSONObject(0);
                        cityId=selectObj.getIntValue("daily_weather_city_id");//daily push的城市id
                        dailyPushStatus=selectObj.getBooleanValue("daily_weather_status");
                        JSONArray dailyWeatherList=selectObj.getJSONArray("daily_weather");//daily push的配置数组
                        // Entries with type 0 set the morning option and type 1 the afternoon
                        // option; other types are skipped, and a later entry of the same type
                        // overwrites an earlier one. listen_time_start is in minutes after
                        // midnight.
                        for (int i = 0; i < dailyWeatherList.size(); i++) {
                            JSONObject weather = dailyWeatherList.getJSONObject(i);
                            if(weather.getInteger("type")==0){
                                dailyPushMorningId=weather.getInteger("id");
                                dailyPushMorningTime=weather.getInteger("listen_time_start");
                            }else if(weather.getInteger("type")==1){
                                dailyPushAfternoonId=weather.getInteger("id");
                                dailyPushAfternoonTime=weather.getInteger("listen_time_start");
                            }
                        }
                        System.out.println("daily push 状态"+dailyPushStatus);
                        System.out.println("daily push 城市id"+cityId);
                        System.out.println("daily push 上午推送id"+dailyPushMorningId);
                        System.out.println("daily push 上午推送time"+dailyPushMorningTime);
                        System.out.println("daily push 上午推送id"+dailyPushAfternoonId);
                        System.out.println("daily push 上午推送time"+dailyPushAfternoonTime);

                        // setChecked runs the switch listener, but changePushOptionStatus returns
                        // early because enableChangePushStatus is still false, so loading never
                        // posts the status back.
                        dailyPushSwitch.setChecked(dailyPushStatus);
                        showDailyPushBody(dailyPushStatus);
                        dailyPushSelectCityValue.setText(getFormatCityName(cityId));
                        // getFormatListenTime also stores the hour and minute fields, so these two
                        // calls must come before the pickers are built.
                        dailyPushSelectPushTimeMorningValue.setText(getFormatListenTime(dailyPushMorningTime,0));
                        dailyPushSelectPushTimeAfternoonValue.setText(getFormatListenTime(dailyPushAfternoonTime,1));


                        // initPickViewData appends to the lists, so it runs once per successful
                        // load; getDailyPushOption is only called from onCreate.
                        initPickViewData();
                        initMorningPushPicker();
                        initAfternoonPushPicker();

                        // Set last, so only switch changes made after loading reach the server.
                        enableChangePushStatus=true;
                    }

            @Override
            public void onBeforeResult() {

            }

            @Override
            public void onAfterFailure() {
                // A failed load leaves the switch unclickable, so nothing can be posted with
                // option ids that were never filled in.
                dailyPushSwitch.setClickable(false);
            }
        });


    }

    /**
     * 是否显示主体内容
     * @param isChecked
     */
    private void showDailyPushBody(boolean isChecked){
        if(isChecked){
            dailyPushBody.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE hides the body but keeps its space in the layout, unlike GONE.
            dailyPushBody.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获取城市名称
     */
    private String getFormatCityName(int cityId){
        City city=new City();
        JSONObject cityObj=city.getCityByCityID(cityId);
        // The label is the province name and the city name joined by one space, both read from the
        // object that getCityByCityID returns.
        String cityName=cityObj.getString("provinceName")+" "+cityObj.getString("cityName");
        return cityName;
    }


    /**
     * 格式化获取听取时间
     * @param timeValue 时间的单位分钟
     * @return
     */
    private String getFormatListenTime(int timeValue,int type){
        // Integer division already rounds down for non-negative minutes, so 1110 gives hour 18 and
        // minutes 30, shown as "18:30"; 65 gives "01:05".
        int hour= (int) Math.floor(timeValue/60);
        int minutes=timeValue%60;
        String hourFormat=String.format("%02d",hour);
        String minutesFormat=String.format("%02d",minutes);
        // type 0 stores into the morning fields and type 1 into the afternoon fields; any other
        // type is only formatted.
        if(type==0){
            listenTimeHourMorning=hour;
            listenTimeMinutesMorning=minutes;
        }else if(type==1){
            listenTimeHourAfternoon=hour;
            listenTimeMinutesAfternoon=minutes;
        }

        return hourFormat+":"+minutesFormat;
    }


    /**
     * 修改定时推送状态
     * @param isChecked
     */
    private void changePushOptionStatus(boolean isChecked) {
        if(!enableChangePushStatus){
            return;
        }
        final Map params=new HashMap();
        params.put("status",isChecked?"0":"1");//(注意这里，服务器的状态值和绑定checked的状态是相反的
        // Both options are switched in one request; for example ids 15 and 16 are sent as "15,16".
        params.put("optionId",dailyPushMorningId+","+dailyPushAfternoonId);
        params.put("wDb",""+lang);
        //参数和执行的方法，不同的地方，请在这改
        System.out.println("设置推送配置信息状态的参数"+params+" url:https://app.pushservice.example/v2.0/clientPhp/SetPushOptionStatusSimple.php");
        // The response is only logged and a failure is ignored, so the switch and body keep the
        // state the user chose whatever the server answers.
        RetrofitRequest.sendPostRequest("https://app.pushservice.example/v2.0/clientPhp/SetPushOptionStatusSimple.php",params,
                BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {

                    @Override
                    public void onResult(BaseResult data) {
                        System.out.println("设置推送配置信息状态的结果"+data.getStatus_code());

                    }

                    @Override
                    public void onBeforeResult() {


                    }

                    @Override
                    public void onAfterFailure() {

                    }
                });
    }


    /**
     * 修改定时推送城市 cityId
     */
    private void changePushOptionCity(){
        final Map params=new HashMap();
        // The city applies to both options at once, with the ids joined the same way as in
        // changePushOptionStatus.
        params.put("cityId",""+cityId);
        params.put("optionId",dailyPushMorningId+","+dailyPushAfternoonId);
        params.put("wDb",""+lang);
        //参数和执行的方法，不同的地方，请在这改
        System.out.println("设置推送配置信息城市的参数"+params+" url:https://app.pushservice.example/v2.0/clientPhp/SetPushOptionCitySimple.php");
        RetrofitRequest.sendPostRequest("https://app.pushservice.example/v2.0/clientPhp/SetPushOptionCitySimple.php",params,
                BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {

                    @Override
                    public void onResult(BaseResult data) {
                        System.out.println("设置推送配置信息城市的结果"+data.getStatus_code());

                    }

                    @Override
                    public void onBeforeResult() {


                    }

                    @Override
                    public void onAfterFailure() {

                    }
                });
    }

    /**
     * 修改定时推送时间 time
     */
    private void changeDailyPushTime(int optionId,int time){
        final Map params=new HashMap();
        // pushTime is minutes after midnight sent as text, for example 18:30 as "1110"; only the
        // one option named by optionId changes.
        params.put("pushTime",""+time);
        params.put("optionId",""+optionId);
        params.put("wDb",""+lang);
        //参数和执行的方法，不同的地方，请在这改
        System.out.println("设置推送配置信息时间的参数"+params+" url:https://app.pushservice.example/v2.0/clientPhp/SetDailyPushTimeSimple.php");
        RetrofitRequest.sendPostRequest("https://app.pushservice.example/v2.0/clientPhp/SetDailyPushTimeSimple.php",params,
                BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {

                    @Override
                    public void onResult(BaseResult data) {
                        // Only the status code is logged; the picker label already shows the new
                        // time whether or not the server accepts it.
                        System.out.println("设置推送配置信息时间的结果"+data.getStatus_code());

                    }

                    @Override
                    public void onBeforeResult() {


                    }

                    @Override
                    public void onAfterFailure() {

                    }
                });
    }





}
