// Stand-in for the Zalo SDK's OpenAPIService (com.zing.zalo.zalosdk.oauth): sharing to Zalo. A share hands
// the message to the Zalo app (package com.zing.zalo) as an ACTION_SEND intent: EXTRA_SUBJECT = the link
// title, EXTRA_TEXT = the link; the callback then hears success, or failure when no app takes the intent.
package com.zing.zalo.zalosdk.oauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

public class OpenAPIService {
    private static final OpenAPIService INSTANCE = new OpenAPIService();

    public static OpenAPIService getInstance() {
        return INSTANCE;
    }

    public void shareMessage(Activity activity, FeedData feed, ZaloPluginCallback callback) {
        Intent send = new Intent(Intent.ACTION_SEND).setPackage("com.zing.zalo").setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, feed.linkTitle).putExtra(Intent.EXTRA_TEXT, feed.link);
        try {
            activity.startActivity(send);
        } catch (ActivityNotFoundException e) {
            callback.onResult(false, -1, "Zalo is not installed", "");
            return;
        }
        // Success here means only that the intent was started, and the feed's msg and linkSource
        // are never sent, unlike the SDK, which shares the whole feed.
        callback.onResult(true, 0, "", "");
    }
}
