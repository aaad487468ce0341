package com.ixsadex.weathernow.network;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 功能简述：POST请求
 */

public interface PostRequest {

    /**
     * POST请求
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> postMap(@Url String url,
                               @FieldMap Map<String, String> map);
}
