/*
 * Lets the user write a short message over a weather card and share it to Facebook, Zalo or SMS.
 * onCreate reads the city's forecast from the launching Intent and the language code from ACache.
 * initEditSharePage then picks a background by weather type, fills and tints the card, and sets
 * the input length limit. A TextWatcher keeps the typed text and a non-empty flag in fields that
 * the Facebook and Zalo handlers check. Those handlers first build a fresh token with
 * getShareToken, because both the share link and the record posted by sendShareMessage carry
 * tokenMd5; the server's reply to that post closes the activity.
 */
package com.ixsadex.weathernow;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ixsadex.weathernow.network.RetrofitRequest;
import com.ixsadex.weathernow.network.result.BaseResult;
import com.ixsadex.weathernow.util.UserScore;
import com.zing.zalo.zalosdk.oauth.FeedData;
import com.zing.zalo.zalosdk.oauth.OpenAPIService;
import com.zing.zalo.zalosdk.oauth.ZaloPluginCallback;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class EditShareActivity extends BaseActivity {

    /**
     * 分享界面的
     *
     * 页面 view
     *
     * 各个 TextView
     *
     * 各个 RelativeLayout
     */
    private View editShareView;
    private TextView editShareCancleBtn;
    private RelativeLayout shareFacebookBtn;
    private RelativeLayout shareZaloBtn;
    private RelativeLayout sharesmsBtn;
    private EditText editShareText;
    private TextView textNumView;

    /**
     * 背景
     */
    private RelativeLayout weatherCodeBackground;
    /**
     * Drawable name chosen by getRandBackgroundImage, such as edit_share_rain_1; it decides the
     * card's text colour and is also sent to the server as backend_img with ".png" appended.
     */
    private String picName;
    /**
     * Cached in onCreate so getDrawableId can look up drawables by name.
     */
    private Resources resources;

    /**
     * 分享内容
     */
    private  TextView iconLocation;     //城市前的icon
    private  TextView cityNameView;     //城市名
    private  TextView dateView;     //日期
    private  TextView maxTemperatureView;   //最高温度
    private  TextView minTemperatureView;   //最低温度
    private  TextView weatherDescriptionView;   //天气状况描述
    private  TextView airQualityDescriptionView;   //空气质量描述
    private  TextView uvDescriptionView;   //UV描述
    private  TextView rainfailDescriptionView;   //降雨量描述
    private  TextView rainfailTitle;   //降雨量标题
    private  TextView airQualityTitleView;   //空气质量标题
    private  TextView uvTitleView;   //UV
    /**
     * 其他
     */
    private static Context mContext;

    /**
     * intent
     */
    private Intent intent;

    /*
     * 分享参数
     */
    private String lang;

    /**
     * Forecast values copied from the Intent extras in onCreate; any of them is null when its
     * extra is absent, and sendShareMessage then sends the text "null" through string
     * concatenation.
     */
    private String cityName;
    /**
     * Filled by getNowDate before initEditSharePage shows it on the card and before
     * sendShareMessage posts it as weather_date.
     */
    private String nowDate;
    private String temperatureMax;
    private String temperatureMin;
    private String weatherCodeDescription;
    private String airQualityDescription;
    private String ultravioletRaysDescription;
    private String rainFail;

    /*
     * 编辑分享内容
     */
    private String editShareTextContent = "";
    /**
     * Set by the TextWatcher to true exactly when the edit box holds at least one character; the
     * Facebook and Zalo handlers return without sharing while it is false.
     */
    private boolean editShareTextStatus = false;
    /**
     * Suffix of the counter label; initEditSharePage changes it to "/50" for chn so the label
     * matches the filter limit, e.g. "12/50".
     */
    private String inputLength = "/100";

    /*
     * 分享回调
     */
    private String shareUrl;
    /**
     * Empty until getShareToken runs; each Facebook or Zalo tap replaces it, so the link and the
     * posted record of one share carry the same value.
     */
    private String tokenMd5 = "";
    private String tag = "EditSharePage";


    private UserScore userScore;

    private ACache mCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        resources = getResources();

        /*
         * 初始化 mContext,editShareView
         */
        mContext = EditShareActivity.this.getApplicationContext();
        LayoutInflater inflater = getLayoutInflater();
        editShareView = inflater.inflate(R.layout.activity_edit_share, null);
        setContentView(editShareView);

        // The cache supplies lang under the key "lang"; later code calls lang.equals, so a value
        // must be stored before this screen opens.
        mCache = ACache.get(mContext);
        userScore = new UserScore(mContext);

        //获取lang
        lang = mCache.getAsString("lang");

        //分享的地址，参数在分享时动态拼接
        shareUrl = "https://app.weather.example/v2.0/html/page/share/";

        /*
         * 取消分享
         */
        //字体为iconfont
        Typeface iconTypeface = Typeface.createFromAsset(getResources().getAssets(), "iconfont/iconfont.ttf");
        // The icon font makes the text of this button and the location icon render as glyphs.
        editShareCancleBtn = (TextView)findViewById(R.id.editShareCancleBtn);
        editShareCancleBtn.setTypeface(iconTypeface);
        iconLocation = (TextView)findViewById(R.id.iconLocation);
        iconLocation.setTypeface(iconTypeface);

        /*
         * 最高、最低气温
         */
        Typeface temperaTypeface = Typeface.createFromAsset(getResources().getAssets(), "iconfont/NexaBold.otf");
        // Both temperature views use the NexaBold font loaded just above.
        maxTemperatureView = (TextView)findViewById(R.id.maxTemperature);
        maxTemperatureView.setTypeface(temperaTypeface);
        minTemperatureView = (TextView)findViewById(R.id.minTemperature);
        minTemperatureView.setTypeface(temperaTypeface);

        /*
         * 初始化页面中可修改的View
         */
        weatherCodeBackground = (RelativeLayout)findViewById(R.id.weatherCodeBackground);
        cityNameView = (TextView)findViewById(R.id.cityName);
        dateView = (TextView)findViewById(R.id.date);
        weatherDescriptionView = (TextView)findViewById(R.id.weatherDescription);
        airQualityDescriptionView = (TextView)findViewById(R.id.airQualityDescription);
        uvDescriptionView = (TextView)findViewById(R.id.uvDescription);
        rainfailDescriptionView = (TextView)findViewById(R.id.rainfailDescription);
        editShareText = (EditText)findViewById(R.id.editShareText);
        textNumView = (TextView)findViewById(R.id.textNum);
        airQualityTitleView = (TextView)findViewById(R.id.airQualityTitle);
        uvTitleView = (TextView)findViewById(R.id.uvTitle);

        /*
         * 分享按钮
         */
        shareFacebookBtn = (RelativeLayout)findViewById(R.id.shareFacebookBtn);
        shareZaloBtn = (RelativeLayout)findViewById(R.id.shareZaloBtn);
        sharesmsBtn = (RelativeLayout)findViewById(R.id.sharesmsBtn);
        rainfailTitle = (TextView)findViewById(R.id.rainfailTitle);
        /*
         * 从上一个页面带过来的参数
         */
        getNowDate();   //获取当前日期
        //取值
        intent = this.getIntent();
        // nowDate was filled just above by getNowDate; it and these extras must all be set before
        // initEditSharePage copies them into the views.
        cityName = intent.getStringExtra("cityName");   //城市名
        temperatureMax = intent.getStringExtra("temperatureMax");   //最高温度
        temperatureMin = intent.getStringExtra("temperatureMin");   //最低温度
        weatherCodeDescription = intent.getStringExtra("weatherCodeDescription");   //天气状况
        airQualityDescription = intent.getStringExtra("airQualityDescription");   //空气质量
        ultravioletRaysDescription = intent.getStringExtra("ultravioletRaysDescription");   //uv
        rainFail = intent.getStringExtra("rainFail");   //降雨量
        //测试输出
        System.out.println("share date: "+nowDate);
        System.out.println("share city name: "+cityName);
        System.out.println("share t max: "+temperatureMax);
        System.out.println("share t min: "+temperatureMin);
        System.out.println("share weather code: "+weatherCodeDescription);
        System.out.println("share aqi: "+airQualityDescription);
        System.out.println("share uv: "+ultravioletRaysDescription);
        System.out.println("share rainfail: "+rainFail);
        //初始化配置好的分享页面参数
        initEditSharePage();

        /*
         * 取消分享
         */
        editShareCancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without posting a record or changing the score.
                EditShareActivity.this.finish();
            }
        });


        /*
         * 分享到facebook
         */
        shareFacebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("分享到facebook");
                /*
                 * 分享内容非空检验
                 */
                if(editShareTextContent.equals("")){
                    System.out.println("分享内容不能为空");
                    String shareTextIsBull = getResources().getString(R.string.share_text_is_null);
                    Toast.makeText(EditShareActivity.this, shareTextIsBull, Toast.LENGTH_SHORT).show();
                }else if(editShareTextStatus == false){
                    return;
                }else{
                    //生成分享的token值
                    getShareToken();
                    //弹出分享模态框
                    //将分享信息更新到数据库
                    showShare(Facebook.NAME);
                }
            }
        });

        /*
         * 分享到zalo
         */
        shareZaloBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(tag,"分享到zalo");
                /*
                 * 分享内容非空检验
                 */
                if(editShareTextContent.equals("")){
                    Log.i(tag,"分享内容不能为空");
                    String shareTextIsBull = getResources().getString(R.string.share_text_is_null);
                    Toast.makeText(EditShareActivity.this, shareTextIsBull, Toast.LENGTH_SHORT).show();
                }else if(editShareTextStatus == false){
                    return;
                }else{
                    //生成分享的token值
                    getShareToken();

                    //将分享信息更新到数据库
                    sendShareMessage();

                    //增加积分
                    userScore.changeUserScore("2");

                    FeedData data = new FeedData();
                    // The link appends wdb=lang and the token, e.g. "?wdb=vnm&token=" followed by
                    // 32 hex characters, and is used both as the link and as its source.
                    String link = shareUrl + "?wdb="+lang+"&token=" + tokenMd5;
                    data.setMsg("weather know");
                    data.setLink(link);
                    data.setLinkTitle("weather know");
                    data.setLinkSource(link);
                    // The callback only logs; no state depends on the Zalo result.
                    OpenAPIService.getInstance().shareMessage(EditShareActivity.this, data, new ZaloPluginCallback() {
                        @Override
                        public void onResult(boolean isSuccess, int arg1, String message, String data) {
                            Log.i(tag,"分享到zalo的回调");

                        }
                    });
                }
            }
        });

        /*
         * 分享短信
         */
        sharesmsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareMessage;
                // The wording follows lang: chn and vnm get their own text and any other value
                // gets English. This path needs neither typed text nor a token, and it posts no
                // record.
                if(lang.equals("chn")){
                    shareMessage =  cityName+"，今日，"+ weatherCodeDescription
                            +",最高温度"+ temperatureMax
                            +"，最低温度"+ temperatureMin
                            +"---点我查看更多天气状况"+"https://dwz.cn/QZALmD0K";
                }else if(lang.equals("vnm")){
                    shareMessage =  cityName+"，Hôm nay，"+ weatherCodeDescription
                            +",Nhiệt độ tối đa"+ temperatureMax
                            +"，Nhiệt độ tối thiểu"+ temperatureMin
                            +"---Nhấn vào tôi để xem nhiều tình hình thời tiết hơn "+"https://dwz.cn/QZALmD0K";
                }else{
                    shareMessage =  cityName+"，Today，"+ weatherCodeDescription
                            +",Maximum temperature"+ temperatureMax
                            +"，Minimum temperature"+ temperatureMin
                            +"---Click me to see more weather conditions "+"https://dwz.cn/QZALmD0K";
                }
                //打开短信界面
                sendSMS(shareMessage);
            }
        });


        /*
         * **********************************************************
         *
         *
         * 编辑分享内容
         *
         *
         * **********************************************************
         */
        editShareText.addTextChangedListener(new TextWatcher(){

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than s, so the stored content always matches what
                // the EditText shows.
                String currentValue = editShareText.getText().toString();
                int currentValueNum = currentValue.length();
                // An empty field clears the flag, so deleting all text blocks sharing again.
                if(currentValueNum <= 0){
                    editShareTextStatus = false;
                }else{
                    editShareTextStatus = true;
                }
                editShareTextContent = currentValue;
                System.out.println("分享的内容："+currentValue);
                System.out.println("分享内容的长度："+currentValueNum);
                System.out.println("分享内容验证状态："+editShareTextStatus);
                // The counter shows the current length over the limit, e.g. 12 characters with
                // lang chn gives "12/50".
                textNumView.setText(currentValueNum+inputLength);
            }
        });
    }

    /**
     * @getNowDate
     *获取显示日期
     */
    private void getNowDate(){
        Date date = new Date();
        // Formats the device's current local date as yyyy/MM/dd for the card and for the server
        // record.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        nowDate = simpleDateFormat.format(date);
    }

    /**
     * @initEditSharePage
     * 初始化获取上一个页面传递过来的参数
     */
    private void initEditSharePage(){
        // Must run first, because picName is read on the next lines.
        getRandBackgroundImage();
        // Falls back to edit_share_could_1 when no drawable matches picName.
        int imageId = getDrawableId(picName,R.drawable.edit_share_could_1);
        weatherCodeBackground.setBackground(ContextCompat.getDrawable(this, imageId));
        // Rain backgrounds get white text on every card label; other backgrounds keep the layout's
        // colours.
        if(picName.contains("rain")){
            cityNameView.setTextColor(Color.WHITE);
            dateView.setTextColor(Color.WHITE);
            maxTemperatureView.setTextColor(Color.WHITE);
            minTemperatureView.setTextColor(Color.WHITE);
            weatherDescriptionView.setTextColor(Color.WHITE);
            airQualityDescriptionView.setTextColor(Color.WHITE);
            uvDescriptionView.setTextColor(Color.WHITE);
            rainfailDescriptionView.setTextColor(Color.WHITE);
            iconLocation.setTextColor(Color.WHITE);
            airQualityTitleView.setTextColor(Color.WHITE);
            uvTitleView.setTextColor(Color.WHITE);
            rainfailTitle.setTextColor(Color.WHITE);
        }
        cityNameView.setText(cityName);
        dateView.setText(nowDate);
        maxTemperatureView.setText(temperatureMax);
        // The minimum is shown with a leading dash, e.g. "18" is displayed as "-18"; the posted
        // record keeps the bare value.
        minTemperatureView.setText("-"+temperatureMin);
        weatherDescriptionView.setText(weatherCodeDescription);
        airQualityDescriptionView.setText(airQualityDescription);
        uvDescriptionView.setText(ultravioletRaysDescription);
        // Rainfall gets an "mm" suffix, e.g. "3" becomes "3mm".
        rainfailDescriptionView.setText(rainFail+"mm");

        //编辑分享内容，字数最大值
        int shareNumMax = 100;
        // The limit is 100 characters, or 50 for chn; inputLength is changed here as well, so the
        // counter label matches the filter.
        if(lang.equals("chn")){
            shareNumMax = 50;
            inputLength = "/50";
        }
        // LengthFilter rejects input beyond the limit, so the counter never goes past it, e.g.
        // 50/50 for chn.
        InputFilter[] filters={new InputFilter.LengthFilter(shareNumMax)};
        editShareText.setFilters(filters);
        textNumView.setText("0"+inputLength);

        // Runs after the texts are set and only switches visibility.
        showControl();
    }

    private void showControl(){
        // chn shows the air-quality row and hides UV; every other language shows UV and hides air
        // quality.
        if(lang.equals("chn")){
            airQualityTitleView.setVisibility(View.VISIBLE);
            airQualityDescriptionView.setVisibility(View.VISIBLE);
            uvTitleView.setVisibility(View.GONE);
            uvDescriptionView.setVisibility(View.GONE);
        }else{
            airQualityTitleView.setVisibility(View.GONE);
            airQualityDescriptionView.setVisibility(View.GONE);
            uvTitleView.setVisibility(View.VISIBLE);
            uvDescriptionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @getRandBackgroundImage
     * 根据天气状况随机生成背景图片名称
     */
    private void getRandBackgroundImage(){
        //随机数生成图片名称
        int maxClearSkyNum = 1;
        Random rand = new Random();
        // nextInt(1) always returns 0, so picRandNum is always 1 while maxClearSkyNum stays 1.
        int picRandNum = rand.nextInt(maxClearSkyNum) + 1;
        // Default used when the description matches none of the cases below.
        String weatherType = "could";


        // weatherCodeDescription must be non-null, since switching on a null String throws
        // NullPointerException; labels must match exactly, and anything else keeps "could".
        switch (weatherCodeDescription)
        {
            case "晴":
                weatherType = "sunny";
                break;
            case "阴":
                weatherType = "could";
                break;
            case "雨":
                weatherType = "rain";
                break;
            case "Nắng":
                weatherType = "sunny";
                break;
            case "Mưa":
                weatherType = "rain";
                break;
            case "Âm":
                weatherType = "could";
                break;
        }
        //随机生成的文件名称
        String tmpPicName = "edit_share_"+weatherType+"_"+picRandNum;
        // For example, "Mưa" gives edit_share_rain_1 and an unknown label gives
        // edit_share_could_1.
        picName = tmpPicName;
        System.out.println("随机数："+picRandNum);
        System.out.println("随机数 图片名称："+tmpPicName);
    }

    /**
     * @getDrawableId
     * @生成图片 R.id
     */
    private int getDrawableId(String tmpPicName,int rId){
        try{
            System.out.println("R Id value :"+tmpPicName);
            //防止随机图片不存在，所以使用if
            int picId = resources.getIdentifier(tmpPicName, "drawable", getPackageName());
            System.out.println("R Id :"+picId);
            if(picId != 0){
                rId = picId;
            }
            return rId;
        }catch(Exception e){
            System.out.println("R Id Error :"+e.toString());
            // Any lookup exception also returns the default id, so the background is always set to
            // some drawable.
            return rId;
        }
    }

    /**
     * facebook分享事件
     */
    private void showShare(final String platformName) {
        // OnekeyShare opens ShareSDK's share dialog with the values set below.
        OnekeyShare oks = new OnekeyShare();
        //分享到指定的平台
        if(platformName != null){
            // With a non-null name the dialog is limited to that one platform; null leaves the
            // choice to the user.
            oks.setPlatform(platformName);
        }
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 标题
        oks.setTitle("标题");
        // 标题跳转链接
        oks.setTitleUrl("http://sharesdk.cn");
        // 分享文本
        oks.setText("我是分享文本");
        // 分享链接
        oks.setUrl(shareUrl + "?wdb="+lang+"&token=" + tokenMd5);
        // 分享结果回调
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                //erro
                System.out.println("编辑分享失败:"+throwable);
            }
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                System.out.println("编辑分享成功");
                // Only a completed share posts the record and adds score "2". Because
                // sendShareMessage finishes the activity when the server replies, the screen
                // closes after a successful Facebook share; error and cancel only log.
                sendShareMessage();
                userScore.changeUserScore("2");
            }
            @Override
            public void onCancel(Platform platform, int i) {
                System.out.println("编辑分享取消");
                //cancel
            }
        });
        // Shows the dialog over this activity; the result arrives later through the callback
        // above.
        oks.show(this);
    }

    /*
     * @getShareToken
     * 得到分享的token值
     */
    private String getShareToken(){

        //定义随机数的范围
        int max = 9999;
        //实例化生成随机数对象
        Random random = new Random();
        //随机数[0--max)
        int randomNum = random.nextInt(max);

        //格式化当前系统时间
        Date date = new Date();
        // A 14-digit time stamp down to the second, followed by lang and a random number from 0 to
        // 9998.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String strDate = simpleDateFormat.format(date);

        //得出 get share token
        String tmpShareToken = strDate+lang+randomNum;
        // For example, a time stamp followed by "vnm" and "42" is hashed into a 32-character
        // upper-case hex token.
        String shareToken = stringMD5(tmpShareToken);
        tokenMd5 = shareToken;
        //输出参数
        System.out.println("share toekn raw:"+tmpShareToken);
        System.out.println("share toekn md5:"+tokenMd5);
        return shareToken;
    }

    /**
     * @stringMD5
     * @得到md5函数
     */
    public static String stringMD5(String input) {
        // getBytes uses the platform's default charset, so the same input could give different
        // bytes under another default encoding.
        try {
            //拿到一个MD5转换器
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            //输入的字符串转换成字节数组
            byte[] inputByteArray = input.getBytes();
            //inputByteArray是输入字符串转换得到的字节数组
            messageDigest.update(inputByteArray);
            //转换并返回结果，也是字节数组，包含16个元素
            byte[] resultByteArray = messageDigest.digest();
            //字符数组转换成字符串返回
            return byteArrayToHex(resultByteArray);
        }
        catch (NoSuchAlgorithmException e) {
            // An unavailable MD5 gives an empty string, and the share then carries an empty token.
            return "";
        }
    }

    /**
     * @byteArrayToHex
     * 字节数组转换成十六进制字符串
     */
    public static String byteArrayToHex(byte[] byteArray) {
        //首先初始化一个字符数组
        char[] hexDigits = {
                '0','1','2','3','4','5',
                '6','7','8','9','A','B','C','D','E','F'
        };
        //new一个字符数组，这个就是用来组成结果字符串
        char[] resultCharArray =new char[byteArray.length * 2];
        //遍历字节数组，通过位运算转换成字符
        int index = 0;
        // Each byte gives two characters, high nibble first. b>>>4 runs on the sign-extended int,
        // so & 0xf is needed: byte 0xAB gives 'A' then 'B', and a 16-byte digest gives 32
        // characters.
        for (byte b : byteArray) {
            //取出高4位
            resultCharArray[index++] = hexDigits[b>>>4 & 0xf];
            //取出低4位
            resultCharArray[index++] = hexDigits[b& 0xf];
        }
        //字符数组组合成字符串返回
        return new String(resultCharArray);
    }

    /**
     * @sendShareMessage
     * 发送分享，存到数据库的请求
     */
    private void sendShareMessage(){
        //参数集合
        Map<String, String> params = new HashMap<String, String>();
        //城市名称
        params.put("city_name", ""+this.cityName);
        //天气描述日期
        params.put("weather_date", ""+this.nowDate);
        //最高温度
        params.put("tem_max", ""+this.temperatureMax);
        //最低温度
        params.put("tem_min", ""+this.temperatureMin);
        //空气质量
        params.put("aqi", ""+this.airQualityDescription);
        //紫外线
        params.put("uv", ""+this.ultravioletRaysDescription);
        //降雨量
        params.put("prec", ""+this.rainFail);
        //用weatherCodeBackground显示的图片
        params.put("backend_img", this.picName+".png");
        //编辑分享内容
        params.put("whisper", ""+this.editShareTextContent);
        //分享token
        params.put("token", ""+this.tokenMd5);
        //天气描述
        params.put("weather_description", ""+this.weatherCodeDescription);
        //分享类型 share flag
        params.put("share_type", "0");
        //分享语言
        params.put("wDb", this.lang);
        //url
        String editShareUrl = "https://app.weather.example/v2.0/clientPhp/AddShareSimple.php";
        // Values use ""+ so a null field is sent as the text "null" instead of failing; share_type
        // is always "0", and whisper carries the typed message.
        Log.i(tag,"增加share配置信息的参数"+params+" url:"+editShareUrl);
        // The result handler finishes the activity once the server replies, whatever the status
        // code; the before and failure hooks do nothing, so a failed post leaves the screen open.
        RetrofitRequest.sendPostRequest(editShareUrl, params, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {
            @Override
            public void onResult(BaseResult result) {
                Log.i(tag,"增加share配置信息的结果"+result.getStatus_code());
                EditShareActivity.this.finish();
            }
            @Override
            public void onBeforeResult() {
            }

            @Override
            public void onAfterFailure() {
            }
        });
    }

    private boolean shareByFacebook(){
        return true;
    }

    /**
     * 发短信的方法
     * @param msg 发送短信的信息
     */
    private void sendSMS(String msg) {
        Log.d("smsmsmsms", "sssssss");
        // An "smsto:" URI with no number opens the SMS composer, and the sms_body extra fills in
        // the message text.
        Uri uri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO,uri);
        intent.putExtra("sms_body", msg);
        // When no app handles ACTION_SENDTO the exception is caught and printed, and the screen
        // stays as it is.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            //没有短信应用时不做处理
            e.printStackTrace();
        }
    }
}
