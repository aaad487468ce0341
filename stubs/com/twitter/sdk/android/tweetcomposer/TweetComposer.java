// Stand-in for Twitter Kit's TweetComposer (com.twitter.sdk.android.tweetcomposer): builds the Intent that
// shares a URL (ACTION_SEND, text/plain, the URL as EXTRA_TEXT).
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;

import java.net.URL;

public class TweetComposer {

    public static class Builder {
        private URL url;

        public Builder(Context context) {
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Intent createIntent() {
            // Any app that takes ACTION_SEND may answer this intent, unlike the library, which
            // aims at the Twitter app or falls back to a twitter.com web intent.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, url.toString());
            return intent;
        }
    }
}
