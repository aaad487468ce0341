// Stand-in for the Zalo SDK's ZaloSDK (com.zing.zalo.zalosdk.oauth): sign-in through ZaloLoginActivity
// (which plays the Zalo app), a session kept in this process until unauthenticate(), and the
// signed-in account's profile. Callbacks are called synchronously.
package com.zing.zalo.zalosdk.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public enum ZaloSDK {
    Instance;

    static final int REQUEST_CODE = 64725;
    private static final int ERROR_NO_SESSION = -1;

    private OAuthCompleteListener pendingListener;
    private Bundle session;

    public void authenticate(Activity activity, LoginVia loginVia, OAuthCompleteListener listener) {
        pendingListener = listener;
        // loginVia is ignored in this stub, while the SDK uses it to choose between the Zalo app
        // and a web sign-in.
        activity.startActivityForResult(new Intent(activity, ZaloLoginActivity.class), REQUEST_CODE);
    }

    public void unauthenticate() {
        session = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pendingListener == null) {
            return;
        }
        OAuthCompleteListener listener = pendingListener;
        pendingListener = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            session = data.getExtras();
            listener.onGetOAuthComplete(new OauthResponse(session.getString(ZaloLoginActivity.EXTRA_OAUTH_CODE)));
        } else {
            listener.onAuthenError(ERROR_NO_SESSION, "Zalo sign-in cancelled: no account (zalo.account.id)");
        }
    }

    public void isAuthenticate(ValidateOAuthCodeCallback callback) {
        if (session == null) {
            callback.onValidateComplete(false, ERROR_NO_SESSION, 0, null);
            return;
        }
        long userId;
        try {
            userId = Long.parseLong(session.getString(ZaloLoginActivity.EXTRA_ID));
        } catch (NumberFormatException e) {
            userId = 0;
        }
        callback.onValidateComplete(true, 0, userId, session.getString(ZaloLoginActivity.EXTRA_OAUTH_CODE));
    }

    /**
     * context is unused here and the profile comes from the session saved at sign-in, while the
     * SDK fetches it from Zalo's Open API over the network.
     */
    public void getProfile(Context context, ZaloOpenAPICallback callback, String[] fields) {
        JSONObject result = new JSONObject();
        try {
            if (session == null) {
                result.put("error", ERROR_NO_SESSION);
                result.put("message", "not signed in to Zalo");
            } else {
                List<String> wanted = Arrays.asList(fields);
                if (wanted.contains("id")) {
                    result.put("id", session.getString(ZaloLoginActivity.EXTRA_ID));
                }
                if (wanted.contains("name")) {
                    result.put("name", session.getString(ZaloLoginActivity.EXTRA_NAME));
                }
                if (wanted.contains("gender")) {
                    result.put("gender", session.getString(ZaloLoginActivity.EXTRA_GENDER));
                }
                if (wanted.contains("picture")) {
                    JSONObject data = new JSONObject().put("url", session.getString(ZaloLoginActivity.EXTRA_PICTURE));
                    result.put("picture", new JSONObject().put("data", data));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callback.onResult(result);
    }
}
