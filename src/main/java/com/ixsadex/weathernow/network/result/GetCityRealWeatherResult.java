/*
 * Wraps the result of a city's current-weather request: a city id string and the raw fastjson
 * JSONObject payload, each stored and returned as given, plus the status inherited from
 * BaseResult.
 */
package com.ixsadex.weathernow.network.result;

import com.alibaba.fastjson.JSONObject;

public class GetCityRealWeatherResult extends BaseResult {

    private String cityId;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public JSONObject getData(){
        return data;
    }

    private JSONObject data;

}
