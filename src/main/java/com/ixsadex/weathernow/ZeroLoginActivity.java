/*
 * Signs the user in through the Zalo SDK, then registers that sign-in with the app's server.
 * Tapping the login view shows the loading dialog and starts Zalo authentication. The SDK reports
 * back through onActivityResult, which hands the result to the SDK and then fetches the Zalo
 * profile. The profile's id, name, gender and picture URL are posted along with the cached "lang"
 * value. When the status code is 9000, the returned account fields are written to shared
 * preferences and the activity finishes; every error or reply path dismisses the dialog.
 */
package com.ixsadex.weathernow;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.ixsadex.weathernow.dialog.LoadingDialog;
import com.ixsadex.weathernow.network.RetrofitRequest;
import com.ixsadex.weathernow.network.result.UserLoginResult;
import com.ixsadex.weathernow.util.EasySP;
import com.ixsadex.weathernow.util.UserScore;
import com.zing.zalo.zalosdk.oauth.LoginVia;
import com.zing.zalo.zalosdk.oauth.OAuthCompleteListener;
import com.zing.zalo.zalosdk.oauth.OauthResponse;
import com.zing.zalo.zalosdk.oauth.ZaloOpenAPICallback;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ZeroLoginActivity extends BaseActivity {
    /**
     * Language code read from the cache key "lang" in onCreate and sent as "wDb" in the login
     * request; string concatenation turns a null value into the text "null".
     */
    String localn;
    /**
     * Application context set in onCreate; the profile request and the EasySP writes use it
     * instead of the activity.
     */
    private static Context mContext;
    private String tag = "ZeroLoginPage";
    private UserScore userScore;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zero_login);
        mContext = App.getContext();
        // The cache must be opened before the language lookup on the next line can run.
        mCache = ACache.get(mContext);
        localn = mCache.getAsString("lang");
        this.userScore = new UserScore(getApplication());
        // The same dialog is shown when login starts and dismissed by every error, profile-failure
        // and server path below.
        loadingDialog = LoadingDialog.getInstance(this);
    }

    /**
     * Chosen by view id: the login view starts the Zalo flow, and the close view simulates a Back
     * key press.
     */
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.zero_login:
                this.loginWithZalo();
                break;

            case R.id.close:
                this.actionKey (KeyEvent.KEYCODE_BACK);
                break;
        }
    }

    /**
     * Injects the key on a new thread because Instrumentation's synchronous key injection cannot
     * be called from the main thread; any exception is only printed.
     */
    public void actionKey(final int KeyCode) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /*
    Zalo login
     */
    public void loginWithZalo() {
        loadingDialog.show();
        Log.i(this.tag , "loginWithZalo");
        OAuthCompleteListener listener = new OAuthCompleteListener() {

            @Override
            public void onAuthenError(int errorCode, String message) {
                Log.i(ZeroLoginActivity.this.tag , "onAuthenErrorCode:" + String.valueOf(errorCode));
                Log.i(ZeroLoginActivity.this.tag , "onAuthenErrorMessage:" + message);
                loadingDialog.dismiss();
            }

            @Override
            public void onGetOAuthComplete(OauthResponse response) {
                // Only the OAuth code is logged here; the flow continues through onActivityResult
                // and getZaloUserInfoByLogin.
                String userCode = response.getOauthCode();
                Log.i(ZeroLoginActivity.this.tag , "onGetOAuthComplete:" + userCode);
            }
        };
        // APP_OR_WEB lets the SDK authenticate through the Zalo app when possible, or a web page
        // otherwise.
        ZaloSDK.Instance.authenticate(this, LoginVia.APP_OR_WEB, listener);
    }

    public void logOutWithZalo() {
        Log.i(this.tag , "logOutWithZalo");
        // Ends only the SDK session; no server request or preference change is made here.
        ZaloSDK.Instance.unauthenticate();
    }

    public void getZaloUserInfoByLogin() {
        Log.i(this.tag , "getZaloUserInfoByLogin");
        // These fields limit what the profile call returns; "picture" comes back nested, so it is
        // read as picture.data.url below.
        final String fields[] = { "id", "name", "gender", "birthday", "picture" };
        ZaloSDK.Instance.getProfile(mContext, new ZaloOpenAPICallback() {
            @Override
            public void onResult(JSONObject data) {
                Log.i(ZeroLoginActivity.this.tag , "getProfile:" + data.toString());
                // no session (the sign-in was cancelled or failed): an error, without the profile
                if (data.has("error")) {
                    loadingDialog.dismiss();
                    return;
                }
                String _zid = data.optString("id");
                String _zName =data.optString("name");
                // Only the exact value "male" maps to "1"; any other value, or a missing gender,
                // maps to "0".
                String _zSex = data.optString("gender").equals("male") ? "1" : "0";
                String _zAvatar = data.optJSONObject("picture").optJSONObject("data").optString("url");
                loginByZalo(_zid, _zName, _zSex, _zAvatar);
            }
        }, fields);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(this.tag , "onActivityResult");
        // The SDK must process the result before getProfile, so the profile request can use the
        // new session; a profile with "error" ends the flow.
        ZaloSDK.Instance.onActivityResult(this, requestCode, resultCode, data);
        this.getZaloUserInfoByLogin();
    }

    /*
    Request
     */
    public void loginByZalo(String zalo_id, String username, String sex, String avatar) {
        Map<String,String> postParam;
        postParam =  new HashMap<String,String>();
        postParam.put("zalo_id",zalo_id);
        postParam.put("username",username);
        postParam.put("sex",sex);
        postParam.put("avatar", avatar);
        // Concatenating with "" sends the text "null" when no language was cached.
        postParam.put("wDb",localn+"");
        Log.i(this.tag , "loginByZalo参数:" + postParam);
        RetrofitRequest.sendPostRequest("https://service.example/v2.0/clientPhp/LoginByZalo.php", postParam, UserLoginResult.class, new RetrofitRequest.ResultHandler<UserLoginResult>(this) {
            @Override
            public void onResult(UserLoginResult result) {
                loadingDialog.dismiss();
                System.out.println("Platform" + result.getData());
                // Any other status code only dismisses the dialog and leaves the login screen
                // open.
                if (result.getStatus_code() == 9000) {
                    com.alibaba.fastjson.JSONObject jsonObject = result.getData();
                    String default_username = getResources().getString(R.string.default_username);
                    int sex = jsonObject.getInteger("sex");
                    int uid = jsonObject.getInteger("id");
                    // Double quotes are stripped from the photo, nickname and phone values before
                    // they are stored.
                    String avatar = jsonObject.getString("photo").replaceAll("\"", "");
                    String zalo_id = jsonObject.getString("zalo_id");
                    String clickToTry = jsonObject.getString("try_time");
                    // A nickname that is empty or only whitespace keeps the default_username
                    // resource; otherwise the quote-stripped nickname replaces it.
                    if(!(jsonObject.getString("nickname").trim().equals(""))){
                        default_username = jsonObject.getString("nickname").replaceAll("\"","");
                    }
                    //Write in sharePerferences
                    EasySP.init(mContext).putBoolean("isLogin",true).putString("phone", jsonObject.getString("phone").replaceAll("\"", "")).putString("nickname", default_username).putInt("sex", sex).putString("avatar", avatar).putString("zalo_id", zalo_id).putInt("uid", uid).putString("clickToTry", clickToTry);
                    // Runs after the preferences are written, so the score change and the next
                    // screen see the logged-in state.
                    ZeroLoginActivity.this.userScore.changeUserScore("1");
                    ZeroLoginActivity.this.finish();
                }
            }

            @Override
            public void onBeforeResult() {
            }

            @Override
            public void onAfterFailure() {
                loadingDialog.dismiss();
            }
        });
    }
}
