/*
 * Posts a form request for multi-day forecast data and sends a chart-line structure built from the
 * reply to the caller's Handler. RetrofitRequest parses the reply into GetTwentyTwoDaysDataResult,
 * and onResult converts it with getChartLine. The conversion uses the "chn" key and the wind
 * string array from resources. A null url sends what 0 with no obj, and a failed request sends
 * nothing.
 */
package com.ixsadex.weathernow.network.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixsadex.weathernow.R;
import com.ixsadex.weathernow.network.RetrofitRequest;
import com.ixsadex.weathernow.network.result.GetTwentyTwoDaysDataResult;

import java.util.Map;

/**
 * 获取天气详细信息的API：
 *      1.GetDayAndHourData()为22天请求预报的接口
 *
 * */
public class GetWeatherDetailApi {

    private Context mcontext;
    private Handler handler;
    private String tag;

    {
        tag = "GetWeatherDetailApi";
    }

    //构造函数初始化handler
    public GetWeatherDetailApi(Context context, Handler handler) {
        this.mcontext = context;
        this.handler = handler;
    }

    //22天请求预报的接口（本质其实是接口的调用）
    public void GetDayAndHourData(String url, Map<String, String> map) {
        //url为空的时候，直接返回错误
         if (url == null) {
            Message message = new Message();
            message.what = 0;
            handler.sendMessage(message);

         } else {
            //url存在的时候，通过接口来获取信息
            RetrofitRequest.sendPostRequest(url, map, GetTwentyTwoDaysDataResult.class, new RetrofitRequest.ResultHandler<GetTwentyTwoDaysDataResult>(mcontext) {
                @Override
                public void onBeforeResult() {
                    //请求之前进行一些操作

                }
                @Override
                public void onResult(GetTwentyTwoDaysDataResult result) {

                    //请求成功时进行一些操作，如读取请求返回的数据等
                    Log.i(tag, "请求TwentyTwoData成功");
                    // Wind labels are loaded from the context's resources on every success, so
                    // mcontext must still be able to reach resources when the reply arrives.
                    String[] wind = mcontext.getResources().getStringArray(R.array.wind);
                    // The printed value and the value put into message.obj come from separate
                    // getChartLine calls with the same arguments.
                    System.out.println("**************stringTwentyTwoDays" + result.getChartLine("chn", wind).toJSONString());
                    result.getChartLine();
                    Message message = new Message();
                    message.what = 0;
                    // The receiver in Fragment6 calls toString on obj and parses the text with
                    // JSON.parseArray, so this value must print as a JSON array.
                    message.obj = result.getChartLine("chn", wind);
                    //发送通知
                    handler.sendMessage(message);

                }

                @Override
                public void onAfterFailure() {
                    //请求失败时进行一些操作
                    Log.i(tag, "请求TwentyTwoData失败");

                }
            });

        }
    }
}
