// Stand-in for the Zalo app's sign-in screen that the Zalo SDK (com.zing.zalo.zalosdk.oauth) opens:
// it shows nothing and answers at once with the stand-in account set by the system properties
// zalo.account.id (required), zalo.account.name, zalo.account.gender ("male"/"female") and
// zalo.account.picture (avatar URL); without zalo.account.id the sign-in is cancelled.
package com.zing.zalo.zalosdk.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class ZaloLoginActivity extends Activity {
    static final String EXTRA_ID = "zalo.account.id";
    static final String EXTRA_NAME = "zalo.account.name";
    static final String EXTRA_GENDER = "zalo.account.gender";
    static final String EXTRA_PICTURE = "zalo.account.picture";
    static final String EXTRA_OAUTH_CODE = "zalo.oauth.code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = System.getProperty("zalo.account.id");
        if (id == null || id.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent account = new Intent();
            account.putExtra(EXTRA_ID, id);
            account.putExtra(EXTRA_NAME, System.getProperty("zalo.account.name", ""));
            account.putExtra(EXTRA_GENDER, System.getProperty("zalo.account.gender", ""));
            account.putExtra(EXTRA_PICTURE, System.getProperty("zalo.account.picture", ""));
            // A fresh random UUID each time in this stub, while real sign-in codes are issued by
            // Zalo's servers.
            account.putExtra(EXTRA_OAUTH_CODE, UUID.randomUUID().toString());
            setResult(RESULT_OK, account);
        }
        finish();
    }
}
