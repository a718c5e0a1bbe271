package lansavan.cd.sdk;

import android.app.Application;

import com.plugin.analytics.AnalyticsControl;

import unnamed.s6;

public class ApplicationClassMap {

    /**
     * Application-level setup: s6.a runs first, then analytics initialisation.
     */
    public static void onCreate(Application application) {
        s6.a(application);
        AnalyticsControl.initAnalytics(application);
    }

}
