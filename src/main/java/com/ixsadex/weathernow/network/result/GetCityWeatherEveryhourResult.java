/*
 * IntegralListResult plus a cityId string, which fastjson fills through setCityId when the reply
 * carries that key.
 */
package com.ixsadex.weathernow.network.result;

/**
 * GetCityWeatherEveryhour's reply: the hourly rows as a JSON array, for the city cityId.
 */
public class GetCityWeatherEveryhourResult extends IntegralListResult {
    private String cityId;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }
}
