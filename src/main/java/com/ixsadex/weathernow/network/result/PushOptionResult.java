/*
 * Holds the result of a push-option request: an errors JSONObject and an array of option records,
 * each stored and returned as given, plus the status inherited from BaseResult.
 */
package com.ixsadex.weathernow.network.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class PushOptionResult extends BaseResult {

    private JSONObject errors;
    private JSONArray pushOptionResult;

    public void setErrors(JSONObject data) {
        this.errors = data;
    }

    public void setPushOptionResult(JSONArray data) {
        this.pushOptionResult = data;
    }

    public JSONObject getErrors(){
        return errors;
    }

    public JSONArray getPushOptionResult(){
        return pushOptionResult;
    }
}
