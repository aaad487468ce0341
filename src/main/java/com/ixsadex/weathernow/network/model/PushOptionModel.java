/*
 * Turns one push-alert option JSON object into a model that holds both its raw integer settings
 * and the localized display strings derived from them. The constructor copies the raw fields,
 * looks up the city record and the two dialog titles, then runs the init methods that build the
 * derived strings from Resources. Setters that change a coded value re-run the matching init
 * method, so the raw number and its text stay in step. Callers read the raw values back when
 * sending the option and the strings when showing it.
 */
package com.ixsadex.weathernow.network.model;

import android.content.res.Resources;

import com.alibaba.fastjson.JSONObject;
import com.ixsadex.weathernow.City;
import com.ixsadex.weathernow.R;

public class PushOptionModel {

    private int type;
    private int date_type;
    private int listen_time_start;
    private int listen_time_end;
    private int weather_code;
    private int push_advance_time;
    private int id;
    private int device_id;
    private int city_id;
    private int status;
    private String tag;
    private String create_time;
    private String update_time;
    private String country_code_china = "chn";
    private String country_code_vietnam = "vnm";

    private String listen_time_start_hour;
    private String listen_time_start_mimute;
    private String listen_time_end_hour;
    private String listen_time_end_mimute;
    private String date_type_string;
    private String push_advance_time_string;
    private String weather_code_string;
    private String editTitle;
    private String addTitle;

    private JSONObject cityObj;

    /**
     * Every numeric key must be present, because fastjson's getInteger returns an Integer and
     * unboxing a missing one into these int fields throws. The init calls come last because they
     * read the fields assigned above.
     */
    public PushOptionModel(JSONObject data, Resources rs) {
        this.id = data.getInteger("id");
        this.device_id = data.getInteger("device_id");
        this.city_id = data.getInteger("city_id");
        this.type = data.getInteger("type");
        this.date_type = data.getInteger("date_type");
        this.listen_time_start = data.getInteger("listen_time_start");
        this.listen_time_end = data.getInteger("listen_time_end");
        this.push_advance_time = data.getInteger("push_advance_time");
        this.weather_code = data.getInteger("weather_code");
        this.status = data.getInteger("status");
        this.tag = data.getString("tag");
        this.create_time = data.getString("create_time");
        this.update_time = data.getString("update_time");

        // Keeps the looked-up city object so getCityString can read its provinceName and cityName
        // later; setCityId replaces it.
        cityObj = new City().getCityByCityID(city_id);
        editTitle = rs.getString(R.string.editAlarmTitle);
        addTitle = rs.getString(R.string.addAlarmTitle);

        initListenTime();
        initDateTypeString(rs);
        initWeatherCodeString(rs);
        initPushAdvanceTimeString(rs);
    }

    /**
     * Any code other than 1 or 2, including 0, keeps the sunny text that is set first as the
     * default.
     */
    public void initWeatherCodeString(Resources rs) {
        weather_code_string = rs.getString(R.string.sunny);
        if(this.weather_code == 1) {
            weather_code_string = rs.getString(R.string.rain);
        } else if(this.weather_code == 2) {
            weather_code_string = rs.getString(R.string.bask);
        }
    }

    /**
     * Only 3, 6 and 12 get their own text; every other value, such as 1 or 0, keeps the one-hour
     * text.
     */
    public void initPushAdvanceTimeString(Resources rs) {
        push_advance_time_string = rs.getString(R.string.advanceOneHours);
        if(this.push_advance_time == 3) {
            push_advance_time_string = rs.getString(R.string.advanceThreeHours);
        } else if(this.push_advance_time == 6) {
            push_advance_time_string = rs.getString(R.string.advanceSixHours);
        }else if(this.push_advance_time == 12) {
            push_advance_time_string = rs.getString(R.string.advanceTwelveHours);
        }
    }

    public void initDateTypeString(Resources rs) {
        // Code 2 means weekend and 1 means weekday; any other value falls through to everyday.
        if(this.date_type == 2) {
            date_type_string = rs.getString(R.string.weekend);
        }else if(this.date_type == 1) {
            date_type_string = rs.getString(R.string.weekday);
        }else {
            date_type_string = rs.getString(R.string.everyday);
        }
    }

    // Listen times are minutes of the day; split them into zero-padded hours and minutes
    public void initListenTime() {
        // Integer division already drops the remainder, so 450 minutes gives hour 7 and minute 30,
        // printed as "07" and "30"; values of 1440 or more give hours of 24 and up.
        this.listen_time_start_hour = String.format("%02d", (int)Math.floor(this.listen_time_start/60));
        this.listen_time_start_mimute = String.format("%02d", (this.listen_time_start%60));

        this.listen_time_end_hour = String.format("%02d", (int)Math.floor(this.listen_time_end/60));
        this.listen_time_end_mimute = String.format("%02d", (this.listen_time_end%60));
    }

    public String getTag() {
        return tag;
    }

    public String getDateTypeString() {
        return date_type_string;
    }

    /**
     * A stored 0 reads as on (true) and any other value as off; setStatus writes back only 0 or 1.
     */
    public Boolean getStatus() {
        if(this.status == 0) {
            return true;
        }else {
            return false;
        }
    }

    public int getOptionId() {
        return id;
    }

    public void setStatus(boolean status) {
        if(status) {
            this.status = 0;
        }else {
            this.status = 1;
        }
    }

    public String getEditTitle() {
        return editTitle;
    }

    public String getAddTitle() {
        return addTitle;
    }

    public String getWeatherCodeString() {
        return weather_code_string;
    }

    public int getWeatherCode() {
        return weather_code;
    }

    /**
     * Re-runs initWeatherCodeString so the displayed text matches the new code.
     */
    public void setWeatherCode(int weather_code, Resources rs) {
        this.weather_code = weather_code;
        initWeatherCodeString(rs);
    }

    /**
     * Sets the day type and both minute-of-day bounds together, then rebuilds the hour and minute
     * strings and the day-type text that getListenTimeString joins.
     */
    public void setListenTime(int date_type, int listen_time_start, int listen_time_end, Resources rs) {
        this.date_type = date_type;
        this.listen_time_start = listen_time_start;
        this.listen_time_end = listen_time_end;

        initListenTime();
        initDateTypeString(rs);
    }

    /**
     * For example, date type 1 with start 450 and end 1290 gives the weekday text followed by "
     * 07:30-21:30".
     */
    public String getListenTimeString() {
        return this.date_type_string + " " + this.listen_time_start_hour + ":" + this.listen_time_start_mimute + "-" + this.listen_time_end_hour + ":" + this.listen_time_end_mimute;
    }

    public String getPushAdvanceTimeString() {
        return push_advance_time_string;
    }

    public int getPushAdvanceTime() {
        return push_advance_time;
    }

    public void setPushAdvanceTime(int push_advance_time, Resources rs) {
        this.push_advance_time = push_advance_time;
        initPushAdvanceTimeString(rs);
    }

    /**
     * Builds the province and city names from the stored city object, separated by a single space.
     */
    public String getCityString() {
        return cityObj.getString("provinceName") + " " + cityObj.getString("cityName");
    }

    /**
     * Also refreshes cityObj, so getCityString follows the new id.
     */
    public void setCityId(int city_id) {
        this.city_id = city_id;
        cityObj = new City().getCityByCityID(this.city_id);
    }

    /**
     * No derived string depends on the tag, so nothing is recomputed here.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getDateType() {
        return date_type;
    }

    public int getListenTimeStart() {
        return listen_time_start;
    }

    public int getListenTimeEnd() {
        return listen_time_end;
    }

    public int getCityId() {
        return city_id;
    }

}
