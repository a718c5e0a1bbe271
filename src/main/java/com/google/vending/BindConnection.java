/*
 * Tracks the billing service binding for one PurchaseManager: on connect it stores the service and
 * marks the manager ready; on disconnect it clears both.
 */
package com.google.vending;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import unnamed.PurchaseManager;

/**
 * The purchase manager's connection to the Play billing service: ready while the service is
 * connected.
 */
public class BindConnection implements ServiceConnection {

    private final PurchaseManager manager;

    public BindConnection(PurchaseManager manager) {
        this.manager = manager;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        PurchaseManager.setBillingService(manager, IInAppBillingService.Stub.asInterface(service));
        // Ready must be set before checkPurchases, which returns at once while the manager is not
        // ready.
        PurchaseManager.setReady(manager, true);
        BillingHelper.checkPurchases(PurchaseManager.getContext(manager));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // With ready false, the next buy binds the service again and fails.
        PurchaseManager.setBillingService(manager, null);
        PurchaseManager.setReady(manager, false);
    }
}
