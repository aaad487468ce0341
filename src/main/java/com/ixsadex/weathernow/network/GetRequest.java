package com.ixsadex.weathernow.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * 功能简述：GET请求
 */

public interface GetRequest {

    /**
     * GET请求
     */
    @GET
    Call<ResponseBody> getUrl(@Url String url);
}
