/*
 * Relays the outcome of the purchase config request to the listener held by the PurchaseManager;
 * NetWorkHelper calls it on the main thread.
 */
package com.google.vending;

import com.plugins.lib.base.NetWorkHelper;

import unnamed.PayCallback;
import unnamed.PurchaseManager;

/**
 * Hands the answer of the purchase config request to the manager's listener.
 */
public class BillingCallback implements NetWorkHelper.Callback {

    private final PurchaseManager manager;

    public BillingCallback(PurchaseManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(String response) {
        // The listener is looked up at answer time, and a missing one drops the answer.
        PayCallback listener = PurchaseManager.getManagerListener(manager);
        if (listener != null) {
            listener.onConfigData(response);
        }
    }

    @Override
    public void onFailed(String error) {
        PayCallback listener = PurchaseManager.getManagerListener(manager);
        if (listener != null) {
            listener.onConfigDataFailed(error);
        }
    }
}
