// Stand-in for Google Play Billing's com.android.billingclient.api.Purchase (2.x/3.x form, with
// getSku()): one purchase, kept as the store's JSON ("productId", "purchaseToken", "purchaseTime",
// "acknowledged"). Only BillingClient.markPurchasedForTest makes one.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String sku;
    private final String purchaseToken;
    private final String originalJson;

    Purchase(String sku, String purchaseToken, String originalJson) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.originalJson = originalJson;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    /**
     * getSku and getPurchaseToken return the constructor's values, not fields read from the JSON
     * as the library does, so they can differ from getOriginalJson.
     */
    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** A purchase made here is always complete, never pending. */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
