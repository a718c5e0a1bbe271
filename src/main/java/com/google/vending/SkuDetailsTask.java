package com.google.vending;

import java.util.ArrayList;

import unnamed.PayCallback;
import unnamed.PurchaseManager;

/**
 * Asks the billing service for the details of the one-time products and the subscriptions, and
 * hands them together to the listener.
 */
public class SkuDetailsTask implements Runnable {

    private final ArrayList itemIdList;
    private final ArrayList subItemIdList;

    public SkuDetailsTask(ArrayList itemIdList, ArrayList subItemIdList) {
        this.itemIdList = itemIdList;
        this.subItemIdList = subItemIdList;
    }

    @Override
    public void run() {
        ArrayList<String> details = new ArrayList<>();
        details.addAll(PurchaseManager.requestSkuDetails(itemIdList, "inapp"));
        details.addAll(PurchaseManager.requestSkuDetails(subItemIdList, "subs"));
        PayCallback listener = PurchaseManager.getListener();
        if (listener != null) {
            listener.onRequestProducts(details);
        }
    }
}
