// Stand-in for MobTech ShareSDK's PlatformDb (cn.sharesdk.framework): the signed-in account of a Platform.
package cn.sharesdk.framework;

public class PlatformDb {
    /**
     * Memory only, so the account is lost with the process, unlike ShareSDK's stored one.
     */
    private String token;
    private String userId;
    private String userName;
    private String userIcon;

    void set(String token, String userId, String userName, String userIcon) {
        this.token = token;
        this.userId = userId;
        this.userName = userName;
        this.userIcon = userIcon;
    }

    void clear() {
        set(null, null, null, null);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
