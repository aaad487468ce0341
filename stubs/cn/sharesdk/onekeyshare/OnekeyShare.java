// Stand-in for MobTech ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare): a share to one platform. There is
// no platform to post to here, so show() reports the share complete to the callback at once (synchronously).
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public class OnekeyShare {
    private final HashMap<String, Object> params = new HashMap<>();
    private String platform;
    private PlatformActionListener callback;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void disableSSOWhenAuthorize() {
        // there is no platform app to sign in through here
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    /**
     * Without setPlatform this reports a share to a Platform named null, where ShareSDK's
     * OnekeyShare would show its grid of platforms.
     */
    public void show(Context context) {
        if (callback != null) {
            callback.onComplete(ShareSDK.getPlatform(platform), Platform.ACTION_SHARE, new HashMap<>(params));
        }
    }
}
