/*
 * Runs in-app purchases through the Play billing AIDL service (API version 3), with one shared
 * PurchaseManager instance. init stores the activity and sends a config request. setListener binds
 * the billing service and checks earlier purchases. The static accessors that take a manager give
 * helper classes such as BindConnection and BillingCallback access to its fields. startPurchase
 * records a PurchaseInfo and posts a PurchaseRunnable to the UI thread. launchBuyIntent opens
 * Play's purchase screen with request code 14386, and the host activity must forward its results
 * to onActivityResult. Outcomes reach the PayCallback through notifyResult, and progress steps go
 * to analytics as "p_event".
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.google.vending.BillingCallback;
import com.google.vending.BindConnection;
import com.google.vending.ConsumeTask;
import com.google.vending.PurchaseInfo;
import com.google.vending.PurchaseRecord;
import com.google.vending.PurchaseRunnable;
import com.google.vending.SkuDetailsTask;
import com.google.vending.BillingHelper;
import com.plugin.analytics.AnalyticsControl;
import com.plugins.lib.base.NetWorkHelper;
import com.plugins.lib.base.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseManager {
    /**
     * Result codes passed to notifyResult: cancel, error, a new purchase, and a purchase reported
     * again (consumeAll uses it for tracked records with status 0). They are not final, so other
     * code can reassign them.
     */
    public static int PAY_CANCEL_CODE = -2;
    public static int PAY_ERROR_CODE = -1;
    public static int PAY_SUCCESS_CODE = 0;
    public static int PAY_SUCCESS_RE_CODE = 1;
    public static boolean initialized = false;
    public static PurchaseManager instance;
    /**
     * Chooses which of two encoded strings init passes to NetWorkHelper.log1.
     */
    public static boolean isTestMode = false;
    public boolean ready;
    /**
     * Set as soon as bindService issues its request, before any connection callback, so repeated
     * calls do not bind twice.
     */
    public boolean serviceBound;
    public IInAppBillingService billingService;
    public ServiceConnection serviceConnection;
    public PayCallback listener;
    public Context context;
    /**
     * Details of the purchase in progress. startPurchase sets it, launchBuyIntent and
     * onActivityResult read it, and a success or release clears it.
     */
    public PurchaseInfo purchaseInfo;

    public PurchaseManager() {
        this.serviceBound = false;
        this.ready = false;
        this.listener = null;
        this.context = null;
    }

    public static int getErrorCode() {
        return PAY_ERROR_CODE;
    }

    public static PurchaseManager getManager() {
        return getInstance();
    }

    /**
     * Created lazily. After release sets it to null, the next call builds a fresh instance with no
     * context, listener or service, so init must run again.
     */
    public static PurchaseManager getInstance() {
        if (instance == null) {
            instance = new PurchaseManager();
        }
        return instance;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Must run before setListener and startPurchase, which depend on the stored context. Sends
     * {"_cloudApiVersion":4}; the response goes to a BillingCallback holding this manager.
     */
    public static void init(Activity activity) {
        getInstance().context = activity;
        BillingHelper.init(activity);
        PurchaseManager purchaseManager = getInstance();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("_cloudApiVersion", 4);
        } catch (Exception ignored) {
        }
        NetWorkHelper.request(purchaseManager.context, NetWorkHelper.log1(isTestMode ?
                "4wBnYpRnhPiu+6MgORzPxNKePLbODiGHi9f8fBDLqL4Y0DoncMb+nK4dmaCg6rnyt5ktBJMZUBbq5ocy93e3SZmBDX4=" :
                "FQ/RGmcSsSVTNB1qE8AnTQwK/BLrrCINmDj4G71c0Z5zdDsNqIp+6v9KidXs6lQ13anHoy0zan/w1Z07"), jsonObject, new BillingCallback(purchaseManager));
    }

    /**
     * Also binds the service and checks existing purchases. Called before init, bindService would
     * dereference a null context and throw.
     */
    public static void setListener(PayCallback listener) {
        getInstance().listener = listener;
        getInstance().bindService();
        BillingHelper.checkPurchases(getInstance().context);
    }

    public static PayCallback getListener() {
        return getInstance().listener;
    }

    public static boolean isTestModeEnabled() {
        return isTestMode;
    }

    public static boolean isReady() {
        return getInstance().ready;
    }

    // Unbinds the billing service and drops the shared instance.
    public static void release() {
        try {
            if (getInstance().serviceConnection != null && getInstance().context != null) {
                getInstance().context.unbindService(getInstance().serviceConnection);
            }
        } catch (Exception ignored) {
        }
        getInstance().serviceConnection = null;
        getInstance().context = null;
        getInstance().listener = null;
        getInstance().purchaseInfo = null;
        // Dropping the instance also discards serviceBound and billingService, so the next
        // instance starts unbound.
        instance = null;
    }

    /**
     * Static accessors take the manager explicitly. Each setter returns the value it stores.
     */
    public static Context getContext(PurchaseManager manager) {
        return manager.context;
    }

    public static IInAppBillingService getBillingService(PurchaseManager manager) {
        return manager.billingService;
    }

    public static IInAppBillingService setBillingService(PurchaseManager manager, IInAppBillingService billingService) {
        manager.billingService = billingService;
        return billingService;
    }

    public static boolean isManagerReady(PurchaseManager manager) {
        return manager.ready;
    }

    public static boolean setReady(PurchaseManager manager, boolean ready) {
        manager.ready = ready;
        return ready;
    }

    public static PayCallback getManagerListener(PurchaseManager manager) {
        return manager.listener;
    }

    public static boolean isServiceBound(PurchaseManager manager) {
        return manager.serviceBound;
    }

    public static boolean setServiceBound(PurchaseManager manager, boolean serviceBound) {
        manager.serviceBound = serviceBound;
        return serviceBound;
    }

    public static PurchaseInfo getPurchaseInfo(PurchaseManager manager) {
        return manager.purchaseInfo;
    }

    public static ArrayList fetchSubscriptions(PurchaseManager manager) {
        return manager.fetchPurchases(true);
    }

    public static void bindServiceFor(PurchaseManager manager) {
        manager.bindService();
    }

    public static void dispatchResult(PurchaseManager manager, int code, String message) {
        manager.notifyResult(code, message);
    }

    /**
     * Consumes each owned one-time purchase that BillingHelper.shouldConsume accepts, using the
     * purchaseToken from its JSON. A failing item is printed, and the loop continues. The list
     * comes from getInstance(), while consumption uses the passed manager's service and context.
     */
    public static void consumeAll(PurchaseManager manager) {
        ArrayList<String> purchaseList = getInstance().fetchPurchases(false);
        for (int i = 0, purchaseListSize = purchaseList.size(); i < purchaseListSize; i++) {
            String str = purchaseList.get(i);
            if (str != null && BillingHelper.shouldConsume(str)) {
                try {
                    String str1 = new JSONObject(str).getString("purchaseToken");
                    manager.billingService.consumePurchase(3, manager.context.getPackageName(), str1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // After consuming, every tracked record with status 0 is reported again as
        // PAY_SUCCESS_RE_CODE.
        Iterator<PurchaseRecord> iterator = BillingHelper.purchaseRecords.values().iterator();
        while (iterator.hasNext()) {
            PurchaseRecord record = iterator.next();
            if (record.status == 0) {
                manager.notifyResult(PAY_SUCCESS_RE_CODE, record.data.toString());
            }
        }
    }

    public static void logEvent(String key, String value) {
        sendEvent(key, value);
    }

    /**
     * Handles only request code 14386, the code launchBuyIntent uses. On RESULT_OK a missing
     * RESPONSE_CODE extra defaults to 0 and counts as success. A nonzero code becomes an error
     * "pay_code:N". RESULT_CANCELED becomes a cancel, and any other result code an error.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 14386) return;
        if (resultCode == Activity.RESULT_OK) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            if (responseCode == 0) {
                sendEvent("step", "7");
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                // The purchase is recorded in BillingHelper before the listener hears of the
                // success.
                BillingHelper.addPurchase(purchaseData);
                getInstance().notifyResult(PAY_SUCCESS_CODE, purchaseData);
                try {
                    if (getInstance().purchaseInfo != null) {
                        // count was loaded from "sdk_purchase_count" in startPurchase, so
                        // incrementing it here keeps a running count. Example: a stored total of
                        // 4.99 and count 2, plus revenue 0.99, store 5.98 and 3.
                        PurchaseManager.getInstance().purchaseInfo.count++;
                        SharedPreferencesUtils sharedPreferences = new SharedPreferencesUtils(getInstance().context, "user");
                        float sdkPurchaseTotal = sharedPreferences.get("sdk_purchase_total", 0f);
                        float purchaseTotal = sdkPurchaseTotal + getInstance().purchaseInfo.itemRevenue;
                        sharedPreferences.put("sdk_purchase_total", purchaseTotal);
                        sharedPreferences.put("sdk_purchase_count", getInstance().purchaseInfo.count);
                        sharedPreferences.apply();
                        AnalyticsControl.sendThinkingDataEvent("sdk_purchase_success", getInstance().purchaseInfo.getBundle());
                        JSONObject data2 = new JSONObject();
                        data2.put("sdk_purchase_sum", purchaseTotal);
                        data2.put("sdk_purchase_count", PurchaseManager.getInstance().purchaseInfo.count);
                        AnalyticsControl.setUserProperties(PurchaseManager.getInstance().context, data2);
                        // Cleared so a later result with no new startPurchase cannot add to the
                        // totals again.
                        getInstance().purchaseInfo = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else getInstance().notifyResult(PAY_ERROR_CODE, "pay_code:" + responseCode);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            getInstance().notifyResult(PAY_CANCEL_CODE, "code:" + resultCode);
        } else
            getInstance().notifyResult(PAY_ERROR_CODE, "code:" + resultCode);
    }

    /**
     * Wraps one key/value pair in JSON and sends it as "p_event". The "step" values 1, 2, 5, 6 and
     * 7 mark how far a purchase got. Errors are ignored.
     */
    public static void sendEvent(String key, String value) {
        try {
            JSONObject data = new JSONObject();
            data.put(key, value);
            AnalyticsControl.sendEvent("p_event", data.toString());
        } catch (Exception ignored) {
        }
    }

    /**
     * Splits the ids into batches of 20 and queries each one separately. For example, 45 ids give
     * 20, 20 and 5. A batch that throws, including when billingService is null, or that gets a
     * nonzero response adds nothing, but later batches still run. Null or empty input returns an
     * empty list.
     */
    public static ArrayList fetchSkuDetails(ArrayList<String> strings, String itemType) {
        ArrayList<String> ret_strings = new ArrayList<>();
        if (strings != null) {
            if (strings.size() > 0) {
                ArrayList<ArrayList<String>> list = new ArrayList<>();
                int size = strings.size() / 20;
                int mod = strings.size() % 20;
                for (int i = 0; i < size; ++i) {
                    list.add(new ArrayList<>(strings.subList(i * 20, i * 20 + 20)));
                }
                if (mod != 0) {
                    list.add(new ArrayList<>(strings.subList(size * 20, size * 20 + mod)));
                }
                for (ArrayList<String> items : list) {
                    Bundle query = new Bundle();
                    query.putStringArrayList("ITEM_ID_LIST", items);
                    try {
                        Bundle querySkus = getInstance().billingService.getSkuDetails(3, getInstance().context.getPackageName(), itemType, query);
                        int abc = querySkus.getInt("RESPONSE_CODE");
                        if (abc == 0) {
                            ArrayList<String> skuDetailsBundleList = querySkus.getStringArrayList("DETAILS_LIST");
                            if (skuDetailsBundleList != null && skuDetailsBundleList.size() > 0) {
                                ret_strings.addAll(skuDetailsBundleList);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret_strings;
    }

    public static ArrayList requestSkuDetails(ArrayList list, String itemType) {
        return fetchSkuDetails(list, itemType);
    }

    /**
     * With no billing service, the listener at once receives an empty product list. Otherwise the
     * lookup runs on a new thread in SkuDetailsTask.
     */
    public static void queryProducts(ArrayList itemIdList, ArrayList subItemIdList) {
        if (getInstance().billingService == null) {
            if (getInstance().listener != null) {
                getInstance().listener.onRequestProducts(new ArrayList<String>());
            }
        } else {
            new Thread(new SkuDetailsTask(itemIdList, subItemIdList)).start();
        }
    }

    /**
     * Needs a non-null payload and init's context, otherwise it returns silently. The payload must
     * be JSON, or a JSONException reaches the caller. extraData is the payload plus price, revenue
     * and currency, while purchaseInfo.payload keeps the original text.
     */
    public static void startPurchase(String developer_payload, boolean isSubs, String itemId, String currency, float itemPrice, float itemRevenue) throws JSONException {
        if (developer_payload == null || getInstance().context == null) return;
        sendEvent("step", "1");
        String sku = null;
        String jsonString = developer_payload;
        JSONObject jsonObject = new JSONObject(jsonString);
        if (jsonObject.has("Product_Id")) {
            sku = jsonObject.getString("Product_Id");
        }
        // Checked second, so "productId" wins when both keys are present.
        if (jsonObject.has("productId")) {
            sku = jsonObject.getString("productId");
        }
        jsonObject.put("itemPrice", itemPrice);
        jsonObject.put("itemRevenue", itemRevenue);
        jsonObject.put("currency", currency);
        String extraData = jsonObject.toString();
        // Baseline count that onActivityResult increments and stores after a success.
        int purchaseCount = (new SharedPreferencesUtils(getInstance().context, "user")).get("sdk_purchase_count", 0);
        getInstance().purchaseInfo = new PurchaseInfo();
        PurchaseInfo purchaseInfo = getInstance().purchaseInfo;
        purchaseInfo.itemPrice = itemPrice;
        purchaseInfo = getInstance().purchaseInfo;
        purchaseInfo.productId = sku;
        purchaseInfo = getInstance().purchaseInfo;
        purchaseInfo.itemId = itemId;
        purchaseInfo = getInstance().purchaseInfo;
        purchaseInfo.currency = currency;
        purchaseInfo = getInstance().purchaseInfo;
        purchaseInfo.itemRevenue = itemRevenue;
        purchaseInfo = getInstance().purchaseInfo;
        purchaseInfo.payload = developer_payload;
        purchaseInfo = getInstance().purchaseInfo;
        purchaseInfo.isSubs = isSubs;
        purchaseInfo = getInstance().purchaseInfo;
        purchaseInfo.count = purchaseCount;
        AnalyticsControl.sendThinkingDataEvent("sdk_purchase_submit", getInstance().purchaseInfo.getBundle());
        // The context is cast to Activity, which holds because init stores one.
        PurchaseManager purchaseManager = getInstance();
        sendEvent("step", "2");
        ((Activity) purchaseManager.context).runOnUiThread(new PurchaseRunnable(purchaseManager, sku, extraData));
    }

    /**
     * Malformed JSON or a missing field returns before anything is saved. The purchase time is
     * always saved. For an expired purchase it stops there; otherwise the token goes to a
     * ConsumeTask thread, but only while a service is set.
     */
    public static void handlePurchaseResult(String purchaseDetail, boolean isExpired) {
        String token;
        String purchaseTime;
        try {
            JSONObject obj = new JSONObject(purchaseDetail);
            token = obj.getString("purchaseToken");
            purchaseTime = obj.getString("purchaseTime");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        BillingHelper.savePurchaseTime(getInstance().context, purchaseTime);
        if (isExpired) return;
        if (getInstance().billingService != null) {
            new Thread(new ConsumeTask(token)).start();
        }
    }

    /**
     * One-time purchases come first, then subscriptions. A failed fetch contributes an empty list.
     */
    public static ArrayList getAllPurchases() {
        ArrayList<String> newArrayList = new ArrayList<>();
        newArrayList.addAll(getInstance().fetchPurchases(false));
        newArrayList.addAll(getInstance().fetchPurchases(true));
        return newArrayList;
    }

    /**
     * Does nothing, not even analytics, without a listener. Codes 0 and 1 go to onPaySuccess with
     * distinct events. Every other code is sent as an error event, with a null message replaced by
     * "unknown error". Only PAY_CANCEL_CODE becomes onPayCancel; raw codes such as 7 from
     * launchBuyIntent become onPayFailed.
     */
    public final void notifyResult(int code, String message) {
        if (this.listener != null) {
            if (code == PAY_SUCCESS_CODE || code == PAY_SUCCESS_RE_CODE) {
                this.listener.onPaySuccess(message);
                if (code == PAY_SUCCESS_CODE) sendEvent("success", "success");
                else {
                    sendEvent("success", "success_re");
                }
                return;
            }
            if (message == null) {
                message = "unknown error";
            }
            sendEvent("error", message);
            if (code == PAY_CANCEL_CODE) {
                this.listener.onPayCancel();
            } else {
                this.listener.onPayFailed(message);
            }
        }
    }

    /**
     * The intent is pinned to the Play Store package with setPackage, because Android 5.0 and
     * later reject implicit service intents.
     */
    public final void bindService() {
        if (this.serviceBound) return;
        this.serviceConnection = new BindConnection(this);
        Intent bindIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        bindIntent.setPackage("com.android.vending");
        this.context.bindService(bindIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        this.serviceBound = true;
    }

    /**
     * A null continuation token requests results from the start. The list is empty on a nonzero
     * response or any exception, including a null billingService.
     */
    public final ArrayList<String> fetchPurchases(boolean isSubs) {
        ArrayList<String> ownedPurchases = new ArrayList<>();
        try {
            Bundle ownedItems = this.billingService.getPurchases(3, getInstance().context.getPackageName(), isSubs ? "subs" : "inapp", null);
            int responseCode = ownedItems.getInt("RESPONSE_CODE");
            if (responseCode == 0) {
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                if (purchaseDataList != null) {
                    ownedPurchases.addAll(purchaseDataList);
                }
            }
        } catch (Exception ignored) {
        }
        return ownedPurchases;
    }

    /**
     * Needs purchaseInfo set by startPurchase. Its payload is cleared before the request. A zero
     * response launches Play's purchase screen with request code 14386.
     */
    public static void launchBuyIntent(PurchaseManager manager, String sku, String developerPayload) {
        try {
            String type = manager.purchaseInfo.isSubs ? "subs" : "inapp";
            manager.purchaseInfo.payload = null;
            Bundle buyIntentBundle = manager.billingService.getBuyIntent(3, manager.context.getPackageName(), sku, type, developerPayload);
            int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
            sendEvent("step", "5");
            if (responseCode == 0) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                ((Activity) manager.context).startIntentSenderForResult(pendingIntent.getIntentSender(), 14386, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                // Sent only after the purchase screen was launched without an exception.
                sendEvent("step", "6");
            } else {
                String str4 = "";

                switch (responseCode) {
                    case 1:
                        str4 = "User pressed back or canceled a dialog";
                        break;
                    case 2:
                        str4 = "Network connection is down";
                        break;
                    case 3:
                        str4 = "Billing API version is not supported for the type requested";
                        break;
                    case 4:
                        str4 = "Requested product is not available for purchase";
                        break;
                    case 5:
                        str4 = "Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest";
                        break;
                    case 6:
                        str4 = "Fatal error during the API action";
                        break;
                    case 7:
                        str4 = "Failure to purchase since item is already owned";
                        break;
                    default:
                        break;
                }

                // Only code 1 (user cancel) maps to PAY_CANCEL_CODE. Other codes are passed as
                // they are, so 7 reaches onPayFailed("Failure to purchase since item is already
                // owned"), and an unlisted code such as 8 arrives with an empty message.
                if (responseCode == 1) {
                    manager.notifyResult(PAY_CANCEL_CODE, str4);
                } else {
                    manager.notifyResult(responseCode, str4);
                }
            }
        } catch (RemoteException e) {
            manager.notifyResult(PAY_ERROR_CODE, "pay failed");
        } catch (Exception e) {
            manager.notifyResult(PAY_ERROR_CODE, "call GooglePlay_Service error");
        }
    }

}
