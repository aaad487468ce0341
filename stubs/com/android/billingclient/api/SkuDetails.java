// Stand-in for Google Play Billing's com.android.billingclient.api.SkuDetails: one product as the
// store describes it, kept as its JSON.
package com.android.billingclient.api;

public class SkuDetails {
    private final String originalJson;

    /**
     * The JSON is not parsed here; the library's constructor throws JSONException on bad JSON.
     */
    SkuDetails(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
