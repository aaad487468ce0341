/*
 * Holds a JSON array payload. It redeclares status_code and status_txt with its own getters and
 * setters, so status values set on this object are kept in and read from these fields, not
 * BaseResult's.
 */
package com.ixsadex.weathernow.network.result;

import com.alibaba.fastjson.JSONArray;

public class IntegralListResult extends BaseResult {

    private int status_code;

    private String status_txt;

    private JSONArray data;

    public int getStatus_code() {
        return status_code;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public String getStatus_txt() {
        return status_txt;
    }

    public void setStatus_txt(String status_txt) {
        this.status_txt = status_txt;
    }

    public JSONArray getData() {
        return data;
    }

    public void setData(JSONArray data) {
        this.data = data;
    }
}
