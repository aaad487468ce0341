// Stand-in for the Zalo SDK's OauthResponse (com.zing.zalo.zalosdk.oauth): the OAuth code of a sign-in.
package com.zing.zalo.zalosdk.oauth;

public class OauthResponse {
    private final String oauthCode;

    OauthResponse(String oauthCode) {
        this.oauthCode = oauthCode;
    }

    public String getOauthCode() {
        return oauthCode;
    }
}
