/*
 * Wraps two form POST calls made through RetrofitRequest and reports each outcome to the caller's
 * Handler as a Message. GetButlerList parses the reply as a JsonArrayResult and sends its data as
 * obj, with what set to the page given at construction. DelButler parses a BaseResult and sends an
 * empty message with what 0. A null url skips the network and sends what 0 at once, which for
 * DelButler is the same code as success. onAfterFailure only logs, so no message is sent when a
 * request fails.
 */
package com.ixsadex.weathernow.network.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixsadex.weathernow.network.RetrofitRequest;
import com.ixsadex.weathernow.network.result.BaseResult;
import com.ixsadex.weathernow.network.result.JsonArrayResult;

import java.util.Map;

/**
 * 智能管家模块的接口实现
 *
 * */
public class GetButlerListApi {

    /**
     * Passed to every ResultHandler that this class creates.
     */
    private Context mcontext;
    private Handler handler;
    private String tag;

    {
        tag = "GetWeatherDetailApi";
    }

    /**
     * Echoed back as message.what when the list call succeeds; with page 3, the Handler gets what
     * 3 and obj set to the data array.
     */
    private int page;
    //构造函数初始化handler
    public GetButlerListApi(Context context, Handler handler, int page) {
        this.mcontext = context;
        this.handler = handler;
        this.page = page;
    }


    //GetButlerList的接口
    public void GetButlerList(String url, Map<String, String> map) {
        //url为空的时候，直接返回错误
        if (url == null) {
            // No request is made; the message carries what 0 and no obj.
            Message message = new Message();
            message.what = 0;
            handler.sendMessage(message);

        } else {
            //url存在的时候，通过接口来获取信息
            RetrofitRequest.sendPostRequest(url, map, JsonArrayResult.class, new RetrofitRequest.ResultHandler<JsonArrayResult>(mcontext) {
                @Override
                public void onBeforeResult() {
                    //请求之前进行一些操作

                }

                @Override
                public void onResult(JsonArrayResult result) {
                    //请求成功时进行一些操作，如读取请求返回的数据等
                    Log.i(tag, "请求GetButlerListApi成功");
                    Log.i(tag, "请求GetButlerListApi成功" + result.getData().toString());
                    Message message = new Message();
                    message.what = page;
                    message.obj = result.getData();
                    //发送通知
                    handler.sendMessage(message);

                }

                @Override
                public void onAfterFailure() {
                    //请求失败时进行一些操作
                    Log.i(tag, "请求GetButlerListApi失败");

                }
            });

        }
    }
    //DelButler的接口
    public void DelButler(String url, Map<String, String> map) {
        //url为空的时候，直接返回错误
        if (url == null) {
            Message message = new Message();
            message.what = 0;
            handler.sendMessage(message);

        } else {
            //url存在的时候，通过接口来获取信息
            RetrofitRequest.sendPostRequest(url, map, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(mcontext) {
                @Override
                public void onBeforeResult() {
                    //请求之前进行一些操作

                }

                @Override
                public void onResult(BaseResult result) {
                    //请求成功时进行一些操作，如读取请求返回的数据等
                    Log.i(tag, "请求GetButlerListApi成功");
                    Message message = new Message();
                    // Success here carries no obj, so the receiver learns only that the call
                    // finished.
                    message.what = 0;

                    //发送通知
                    handler.sendMessage(message);

                }

                @Override
                public void onAfterFailure() {
                    //请求失败时进行一些操作
                    Log.i(tag, "请求GetButlerListApi失败");

                }
            });

        }
    }

}
