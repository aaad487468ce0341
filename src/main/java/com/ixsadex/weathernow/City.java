/*
 * Loads the city list for the cached language from the asset "<lang>city.json", taking its "data"
 * array. It answers lookups by array position, by name search and by province plus city name, and
 * offers dedupe and rename helpers for favourite-city arrays. Hot cities load lazily from
 * "<lang>HotCity.json" on first request. cityJson is a shared scratch field that every lookup
 * overwrites, so an instance should not serve lookups from several threads.
 */
package com.ixsadex.weathernow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixsadex.weathernow.util.ReadAssetsFileUtils;

import java.util.HashMap;
import java.util.Map;

public class City {
    private JSONArray citysJson;
    private JSONObject cityJson;
    private int repeatBeijingId;
    private ACache mCache;
    private JSONArray seachCitysJsonArray;
    private JSONArray hotCity;
    String id;

    public City() {
        seachCitysJsonArray = new JSONArray();
        mCache = ACache.get(App.getContext());
        repeatBeijingId = 11;
        // Requires "lang" to be set in the cache; for example "chn" loads "chncity.json".
        String useLanguage = mCache.getAsString("lang");
        String json = ReadAssetsFileUtils.getJson(App.getContext(), useLanguage + "city.json");
        citysJson = JSON.parseObject(json).getJSONArray("data");
    }

    /**
     * This asset is parsed as a top-level array, unlike the city file, which wraps its list in
     * "data".
     */
    public void initHotCity() {
        String useLanguage = mCache.getAsString("lang");
        String json = ReadAssetsFileUtils.getJson(App.getContext(), useLanguage + "HotCity.json");
        hotCity = JSON.parseArray(json);
    }

    public JSONArray getHotCity() {
        if (hotCity == null) {
            this.initHotCity();
        }
        return hotCity;
    }

    public int getRepeatBeijingId() {
        return this.repeatBeijingId;
    }

    /**
     * Keeps the first entry for each id and preserves order; ids [11, 614, 11] become [11, 614]. A
     * missing id reads as 0, so all such entries collapse into one.
     */
    public JSONArray uniqueCity(JSONArray favoriteCityCache) {
        JSONArray favoriteCityCacheOne = new JSONArray();
        Map<Integer, String> uniqueTool = new HashMap<>();
        int cityId;
        for (int i = 0; i < favoriteCityCache.size(); i++) {
            JSONObject cache = favoriteCityCache.getJSONObject(i);
            cityId = cache.getIntValue("id");
            if (!uniqueTool.containsKey(cityId)) {
                uniqueTool.put(cityId, "cityId");
                favoriteCityCacheOne.add(cache);
            }
        }
        return favoriteCityCacheOne;
    }

    /**
     * Changes the matching object in place and returns the same array. Only the first match is
     * renamed; with no match, the array is returned unchanged.
     */
    public JSONArray editCityNameByCityId(JSONArray favoriteCityCache, int cityId, String cityName) {
        for (int i = 0; i < favoriteCityCache.size(); i++) {
            JSONObject cache = favoriteCityCache.getJSONObject(i);
            if (cache.getIntValue("id") == (cityId)){
                cache.put("cityName", cityName);
                break;
            }
        }
        return favoriteCityCache;
    }

    public final JSONArray getCityData() {
        System.out.println("YYYY" + this.citysJson);
        return this.citysJson;
    }

    /**
     * Returns the element at position city_ID in the data array and stores it in cityJson.
     */
    public final JSONObject getCityByCityID(int city_ID) {
        this.cityJson = citysJson.getJSONObject(city_ID);
        System.out.println("YYYY" + cityJson);
        return cityJson;
    }

    /**
     * Case-sensitive substring match on provinceName or cityName, collected into a fresh array; an
     * empty search text matches every city.
     */
    public final JSONArray getCitysByName(String searchText) {
        JSONArray res = new JSONArray();
        for (int i = 0; i < this.citysJson.size(); i ++) {
            this.cityJson = this.citysJson.getJSONObject(i);
            if (this.cityJson.getString("provinceName").contains(searchText) || this.cityJson.getString("cityName").contains(searchText)) res.add(this.cityJson);
        }
        System.out.println("YYYY" + seachCitysJsonArray);
        return res;
    }

    public final String getIDByCityName(String provinceName, String cityName) {
        // Cleared on each call so that only this call's matches count; both names must match as
        // substrings, and the first match wins.
        seachCitysJsonArray.clear();
        for (int i = 0; i < this.citysJson.size(); i ++) {
            this.cityJson = this.citysJson.getJSONObject(i);

            if (this.cityJson.getString("provinceName").contains(provinceName) && this.cityJson.getString("cityName").contains(cityName)) seachCitysJsonArray.add(this.cityJson);
        }

        // 找不到这个城市名字时 默认取第一个城市
        if (seachCitysJsonArray.size() > 0) id = seachCitysJsonArray.getJSONObject(0).getString("id");
        else id = this.citysJson.getJSONObject(0).getString("id");
        System.out.println("YYYY" + id);
        return id;
    }

    /**
     * Same positional lookup as getCityByCityID, returning only the "cityName" value.
     */
    public final String getCityNameByCityID(int city_ID) {
        this.cityJson = citysJson.getJSONObject(city_ID);
        System.out.println("YYYY" + cityJson);
        return cityJson.getString("cityName");
    }
}
