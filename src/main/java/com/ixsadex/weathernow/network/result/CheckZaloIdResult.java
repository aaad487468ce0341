/*
 * Holds the result of an id check as a string payload. It redeclares status_code and status_txt
 * with overriding accessors, so those values are stored here rather than in BaseResult, even when
 * read through a BaseResult reference.
 */
package com.ixsadex.weathernow.network.result;

public class CheckZaloIdResult extends BaseResult {

    private int status_code;

    private String status_txt;

    private String data;

    public void setStatus_code(int code) {
        this.status_code = code;
    }

    public void setStatus_txt(String txt) {
        this.status_txt = txt;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getStatus_code(){
        return status_code;
    }

    public String getStatus_txt(){
        return status_txt;
    }

    public String getData(){
        return data;
    }
}
