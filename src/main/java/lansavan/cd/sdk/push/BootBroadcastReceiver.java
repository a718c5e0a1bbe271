/*
 * When a broadcast arrives, reads the app_name and push_boot_content string resources. If both are
 * non-empty, it shows them through NotificationCenter.ShowNotification(context, title, content).
 * An empty string ends the call silently, and an exception from showing the notification is
 * printed rather than thrown out of onReceive.
 */
package lansavan.cd.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lansavan.cd.sdk.tools.ResourcesHelper;

public class BootBroadcastReceiver extends  BroadcastReceiver {

    public static String TAG = "UnityBootBroad";
    @Override
    public void onReceive(Context context, Intent intent) {

        String appTitle = context.getResources().getString(ResourcesHelper.getStringId(context,"app_name"));
        String appContent = context.getResources().getString(ResourcesHelper.getStringId(context,"push_boot_content"));
        if (null == appTitle || appTitle.isEmpty()){
            return;
        }
        if (null == appContent || appContent.isEmpty()){
            return;
        }
        try {
            NotificationCenter.ShowNotification(context,appTitle,appContent);
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }
}
