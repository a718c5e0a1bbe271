package com.google.vending;

import unnamed.PurchaseManager;

/**
 * Consumes a one-time purchase through the billing service, so that it can be bought again.
 */
public class ConsumeTask implements Runnable {

    private final String purchaseToken;

    public ConsumeTask(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    @Override
    public void run() {
        PurchaseManager manager = PurchaseManager.getInstance();
        try {
            PurchaseManager.getBillingService(manager).consumePurchase(3,
                    PurchaseManager.getContext(manager).getPackageName(), purchaseToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
