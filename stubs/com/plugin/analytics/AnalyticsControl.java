package com.plugin.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the analytics and attribution services the plug-in library forwards to
 * (ThinkingData, Firebase Analytics, AppsFlyer, Facebook), which are not rebuilt here. Every call
 * is logged under {@link #TAG} and kept, in order, as one line "kind\tname\tdetail" that
 * {@link #records()} returns. User properties follow set, add (numeric sum) and set-once rules;
 * the distinct id is made once per install and kept in SharedPreferences. The attribution
 * service holds a deferred deep link only when a test's call ({@link #setDeferredDeepLink}) has
 * given it one.
 */
public class AnalyticsControl {

    /** Hears the attribution service's answer: the deferred deep link, or "" when there is none. */
    public interface DeepLinkCallback {
        void onDeepLink(String link);
    }

    public static final String TAG = "AnalyticsControl";

    private static final List<String> records = new ArrayList<>();
    private static final Map<String, Object> userProperties = new HashMap<>();
    private static String userId;
    private static String deferredDeepLink = "";

    public static void initAnalytics(Application application) {
        record("init", "analytics", application.getPackageName());
    }

    public static void activeThinkingData(Context context, String appId, boolean debug) {
        record("init", "thinkingdata", appId + (debug ? " debug" : ""));
    }

    /** The install's own id, made on first use and the same from then on. */
    public static String getUserDistinctId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("analytics_control", Context.MODE_PRIVATE);
        String id = preferences.getString("distinct_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("distinct_id", id).apply();
        }
        return id;
    }

    public static void setUserId(Context context, String id) {
        userId = id;
        record("user", "id", id);
    }

    public static void sendEvent(String name, String value) {
        record("thinkingdata", name, value);
    }

    public static void sendThinkingDataEvent(String name, Bundle params) {
        record("thinkingdata", name, String.valueOf(params));
    }

    public static void sendFirebaseEvent(String name, Bundle params) {
        record("firebase", name, String.valueOf(params));
    }

    public static void sendAppsFlyerEvent(Context context, String name, Map<String, Object> values) {
        record("appsflyer", name, String.valueOf(values));
    }

    public static void sendFacebookEvent(String name, Bundle params) {
        record("facebook", name, String.valueOf(params));
    }

    public static void sendPurchaseEvent(Context context, double price, String currency, String productId) {
        record("purchase", productId, price + " " + currency);
    }

    public static void setUserProperty(Context context, String name, Object value) {
        userProperties.put(name, value);
        record("property", name, "set " + value);
    }

    /** Each key of properties is set as setUserProperty would. */
    public static void setUserProperties(Context context, JSONObject properties) {
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            setUserProperty(context, key, properties.opt(key));
        }
    }

    /** Adds to the number held (0 when none); a property holding something else stays as it is. */
    public static void setAddedProperty(Context context, String name, Number value) {
        Object held = userProperties.get(name);
        if (held == null || held instanceof Number) {
            long sum = (held == null ? 0 : ((Number) held).longValue()) + value.longValue();
            userProperties.put(name, sum);
        }
        record("property", name, "add " + value);
    }

    /** Sets the property only when it holds nothing yet. */
    public static void setOnceProperty(Context context, String name, Object value) {
        userProperties.putIfAbsent(name, value);
        record("property", name, "set_once " + value);
    }

    /** Asks the attribution service for a deferred deep link; it answers on the main thread. */
    public static void requestDeepLink(Activity activity, DeepLinkCallback callback) {
        record("attribution", "request_deep_link", "");
        new Handler(Looper.getMainLooper()).post(() -> callback.onDeepLink(deferredDeepLink));
    }

    public static String getDeepLink() {
        return deferredDeepLink;
    }

    public static void onPause() {
        record("lifecycle", "pause", "");
    }

    public static void onResume() {
        record("lifecycle", "resume", "");
    }

    public static void onDestroy() {
        record("lifecycle", "destroy", "");
    }

    /** The attribution service holds this deferred deep link for the install. */
    public static void setDeferredDeepLink(String link) {
        deferredDeepLink = link;
    }

    public static synchronized List<String> records() {
        return new ArrayList<>(records);
    }

    public static Object getUserProperty(String name) {
        return userProperties.get(name);
    }

    public static String getUserId() {
        return userId;
    }

    /** Forgets what was sent, the properties, the user id and the deferred deep link. */
    public static synchronized void reset() {
        records.clear();
        userProperties.clear();
        userId = null;
        deferredDeepLink = "";
    }

    private static synchronized void record(String kind, String name, String detail) {
        String line = kind + "\t" + name + "\t" + detail;
        records.add(line);
        Log.i(TAG, line);
    }
}
