// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClient (no Play Store here).
// It connects at once and answers as for a user who has paid for nothing: queryPurchases finds no
// purchase, querySkuDetailsAsync describes each asked-for product (id and type only, no price), and
// launchBillingFlow ends with the user not charged (onPurchasesUpdated with USER_CANCELED and a null
// list). Callbacks come on the main looper.
//
// TEST-ONLY hooks: markPurchasedForTest(sku, type) records a purchased, not yet acknowledged product
// that queryPurchases(type) then returns; clearPurchasesForTest() forgets them all. They are for a
// test's own calls only; no app code calls them.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    /** Purchases made by markPurchasedForTest, by sku type. */
    private static final Map<String, List<Purchase>> testPurchases = new HashMap<>();

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is unused here.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Setup always succeeds and onBillingServiceDisconnected is never called, unlike the library,
     * whose connection to the Play Store can fail or drop.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    /**
     * Answers OK even before setup finishes, where the library reports SERVICE_DISCONNECTED.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        if (testPurchases.containsKey(skuType)) {
            purchases.addAll(testPurchases.get(skuType));
        }
        return new Purchase.PurchasesResult(BillingResponseCode.OK, purchases);
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.skus) {
                details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.type).toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    /** The flow starts (OK) and ends with the user not charged. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // params is ignored; the outcome is the same for any product.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    /** TEST-ONLY: makes queryPurchases(type) return a purchased, unacknowledged sku. */
    public static void markPurchasedForTest(String sku, String type) {
        String token = UUID.randomUUID().toString();
        String originalJson;
        try {
            originalJson = new JSONObject()
                    .put("productId", sku)
                    .put("purchaseToken", token)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("acknowledged", false)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (!testPurchases.containsKey(type)) {
            testPurchases.put(type, new ArrayList<Purchase>());
        }
        testPurchases.get(type).add(new Purchase(sku, token, originalJson));
    }

    /** TEST-ONLY: forgets every purchase made by markPurchasedForTest. */
    public static void clearPurchasesForTest() {
        testPurchases.clear();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /** Pending purchases never arise here; accepted for the caller's sake. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds without the library's checks, which throw IllegalArgumentException when no
         * listener is set or pending purchases are not enabled; here a missing listener stays
         * null.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }
}
