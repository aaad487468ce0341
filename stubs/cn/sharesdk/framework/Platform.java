// Stand-in for MobTech ShareSDK's Platform (cn.sharesdk.framework): signing in to a platform (Facebook)
// with a stand-in account set by the system properties facebook.account.id (required),
// facebook.account.name and facebook.account.icon (avatar URL), read when showUser is called.
// Without facebook.account.id the sign-in ends in onError. Callbacks are called synchronously.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.UUID;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public void SSOSetting(boolean disabled) {
        // there is no platform app to sign in through here: every sign-in is the same
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public boolean isAuthValid() {
        return db.getToken() != null;
    }

    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    public PlatformDb getDb() {
        return db;
    }

    public void showUser(String account) {
        if (!isAuthValid()) {
            String id = System.getProperty("facebook.account.id");
            if (id == null || id.isEmpty()) {
                if (listener != null) {
                    listener.onError(this, ACTION_USER_INFOR,
                            new IllegalStateException(name + " sign-in failed: no account (facebook.account.id)"));
                }
                return;
            }
            db.set(UUID.randomUUID().toString(), id, System.getProperty("facebook.account.name", ""),
                    System.getProperty("facebook.account.icon", ""));
        }
        if (listener != null) {
            HashMap<String, Object> user = new HashMap<>();
            user.put("id", db.getUserId());
            user.put("name", db.getUserName());
            user.put("icon", db.getUserIcon());
            listener.onComplete(this, ACTION_USER_INFOR, user);
        }
    }
}
