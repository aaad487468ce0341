// Stand-in for the Zalo SDK's LoginVia (com.zing.zalo.zalosdk.oauth): how the sign-in is made.
package com.zing.zalo.zalosdk.oauth;

public enum LoginVia {
    /**
     * Only one constant in this stub, while the SDK also has APP and WEB.
     */
    APP_OR_WEB
}
