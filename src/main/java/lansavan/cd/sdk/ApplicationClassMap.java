/*
 * A static hook that passes an Application's creation to library setup and then to analytics
 * initialisation.
 */
package lansavan.cd.sdk;

import android.app.Application;

import com.plugin.analytics.AnalyticsControl;

import unnamed.LibrarySetup;

public class ApplicationClassMap {

    /**
     * Application-level setup: LibrarySetup.onCreate runs first, then analytics initialisation.
     */
    public static void onCreate(Application application) {
        LibrarySetup.onCreate(application);
        AnalyticsControl.initAnalytics(application);
    }

}
