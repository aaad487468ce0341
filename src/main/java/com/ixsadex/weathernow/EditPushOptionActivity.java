/*
 * Creates or edits one weather push option and sends it to the server. onCreate reads the cached
 * language, register ID and located city ID. It then builds pushOptionDetail from a default asset
 * JSON when optionId is 0, or from the element of the intent's JSON array with a matching id. That
 * model is the shared state: the three pickers, the city-selection result and the tag watcher all
 * write into it, and initPageData and the picker set-up read it, so it must exist before they run.
 * The finish button checks for an empty tag and an exact duplicate in the passed array, then posts
 * an add or edit request; success closes the screen and failure re-enables the button.
 */
package com.ixsadex.weathernow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.ixsadex.weathernow.network.RetrofitRequest;
import com.ixsadex.weathernow.network.model.ListenTimePickerViewModel;
import com.ixsadex.weathernow.network.model.PushAdvanceTimePickerViewModel;
import com.ixsadex.weathernow.network.model.PushOptionModel;
import com.ixsadex.weathernow.network.model.WeatherCodePickerViewModel;
import com.ixsadex.weathernow.network.result.PushOptionResult;
import com.ixsadex.weathernow.util.ReadAssetsFileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class EditPushOptionActivity extends BaseActivity {
    private static Context mContext;
    /**
     * Working copy of the option being edited. Controls change it in place, and the finish handler
     * reads its fields to build the request.
     */
    private PushOptionModel pushOptionDetail;//当前获设置的推送参数
    /**
     * Parsed from the intent extra in both add and edit mode; read only by the duplicate check,
     * which skips the check when this is null.
     */
    private JSONArray pushOptionJsonArray;//当前数组
    private LinkedList<PushOptionModel>  pushOptionList;//推送参数数组

    private OptionsPickerView weatherCodePushPickerView;// 天气状态选择器
    private OptionsPickerView pushAdvanceTimePickerView;// 推送时间选择器
    private OptionsPickerView listenTimePickerView;// 监听时间选择器
    /**
     * 0 means a new option (add title, add endpoint); any other value is the id of the option to
     * edit and selects the edit title and edit endpoint.
     */
    private int optionId = 0; //操作的主键id
    private ACache mCache;
    private boolean needLoadDefault = true;
    /**
     * Re-entry guard for the finish button. It is cleared on the first tap and set back to true
     * only on a validation failure or a network failure; a successful request finishes the
     * activity instead.
     */
    private boolean finishBtnEnable = true;//防止多次点击

    private String lang;
    private String registerID;//推送id
    private String locationCityID;//定位的城市id

    private Resources resources;

    //天气状态数组
    private ArrayList<WeatherCodePickerViewModel> weatherCodeItem = new ArrayList<WeatherCodePickerViewModel>();
    //推送时间
    private ArrayList<PushAdvanceTimePickerViewModel> pushAdvanceTimeItem = new ArrayList<PushAdvanceTimePickerViewModel>();
    /**
     * Three-level picker data: date type, then start hours per date type, then end hours per date
     * type and start hour. For example, listenTimeEndItem.get(0).get(5) holds "05:00" through
     * "23:00".
     */
    private ArrayList<ListenTimePickerViewModel> listenTimeDateTypeItem = new ArrayList<ListenTimePickerViewModel>();
    private ArrayList<ArrayList<String>> listenTimeStartItem = new ArrayList<ArrayList<String>>();
    private ArrayList<ArrayList<ArrayList<String>>> listenTimeEndItem = new ArrayList<ArrayList<ArrayList<String>>>();

    /**
     * Root of the inflated layout; the picker callbacks look up the value labels through it so
     * they can refresh the text after a selection.
     */
    private View EditPushOptionContentView;//当前页
    private EditText alarmClockPushOptionTagValueInput;//标签输入节点

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Any non-null result intent is treated as a city choice; neither requestCode nor
        // resultCode is checked, and a missing extra yields city id 0.
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("上一个activity销毁时调用");
        if(data != null){
            int selectCityId =  data.getIntExtra("selectCityId", 0);//获取选择的城市id
            System.out.println("回传过来selectCityId：" + selectCityId);
            // The model is updated first so the label shows the model's own city text for the new
            // id.
            pushOptionDetail.setCityId(selectCityId);
            TextView listenCityValueNode = findViewById(R.id.alarmClockPushOptionListenCityValue);
            listenCityValueNode.setText(pushOptionDetail.getCityString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        resources = getResources();
        LayoutInflater inflater = getLayoutInflater();//调用Activity的getLayoutInflater()
        // Inflated once and kept in a field so later callbacks can reuse the same view tree
        // instead of the activity lookup.
        EditPushOptionContentView = inflater.inflate(R.layout.activity_edit_push_option, null);
        setContentView(EditPushOptionContentView);
        mCache = ACache.get(getApplicationContext());
        // lang also chooses the default-option asset file and is sent as the wDb field of both
        // requests.
        lang = mCache.getAsString("lang");
        registerID = mCache.getAsString("registerID");
        locationCityID = mCache.getAsString("locationCityID");
        //初始化图标
        Typeface iconFont = Typeface.createFromAsset(getResources().getAssets(), "iconfont/iconfont.ttf");
        TextView tagIcon = (TextView) findViewById(R.id.alarmClockPushOptionTagIcon);
        tagIcon.setTypeface(iconFont);
        TextView timeIcon = (TextView) findViewById(R.id.alarmClockPushOptionPushTimeIcon);
        timeIcon.setTypeface(iconFont);
        TextView cityIcon = (TextView) findViewById(R.id.alarmClockPushOptionListenCityIcon);
        cityIcon.setTypeface(iconFont);
        TextView listenTimeIcon = (TextView) findViewById(R.id.alarmClockPushOptionListenTimeIcon);
        listenTimeIcon.setTypeface(iconFont);
        TextView weatherCodeIcon = (TextView) findViewById(R.id.alarmClockPushOptionWeatherCodeIcon);
        weatherCodeIcon.setTypeface(iconFont);
        alarmClockPushOptionTagValueInput = (EditText) findViewById(R.id.alarmClockPushOptionTagValueInput);
        Intent intent = getIntent();//获取推送参数的主键
        optionId =  intent.getIntExtra("optionId", 0);
        String pushOptionListObj = intent.getStringExtra("pushOptionListObj");
        System.out.println("获取推送配置信息的主键" + optionId);
        System.out.println("获取推送配置信息的具体参数" + pushOptionListObj);
        JSONObject pushOption;
        // Add mode (0) starts from defaults; edit mode looks the option up in the passed array.
        if(optionId == 0){
            //获取推送参数的数组
            pushOptionJsonArray = JSONArray.parseArray(pushOptionListObj);
            // 新建推送选项，加载默认配置
            pushOption = loadDefaultPushOption();
            System.out.println("当前定位的城市id：" + locationCityID);
            // A cached "0" means no located city, so the default file's city_id stays; any other
            // value replaces it.
            if(!locationCityID.equals("0")){
                pushOption.put("city_id", locationCityID);
            }
            System.out.println("将默认配置的城市id替换为定位的城市id" + pushOption);
            pushOptionDetail = new PushOptionModel(pushOption, getResources());
        }else{
            JSONArray pushOptionArray = JSONArray.parseArray(pushOptionListObj);
            this.pushOptionJsonArray = pushOptionArray;
            System.out.println("JSONArray" + pushOptionArray);
            // Every element is scanned with no early exit, so if several share the same id, the
            // last match becomes pushOptionDetail.
            for(int i = 0; i < pushOptionArray.size(); i++){
                JSONObject pushOptionObj = pushOptionArray.getJSONObject(i);
                PushOptionModel pushOptionModel = new PushOptionModel(pushOptionObj, getResources());
                System.out.println("PushOptionModel对象" + pushOptionModel);
                if(pushOptionModel.getOptionId() == optionId){
                    needLoadDefault = false;
                    pushOptionDetail = pushOptionModel;
                }
            }
        }
        // Order matters: initPageData reads pushOptionDetail, and initPickViewData must fill the
        // item lists before each init*Picker passes them to setPicker.
        initPageData(); //初始化页面数据
        initPickViewData();//初始化picker选择器的数据
        initWeatherCodePicker();//初始化天气状态选择器
        initPushAdvanceTimePicker();//初始化推送时间选择器
        initListenTimePicker();//初始化监听时间选择器
        View weatherCodeSelectBtn = findViewById(R.id.alarmClockPushOptionWeatherCodeContent);
        //显示天气状态选择器
        weatherCodeSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //隐藏键盘
                hideKeyboard();
                System.out.println("启动天气状态选择器");
                weatherCodePushPickerView.show();
            }
        });
        //显示监听时间选择器
        View listenTimeSelectBtn = findViewById(R.id.alarmClockPushOptionListenTimeContent);
        listenTimeSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //隐藏键盘
                hideKeyboard();
                System.out.println("启动监控时间选择器");
                listenTimePickerView.show();
            }
        });
        //选择城市按钮
        View listenCitySelectBtn = findViewById(R.id.alarmClockPushOptionListenCityContent);
        listenCitySelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //隐藏键盘
                hideKeyboard();
                System.out.println("启动选择城市");
                Intent selectCityActivity = new Intent(EditPushOptionActivity.this, SelectCityActivity.class );
                selectCityActivity.putExtra("type","clickCity");
                // Request code 11 identifies the city screen, although onActivityResult does not
                // compare it.
                startActivityForResult(selectCityActivity, 11);//11是通信标识
            }
        });
        //显示推送时间选择器
        View pushTimeSelectBtn = findViewById(R.id.alarmClockPushOptionPushTimeContent);
        pushTimeSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //隐藏键盘
                hideKeyboard();
                System.out.println("启动推送时间选择器");
                pushAdvanceTimePickerView.show();
            }
        });
        //点击标签事件的处理
        View tagInput = findViewById(R.id.alarmClockPushOptionTagContent);
        // Tapping the tag row swaps the static tag label for the EditText, fills it with the
        // current tag and opens the keyboard; the label itself is set only in initPageData.
        tagInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView tagInputText = findViewById(R.id.alarmClockPushOptionTagValue);
                tagInputText.setVisibility(View.INVISIBLE);
                EditText tagInputValue = findViewById(R.id.alarmClockPushOptionTagValueInput);
                tagInputValue.setVisibility(View.VISIBLE);
                tagInputValue.setText(pushOptionDetail.getTag());
                // 弹出输入框
                showKeyboard();
            }
        });
        //监听输入框内容变化
        EditText alarmClockPushOptionTagValueInput = (EditText) findViewById(R.id.alarmClockPushOptionTagValueInput);
        // The watcher copies every edit into pushOptionDetail, so the finish handler reads the tag
        // from the model rather than from the EditText.
        alarmClockPushOptionTagValueInput.addTextChangedListener(new alarmClockTagInput(alarmClockPushOptionTagValueInput));
        View cancleBtn = findViewById(R.id.alarmClockCancleBtn);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("返回列表页 取消");
                finish();
            }
        });
        View finishBtn = findViewById(R.id.alarmClockFinishBtn);
        // Validates, then sends the current model values to the add or edit endpoint.
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("返回列表页 完成");
                // Ignores taps while a previous tap is still being handled or a request is in
                // flight.
                if(!finishBtnEnable){
                    return ;
                }
                finishBtnEnable = false;
                //判断当前操作是编辑还是新增
                System.out.println("当前的操作的内容");
                int option_id = optionId;
                int weather_code = pushOptionDetail.getWeatherCode();
                int date_type = pushOptionDetail.getDateType();
                int listen_time_start = pushOptionDetail.getListenTimeStart();
                int listen_time_end = pushOptionDetail.getListenTimeEnd();
                int city_id = pushOptionDetail.getCityId();
                int push_time = pushOptionDetail.getPushAdvanceTime();
                String tag = pushOptionDetail.getTag();
                System.out.println("当前的操作的内容 option_id " + option_id);
                System.out.println("当前的操作的内容 weather_code " + weather_code);
                System.out.println("当前的操作的内容 date_type " + date_type);
                System.out.println("当前的操作的内容 listen_time_start " + listen_time_start);
                System.out.println("当前的操作的内容 listen_time_end " + listen_time_end);
                System.out.println("当前的操作的内容 city_id " + city_id);
                System.out.println("当前的操作的内容 push_time " + push_time);
                System.out.println("当前的操作的内容 tag " + tag);
                //tag 为空 Toast提示不能为空
                if(tag.equals("")){
                    System.out.println("tag不能为空");
                    String message = getResources().getString(R.string.alarm_clock_option_tag_is_null);
                    Toast alertTagNull = Toast.makeText(EditPushOptionActivity.this, message, Toast.LENGTH_LONG);
                    alertTagNull.show();
                    finishBtnEnable = true;
                    return ;
                }
                //界面默认的参数能否与原来设定的重复
                boolean flag = false;
                if(pushOptionJsonArray != null){
                    for(int i = 0; i < pushOptionJsonArray.size(); i++){
                        JSONObject pushOptionObj = pushOptionJsonArray.getJSONObject(i);
                        // The JSON keys follow the server field names; push_time is compared
                        // against the push_advance_time key.
                        if(pushOptionObj.getInteger("weather_code") == weather_code &&
                                pushOptionObj.getInteger("date_type") == date_type &&
                                pushOptionObj.getInteger("listen_time_start") == listen_time_start &&
                                pushOptionObj.getInteger("listen_time_end") == listen_time_end &&
                                pushOptionObj.getInteger("city_id") == city_id &&
                                pushOptionObj.getInteger("push_advance_time") == push_time &&
                                pushOptionObj.getString("tag").equals(tag)
                                ){
                            flag = true;
                        }
                    }
                }
                //不能重复设置相同的闹钟
                if(flag){
                    System.out.println("不能设置完全相同的闹钟");
                    String message = getResources().getString(R.string.same_alarm_clock_option);
                    Toast sameAlarmClockOption = Toast.makeText(EditPushOptionActivity.this, message,Toast.LENGTH_LONG);
                    sameAlarmClockOption.show();
                    finishBtnEnable = true;
                    return ;
                }

                //执行新增操作
                if(option_id == 0){
                    System.out.println("执行新增操作");
                    sendAddPushOption(option_id, weather_code, date_type, listen_time_start, listen_time_end, city_id, push_time, tag);
                }else{
                    //执行编辑操作
                    System.out.println("执行编辑操作");
                    sendEditPushOption(option_id, weather_code, date_type, listen_time_start, listen_time_end, city_id, push_time, tag);
                }
            }
        });
    }


    /**
     * Fills the static picker content. For the push-advance items, the second number is the hour
     * count that getPushAdvanceTimeIndex maps back to a position, e.g. 6 hours at position 2.
     */
    private void initPickViewData(){
        //天气状态数组
        //- 0 晴
        //- 1 雨
        //- 2 下画
        weatherCodeItem.add(new WeatherCodePickerViewModel(0,0,resources.getString(R.string.sunny)));
        weatherCodeItem.add(new WeatherCodePickerViewModel(1,1,resources.getString(R.string.rain)));
        weatherCodeItem.add(new WeatherCodePickerViewModel(2,2,resources.getString(R.string.bask)));
        //推送时间数组
        //- 提前多久推送
        pushAdvanceTimeItem.add(new PushAdvanceTimePickerViewModel(0,1, resources.getString(R.string.advanceOneHours) ));
        pushAdvanceTimeItem.add(new PushAdvanceTimePickerViewModel(1,3, resources.getString(R.string.advanceThreeHours) ));
        pushAdvanceTimeItem.add(new PushAdvanceTimePickerViewModel(2,6, resources.getString(R.string.advanceSixHours) ));
        pushAdvanceTimeItem.add(new PushAdvanceTimePickerViewModel(3,12, resources.getString(R.string.advanceTwelveHours) ));
        //监听时间
        listenTimeDateTypeItem.add(new ListenTimePickerViewModel(0,0,resources.getString(R.string.everyday) ));
        listenTimeDateTypeItem.add(new ListenTimePickerViewModel(1,1,resources.getString(R.string.weekday)));
        listenTimeDateTypeItem.add(new ListenTimePickerViewModel(2,2,resources.getString(R.string.weekend) ));
        //开始时间
        ArrayList<String> options2Items_01 = new ArrayList<>();
        //end 时间
        ArrayList<ArrayList<String>> options3Items_01 = new ArrayList<>();
        // Start hours run from "00:00" to "23:00". The end list for start hour i holds hours i
        // through 23, so the end can never be earlier than the start, and an end position is
        // counted from the start hour; e.g. start 5 with end position 3 gives "08:00".
        for(int i = 0; i < 24; i++){
            options2Items_01.add(String.format("%02d:00", i));
            ArrayList<String> select2Item = new ArrayList<String>();
            for(int y = i; y < 24; y++){
                //结束时间从开始时间起
                select2Item.add(String.format("%02d:00", y));
            }
            options3Items_01.add(select2Item);
        }
        // The same two list objects are added once per date type, so all three date types offer
        // identical hours and share references.
        for(int i = 0; i < 3; i++){
            listenTimeStartItem.add(options2Items_01);
            listenTimeEndItem.add(options3Items_01);
        }
    }

    /**
     * Single-level picker over weatherCodeItem; selecting an item writes its value into the model
     * and refreshes the weather label.
     */
    private void initWeatherCodePicker(){
        //天气状态选择
        weatherCodePushPickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String description = weatherCodeItem.get(options1).getPickerViewText();
                int value = weatherCodeItem.get(options1).getValue();
                System.out.println("天气状态选择器 完成");
                System.out.println("天气状态选择器 descript "+ description);
                System.out.println("天气状态选择器 value "+ value);
                /**
                 * 天气类型 weatherCode 0 晴 1 雨 2 下画
                 */
                pushOptionDetail.setWeatherCode(value , resources);//修改对象的值
                System.out.println("当前推送设置的weatherCode value " + pushOptionDetail.getWeatherCode());
                TextView weatherCodeText = EditPushOptionContentView.findViewById(R.id.alarmClockPushOptionWeatherCodeValue);
                weatherCodeText.setText(pushOptionDetail.getWeatherCodeString());
                System.out.println("新的天气状态value "+ pushOptionDetail.getWeatherCodeString());
            }
        }).setLayoutRes(R.layout.picker_view_select_weather_code, new CustomListener() {
            @Override
            public void customLayout(View v) {
                // The custom layout supplies its own buttons: finish calls returnData, which fires
                // onOptionsSelect, before dismissing; cancel only dismisses, leaving the model
                // unchanged.
                TextView finishBtn = (TextView)v.findViewById(R.id.pv_finish);
                TextView cancelBtn = (TextView) v.findViewById(R.id.pv_cancel);
                finishBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        weatherCodePushPickerView.returnData();
                        weatherCodePushPickerView.dismiss();
                    }
                });
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        weatherCodePushPickerView.dismiss();
                    }
                });


            }
        })
                .isDialog(false)
                .setContentTextSize(25)
                .setLineSpacingMultiplier(2.0f)
                .setOutSideCancelable(false)
                .build();
        // The weather code is used directly as the start position, which lines up because the
        // items are added in code order 0, 1, 2.
        weatherCodePushPickerView.setSelectOptions(pushOptionDetail.getWeatherCode());
        //天气状态数组加载数据
        weatherCodePushPickerView.setPicker(weatherCodeItem);
    }
    /**
     * 初始化 监听时间 picker选择器
     */
    private void initListenTimePicker(){
        // Three-level picker for date type, start hour and end hour; a selection converts the
        // chosen labels back to numbers and stores them in the model.
        listenTimePickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String date_type = listenTimeDateTypeItem.get(options1).getPickerViewText();
                // The start and end come back as "HH:00" labels, and getValue turns them into hour
                // numbers.
                String start = listenTimeStartItem.get(options1).get(options2);
                String end = listenTimeEndItem.get(options1).get(options2).get(options3);
                int date_type_int = listenTimeDateTypeItem.get(options1).getValue();
                int start_int = getValue(start);
                int end_int = getValue(end);
                //监听时间设置完成
                System.out.println("监听时间选择器 完成");
                System.out.println("监听时间选择器" + date_type + start + "/" + end );
                System.out.println("监听时间选择器 value " + date_type + ":" +  date_type_int);
                System.out.println("监听时间选择器 value " + start + ":"+  start_int);
                System.out.println("监听时间选择器 value " + end + ":"+  end_int);
                // Hours are stored as minutes, e.g. "08:00" becomes 8, which is stored as 480.
                pushOptionDetail.setListenTime(date_type_int , start_int * 60, end_int * 60, resources);
                System.out.println("当前推送设置的weatherCode value " + pushOptionDetail.getWeatherCode());
                TextView listenTimeValueText = (TextView)EditPushOptionContentView.findViewById(R.id.alarmClockPushOptionListenTimeValue);
                listenTimeValueText.setText(pushOptionDetail.getListenTimeString()); //获取属性描述
                System.out.println("新的监听时间value "+ pushOptionDetail.getListenTimeString());
            }
        }).setLayoutRes(R.layout.picker_view_select_listen_time, new CustomListener() {
            @Override
            public void customLayout(View v) {
                TextView finishBtn = (TextView)v.findViewById(R.id.pv_finish);
                TextView cancelBtn = (TextView) v.findViewById(R.id.pv_cancel);
                finishBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listenTimePickerView.returnData();
                        listenTimePickerView.dismiss();
                    }
                });
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listenTimePickerView.dismiss();
                    }
                });
            }
        })
                .isDialog(false)
                .setContentTextSize(25)
                .setLineSpacingMultiplier(2.0f)
                .setOutSideCancelable(false)
                .build();

        // Converts the stored minutes back to picker positions. Integer division truncates, and
        // the end position is relative to the start because each end list begins at the start
        // hour. For example, start 480 and end 1200 give positions 8 and 20 - 8 = 12, which is
        // "20:00" in the list beginning "08:00".
        int startHourIndex = (int)Math.floor(pushOptionDetail.getListenTimeStart() / 60);
        int endHourIndex =  (int)Math.floor(pushOptionDetail.getListenTimeEnd() / 60) - startHourIndex;
        // The date type value doubles as the first-level position, since the date-type items are
        // added in value order 0, 1, 2.
        listenTimePickerView.setSelectOptions(pushOptionDetail.getDateType(), startHourIndex, endHourIndex);
        //监听时间数组加载数据
        listenTimePickerView.setPicker( listenTimeDateTypeItem, listenTimeStartItem, listenTimeEndItem);
    }

    /**
     * 根据日期类型或时间文本获取对应的值
     */
    public int getValue(String str){
        int tempValue = 0;
        switch(str){
            case "每日":
            case "mỗi ngày":
                tempValue =  0;
                break;
            case "工作日":
            case "Ngày làm việc":
                tempValue =  1;
                break;
            case "周末":
            case "Cuối tuần":
                tempValue =  2;
                break;
            case "01:00":
                tempValue =  1;
                break;
            case "02:00":
                tempValue =  2;
                break;
            case "03:00":
                tempValue =  3;
                break;
            case "04:00":
                tempValue =  4;
                break;
            case "05:00":
                tempValue =  5;
                break;
            case "06:00":
                tempValue =  6;
                break;
            case "07:00":
                tempValue =  7;
                break;
            case "08:00":
                tempValue =  8;
                break;
            case "09:00":
                tempValue =  9;
                break;
            case "10:00":
                tempValue =  10;
                break;
            case "11:00":
                tempValue =  11;
                break;
            case "12:00":
                tempValue =  12;
                break;
            case "13:00":
                tempValue =  13;
                break;
            case "14:00":
                tempValue =  14;
                break;
            case "15:00":
                tempValue =  15;
                break;
            case "16:00":
                tempValue =  16;
                break;
            case "17:00":
                tempValue =  17;
                break;
            case "18:00":
                tempValue =  18;
                break;
            case "19:00":
                tempValue =  19;
                break;
            case "20:00":
                tempValue =  20;
                break;
            case "21:00":
                tempValue =  21;
                break;
            case "22:00":
                tempValue =  22;
                break;
            case "23:00":
                tempValue =  23;
                break;
            // "00:00" falls through to default, giving hour 0.
            case "00:00": ;
            default:
                tempValue =  0;
        }
        return tempValue;
    }
    /**
     * Single-level picker for how many hours ahead the push is sent; selecting an item writes its
     * hour value to the model and refreshes the label.
     */
    private  void initPushAdvanceTimePicker(){
        pushAdvanceTimePickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回提前推送的信息
                String pushDescription = pushAdvanceTimeItem.get(options1).getPickerViewText();
                // pushValue is the hour count (1, 3, 6 or 12), not the list position.
                int pushValue = pushAdvanceTimeItem.get(options1).getValue();
                System.out.println("推送时间选择器 完成");
                System.out.println("推送时间选择器 descript "+ pushDescription);
                System.out.println("推送时间选择器 value "+ pushValue);
                pushOptionDetail.setPushAdvanceTime(pushValue , resources);//设置提前推送的多长时间
                System.out.println("当前推送时间选择器的 value "+ pushOptionDetail.getPushAdvanceTimeString() );
                TextView pushAdvanceTimeText = (TextView)EditPushOptionContentView.findViewById(R.id.alarmClockPushOptionPushTimeValue);
                pushAdvanceTimeText.setText(pushOptionDetail.getPushAdvanceTimeString()); //获取属性描述
                System.out.println("新的推送时间value "+ pushOptionDetail.getPushAdvanceTimeString());
            }
        }).setLayoutRes(R.layout.picker_view_select_push_advance_time, new CustomListener() {
            @Override
            public void customLayout(View v) {
                TextView finishBtn = (TextView)v.findViewById(R.id.pv_finish);
                TextView cancelBtn = (TextView) v.findViewById(R.id.pv_cancel);
                finishBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pushAdvanceTimePickerView.returnData();
                        pushAdvanceTimePickerView.dismiss();
                    }
                });
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pushAdvanceTimePickerView.dismiss();
                    }
                });
            }
        })
                .isDialog(false)
                .setContentTextSize(25)
                .setLineSpacingMultiplier(2.0f)
                .setOutSideCancelable(false)
                .build();
        //设置当前默认推送
        int pushAdvanceTime = pushOptionDetail.getPushAdvanceTime();
        // Stored hours are turned back into a list position so the picker opens on the current
        // choice.
        int pushAdvanceTimeIndex = getPushAdvanceTimeIndex(pushAdvanceTime);
        //推送时间选择器加载数据
        pushAdvanceTimePickerView.setSelectOptions(pushAdvanceTimeIndex);
        pushAdvanceTimePickerView.setPicker(pushAdvanceTimeItem);
    }
    /**
     * 输入框添加键盘事件
     */
    private  void showKeyboard(){
        EditText inputText = (EditText) EditPushOptionActivity.this.findViewById(R.id.alarmClockPushOptionTagValueInput);
        //输入的自动定位到最后一个字符后面
        inputText.setSelection(this.pushOptionDetail.getTag().length());
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * 隐藏键盘
     */
    private void hideKeyboard(){
        EditText inputText = (EditText) EditPushOptionActivity.this.findViewById(R.id.alarmClockPushOptionTagValueInput);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
    }
    /**
     * 添加推送配置信息
     */
    private void sendAddPushOption(int option_id, int weather_code, int date_type, int listen_time_start, int listen_time_end, int city_id, int push_time, String tag){
        Map<String, String> addMap = new HashMap();
        addMap.put("weather_code", "" + weather_code);
        addMap.put("date_type", "" + date_type);
        addMap.put("listen_time_start", "" + listen_time_start);
        addMap.put("listen_time_end", "" + listen_time_end);
        addMap.put("city_id", "" + city_id);
        addMap.put("push_advance_time", "" + push_time);
        addMap.put("status", "0"); //状态
        addMap.put("type", "2"); //类型
        addMap.put("tag", ""+tag);
        addMap.put("registerID", ""+registerID);
        String dev_id = mCache.getAsString("dev_id");
        addMap.put("dev_id", dev_id);
        addMap.put("wDb", ""+lang);
        String addUrl = "https://app.weather-service.example/v2.0/clientPhp/AddPushOptionSimple.php";
        System.out.println("增加配置信息的参数" +  addMap + " url:" + addUrl );
        //发送网络请求
        RetrofitRequest.sendPostRequest(addUrl, addMap, PushOptionResult.class, new RetrofitRequest.ResultHandler<PushOptionResult>(this) {
            @Override
            public void onResult(PushOptionResult obj) {
                System.out.println("增加推送配置信息的结果" + obj.getStatus_code());
                finish();
            }

            @Override
            public void onBeforeResult() {

            }

            @Override
            public void onAfterFailure() {
                finishBtnEnable = true;
            }
        });
    }

    /**
     * 编辑推送配置信息
     */
    private void sendEditPushOption(int option_id, int weather_code, int date_type, int listen_time_start, int listen_time_end, int city_id, int push_time, String tag){
        Map<String, String> editMap = new HashMap();
        editMap.put("option_id", "" + option_id);
        editMap.put("weather_code", "" + weather_code);
        editMap.put("date_type", "" + date_type);
        editMap.put("listen_time_start", "" + listen_time_start);
        editMap.put("listen_time_end", "" + listen_time_end);
        editMap.put("city_id", "" + city_id);
        editMap.put("push_time", "" + push_time);
        editMap.put("tag", "" + tag);
        editMap.put("wDb", "" +  lang);
        String editUrl = "https://app.weather-service.example/v2.0/clientPhp/SetPushOptionSimple.php";
        System.out.println("编辑配置信息的参数" +  editMap + " url:" + editUrl );
        // As with add, a result closes the screen and a failure re-enables the finish button.
        RetrofitRequest.sendPostRequest(editUrl, editMap, PushOptionResult.class, new RetrofitRequest.ResultHandler<PushOptionResult>(this) {
            @Override
            public void onResult(PushOptionResult obj) {
                System.out.println("编辑推送配置信息的结果" + obj.getStatus_code());
                finish();
            }

            @Override
            public void onBeforeResult() {

            }

            @Override
            public void onAfterFailure() {
                finishBtnEnable = true;
            }
        });
    }
    /**
     * Sets the given activity window's alpha; exactly 1 clears the dim-behind flag, and any other
     * value sets it.
     */
    public void setBackgroundAlpha(Activity context, float bgAlpha){
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        if(bgAlpha == 1){
            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        context.getWindow().setAttributes(lp);
    }
    /**
     * 加载默认配置
     */
    private JSONObject loadDefaultPushOption(){
        String jsonStr = ReadAssetsFileUtils.getJson(App.getContext(),lang + "AlarmClockPushOptionDefault.json");
        JSONObject jsonObject = JSON.parseObject(jsonStr);
        return jsonObject;
    }
    /**
     * 初始化数据
     */
    private void initPageData(){
        TextView tagValueText;
        TextView weatherValueText;
        TextView listenTimeValueText;
        TextView listenCityValueText;
        TextView pushAdvanceTimeText;
        TextView alarmClockEditTitle = findViewById(R.id.alarmClockEditTitle);
        if(optionId != 0){
            alarmClockEditTitle.setText(pushOptionDetail.getEditTitle());
        }else{
            alarmClockEditTitle.setText(pushOptionDetail.getAddTitle());
        }
        //天气状态
        weatherValueText = (TextView)findViewById(R.id.alarmClockPushOptionWeatherCodeValue);
        weatherValueText.setText(pushOptionDetail.getWeatherCodeString());
        //监听时间
        listenTimeValueText = (TextView)findViewById(R.id.alarmClockPushOptionListenTimeValue);
        listenTimeValueText.setText(pushOptionDetail.getListenTimeString());
        //监听城市
        listenCityValueText = (TextView)findViewById(R.id.alarmClockPushOptionListenCityValue);
        listenCityValueText.setText(pushOptionDetail.getCityString());
        //推送时间
        pushAdvanceTimeText = (TextView)findViewById(R.id.alarmClockPushOptionPushTimeValue);
        pushAdvanceTimeText.setText(pushOptionDetail.getPushAdvanceTimeString());
        //标签
        tagValueText = (TextView)findViewById(R.id.alarmClockPushOptionTagValue);
        tagValueText.setText(pushOptionDetail.getTag());
    }
    /**
     * 获取对应的提前推送时间的下标
     */
    private int getPushAdvanceTimeIndex(int hour){
        int i = 0;
        switch (hour){
            case 1 :
                i = 0;
                break;
            case 3 :
                i = 1;
                break;
            case 6 :
                i = 2;
                break;
            case 12 :
                i = 3;
                break;
        }
        return i;
    }

    /**
     * 监听编辑tag的输入
     */
    class alarmClockTagInput implements  TextWatcher {
        EditText alarmClockPushOptionTagValueInput;
        public alarmClockTagInput(EditText alarmClockPushOptionTagValueInput){
            this.alarmClockPushOptionTagValueInput = alarmClockPushOptionTagValueInput;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the whole field text rather than the changed slice, so the model always holds
            // the full current tag.
            String tagStr = this.alarmClockPushOptionTagValueInput.getText().toString();
            System.out.println("输入的内容：" + tagStr);
            System.out.println("输入内容的长度：" + tagStr.length());
            EditPushOptionActivity.this.pushOptionDetail.setTag(tagStr); //设置标签
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
