/*
 * Holds the raw observed and forecast arrays of a multi-day weather response and reshapes them
 * into per-day JSON rows for a chart. getChartLine(countryCode, winNum) puts a row built from the
 * first observed entry first, then adds one row per element of the first forecast entry's
 * fifteen_day_datas, and caches the list in chartLine. getTodayWeather, getTomorrowWeather and
 * getCityId all read from that same forecast array. So setForecast must have been called with a
 * non-empty array before any of them.
 */
package com.ixsadex.weathernow.network.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixsadex.weathernow.util.Common;

import java.util.Random;

public class GetTwentyTwoDaysDataResult extends BaseResult {


    private String cityId;
    private JSONArray forecast;
    private JSONArray observe;
    private JSONArray chartLine;
    private JSONObject tomorrowWeather;
    private JSONObject todayWeather;


    public void setForecast(JSONArray forecast) {
        this.forecast = forecast;
    }

    public void setObserve(JSONArray observe) {
        this.observe = observe;
    }

    public void setCityId() { cityId = cityId; }

    /**
     * Ignores the cityId field and reads city_id from the first forecast object; an empty or unset
     * forecast throws.
     */
    public String getCityId() {
          return forecast.getJSONObject(0).getString("city_id");
    }

    /**
     * Returns only what setChartLine or the last getChartLine(countryCode, winNum) call stored; it
     * builds nothing itself.
     */
    public JSONArray getChartLine() {
        return chartLine;
    }

    public void setChartLine( JSONArray data ) {

        chartLine = data;
    }

//    取今日明日数据用
    public void setTomorrowWeather(JSONObject tomorrowWeather) {
        this.tomorrowWeather = tomorrowWeather;
    }

    public void setTodayWeather( JSONObject todayWeather ) {
        this.todayWeather = todayWeather;
    }

    public JSONArray getForecast() {
        return forecast;
    }

    public JSONArray getObserve() {
        return observe;
    }

    /**
     * countryCode selects the wind-level wording in windLevel. winNum must hold at least eight
     * direction labels, because windDirection indexes 0 to 7. Each call replaces chartLine with a
     * fresh list rather than appending to the old one.
     */
    public JSONArray getChartLine(String countryCode, String[] winNum) {
        Common common = new Common();
        System.out.println("show ob" + getObserve());

            chartLine = new JSONArray();
        // Observed data comes first in the chart
        for (int j = 1; j < 2; j++) {
            JSONObject obj = new JSONObject();

            JSONObject ob = getObserve().getJSONObject(j - 1);
            System.out.println("show ob #####"+j + ob);
            String atString = ob.getString("date");

            // Builds "month/day" from two getNowTime calls on the same date string.
            obj.put("time", common.getNowTime(atString).getString("month") + "/" + common.getNowTime(atString).getString("day"));
            // Keeps the part before the decimal point, so "23.6" becomes 23 and "-3.5" becomes -3;
            // a value with no digits before the point makes parseInt throw.
            obj.put("min_tem", Integer.parseInt(ob.getString("t_min").split("\\.")[0]));
            obj.put("max_tem", Integer.parseInt(ob.getString("t_max").split("\\.")[0]));
            obj.put("sunrise", ob.getString("sunrise"));
            obj.put("sunset", ob.getString("sunset"));
            obj.put("p", ob.getString("p"));
            obj.put("rh", ob.getString("rh"));
            obj.put("prec_pop", ob.getString("prec"));
            // wind_am and wind_level get the same text. For example, a level of "3" gives "<Cấp 3"
            // when countryCode is "vnm" and "<3 级" otherwise.
            obj.put("wind_am", "<" + windLevel(ob.getString("wind_level"), countryCode));
            // A missing wp_pm or wp falls back to "21", so the observed row always has both codes.
            if (ob.getString("wp_pm") != null) {
                obj.put("wp_decode_pm", ob.getString("wp_pm"));
            } else {
                obj.put("wp_decode_pm", "21");
            }
            if (ob.getString("wp") != null) {
                obj.put("wp_decode", ob.getString("wp"));
            } else {
                obj.put("wp_decode", "21");
            }
            obj.put("wind_level", "<" + windLevel(ob.getString("wind_level"), countryCode));
            // Observed rows pass -1 as the degree, which matches no band in windDirection, so the
            // label comes from a random pick among the eight.
            obj.put("wd_am", windDirection(-1, winNum));
            System.out.println("show ob temp #####"+j + obj);


            chartLine.add(obj);


        }


            // Followed by the forecast days; "datatime" is formatted as yyyyMMdd
            JSONArray forecastDays = getForecast().getJSONObject(0).getJSONArray("fifteen_day_datas");
            for (int j = 0; j < forecastDays.size(); j++) {
                JSONObject obj = new JSONObject();

                JSONObject ob = forecastDays.getJSONObject(j);
                String atString = ob.getString("datatime");
                // Rewrites the yyyyMMdd string as yyyy-MM-dd before it goes to getNowTime; a
                // string shorter than eight characters throws.
                String datatime = atString.substring(0, 4) + '-' + atString.substring(4, 6) + '-' + atString.substring(6, 8);
                String month = common.getNowTime(datatime).getString("month");
                String day = common.getNowTime(datatime).getString("day");

                obj.put("min_tem", Integer.parseInt(ob.getString("t_min").split("\\.")[0]));
                obj.put("max_tem", Integer.parseInt(ob.getString("t_max").split("\\.")[0]));
                obj.put("time", month + "/" + day);
                obj.put("sunrise", ob.getString("sunrise"));
                obj.put("sunset", ob.getString("sunset"));
                // Forecast rows copy the source fields as strings. Unlike the observed row, their
                // wind text has no "<" prefix and missing codes get no default.
                obj.put("wp_decode", ob.getString("cwp_am"));
                obj.put("wp_decode_pm", ob.getString("cwp_pm"));
                obj.put("wind_level", ob.getString("wind_am"));
                obj.put("wind_am", ob.getString("wind_am"));
                obj.put("wd_am", ob.getString("wd_am"));
                obj.put("rh", ob.getString("rh"));
                obj.put("prec_pop", ob.getString("prec_pop"));
                obj.put("p", ob.getString("p"));
                chartLine.add(obj);
            }


        return chartLine;
    }

    /**
     * The result always comes from index 1 of fifteen_day_datas and overwrites tomorrowWeather, so
     * whatever setTomorrowWeather stored is replaced.
     */
    public JSONObject getTomorrowWeather() {
        System.out.println("forecastData" + getForecast());

        JSONObject tomorrowLineData = getForecast().getJSONObject(0).getJSONArray("fifteen_day_datas").getJSONObject(1);

            tomorrowWeather = tomorrowLineData;
            return tomorrowWeather;
    }

    /**
     * Reads index 0 of fifteen_day_datas and overwrites todayWeather in the same way.
     */
    public JSONObject getTodayWeather() {
        System.out.println("forecastData" + getForecast());

        JSONObject todayLineData = getForecast().getJSONObject(0).getJSONArray("fifteen_day_datas").getJSONObject(0);

        todayWeather = todayLineData;
        return todayWeather;
    }

    /**
     * Uses only the first character of str as the level; an empty str throws
     * StringIndexOutOfBoundsException.
     */
    public String windLevel(String str, String countryCode) {
        String wind_level_str = "";
        if (countryCode.equals("vnm")) {
            wind_level_str = "Cấp " + str.substring(0, 1);
        } else {
            wind_level_str = str.substring(0, 1) + " 级";
        }
        return wind_level_str;
    }


    // Maps a degree to one of eight compass directions; out-of-range values pick a random one
    public String windDirection(Integer win_degree, String[] winNum) {
        // Bands are 45 degrees wide and centred on each label: for example, 100 falls in 67.5 to
        // 112.5 and returns winNum[2], while 337.5 up to 360 wraps back to winNum[0]. A null
        // degree throws on unboxing.
        if (win_degree >= 0 && win_degree < 22.5) {
            return winNum[0];
        }
        if (win_degree >= 22.5 && win_degree < 67.5) {
            return winNum[1];
        }
        if (win_degree >= 67.5 && win_degree < 112.5) {
            return winNum[2];
        }
        if (win_degree >= 112.5 && win_degree < 157.5) {
            return winNum[3];
        }
        if (win_degree >= 157.5 && win_degree < 202.5) {
            return winNum[4];
        }
        if (win_degree >= 202.5 && win_degree < 247.5) {
            return winNum[5];
        }
        if (win_degree >= 247.5 && win_degree < 292.5) {
            return winNum[6];
        }
        if (win_degree >= 292.5 && win_degree < 337.5) {
            return winNum[7];
        }
        if (win_degree >= 337.5 && win_degree < 360) {
            return winNum[0];
        }
        // Negative values and values of 360 or more reach this point and get a random index from 0
        // to 7.
        Random rand = new Random();
        int pick = rand.nextInt(8);
        return winNum[pick];
    }


}
