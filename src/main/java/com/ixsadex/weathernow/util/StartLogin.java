/*
 * Opens a login screen as soon as it is constructed, with the language code choosing which
 * activity to start.
 */
package com.ixsadex.weathernow.util;

import android.content.Context;
import android.content.Intent;

import com.ixsadex.weathernow.FacebookLoginActivity;
import com.ixsadex.weathernow.ZeroLoginActivity;

public class StartLogin {

    public StartLogin(String lang, Context mContext) {

        // The match is exact and case-sensitive. Any other value goes to FacebookLoginActivity,
        // and a null lang throws NullPointerException.
        if (lang.equals("vnm")) {
            Intent i = new Intent(mContext, ZeroLoginActivity.class);
            i.putExtra("URL", "login");
            // Needed when mContext is not an Activity, since starting an activity from outside one
            // requires a new task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            mContext.startActivity(i);
        }else{
            Intent i = new Intent(mContext, FacebookLoginActivity.class);
            i.putExtra("URL", "login");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            mContext.startActivity(i);
        }
    }
}
