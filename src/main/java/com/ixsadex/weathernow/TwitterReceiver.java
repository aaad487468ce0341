/*
 * Handles Twitter tweet-composer broadcasts: a success action reads the tweet id extra, and any
 * other action is treated as a failure and reads the retry intent extra.
 */
package com.ixsadex.weathernow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TwitterReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
            Log.d("123", "123213123123123123");
// on tweet success
            Long tweetId=intent.getExtras().getLong("EXTRA_TWEET_ID");
        } else {
// on upload failure/retry.
            Log.d("123", "123213123123123123");
            // This extra is present only on failure broadcasts.
            Intent ret=intent.getExtras().getParcelable("EXTRA_RETRY_INTENT");
            Log.d("123", "123213123123123123");
        }
    }

}
