// Stand-in for the Zalo SDK's OpenAPIService (com.zing.zalo.zalosdk.oauth): sharing to Zalo. There is
// no Zalo app here, so a share reports success to its callback at once (synchronously).
package com.zing.zalo.zalosdk.oauth;

import android.app.Activity;

public class OpenAPIService {
    private static final OpenAPIService INSTANCE = new OpenAPIService();

    public static OpenAPIService getInstance() {
        return INSTANCE;
    }

    public void shareMessage(Activity activity, FeedData feed, ZaloPluginCallback callback) {
        callback.onResult(true, 0, "", "");
    }
}
