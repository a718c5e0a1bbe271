package com.google.vending;

import unnamed.PurchaseManager;

/**
 * Opens the store's buy screen for a product, on the main thread; a buy asked for before the
 * billing service is connected fails, and the service is bound for the next one.
 */
public class PurchaseRunnable implements Runnable {

    private final PurchaseManager manager;
    private final String sku;
    private final String developerPayload;

    public PurchaseRunnable(PurchaseManager manager, String sku, String developerPayload) {
        this.manager = manager;
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    @Override
    public void run() {
        PurchaseManager.sendEvent("step", "3");
        if (!PurchaseManager.isManagerReady(manager)) {
            PurchaseManager.bindServiceFor(manager);
            PurchaseManager.dispatchResult(manager, PurchaseManager.PAY_ERROR_CODE, "billing service not ready");
            return;
        }
        PurchaseManager.sendEvent("step", "4");
        PurchaseManager.launchBuyIntent(manager, sku, developerPayload);
    }
}
