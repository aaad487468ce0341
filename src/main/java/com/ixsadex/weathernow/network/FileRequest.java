package com.ixsadex.weathernow.network;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 *功能简述：文件请求
 */

public interface FileRequest {
    /**
     * GET请求
     */
    @GET
    @Streaming
    Call<ResponseBody> download(@Url String url);

    /**
     * POST请求
     */
    @Multipart
    @POST
    Call<ResponseBody> postFile(@Url String url, @PartMap Map<String, RequestBody> map);
}
