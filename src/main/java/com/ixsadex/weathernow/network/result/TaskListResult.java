/*
 * Holds a JSON array payload plus an integer score. It redeclares status_code and status_txt with
 * overriding accessors, so status values live in these fields. score stays zero until setScore is
 * called.
 */
package com.ixsadex.weathernow.network.result;

import com.alibaba.fastjson.JSONArray;

public class TaskListResult extends BaseResult {

    private int status_code;

    private String status_txt;

    private JSONArray data;

    private int score;

    public void setData(JSONArray data) {
        this.data = data;
    }

    public void setStatus_code(int code) {
        this.status_code = code;
    }

    public void setStatus_txt(String txt) {
        this.status_txt = txt;
    }

    public void setScore(int data) {
        this.score = data;
    }

    public int getStatus_code(){
        return status_code;
    }

    public String getStatus_txt(){
        return status_txt;
    }

    public int getScore(){
        return score;
    }

    public JSONArray getData(){
        return data;
    }

}
