// Stand-in for the Zalo SDK's ValidateOAuthCodeCallback (com.zing.zalo.zalosdk.oauth): whether a sign-in is valid.
package com.zing.zalo.zalosdk.oauth;

public interface ValidateOAuthCodeCallback {
    void onValidateComplete(boolean validated, int errorCode, long userId, String oauthCode);
}
