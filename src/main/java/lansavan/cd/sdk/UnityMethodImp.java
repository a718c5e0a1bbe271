/*
 * Declares callbacks for an Activity's lifecycle, memory, focus, configuration, intent,
 * activity-result and permission-result events; only onCreate receives the Activity, and the later
 * callbacks get no Activity argument.
 */
package lansavan.cd.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

public interface UnityMethodImp {
    void onCreate(Activity activity);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onTrimMemory();

    void onLowMemory();

    void onWindowFocusChanged(boolean hasFocus);
    void onConfigurationChanged(Configuration newConfig);
    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
}
