/*
 * Gathers helpers used across the app: formatting and parsing dates into text, millisecond or
 * second timestamps and year-to-weekday maps; turning raw weather values (wind force, AQI, UV
 * index, wind bearing, phenomenon code) into display text; reading screen size and converting
 * between px and dp; routing links from a WebView; and reading the system language, login flag and
 * user id. The only fields the methods share are the log tag and the two country codes.
 * getLanguage returns exactly the codes that windLevel switches on, so its result can be passed
 * straight in as lang.
 */
package com.ixsadex.weathernow.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.ixsadex.weathernow.R;
import com.ixsadex.weathernow.WpCode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class Common {

    private String tag = "commonUtil";

    /**
     * These codes are what getLanguage returns, and they match the "chn" and "vnm" cases in
     * windLevel.
     */
    private String countryCodeOfChina = "chn";
    private String countryCodeOfVietnam = "vnm";

    /**
     * @Description: 获取格式化的现在的时间
     * @Param: String
     * @return: String
     */
    public String getFormatTime(String formatStirng) {
        // The pattern letters come from the caller and the default locale applies, so "HH:mm"
        // yields hours and minutes with leading zeros.
        SimpleDateFormat dtFormat = new SimpleDateFormat(formatStirng);
        Date currentTime = new Date();
        return dtFormat.format(currentTime);

    }

    /**
     * @Description: 把时间字符串转成毫秒时间戳，解析失败返回 0
     * @Param: String
     * @return: long
     */
    public long getDateTime(String stringTime) {
        // The input must carry both the date and the time in this pattern. A date-only string
        // fails to parse, and a null input throws, and both are caught, so the result stays at the
        // 0 fallback.
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timeStamp = 0;
        try {
            timeStamp = dtFormat.parse(stringTime).getTime();
        } catch (Exception e) {
        }
        return timeStamp;
    }

    /**
     * @Description: 当前的时间戳
     * @Param: none
     * @return: long
     */
    public long getTimeStampOfNow() {
        // The value is in milliseconds since the epoch, the same unit getDateTime returns.
        return new Date().getTime();
    }

    /**
     * Converts a Date to whole epoch seconds by dropping the last three digits of its millisecond
     * count as text: 12345 ms becomes "12", so 12 s. Null, or any count of three characters or
     * fewer, gives 0.
     */
    public int getSecondTimestamp(Date date) {
        if (null == date) {
            return 0;
        }
        String timestamp = String.valueOf(date.getTime());
        int length = timestamp.length();
        if (length > 3) {
            return Integer.valueOf(timestamp.substring(0, length - 3));
        } else {
            return 0;
        }
    }

    /**
     * Parses a yyyy-MM-dd string into the same map getNowTime() builds. No time is parsed, so a
     * parsed date gives 0 for hour, minute and second. If parsing fails, the trace is printed and
     * the Calendar keeps the current moment, so the map then describes now.
     */
    public JSONObject getNowTime(String dateStr) {
        JSONObject jsonObject = new JSONObject();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(simpleDateFormat.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        jsonObject.put("year", cal.get(Calendar.YEAR));
        jsonObject.put("month", cal.get(Calendar.MONTH) + 1);// Calendar 的月份从 0 开始
        jsonObject.put("day", cal.get(Calendar.DATE));
        jsonObject.put("hour", cal.get(Calendar.HOUR_OF_DAY));
        jsonObject.put("minute", cal.get(Calendar.MINUTE));
        jsonObject.put("second", cal.get(Calendar.SECOND));
        // week is Calendar.DAY_OF_WEEK unchanged, so Sunday is 1 and Saturday is 7, unlike month,
        // which is shifted to 1-12.
        jsonObject.put("week", cal.get(Calendar.DAY_OF_WEEK));

        return jsonObject;
    }

    /**
     * Builds the same keys as getNowTime(String), filled from the current moment in the default
     * time zone.
     */
    public JSONObject getNowTime() {
        JSONObject jsonObject = new JSONObject();
        Calendar cal = Calendar.getInstance();
        jsonObject.put("year", cal.get(Calendar.YEAR));
        jsonObject.put("month", cal.get(Calendar.MONTH) + 1);// Calendar 的月份从 0 开始
        jsonObject.put("day", cal.get(Calendar.DATE));
        jsonObject.put("hour", cal.get(Calendar.HOUR_OF_DAY));
        jsonObject.put("minute", cal.get(Calendar.MINUTE));
        jsonObject.put("second", cal.get(Calendar.SECOND));
        jsonObject.put("week", cal.get(Calendar.DAY_OF_WEEK));

        return jsonObject;
    }


    /**
     * @Description:处理风级
     * @Param: String
     * @return: String
     */
    public String windLevel(String level, String lang) {
        // lang is expected to be one of the codes getLanguage returns. Any other value gets the
        // English-style wording.
        switch (lang) {

            case "vnm": {
                return "Cấp " + level;
            }
            case "chn": {
                return level + " 级";
            }
            default:
                return "Class " + level;
        }
    }


    /**
     * @Description:处理aqi
     * @Param: Integer
     * @return: String
     */
    public String aqiText(Integer aqi) {
        // The integer bands 0-50, 51-100, 101-150, 151-200, 201-300 and 301 up each have their own
        // label; for example, 120 falls in the 101-150 band. Only a negative value misses every
        // band and reaches the final return, which reuses the 0-50 label.
        if (aqi >= 0 && aqi <= 50) {
            return "优";
        } else if (aqi >= 51 && aqi <= 100) {
            return "良";
        } else if (aqi >= 101 && aqi <= 150) {
            return "轻度";
        } else if (aqi >= 151 && aqi <= 200) {
            return "中度";
        } else if (aqi >= 201 && aqi <= 300) {
            return "重度";
        } else if (aqi >= 301) {
            return "严重";
        }
        return "优";
    }


    /**
     * @Description:处理uv
     * @Param: Integer
     * @return: String
     */
    public String uvText(Integer uv, Resources resources) {
        // The uv array must hold at least five entries, picked by band: below 3 gives index 0, 3-5
        // gives 1, 6-7 gives 2, 8-10 gives 3, and 11 or more gives 4. For example, uv 7 gives
        // index 2, and negative values land at index 0.
        String uvArrays[] = resources.getStringArray(R.array.uv);
        String uvText = null;
        if (uv < 3) {
            uvText = uvArrays[0];
        } else if (uv < 6) {
            uvText = uvArrays[1];
        } else if (uv < 8) {
            uvText = uvArrays[2];
        } else if (uv < 11) {
            uvText = uvArrays[3];
        } else {
            uvText = uvArrays[4];
        }
        return uvText;
    }


    /**
     * @Description: 方向处理
     * @Param: Integer
     * @return: String
     */
    public String windDirection(Integer windDirFloat, Resources resources) {
        String windDirText = null;
        // The wind array must hold at least eight entries, one per 45-degree sector centred on 0,
        // 45, 90 and so on up to 315 degrees.
        String windArrays[] = resources.getStringArray(R.array.wind);
        // Null is mapped to -1, so it fails every sector test and falls into the final branch.
        if (windDirFloat == null) {
            windDirFloat = -1;
        }
        // The bearing is a whole number compared against half-degree bounds, so every edge falls
        // between two degrees: 22 maps to index 0 and 23 to index 1.
        if (windDirFloat >= 0 && windDirFloat < 22.5) {
            windDirText = windArrays[0];
        } else if (windDirFloat >= 22.5 && windDirFloat < 67.5) {
            windDirText = windArrays[1];
        } else if (windDirFloat >= 67.5 && windDirFloat < 112.5) {
            windDirText = windArrays[2];
        } else if (windDirFloat >= 112.5 && windDirFloat < 157.5) {
            windDirText = windArrays[3];
        } else if (windDirFloat >= 157.5 && windDirFloat < 202.5) {
            windDirText = windArrays[4];
        } else if (windDirFloat >= 202.5 && windDirFloat < 247.5) {
            windDirText = windArrays[5];
        } else if (windDirFloat >= 247.5 && windDirFloat < 292.5) {
            windDirText = windArrays[6];
        } else if (windDirFloat >= 292.5 && windDirFloat < 337.5) {
            windDirText = windArrays[7];
        } else if (windDirFloat >= 337.5 && windDirFloat < 360) {
            // Bearings from 337.5 up to 360 wrap back to the first entry, so that sector covers
            // both ends of the circle.
            windDirText = windArrays[0];
        } else {
            Random rand = new Random();
            int randNum = rand.nextInt(8);
            windDirText = windArrays[randNum];
        }
        return windDirText;
    }

    /**
     * @Description: 获取天气现象状态文字
     * @Param: String
     * @return: String
     */
    public String getWeatherCodeDescription(String weatherPhenomenaCode) {
        // A fresh WpCode is created on each call. When getWpByID returns null, the result is an
        // empty string rather than null.
        JSONObject weatherPhenomenaByCode = new WpCode().getWpByID(weatherPhenomenaCode);
        if (weatherPhenomenaByCode != null) {
            return weatherPhenomenaByCode.getString("phenomena");
        }
        return "";
    }

    /**
     * @Description: 获取安卓手机屏幕的物理信息
     * @Param: Context
     * @return: void
     */
    public void getAndroiodScreenProperty(Context context) {
        // Only logs the default display's pixel size and its dp equivalents; nothing is returned
        // or stored.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);

        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;

        Log.d(tag, "屏幕宽度（像素）：" + screenWidth);
        Log.d(tag, "屏幕高度（像素）：" + screenHeight);
        Log.d(tag, "屏幕宽度（dp）：" + px2dip(context, screenWidth));
        Log.d(tag, "屏幕高度（dp）：" + px2dip(context, screenHeight));

    }

    /**
     * Follows a link of a page that has the app's "android" bridge: in that WebView only when it is
     * https on the host of the page home, else outside it, so that no other page gets the bridge.
     */
    public static boolean openLink(Context context, WebView view, String url, String home) {
        Uri uri = Uri.parse(url);
        // Both the scheme and the host are compared case-insensitively. Because https is required,
        // an http link to the same host also leaves the WebView.
        if ("https".equalsIgnoreCase(uri.getScheme()) && Uri.parse(home).getHost().equalsIgnoreCase(uri.getHost())) {
            view.loadUrl(url);
        } else {
            // Any other link goes to whatever activity handles ACTION_VIEW. If none exists, the
            // link is only logged and nothing opens.
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                Log.w("commonUtil", "no activity for " + url);
            }
        }
        // Returns true on both branches, including when no activity was found.
        return true;
    }

    /**
     * @Description: 把px转成dip
     * @Param: Context, float
     * @return: int
     */
    public static int px2dip(Context context, float pxValue) {
        // For positive input, adding 0.5 before truncating rounds to the nearest dp: 1000 px at
        // density 2.75 is 363.6, plus 0.5 is 364.1, giving 364.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * @Description: 把dip转成px
     * @Param: Context, float
     * @return: int
     */
    public static int dip2px(Context context, float dpValue) {
        // Uses the same rounding in the other direction: 10 dp at density 2.75 is 27.5, plus 0.5
        // is 28.0, giving 28.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取屏幕高度（dp）
     */
    public int getAndroidScreenHeight(Context ctx) {
        WindowManager wm = (WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        // The height is rounded as in px2dip. The logged dp figure is computed again but equals
        // the returned value.
        wm.getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int screenHeightDp = px2dip(ctx, screenHeight);
        Log.d(tag, "屏幕高度（像素）：" + screenHeight);
        Log.d(tag, "屏幕高度（dp）：" + px2dip(ctx, screenHeight));
        return screenHeightDp;
    }

    /**
     * @Description: 获取手机自带的语言
     */
    public String getSystemLanguage() {
        // Returns the two-letter language code of the default locale, such as "zh" or "vi", which
        // getLanguage compares against.
        String systemLang = Locale.getDefault().getLanguage();
        Log.d(tag, "系统的语言为：" + systemLang);
        return systemLang;
    }

    /**
     * @Description: 根据手机的语言来设置 app内的名字
     */
    public String getLanguage() {

        String language = this.countryCodeOfVietnam; //默认是本地名字

        String systemLang = this.getSystemLanguage();
        // Only a "zh" system language changes the result; every other language, including "vi" and
        // any language not listed, keeps the Vietnam code.
        if (systemLang.equals("vi")) {
            //使用越南名
            language = this.countryCodeOfVietnam;
        } else if (systemLang.equals("zh")) {
            //使用中国名
            language = this.countryCodeOfChina;
        }
        Log.d(tag, "最终得到的语言为：" + language);

        return language;

    }

    /**
     * @Description: 获取用户是否登录
     */
    public boolean isLogin(Context context) {
        boolean is_login = false;
        EasySP sp = EasySP.init(context);

        // The false set above is always replaced by whatever EasySP returns for the "isLogin" key.
        is_login = sp.getBoolean("isLogin");
        Log.d(tag, "判断用户登录状态：" + is_login);
        return is_login;
    }


    /**
     * @Description: 获取uid
     */
    public int getUserId(Context context) {
        int userId = 0;
        EasySP sp = EasySP.init(context);
        // Only a non-zero stored uid replaces the 0 default, so 0 is the result meaning no user.
        if (sp.getInt("uid") != 0) {
            userId = sp.getInt("uid");
        }
        Log.d(tag, "userId：" + userId);
        return userId;
    }
}
