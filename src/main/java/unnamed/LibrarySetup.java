package unnamed;

import android.app.Application;

/**
 * The library's application-level setup.
 */
public class LibrarySetup {

    /**
     * Runs before analytics: makes the install's device id ready (read from preferences, or made
     * and saved on first start).
     */
    public static void onCreate(Application application) {
        AppUtils.getDeviceId(application);
    }
}
