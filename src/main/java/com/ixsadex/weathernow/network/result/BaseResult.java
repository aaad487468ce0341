/*
 * Base type for network result objects, carrying the status code and status text to which
 * subclasses add their payload. Subclasses that redeclare status_code and status_txt keep those
 * values in their own fields instead.
 */
package com.ixsadex.weathernow.network.result;

public class BaseResult {

    private int status_code;

    private String status_txt;

    public void setStatus_code(int code) {
        this.status_code = code;
    }

    public void setStatus_txt(String txt) {
        this.status_txt = txt;
    }

    public int getStatus_code(){
        return status_code;
    }

    public String getStatus_txt(){
        return status_txt;
    }

    public int setStatus_code() {
        return status_code;
    }

}
