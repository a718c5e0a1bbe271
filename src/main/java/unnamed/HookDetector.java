package unnamed;

import android.content.Context;

/**
 * Tamper check: tells whether a hooking framework (Xposed and its forks, Cydia Substrate) is
 * loaded in this process or its manager app is installed.
 */
public class HookDetector {

    private static final String[] HOOK_CLASSES = {
            "de.robv.android.xposed.XposedBridge",
            "de.robv.android.xposed.XposedHelpers",
            "com.saurik.substrate.MS"
    };

    private static final String[] MANAGER_PACKAGES = {
            "de.robv.android.xposed.installer",
            "org.meowcat.edxposed.manager",
            "org.lsposed.manager",
            "com.saurik.substrate"
    };

    public static boolean isHooked(Context context) {
        for (String className : HOOK_CLASSES) {
            if (AppUtils.isClassAvailable(className)) {
                return true;
            }
        }
        // A hooked method call runs through the framework's bridge, so its frames show on the stack.
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            String className = element.getClassName();
            if (className.startsWith("de.robv.android.xposed.") || className.startsWith("com.saurik.substrate.")) {
                return true;
            }
        }
        for (String packageName : MANAGER_PACKAGES) {
            if (AppUtils.isPackageInstalled(context, packageName)) {
                return true;
            }
        }
        return false;
    }
}
