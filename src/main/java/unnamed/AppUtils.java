/*
 * Static helpers for an Android app: device and user ids, package and manifest lookups, screen and
 * orientation checks, network and process checks, and date arithmetic. getDeviceId and getUserId
 * first read a static field, then fall back to the "app_data" preferences file. getDeviceId
 * creates and stores a random UUID when none exists. setUserId updates both the field and the
 * file. Most methods catch exceptions and return a fixed fallback value ("", " ", null, false, 0
 * or a default version) instead of throwing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.plugins.lib.base.SharedPreferencesUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class AppUtils {

    /**
     * Null until getDeviceId first runs; after that it holds the value stored under "d_id".
     */
    public static String deviceId;
    public static String cachedKey;
    /**
     * Starts as an empty string rather than null, so setUserId can call userId.equals(id) before
     * anything has been loaded.
     */
    public static String userId = "";

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * characters, or "" if hashing fails. Each byte always gives two characters: byte -1 becomes
     * 255, giving "ff", and byte 10 gives "0" + "a" = "0a".
     */
    public static String md5(String string) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < messageDigest.length; ++i) {
                // Java bytes are signed, so adding 256 maps -128..-1 onto 128..255 before hex
                // formatting.
                int hex = messageDigest[i];
                if (hex < 0) {
                    hex += 256;
                }
                if (hex < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(hex));
            }

            return hexString.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Synchronized so that two threads calling for the first time cannot each generate and store a
     * different UUID. Once stored, the same id is returned on later launches.
     */
    public static synchronized String getDeviceId(Context context) {
        if (TextUtils.isEmpty(deviceId)) {
            SharedPreferencesUtils sharedPrefs = new SharedPreferencesUtils(context, "app_data");
            deviceId = sharedPrefs.get("d_id", "");
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
                sharedPrefs.put("d_id", deviceId).apply();
            }
        }
        return deviceId;
    }

    /**
     * Returns the MD5 hex of the first signing certificate's char string. Any failure, including
     * an empty signature array, gives "".
     */
    public static String getAppSignature(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return md5(packageInfo.signatures[0].toCharsString());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Only reloads while the field is empty and never generates an id, so it returns whatever
     * "u_id" holds, possibly empty.
     */
    public static String getUserId(Context context) {
        if (TextUtils.isEmpty(userId)) {
            SharedPreferencesUtils sharedPrefs = new SharedPreferencesUtils(context, "app_data");
            userId = sharedPrefs.get("u_id", "");
        }
        return userId;
    }

    /**
     * Empty or unchanged ids are ignored, so the preferences file is written only when the id
     * actually changes.
     */
    public static void setUserId(Context context, String id) {
        if (!TextUtils.isEmpty(id) && !userId.equals(id)) {
            userId = id;
            SharedPreferencesUtils sharedPrefs = new SharedPreferencesUtils(context, "app_data");
            sharedPrefs.put("u_id", userId).apply();
        }
    }

    /**
     * getPackageInfo throws when the package is not found; any exception is reported as not
     * installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static boolean isPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline. trim() also strips the trailing NUL characters
     * that file contains. If the file cannot be read, or readLine returns null (so trim throws),
     * the package name is returned instead.
     */
    public static String getProcessName(Context context) {
        try {
            File cmdFile = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
            BufferedReader reader = new BufferedReader(new FileReader(cmdFile));
            String line = reader.readLine();
            String processName = line.trim();
            reader.close();
            return processName;
        } catch (Exception e) {
            return context.getPackageName();
        }
    }

    /**
     * True only when an active network exists and reports itself available. A null context or a
     * missing service gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }

    /**
     * Failures such as a malformed URI or no activity able to handle ACTION_VIEW are swallowed
     * silently.
     */
    public static void openUrl(Context context, String url) {
        if (context == null) {
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    public static boolean isLandscape(Activity activity) {
        int orientation = activity.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Reads a string meta-data entry under the key as written. It stays "1.0.0" when the entry is
     * missing, or when metaData is null and the lookup throws.
     */
    public static String getMetaVersion(Activity activity) {
        String version = "1.0.0";
        try {
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            version = ai.metaData.getString("vvvvvvvv", "1.0.0");
        } catch (Exception ignored) {
        }
        return version;
    }

    /**
     * Class.forName also initializes the class when found. Only Exception is caught, so
     * ClassNotFoundException yields false.
     */
    public static boolean isClassAvailable(String className) {
        boolean isAvailable = true;
        try {
            Class.forName(className);
        } catch (Exception ex) {
            isAvailable = false;
        }
        return isAvailable;
    }

    /**
     * Resolves the manifest label resource. If the label is a literal string, labelRes is 0 and
     * getString throws, so the result is a single space.
     */
    public static synchronized String getAppName(Context context) {
        try {
            int labelRes = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return " ";
        }
    }

    /**
     * Formats the wlan0 hardware address as colon-separated uppercase hex; for example, bytes 0x0A
     * and -1 give "0A:FF", since %02X formats a Byte as unsigned. Returns null when wlan0 has no
     * address, and a fixed string of zeros when no wlan0 exists or enumeration fails.
     */
    public static String getMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return null;
                    }
                    StringBuilder macAddress = new StringBuilder();
                    for (byte b : macBytes) {
                        macAddress.append(String.format("%02X:", b));
                    }

                    // Removes the colon appended after the last byte. The length guard covers a
                    // zero-length address.
                    if (macAddress.length() > 0) {
                        macAddress.deleteCharAt(macAddress.length() - 1);
                    }
                    return macAddress.toString();
                }
            }
        } catch (Exception ignored) {
        }
        return "00000000000";
    }

    /**
     * Starts a new, separate thread on every call, running the callback wrapped together with the
     * context.
     */
    public static void runAsync(Context context, AppCallback callback) {
        ContextRunnable runLater = new ContextRunnable(callback, context);
        Thread thread = new Thread(runLater);
        thread.start();
    }

    /**
     * Exact, case-sensitive match. Because getProcessName falls back to the package name, a failed
     * read counts as being in the process named after the package.
     */
    public static boolean isProcessNamed(Context context, String processName) {
        String process = getProcessName(context);
        if (process.equals(processName)) {
            return true;
        }
        return false;
    }

    /**
     * Reports width and height as if in portrait. In landscape the metrics are swapped, so a
     * display reporting 2160x1080 gives width 1080 and height 2160. For an undefined orientation
     * both stay 0. The navigation bar dimension is added to the height whenever the system defines
     * it, whether or not a bar is shown.
     */
    public static ScreenSize getScreenSize(Activity activity) {
        WindowManager windowManager = activity.getWindowManager();
        Resources resources = activity.getResources();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = 0;
        int screenHeight = 0;
        int realScreenHeight = 0;

        // 获取横竖屏模式下的屏幕宽高
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = displayMetrics.heightPixels;
            screenHeight = displayMetrics.widthPixels;
        } else if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        }
        // 获取是否存在 NavigationBar（导航栏）及其高度
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system has no such dimension resource.
        if (resourceId > 0) {
            realScreenHeight = screenHeight + resources.getDimensionPixelSize(resourceId);
        } else {
            realScreenHeight = screenHeight;
        }
        return new ScreenSize(screenWidth, realScreenHeight);
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel. For example,
     * 10dp at density 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * The cast to T is unchecked and erased, so a wrong type surfaces as a ClassCastException at
     * the caller's assignment, not here. Returns null for a missing key, missing meta-data or a
     * failed lookup.
     */
    public static <T> T getMetaData(Context context, String key) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                return (T) applicationInfo.metaData.get(key);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Returns "" if the package lookup fails.
     */
    public static String getVersionName(Activity activity) {
        String pkName = activity.getPackageName();
        String versionName = "";
        try {
            versionName = activity.getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (Exception ignored) {
        }
        return versionName;
    }

    /**
     * Returns 0 if the package lookup fails.
     */
    public static int getVersionCode(Activity activity) {
        String pkName = activity.getPackageName();
        int versionCode = 0;
        try {
            versionCode = activity.getPackageManager().getPackageInfo(pkName, 0).versionCode;
        } catch (Exception ignored) {
        }
        return versionCode;
    }

    /**
     * A start of 0 is treated as unset and returns 0. Both times are cut back to local midnight
     * before subtracting, so 23:00 on one day and 01:00 the next give 1 even though only two hours
     * apart. The result is negative when end is earlier.
     */
    public static int daysBetween(long start, long end) {
        if (start == 0) {
            return 0;
        }
        Date startDate = new Date(start);
        Date endDate = new Date(end);
        Calendar cal = Calendar.getInstance(); // 使用默认时区和语言环境获得一个日历。
        cal.setTime(startDate);
        cal.set(Calendar.HOUR_OF_DAY, 0); //把小时设置为0
        cal.set(Calendar.MINUTE, 0); //把分钟设置为0
        cal.set(Calendar.SECOND, 0); //把秒设置为0
        cal.set(Calendar.MILLISECOND, 0); //把毫秒设置为0
        long time1 = cal.getTime().getTime(); // 得到此日历的时间值，以毫秒为单位。
        cal.setTime(endDate);
        cal.set(Calendar.HOUR_OF_DAY, 0); //把小时设置为0
        cal.set(Calendar.MINUTE, 0); //把分钟设置为0
        cal.set(Calendar.SECOND, 0); //把秒设置为0
        cal.set(Calendar.MILLISECOND, 0); //把毫秒设置为0
        long time2 = cal.getTime().getTime(); // 获得的结束时间的毫秒时间值。
        // Rounded, as a day that a daylight-saving switch shortens or lengthens is still one day.
        int betweenDays = (int) Math.round((time2 - time1) / (1000.0 * 3600 * 24)); //表示两个日期之间的天数。
        return betweenDays;
    }

}
