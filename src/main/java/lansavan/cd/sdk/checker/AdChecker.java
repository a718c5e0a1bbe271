/*
 * Static holder for shared ad-check values: time limit, activity, log tag and AdState.
 */
package lansavan.cd.sdk.checker;

import android.app.Activity;

public class AdChecker {
    public static final float mMaxAdTime = 31f;//max time
    public static Activity mUnityPlayerActivity;

    public static final String TAG = "Unity_AdChecker";

    public static AdState mAdState;

}
