/*
 * Starts two analytics services for an activity: Flurry, built with the key in the string resource
 * "sdk_flurry_key" and then given SDKManager.UserID, and ThinkingData, activated with the app id
 * in "sdk_thinkingdata_key" and a debug flag read from the APK.
 */
package lansavan.cd.sdk;

import android.app.Activity;

import com.flurry.android.FlurryAgent;
import com.plugin.analytics.AnalyticsControl;

import lansavan.cd.sdk.tools.ResourcesHelper;
import lansavan.cd.sdk.tools.Tools;

public class AnalyticsCenter {

    public void initAnalytics(Activity activity) {
        try {
            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .withCaptureUncaughtExceptions(true)
                    .withContinueSessionMillis(10L)
                    .withLogEnabled(true)
                    .withLogLevel(1)
                    .withListener(() -> {

                    })
                    .build(activity, activity.getResources().getString(ResourcesHelper.getStringId(activity, "sdk_flurry_key")));
        } catch(Exception e) {
            e.printStackTrace();
        }
        // This runs outside the try, so the user id is still set when building the agent threw.
        FlurryAgent.setUserId(SDKManager.UserID);

        // Its own try keeps ThinkingData activation running even when the Flurry setup above
        // failed.
        try {
            boolean isDebug = Tools.isApkInDebug(activity);
            String thinkingDataAppId=activity.getResources().getString(ResourcesHelper.getStringId(activity, "sdk_thinkingdata_key"));
            AnalyticsControl.activeThinkingData(activity,thinkingDataAppId,isDebug);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
