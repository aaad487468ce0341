// Stand-in for the Zalo SDK's ZaloPluginCallback (com.zing.zalo.zalosdk.oauth): the result of a share.
package com.zing.zalo.zalosdk.oauth;

public interface ZaloPluginCallback {
    void onResult(boolean isSuccess, int code, String message, String data);
}
