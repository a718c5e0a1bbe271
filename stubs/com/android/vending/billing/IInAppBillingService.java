/*
 * Stand-in for the Play store's in-app billing service contract (the IInAppBillingService AIDL
 * that the device's Play store app serves): the calls the SDK makes, and a Stub that a service in
 * the same process binds and that asInterface finds again. No cross-process proxy.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    /** Details (DETAILS_LIST) of the products of the type named in skusBundle's ITEM_ID_LIST. */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /** RESPONSE_CODE, and the buy screen as BUY_INTENT when the product can be bought. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /** RESPONSE_CODE and INAPP_PURCHASE_DATA_LIST: the owned purchases of the type. */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    /** Consumes the owned one-time purchase with this token; the response code. */
    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind a binder bound in this process. */
        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
