/*
 * Calls three billing server scripts that share one base URL and reports each reply to the
 * caller's Handler under its own what code. The codes are 1001 for the goods list, 1002 for
 * acknowledging a subscription and 1003 for checking a user's grants. Each method appends its
 * script name to baseUrl and puts its two arguments into a form map. It then posts the map through
 * RetrofitRequest, parsing the reply as a JsonArrayResult. The list and grant calls send only
 * result.getData() as obj, while acknowledge sends the whole result, status code and text
 * included. Failures are never reported to the Handler.
 */
package com.ixsadex.weathernow.network.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixsadex.weathernow.network.RetrofitRequest;
import com.ixsadex.weathernow.network.result.JsonArrayResult;

import java.util.HashMap;
import java.util.Map;

public class GooglePlayBillingApi {

    private Context context;
    private Handler handler;
    /**
     * The default log tag, which the three-argument constructor replaces.
     */
    private String tag = "GooglePlayBillingApiTag";
    /**
     * Script names are appended directly, so this value must end with a slash; adding
     * "CheckUserGoodsGrant.php" yields the full script address.
     */
    private String baseUrl = "https://app.forecast-host.example/v2.0/clientPhp/";

    public GooglePlayBillingApi(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Lets a caller choose the log tag, so output from different screens can be filtered apart.
     */
    public GooglePlayBillingApi(Context context, Handler handler, String tag) {
        this.context = context;
        this.handler = handler;
        this.tag = tag;
    }


    /**
     * 获取谷歌支付的商品列表
     */
    public void getGooglePlayGoodsList(String type, String status) {
        Log.i(tag, "getGooglePlayGoodsList");
        String url = baseUrl + "getGooglePlayGoodsList.php";
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("status", status);

        Log.i(tag, "getGooglePlayGoodsList url:" + url);
        // Both the parameter names and their values are logged for this call.
        Log.i(tag, "getGooglePlayGoodsList 参数:" + map);

        RetrofitRequest.sendPostRequest(url, map, JsonArrayResult.class, new RetrofitRequest.ResultHandler<JsonArrayResult>(context) {
            @Override
            public void onBeforeResult() {

            }

            @Override
            public void onResult(JsonArrayResult result) {
                Log.i(tag, "getGooglePlayGoodsList code:" + result.getStatus_code());
                Log.i(tag, "getGooglePlayGoodsList desc:" + result.getStatus_txt());
                Log.i(tag, "getGooglePlayGoodsList data:" + result.getData());
                Message message = new Message();
                // 1001 identifies a goods-list reply; obj is the data part of the result.
                message.what = 1001;
                message.obj = result.getData();
                handler.sendMessage(message);

            }

            // A failed request sends no message, so a receiver waiting on 1001 gets nothing.
            @Override
            public void onAfterFailure() {

            }
        });
    }


    /**
     * 确认谷歌支付订单商品成功。
     */
    public void acknowledgeGooglePlaySubscription(String subscriptionId, String token) {
        Log.i(tag, "acknowledgeGooglePlaySubscription");
        String url = baseUrl + "AcknowledgeGooglePlaySubscription.php";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("subscriptionId", subscriptionId);

        Log.i(tag, "acknowledgeGooglePlaySubscription url:" + url);
        // 只记录参数名，不记录购买token
        Log.i(tag, "acknowledgeGooglePlaySubscription 参数:" + map.keySet());

        RetrofitRequest.sendPostRequest(url, map, JsonArrayResult.class, new RetrofitRequest.ResultHandler<JsonArrayResult>(context) {
            @Override
            public void onBeforeResult() {

            }

            @Override
            public void onResult(JsonArrayResult result) {
                Log.i(tag, "acknowledgeGooglePlaySubscription code:" + result.getStatus_code());
                Log.i(tag, "acknowledgeGooglePlaySubscription desc:" + result.getStatus_txt());
                Message message = new Message();
                message.what = 1002;
                // Unlike 1001 and 1003, obj here is the whole JsonArrayResult, so the receiver
                // must cast to that type to read getStatus_code and getStatus_txt.
                message.obj = result;
                handler.sendMessage(message);

            }

            @Override
            public void onAfterFailure() {

            }
        });
    }


    /**
     * 检查用户的商品授权。
     */
    public void checkUserGoodsGrant(String userId, String goodsIdString) {
        Log.i(tag, "checkUserGoodsGrant");
        String url = baseUrl + "CheckUserGoodsGrant.php";
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        // The goods ids travel as one string field; this method passes it through unchanged.
        map.put("goodsIdString", goodsIdString);

        Log.i(tag, "checkUserGoodsGrant url:" + url);
        Log.i(tag, "checkUserGoodsGrant 参数:" + map);

        RetrofitRequest.sendPostRequest(url, map, JsonArrayResult.class,
                new RetrofitRequest.ResultHandler<JsonArrayResult>(context) {
                    @Override
                    public void onBeforeResult() {

                    }

                    @Override
                    public void onResult(JsonArrayResult result) {
                        Log.i(tag, "checkUserGoodsGrant code:" + result.getStatus_code());
                        Log.i(tag, "checkUserGoodsGrant desc:" + result.getStatus_txt());
                        Log.i(tag, "checkUserGoodsGrant data:" + result.getData());
                        Message message = new Message();
                        // 1003 identifies a grant-check reply, with the data array as obj.
                        message.what = 1003;
                        message.obj = result.getData();
                        handler.sendMessage(message);
                    }

                    // As with the other two calls, failure only returns from the callback without
                    // notifying the Handler.
                    @Override
                    public void onAfterFailure() {

                    }
                });
    }
}
