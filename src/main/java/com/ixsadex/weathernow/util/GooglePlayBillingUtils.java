/*
 * Keeps a Google Play Billing connection and passes purchases on to GooglePlayBillingApi.
 * Construction starts the connection, and a successful setup posts message 0 to requestHandler.
 * That handler queries owned in-app items and subscriptions, acknowledges purchases not yet
 * acknowledged, and caches the purchased product ids per product type in ACache. A purchase starts
 * with getGooglePlayBillingSku, which looks up the product and launches the billing flow. The
 * outcome comes back to onPurchasesUpdated because this instance is the client's
 * PurchasesUpdatedListener, and checkGoogleGoodsIdList and addGoogleGoodsIdList read and extend
 * the cached comma-separated lists.
 */
package com.ixsadex.weathernow.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ixsadex.weathernow.ACache;
import com.ixsadex.weathernow.network.api.GooglePlayBillingApi;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GooglePlayBillingUtils implements PurchasesUpdatedListener {
    /**
     * Serves as the log tag and is also handed to GooglePlayBillingApi; the three-argument
     * constructor replaces it before initGooglePlayBillingConnect logs anything with it.
     */
    private String tag = "GooglePlayBillingUtilsTag";
    private Context context;
    private Activity activity;
    private Common commonTool;
    private boolean billingClientStatus = false;
    /**
     * Holds 0, the message code posted after a successful billing setup, which case 0 of
     * requestHandler matches; changing one without the other stops the purchase query.
     */
    private int connectionGoogleBillingClientSuccess = 0;

    /**
     * Comma-joined product ids of PURCHASED items from the latest queryPurchases call.
     */
    private String goodsIdString = "";

    private ACache mCache;
    /**
     * Cache keys are this prefix followed by the SKU type string, so in-app and subscription id
     * lists are stored apart.
     */
    private String googleGoodsListkeyPrefix = "googlePlayGoodsIdList";

    private BillingClient billingClient; // order goods
    private GooglePlayBillingApi googlePlayBillingApi; // google play billing client api

    /**
     * requestHandler is a field initializer, so it already exists when
     * initGooglePlayBillingConnect runs here; commonTool, mCache and googlePlayBillingApi are
     * assigned after the connection is started, and the query that uses them runs only when the
     * posted setup message is handled.
     */
    public GooglePlayBillingUtils(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        initGooglePlayBillingConnect();
        commonTool = new Common();
        mCache = ACache.get(context);
        googlePlayBillingApi = new GooglePlayBillingApi(context, requestHandler, tag);
    }

    public GooglePlayBillingUtils(Context context, Activity activity, String tag) {
        this.context = context;
        this.activity = activity;
        this.tag = tag;
        initGooglePlayBillingConnect();
        commonTool = new Common();
        mCache = ACache.get(context);
        googlePlayBillingApi = new GooglePlayBillingApi(context, requestHandler, tag);
    }

    /**
     * Bound to the looper of the constructing thread, and also given to GooglePlayBillingApi;
     * codes 2 and 1002 are only logged.
     */
    public Handler requestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(tag, "handleMessage");
            switch (msg.what) {
                case 0: // billing client connected
                    Log.d(tag, "handleMessage connectionGoogleBillingClientSuccess");
                    List<String> typeList = new LinkedList<String>();
                    // In-app items are queried before subscriptions, so the subscription grant
                    // check runs on the second pass and the goodsIdString field ends up holding
                    // subscription ids.
                    typeList.add(BillingClient.SkuType.INAPP);
                    typeList.add(BillingClient.SkuType.SUBS);
                    for (String productType: typeList) {
                        queryPurchases(productType);
                    }
                    break;
                case 2:
                    Log.d(tag, "handleMessage messageOfsendAcknowledgeSubscription");
                    break;
                case 1002:
                    Log.d(tag, "handleMessage messageOfacknowledgeSubscription");
                    break;
                case 1001: // goods list from the back-end
                    Log.d(tag, "handleMessage getGooglePlayGoodsList");
                    String objString = msg.obj.toString();
                    Log.d(tag, "handleMessage obj string:" + objString);
                    if (objString == null || objString.equals("")) {
                        return;
                    }
                    // The payload is parsed as a JSON array whose items carry product_id and type
                    // keys, which checkPurchase reads but only logs.
                    JSONArray objStringToArray = JSONArray.parseArray(objString);
                    checkPurchase(objStringToArray);
                    break;
            }
        }
    };

    /**
     * Receives the outcome of each billing flow launched by purchaseGooglePlayBillingSku. Only an
     * OK code with a non-null list does work, sending each purchase's productId and token to the
     * acknowledge call; cancellation and other codes are only logged.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(tag, "onPurchasesUpdated");
        if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase: purchases) {
                Log.d(tag, "onPurchasesUpdated purchase:" + purchase.getOriginalJson());
                Log.d(tag, "onPurchasesUpdated purchase sku:" + purchase.getSku());
                JSONObject json = JSONObject.parseObject(purchase.getOriginalJson());
                // This local shadows the goodsIdString field, so purchases handled here change
                // neither the field nor the cached id lists.
                String goodsIdString = json.getString("productId");
                Log.d(tag, "onPurchasesUpdated purchase productId:" + goodsIdString);
                // send api to back-end
                googlePlayBillingApi.acknowledgeGooglePlaySubscription(goodsIdString, purchase.getPurchaseToken());
            }
        } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
            Log.d(tag, "onPurchasesUpdated user cancel");
        } else {
            Log.d(tag, "onPurchasesUpdated other error");
        }
    }

    private void initGooglePlayBillingConnect() {
        Log.d(tag, "initGooglePlayConnect");
        // enablePendingPurchases lets the client deliver purchases whose payment is still pending,
        // and setListener(this) routes purchase updates to onPurchasesUpdated.
        billingClient = BillingClient
                .newBuilder(context)
                .enablePendingPurchases() // for onetime product and subscription
                .setListener(this)
                .build();
        // 连接到 google play
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(tag, "initGooglePlayConnect onBillingSetupFinished");
                Log.d(tag, "initGooglePlayConnect getResponseCode:" + billingResult.getResponseCode());
                // Only a successful setup posts the message, so after any other response code this
                // instance runs no purchase query or acknowledgement.
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    Message message = new Message();
                    message.what = connectionGoogleBillingClientSuccess;
                    requestHandler.sendMessage(message);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Disconnection is only logged and the connection is not restarted here.
                Log.d(tag, "initGooglePlayConnect onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Reads and logs each item's product_id and type; an empty array does nothing, and a missing
     * key yields null.
     */
    public void checkPurchase(JSONArray array) {
        for (int i = 0; i < array.size(); i++) {
            JSONObject item = array.getJSONObject(i);
            String productId = item.getString("product_id");
            String type = item.getString("type");
            Log.d(tag, "handleMessage obj item:" + item);
            Log.d(tag, "handleMessage obj product_id:" + productId);
            Log.d(tag, "handleMessage obj type:" + type);
        }
    }

    /**
     * Works on one SKU type. It reads the purchases the Play client returns, acknowledges
     * purchased items not yet acknowledged, and replaces the cached id list for that type. For
     * subscriptions it also asks the back end which ids the logged-in user has been granted.
     */
    public void queryPurchases(String type) {
        Log.d(tag, "queryPurchases");
        Log.d(tag, "queryPurchases skuType:" + type);
        // This call returns its result directly, so it can run straight from the handler without a
        // callback.
        Purchase.PurchasesResult result = billingClient.queryPurchases(type);
        int responseCode = result.getResponseCode();
        List<Purchase>  purchases = result.getPurchasesList();
        Log.d(tag, "queryPurchases PurchasesResult code:" + responseCode);
        // A null list returns before the field and the cache are reset, so the previously stored
        // ids for this type stay in place.
        if (purchases == null) {
            Log.d(tag, "queryPurchases PurchasesResult purchasesList is null");
            return;
        }
        // collect the ids of this type only
        this.goodsIdString = "";
        // 遍历model 赋值
        for (Purchase purchase: purchases) {
            // 判断state
            Log.d(tag, "queryPurchases PurchasesResult purchasesItem:" + purchase.getOriginalJson());
            // Only PURCHASED items are collected and acknowledged; PENDING ones are logged and
            // left out of the list until a later query sees them purchased.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                Log.d(tag, "queryPurchases PurchasesResult purchasesItem PURCHASED:" + purchase.getOriginalJson());
                JSONObject responseJson = JSONObject.parseObject(purchase.getOriginalJson());
                String goodsIdString = responseJson.getString("productId");
                Boolean acknowledged = responseJson.getBoolean("acknowledged");
                this.goodsIdString += "," + goodsIdString;
                // The acknowledged flag from the purchase JSON stops already acknowledged
                // purchases from being sent on every query.
                if (!acknowledged) {
                    googlePlayBillingApi.acknowledgeGooglePlaySubscription(goodsIdString, purchase.getPurchaseToken());
                }
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                Log.d(tag, "queryPurchases PurchasesResult purchasesItem PENDING:" + purchase.getOriginalJson());
            }
        }
        // delete first ',' symbel
        goodsIdString = goodsIdString.length() > 1 ? goodsIdString.substring(1) : "";
        // The list is overwritten, not merged, so ids the query no longer returns drop out of the
        // cache.
        resetGoogleGoodsIdList(goodsIdString, type);
        Log.d(tag, "queryPurchases PurchasesResult goodsIdString:" + goodsIdString);

        if (type.equals(BillingClient.SkuType.SUBS)) {
            // get granted order
            if (!goodsIdString.equals("") && commonTool.isLogin(context)) {
                googlePlayBillingApi.checkUserGoodsGrant("" + commonTool.getUserId(context), goodsIdString);
            }
        }
    }

    /**
     * Starts a purchase by asking asynchronously for the details of one SKU of the given type. The
     * callback launches the billing flow for each result, so one call here opens the purchase
     * screen with no further step.
     */
    public void getGooglePlayBillingSku(String skuKey, String skuType) {
        Log.d(tag, "getGooglePlayBillingSku");
        List<String> skuList = new ArrayList<> (); // only one sku
        skuList.add(skuKey);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(skuType);

        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        Log.d(tag, "onSkuDetailsResponse");
                        // A failed query or a null list ends silently, and no purchase flow
                        // starts.
                        if (billingResult.getResponseCode() == BillingResponseCode.OK
                                && skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                Log.d(tag, "skuDetails:" + skuDetails.getOriginalJson());
                                purchaseGooglePlayBillingSku(skuDetails);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Opens the Play purchase screen on the stored activity. The returned code only tells whether
     * the flow launched and is just logged; the purchase result itself arrives in
     * onPurchasesUpdated.
     */
    public void purchaseGooglePlayBillingSku(SkuDetails skuDetails) {
        Log.d(tag, "purchaseGooglePlayBillingSku");
        Log.d(tag, "purchaseGooglePlayBillingSku SkuDetails:" + skuDetails.getOriginalJson());
        BillingFlowParams billingFlowPrams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowPrams);
        int responseCode = billingResult.getResponseCode();
        Log.d(tag, "purchaseGooglePlayBillingSku responseCode:" + responseCode);
    }

    // google goods id
    public void resetGoogleGoodsIdList(String googleGoodsIdList, String type) {
        Log.d(tag, "resetGoogleGoodsIdList");
        Log.d(tag, "resetGoogleGoodsIdList goodsIdString:" + googleGoodsIdList);
        Log.d(tag, "resetGoogleGoodsIdList type:" + type);
        // For subscriptions this gives the key googlePlayGoodsIdListsubs, from the library's
        // "subs" type string.
        String googleGoodsListkey = this.googleGoodsListkeyPrefix + type;
        // Stores the given string as the whole list, so an empty string clears it.
        mCache.put(googleGoodsListkey, googleGoodsIdList);
    }

    /**
     * Appends one id to the cached list for the type unless it is already there. With "a,b"
     * cached, adding "c" stores "a,b,c" and adding "a" leaves "a,b"; with nothing or an empty
     * string cached, the id alone is stored.
     */
    public void addGoogleGoodsIdList(String goodsId, String type) {
        Log.d(tag, "addGoogleGoodsIdList");
        Log.d(tag, "addGoogleGoodsIdList goodsId:" + goodsId);
        Log.d(tag, "addGoogleGoodsIdList type:" + type);
        String googleGoodsListkey = this.googleGoodsListkeyPrefix + type;
        String googleGoodsListString = mCache.getAsString(googleGoodsListkey);
        Log.d(tag, "addGoogleGoodsIdList googleGoodsListString:" + googleGoodsListString);
        if (googleGoodsListString != null && !googleGoodsListString.equals("")) {
            // checkGoogleGoodsIdList reads the same cache entry again to test membership before
            // the append.
            if (!checkGoogleGoodsIdList(goodsId, type)) {
                goodsId = googleGoodsListString + "," + goodsId;
            } else {
                goodsId = googleGoodsListString;
            }

        }
        mCache.put(googleGoodsListkey, goodsId);
    }

    /**
     * Returns true only when the cached list, split on commas, holds an exact match: "ab,c"
     * contains "c" but not "a". A missing or empty list gives false.
     */
    public boolean checkGoogleGoodsIdList(String goodsId, String type) {
        Log.d(tag, "checkGoogleGoodsIdList");
        Log.d(tag, "checkGoogleGoodsIdList goodsId:" + goodsId);
        Log.d(tag, "checkGoogleGoodsIdList type:" + type);
        boolean status = false;
        String googleGoodsListkey = this.googleGoodsListkeyPrefix + type;
        String googleGoodsListString = mCache.getAsString(googleGoodsListkey);
        Log.d(tag, "checkGoogleGoodsIdList googleGoodsListString:" + googleGoodsListString);
        if (googleGoodsListString != null && !googleGoodsListString.equals("")) {
            String[] tempArr = googleGoodsListString.split(",");
            for (String item: tempArr) {
                if (item.equals(goodsId)) {
                    status = true;
                    break;
                }
            }
        }
        Log.d(tag, "checkGoogleGoodsIdList status:" + status);
        return status;

    }


}
