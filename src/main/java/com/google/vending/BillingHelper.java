package com.google.vending;

import android.content.Context;

import com.plugins.lib.base.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AppUtils;
import unnamed.PurchaseManager;

/**
 * Keeps, across launches, the purchases paid in this app and the purchase times of those the game
 * has ordered. Once the billing service is connected, the ordered one-time purchases still owned
 * are consumed and the paid ones the game has not ordered are handed to the listener again.
 */
public class BillingHelper {

    private static final String PREFERENCES = "sdk_purchases";
    private static final String KEY_RECORDS = "records";
    private static final String KEY_TIMES = "purchase_times";

    /** The purchases paid in this app, by purchase token. */
    public static final Map<String, PurchaseRecord> purchaseRecords = new ConcurrentHashMap<>();
    /** The purchase times of the purchases the game has ordered. */
    private static final Set<String> purchaseTimes = ConcurrentHashMap.newKeySet();
    private static SharedPreferencesUtils preferences;

    /** Reads back the purchases and purchase times kept by earlier launches. */
    public static void init(Context context) {
        preferences = new SharedPreferencesUtils(context, PREFERENCES);
        purchaseRecords.clear();
        purchaseTimes.clear();
        try {
            JSONArray records = new JSONArray(preferences.get(KEY_RECORDS, "[]"));
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                String data = record.getString("data");
                purchaseRecords.put(new JSONObject(data).getString("purchaseToken"),
                        new PurchaseRecord(record.getInt("status"), data));
            }
            JSONArray times = new JSONArray(preferences.get(KEY_TIMES, "[]"));
            for (int i = 0; i < times.length(); i++) {
                purchaseTimes.add(times.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes the ordered purchases still owned and hands the unordered ones to the listener
     * again, on a worker thread, once the billing service is connected (the connection calls
     * this again when it comes).
     */
    public static void checkPurchases(Context context) {
        if (!PurchaseManager.isReady()) {
            return;
        }
        AppUtils.runAsync(context, c -> PurchaseManager.consumeAll(PurchaseManager.getInstance()));
    }

    /** Whether the game has ordered this owned purchase, so that it is to be consumed. */
    public static boolean shouldConsume(String purchaseData) {
        try {
            return purchaseTimes.contains(new JSONObject(purchaseData).getString("purchaseTime"));
        } catch (JSONException e) {
            return false;
        }
    }

    /** Keeps a purchase just paid until the game orders it. */
    public static void addPurchase(String purchaseData) {
        try {
            String token = new JSONObject(purchaseData).getString("purchaseToken");
            purchaseRecords.put(token, new PurchaseRecord(PurchaseRecord.STATUS_PAID, purchaseData));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        save(preferences);
    }

    /** Marks the purchase made at this time as ordered by the game. */
    public static void savePurchaseTime(Context context, String purchaseTime) {
        purchaseTimes.add(purchaseTime);
        for (PurchaseRecord record : purchaseRecords.values()) {
            try {
                if (new JSONObject(record.data).getString("purchaseTime").equals(purchaseTime)) {
                    record.status = PurchaseRecord.STATUS_ORDERED;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        save(new SharedPreferencesUtils(context, PREFERENCES));
    }

    private static void save(SharedPreferencesUtils target) {
        try {
            JSONArray records = new JSONArray();
            for (PurchaseRecord record : purchaseRecords.values()) {
                records.put(new JSONObject().put("status", record.status).put("data", record.data));
            }
            target.put(KEY_RECORDS, records.toString())
                    .put(KEY_TIMES, new JSONArray(purchaseTimes).toString())
                    .apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
