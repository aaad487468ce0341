/*
 * Loads the weather-phenomena table for the cached language from assets when constructed, then
 * looks up entries by code string; getWpByID returns null for an unknown code.
 */
package com.ixsadex.weathernow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixsadex.weathernow.util.ReadAssetsFileUtils;

public class WpCode {

    private JSONArray seachCitysJsonArray = new JSONArray();
    private JSONObject phenomenaJson;

    int id;
    public WpCode() {
        //读取assets的天气现象信息
        ACache mCache = ACache.get(App.getContext());
        String lang = mCache.getAsString("lang");

        String phenomenaData;
        // The file name is the language code followed by the suffix, so "chn" reads
        // "chnweatherPhenomena.json".
        phenomenaData = ReadAssetsFileUtils.getJson(App.getContext(), lang + "weatherPhenomena.json");
        this.phenomenaJson = JSON.parseObject(phenomenaData);


    }

    public final JSONObject getWpByID(String wp) {
        return this.phenomenaJson.getJSONObject(wp);
    }

    public String getPhenomenaByID(String wp) {
        // An unknown code makes getJSONObject return null, so this call throws a
        // NullPointerException.
        return this.phenomenaJson.getJSONObject(wp).getString("phenomena");
    }
}
