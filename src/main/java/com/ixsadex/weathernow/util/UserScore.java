/*
 * Posts a caller-supplied task id list to a score-change endpoint on behalf of the logged-in user.
 * The constructor reads the language from ACache and initialises EasySP. changeUserScore then
 * checks the stored login flag, reads the stored uid and sends language, user id and task list as
 * a parameter map. The server's reply is only logged and is never returned or stored.
 */
package com.ixsadex.weathernow.util;

import android.content.Context;
import android.util.Log;

import com.ixsadex.weathernow.ACache;
import com.ixsadex.weathernow.network.RetrofitRequest;
import com.ixsadex.weathernow.network.result.BaseResult;

import java.util.HashMap;
import java.util.Map;

public class UserScore {

    private Context mContext = null;
    private Common commonTool;
    private EasySP easySP;
    private ACache mCache;
    private String tag = "UserScore";
    private String userScoreUrl;
    private String lang;

    //初始化
    public UserScore(Context context) {
        mContext = context;
        commonTool = new Common();
        mCache = ACache.get(mContext);
        easySP = EasySP.init(mContext);

        // Read once per instance, so a later change to the cached "lang" is not seen until a new
        // UserScore is created.
        lang = mCache.getAsString("lang");
        userScoreUrl = "https://app.weather-service.example/v2.0/clientPhp/ChangeUserScore.php";
        Log.d(tag, "执行用户积分组件初始化");
    }


    //判断是否需要发送积分变化请求
    private boolean isNeedSend() {
        boolean bNeedSend = false;

        // The stored login flag is currently the only condition for sending.
        if(isLogin()){
            bNeedSend = true;
        }

        Log.d(tag, "判断是否需要发送：" + bNeedSend);
        return bNeedSend;
    }


    //判断用户登录状态
    private boolean isLogin() {
        boolean isLogin = false;
        isLogin = easySP.getBoolean("isLogin");
        Log.d(tag, "判断用户登录状态：" + isLogin);
        return isLogin;
    }


    private int getUserId(){
        int userId = 0;

        // Either way the result equals the stored uid, and a uid of 0 is sent as "0".
        if (easySP.getInt("uid")!=0) {
            userId = easySP.getInt("uid");
        }
        Log.d(tag, "userId：" + userId);
        return userId;
    }

    //修改用户积分
    public void changeUserScore(String taskIdList) {
        Log.d(tag, "修改用户积分");

        // When logged out, no request is made at all.
        if (!isNeedSend()) {
            return;
        }

        int userId = getUserId();

        Map<String, String> map = new HashMap<>();
        // These keys are the request's parameter names. taskIdList is passed through exactly as
        // the caller gave it.
        map.put("wDb", lang);
        map.put("userId", userId + "");
        map.put("taskIdList", taskIdList);
        Log.i(tag,"changeUserScore参数:"+map);
        // Outcomes reach only the log through the handler callbacks. changeUserScore returns
        // nothing, so callers cannot learn whether the score actually changed.
        RetrofitRequest.sendPostRequest(userScoreUrl, map, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(mContext) {
            @Override
            public void onBeforeResult() {
                Log.i(tag,"changeUserScore before");
            }
            @Override
            public void onResult(BaseResult result) {
                Log.i(tag,"changeUserScore code:"+result.getStatus_code());
                Log.i(tag,"changeUserScore msg:"+result.getStatus_txt());
            }
            @Override
            public void onAfterFailure() {
                Log.i(tag,"changeUserScore fail");
            }
        });
    }
}
