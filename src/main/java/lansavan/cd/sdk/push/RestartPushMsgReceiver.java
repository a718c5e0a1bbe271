package lansavan.cd.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the alarms that NotificationCenter.OpenPush schedules: shows the push whose title,
 * content and optional type the alarm's intent carries.
 */
public class RestartPushMsgReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationCenter.ShowNotification(context, intent);
    }
}
