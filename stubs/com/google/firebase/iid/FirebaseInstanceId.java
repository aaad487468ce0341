// Stand-in for Firebase Instance ID's com.google.firebase.iid.FirebaseInstanceId (the Firebase servers
// cannot be reached here). getInstanceId() answers with a completed Task of the real play-services-tasks
// library; its token is an id made the first time it is asked for and kept in the application's
// SharedPreferences file "com.google.firebase.iid", so it stays the same until the app's data is cleared.
package com.google.firebase.iid;

import android.app.AppGlobals;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs = AppGlobals.getInitialApplication()
                .getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
        String id = prefs.getString("token", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("token", id).commit();
        }
        final String token = id;
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
