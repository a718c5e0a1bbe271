package com.google.vending;

import android.os.Bundle;

/**
 * The purchase being made: what the game asked to buy, at which price, and how many purchases
 * the user has made so far.
 */
public class PurchaseInfo {

    public String productId;
    public String itemId;
    public String currency;
    public String payload;
    public float itemPrice;
    public float itemRevenue;
    public boolean isSubs;
    public int count;

    /** The purchase's fields as analytics event parameters. */
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("product_id", productId);
        bundle.putString("item_id", itemId);
        bundle.putString("currency", currency);
        bundle.putString("payload", payload);
        bundle.putFloat("item_price", itemPrice);
        bundle.putFloat("item_revenue", itemRevenue);
        bundle.putBoolean("is_subs", isSubs);
        bundle.putInt("purchase_count", count);
        return bundle;
    }
}
