/*
 * Small helpers for permissions, app information, JSON-to-Bundle conversion, file copies and
 * writes, and int values kept in one preferences file.
 */
package lansavan.cd.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import lansavan.cd.sdk.log.LogCenter;

public class Tools {

    public static final String SHARE_DATA_NAME = "lansavan_sdk_data";

    /**
     * A null context counts as not granted.
     */
    public static boolean checkPermission(Context context, String permission) {
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getAppVersionName(Context context) {
        try {
            // Returns an empty string when the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            LogCenter.e(e.getMessage());
            return "";
        }
    }

    public static boolean isApkInDebug(Context context) {
        try {
            // True when the manifest marks the app debuggable.
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A JSON object's fields as a Bundle of strings; null when the text is not a JSON object.
     */
    public static Bundle jsonString2Bundle(String jsonString) {
        try {
            // Null or empty text parses to null; text that is not an object, such as an array,
            // throws and yields null.
            JSONObject jsonObject = JSON.parseObject(jsonString);
            if (jsonObject == null) {
                return null;
            }
            Bundle bundle = new Bundle();
            for (String key : jsonObject.keySet()) {
                // Each value is stored as its string form, so {"level":3} gives "level" → "3" and
                // a nested object gives its JSON text.
                bundle.putString(key, jsonObject.getString(key));
            }
            return bundle;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean write2File(String path, String content) {
        // Replaces any existing file; the text is written as UTF-8.
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            LogCenter.e(e.getMessage());
            return false;
        }
    }

    public static int getShareIntData(Context context, String key) {
        // Returns 0 when the key has never been saved.
        return context.getSharedPreferences(SHARE_DATA_NAME, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void saveShareIntData(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARE_DATA_NAME, Context.MODE_PRIVATE).edit();
        // apply writes asynchronously; reads in this process see the value at once.
        editor.putInt(key, value).apply();
    }

    public static byte[] readFile(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    public static boolean copyFile(String fromPath, String toPath) {
        // The source is opened first, so a missing source fails before the destination is created
        // or truncated.
        try (InputStream in = new FileInputStream(fromPath); OutputStream out = new FileOutputStream(toPath)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (Exception e) {
            LogCenter.e(e.getMessage());
            return false;
        }
    }
}
