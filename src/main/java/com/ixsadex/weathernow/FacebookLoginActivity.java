/*
 * Signs the user in with Facebook through ShareSDK, then registers the account with the app
 * server. Tapping the login view calls authorize, which forces web authorization, shows a loading
 * dialog and requests the user's profile. On success the name, id and avatar go to threeLogin with
 * the cached lang and dev_id. A server status of 9000 saves the profile to EasySP, applies user
 * score "1,3" and finishes the activity. Error, cancel, server reply and failure each dismiss the
 * same dialog.
 */
package com.ixsadex.weathernow;

import android.app.Instrumentation;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSONObject;
import com.ixsadex.weathernow.dialog.LoadingDialog;
import com.ixsadex.weathernow.network.RetrofitRequest;
import com.ixsadex.weathernow.network.result.UserLoginResult;
import com.ixsadex.weathernow.util.EasySP;
import com.ixsadex.weathernow.util.UserScore;

import java.util.HashMap;
import java.util.Map;

public class FacebookLoginActivity extends BaseActivity {

    /**
     * Application context, later passed to EasySP when the profile is saved.
     */
    private static Context mContext;

    private LoadingDialog mLoadingDialog;
    /**
     * Language code read in onCreate and sent as wDb.
     */
    String localn;

    private UserScore userScore;
    //TAG
    private String tag = "FacebookLoginPage";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_login);
        mContext = App.getContext();
        mCache = ACache.get(mContext);
        localn = mCache.getAsString("lang");
        userScore = new UserScore(this.getApplication());
    }

    /**
     * 点击事件
     * @param view
     */
    public void onClick(View view) {
        // Dispatches by view id; any other id does nothing.
        switch (view.getId()) {
            case R.id.close:    //返回主页
                actionKey(KeyEvent.KEYCODE_BACK);
                break;
            case R.id.facebook_login:   //facebook登录
                authorize();
                break;
        }
    }

    /**
     * 模拟按键（如返回键）
     * @param keyCode
     */
    public void actionKey(final int keyCode) {
        // Instrumentation.sendKeyDownUpSync may not be called from the main thread, so the back
        // key is injected from a new thread, which lets normal back handling close the screen.
        new Thread() {
            public void run() {
                try{
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(keyCode);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 授权
     */
    private void authorize() {
        //使用ShareSDK快速实现facebook登录的调用
        Platform facebook = ShareSDK.getPlatform(Facebook.NAME);

        //关闭SSO授权，强制指定为网页授权登录
        facebook.SSOSetting(false);
        //授权回调监听，监听oncomplete,onerror,oncancel三种状态
        facebook.setPlatformActionListener(new PlatformActionListener() {
            //成功
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // PlatformDb holds the authorized user's data; its name, id and icon are passed on
                // to the server login.
                PlatformDb platDB = platform.getDb();//获取数平台数据DB
                //平台资源
                System.out.println("Platform" + platDB.getUserId());
                System.out.println("Platform" + platDB.getUserIcon());
                platDB.getToken();
                platDB.getUserId();
                platDB.getUserName();
                platDB.getUserIcon();
                //登录到我们自己服务器(后续注册登录序列)
                threeLogin(platDB.getUserName(),platDB.getUserId(),platDB.getUserIcon());
            }

            //失败
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // Error and cancel only close the dialog, so the user stays on this screen and can
                // try again.
                mLoadingDialog.dismiss();
            }
            //取消
            @Override
            public void onCancel(Platform platform, int i) {
                mLoadingDialog.dismiss();

            }
        });
        // The dialog is created and shown before showUser starts the request, so it already exists
        // when the callbacks dismiss it.
        mLoadingDialog = LoadingDialog.getInstance(this);
        mLoadingDialog.show();
        // showUser(null) requests the current user's profile; its success arrives in onComplete
        // above.
        facebook.showUser(null);
    }
    public void threeLogin(final String nickname, final String facebook_id, final String photo){
        Map<String, String> params = new HashMap<String, String>();
        params.put("username",nickname);
        params.put("facebook_id",facebook_id);
        params.put("avatar",photo);
        params.put("wDb",""+localn);
        // dev_id comes from the same cache as lang.
        params.put("dev_id",mCache.getAsString("dev_id"));
        System.out.println("ThereLogin");
        Log.i(tag,"ThereLogin参数:"+params);
        RetrofitRequest.sendPostRequest("https://app.weather.example/v2.0/clientPhp/ThreeLogin.php", params, UserLoginResult.class, new RetrofitRequest.ResultHandler<UserLoginResult>(this) {
            @Override
            public void onResult(UserLoginResult result) {
                mLoadingDialog.dismiss();
                System.out.println("Platform" + result.getData());
                // Any other status only dismisses the dialog and leaves the screen open.
                if(result.getStatus_code() == 9000){
                    //成功
                    JSONObject jb = result.getData();
                    String nickNameDS = getResources().getString(R.string.default_username);
                    int sex = jb.getInteger("sex");
                    int userID = jb.getInteger("id");
                    // Double quotes are stripped from photo, nickname and phone before they are
                    // stored.
                    String photo = jb.getString("photo").replaceAll("\"","");
                    String FacebookId = jb.getString("facebook_id");
                    String clickToTry = jb.getString("try_time");
                    // The server nickname replaces the default only when it is not blank after
                    // trimming.
                    if(!jb.getString("nickname").trim().equals("")){
                        nickNameDS =  jb.getString("nickname").replaceAll("\"","");
                    }
                    System.out.println("123123123132"+sex+nickNameDS+userID+FacebookId);
                    // Saves the login flag and the profile fields under fixed keys, in a single
                    // chained call.
                    EasySP.init(mContext)
                            .putBoolean("isLogin", true)
                            .putString("phone",jb.getString("phone").replaceAll("\"",""))
                            .putString("nickname", nickNameDS)
                            .putInt("sex", sex)
                            .putString("avatar", photo)
                            .putString("FacebookId", FacebookId)
                            .putInt("uid", userID)
                            .putString("clickToTry",clickToTry);
                    // The score change runs only after a 9000 reply and before the activity
                    // finishes.
                    userScore.changeUserScore("1,3");
                    //登录 成功后:
                    // 退出登录界面
                    FacebookLoginActivity.this.finish();
                }
            }

            @Override
            public void onBeforeResult() {

            }

            @Override
            public void onAfterFailure() {
                // A failed request also dismisses the dialog and leaves the user on this screen.
                mLoadingDialog.dismiss();

            }
        });
    }

}
