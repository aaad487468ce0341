// Stand-in for the Zalo SDK's OAuthCompleteListener (com.zing.zalo.zalosdk.oauth): the sign-in result.
package com.zing.zalo.zalosdk.oauth;

public abstract class OAuthCompleteListener {
    public abstract void onAuthenError(int errorCode, String message);

    public abstract void onGetOAuthComplete(OauthResponse response);
}
