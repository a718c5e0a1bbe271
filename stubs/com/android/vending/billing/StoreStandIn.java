/*
 * Stand-in for the device's Play store app behind the in-app billing service. It answers unpaid:
 * it knows only the products a test adds (addProduct), nothing is owned until a test plays a buy
 * on the buy screen it opened (playBuy), and it keeps the owned purchases that getPurchases lists
 * and consumePurchase removes.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class StoreStandIn extends IInAppBillingService.Stub {

    static final int RESULT_OK = 0;
    static final int RESULT_ITEM_UNAVAILABLE = 4;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;
    /** Product details by product id. */
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    /** Buy screens opened and not played yet, by product id: what the purchase will hold. */
    private final Map<String, JSONObject> openBuys = new HashMap<>();
    /** Owned purchases (purchase data) by token, and their product type. */
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private final Map<String, String> ownedTypes = new HashMap<>();
    private int orders;

    public StoreStandIn(Context context) {
        this.context = context;
    }

    /** Puts a product ("inapp" or "subs") on sale at the price. */
    public synchronized void addProduct(String sku, String type, String price) {
        try {
            products.put(sku, new JSONObject().put("productId", sku).put("type", type).put("price", price));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The user pays on the buy screen opened for this product: the purchase becomes owned, and the
     * result the screen returns to the app (RESPONSE_CODE and INAPP_PURCHASE_DATA) is given back.
     */
    public synchronized Intent playBuy(String sku) {
        JSONObject purchase = openBuys.remove(sku);
        if (purchase == null) {
            throw new IllegalStateException("no buy screen open for " + sku);
        }
        String token = UUID.randomUUID().toString();
        try {
            purchase.put("orderId", "GPA.0000-" + (++orders))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.put(token, purchase);
        ownedTypes.put(token, products.get(sku).optString("type"));
        return new Intent().putExtra("RESPONSE_CODE", RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", purchase.toString());
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            JSONObject product = products.get(sku);
            if (product != null && product.optString("type").equals(type)) {
                details.add(product.toString());
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        JSONObject product = products.get(sku);
        if (product == null || !product.optString("type").equals(type)) {
            answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            return answer;
        }
        for (JSONObject purchase : owned.values()) {
            if (purchase.optString("productId").equals(sku)) {
                answer.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
                return answer;
            }
        }
        try {
            openBuys.put(sku, new JSONObject().put("packageName", packageName).put("productId", sku)
                    .put("developerPayload", developerPayload));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending")
                .putExtra("packageName", packageName)
                .putExtra("sku", sku)
                .putExtra("type", type);
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buyScreen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> purchases = new ArrayList<>();
        for (Map.Entry<String, JSONObject> purchase : owned.entrySet()) {
            if (ownedTypes.get(purchase.getKey()).equals(type)
                    && purchase.getValue().optString("packageName").equals(packageName)) {
                purchases.add(purchase.getValue().toString());
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        if (!"inapp".equals(ownedTypes.get(purchaseToken))) {
            return RESULT_ITEM_NOT_OWNED;
        }
        owned.remove(purchaseToken);
        ownedTypes.remove(purchaseToken);
        return RESULT_OK;
    }
}
