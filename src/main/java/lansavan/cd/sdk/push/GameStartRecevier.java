/*
 * Receives taps on local notifications and opens the Unity player activity. It copies the title,
 * the content and a non-empty type from the broadcast onto a launch intent, sets PUSH_FROM_KEY to
 * LocalPush, and starts the activity in a new task, because a receiver's context has no activity
 * task to start into. If SDKManager returns no activity class, only an error is logged; any
 * exception is logged under TAG.
 */
package lansavan.cd.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;

public class GameStartRecevier extends BroadcastReceiver {

    public final String TAG = "UnityGameStartReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String pushContent = intent.getStringExtra(PushConst.PUSH_LOCAL_CONTENT_KEY);
            String pushTitle = intent.getStringExtra(PushConst.PUSH_LOCAL_TITLE_KEY);
            String pushType = intent.getStringExtra(PushConst.PUSH_LOCAL_TYPE_KEY);
            LogCenter.e(pushContent);
            LogCenter.e(pushTitle);
            Class unityActivityClass = SDKManager.getUnityPlayerActivityClass(context);
            if (null != unityActivityClass){
                Intent launchIntent = new Intent(context,unityActivityClass);
                launchIntent.putExtra(PushConst.PUSH_LOCAL_TITLE_KEY,pushTitle);
                launchIntent.putExtra(PushConst.PUSH_LOCAL_CONTENT_KEY,pushContent);
                launchIntent.putExtra(PushConst.PUSH_FROM_KEY,PushConst.PushSource.LocalPush.toString());
                if (null != pushType && !pushType.isEmpty()){
                    launchIntent.putExtra(PushConst.PUSH_LOCAL_TYPE_KEY,pushType);
                }
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            }else{
                LogCenter.e("get unity class failed");
            }
        }catch (Exception exception){
            Log.e(TAG,"launch game from local push failed: " + exception.getMessage());
        }
    }
}
