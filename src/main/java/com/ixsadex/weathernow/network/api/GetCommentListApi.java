/*
 * Sends two form POST requests through RetrofitRequest and passes each result to the Handler
 * supplied at construction. GetCommentList parses the reply as a JsonArrayResult and sends its
 * data as message.obj. PostComment parses a BaseResult and sends a bare message. All three paths
 * send what 0: both successes and the null-url case. Only the list success sets obj, so a receiver
 * can tell the outcomes apart only by checking obj for null. onAfterFailure in both methods just
 * logs and sends nothing.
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
 * 吐槽模块的接口实现：
 * 1.获取吐槽列表。
 * 2.发表评论。
 *
 * */
public class GetCommentListApi {

    /**
     * Given to each ResultHandler when a request is made.
     */
    private Context mcontext;
    private Handler handler;
    private String tag;

    {
        tag = "GetCommentListApi";
    }

    //构造函数初始化handler
    public GetCommentListApi(Context context, Handler handler) {
        this.mcontext = context;
        this.handler = handler;
    }


    /**
     * 获取吐槽列表的请求
     */
    public void GetCommentList(String url, Map<String, String> map) {
        //url为空的时候，直接返回错误
        if (url == null) {
            // A null url is reported immediately without touching the network, with what 0 and obj
            // left null.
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
                    Log.i(tag, "请求GetCommentListApi成功");
                    Log.i(tag, "请求GetCommentListApi成功" + result.getData().toString());
                    Message message = new Message();
                    message.what = 0;
                    // Only this path fills obj, with the array from the reply.
                    message.obj = result.getData();
                    //发送通知
                    handler.sendMessage(message);

                }

                @Override
                public void onAfterFailure() {
                    //请求失败时进行一些操作
                    Log.i(tag, "请求GetCommentListApi失败");

                }
            });

        }
    }

    /**
     * 发表评论的请求
     */
    public void PostComment(String url, Map<String, String> map) {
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
                    Log.i(tag, "请求GetCommentListApi成功");
                    Message message = new Message();
                    // Same what code as the list reply, but obj stays null.
                    message.what = 0;

                    //发送通知
                    handler.sendMessage(message);

                }

                @Override
                public void onAfterFailure() {
                    //请求失败时进行一些操作
                    Log.i(tag, "请求GetCommentListApi失败");

                }
            });

        }
    }

}
