package com.plugins.lib.base;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts JSON requests to the project's servers away from the main thread.
 */
public class NetWorkHelper {

    /** Receives the answer of {@link #request}, on the main thread. */
    public interface Callback {

        void onSuccess(String response);

        void onFailed(String error);
    }

    /**
     * Hands back the address text as it is given: the project's hidden addresses are not decoded
     * here, so a request made with one fails as a malformed address.
     */
    public static String log1(String text) {
        return text;
    }

    /** Posts the JSON to the address on a worker thread and reports the answer or the failure. */
    public static void request(Context context, String url, JSONObject body, Callback callback) {
        Handler mainHandler = new Handler(context.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    connection.disconnect();
                    mainHandler.post(() -> callback.onFailed("http code: " + code));
                    return;
                }
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        answer.write(buffer, 0, read);
                    }
                }
                connection.disconnect();
                String response = answer.toString("UTF-8");
                mainHandler.post(() -> callback.onSuccess(response));
            } catch (Exception e) {
                mainHandler.post(() -> callback.onFailed(e.toString()));
            }
        }).start();
    }
}
