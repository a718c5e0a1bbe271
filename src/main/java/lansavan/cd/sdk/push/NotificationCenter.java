/*
 * Schedules and shows local notifications. The OpenPush overloads set AlarmManager broadcasts to
 * RestartPushMsgReceiver that carry a title, content and optionally a type. The number of numbered
 * alarms is kept in shared preferences through Tools, so ClosePush can cancel them later. The
 * ShowNotification overloads post a notification whose tap sends a broadcast to GameStartRecevier,
 * which launches the Unity activity. The Intent overload reads the same extra keys that OpenPush
 * sets and copies them onto the tap intent; the (title, content) overload posts under fixed ids
 * with a tap intent that has no extras.
 */
package lansavan.cd.sdk.push;

import static lansavan.cd.sdk.push.PushConst.PUSH_DEFAULT_ICON_NAME;
import static lansavan.cd.sdk.push.PushConst.PUSH_LOCAL_CONTENT_KEY;
import static lansavan.cd.sdk.push.PushConst.PUSH_LOCAL_TITLE_KEY;
import static lansavan.cd.sdk.push.PushConst.PUSH_LOCAL_TYPE_KEY;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.tools.ResourcesHelper;
import lansavan.cd.sdk.tools.Tools;

public class NotificationCenter {

    public static final String TAG = "UnityNotifCenter";
    /**
     * The alarm from the five-argument OpenPush; each such call reassigns it.
     */
    public static PendingIntent mPendingIntent;
    /**
     * Base request code. The five-argument OpenPush and the (title, content) tap broadcast use it
     * directly; numbered alarms use codes above it.
     */
    public static int OriRequestCode = 7751;
    /**
     * Last offset added to OriRequestCode for a scheduled alarm. It is saved under kPushCountKey,
     * so ClosePush knows how many to cancel and a new process goes on from it.
     */
    public static int CurPushCount = 0;
    /**
     * Shared-preference key under which CurPushCount is saved.
     */
    public static final String kPushCountKey = "LansavanGamePushCount";

    public static void ClosePush(Context context){
        // Example: a saved count of 3 means codes 7752 to 7754 were used, and the inclusive loop
        // cancels 7751 to 7754, 7751 being the code of the push that carries info.
        int lastCode = OriRequestCode + Tools.getShareIntData(context,kPushCountKey);
        AlarmManager alarmManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent;
        // Extras are not part of PendingIntent matching, so this bare intent for the same receiver
        // finds alarms set with any title or content.
        Intent intent = new Intent(context, RestartPushMsgReceiver.class);
        int code;
        for(code = OriRequestCode;code <= lastCode;code++){
            // A code with no live alarm just gives a PendingIntent that matches nothing scheduled.
            // The saved count is not reset here, so later OpenPush calls keep counting up from it.
            pendingIntent=PendingIntent.getBroadcast(context,code,intent,PendingIntent.FLAG_ONE_SHOT);
            LogCenter.eTest("clear: " + code);
            alarmManager.cancel(pendingIntent);
        }
        // The push that carries info was set without FLAG_ONE_SHOT, which is part of a
        // PendingIntent's identity, so it is cancelled with its own flags.
        alarmManager.cancel(PendingIntent.getBroadcast(context, OriRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Each call takes a new request code above OriRequestCode, so neither earlier alarms nor the
     * push that carries info are replaced. delayTime is in seconds.
     */
    public static void OpenPush(Context context,float delayTime,String title,String msg) {
        Intent intent = new Intent(context, RestartPushMsgReceiver.class);
        intent.putExtra(PUSH_LOCAL_TITLE_KEY, title);
        intent.putExtra(PUSH_LOCAL_CONTENT_KEY, msg);
        // 设置不同的 RequestCode，以免被覆盖
        CurPushCount = Tools.getShareIntData(context, kPushCountKey);
        int requestCode = OriRequestCode + ++CurPushCount;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Seconds become milliseconds, and the cast truncates: 1.5 gives 1500 ms and 0.0004 gives
        // 0.
        long time = System.currentTimeMillis() + (long) (delayTime*1000);
        // RTC_WAKEUP counts wall-clock time and wakes the device; from API 19, set() delivery may
        // be deferred by the system.
        alarm.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        // The count is saved only after the alarm is set, so an exception before this line leaves
        // the old count.
        Tools.saveShareIntData(context,kPushCountKey,CurPushCount);
    }

    /**
     * Always uses OriRequestCode with FLAG_UPDATE_CURRENT, so each call replaces the previous
     * alarm and its extras. ClosePush also cancels it.
     */
    public static void OpenPush(Context context,float delayTime,String title,String msg,String data){
        Intent intent = new Intent(context, RestartPushMsgReceiver.class);
        intent.putExtra(PUSH_LOCAL_TITLE_KEY, title);
        intent.putExtra(PUSH_LOCAL_CONTENT_KEY, msg);
        intent.putExtra(PUSH_LOCAL_TYPE_KEY,data);
        mPendingIntent = PendingIntent.getBroadcast(context, OriRequestCode, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long time = System.currentTimeMillis() + (long) (delayTime*1000);
        // FLAG_UPDATE_CURRENT has already put the new extras on the PendingIntent; cancel then
        // removes the earlier alarm before the new time is set.
        alarm.cancel(mPendingIntent);
        alarm.set(AlarmManager.RTC_WAKEUP, time, mPendingIntent);
        LogCenter.i(TAG, "open push msg");
    }


    /**
     * Passes empty title and content to the three-argument overload.
     */
    public static void ShowNotification(Context context) {
        ShowNotification(context,"","");
    }

    /**
     * Shows a notification built from an alarm broadcast's extras. It returns without posting if
     * the launcher icon is missing or if the title or content is null or empty.
     */
    public static void ShowNotification(Context context, Intent intent){

        int iconId = ResourcesHelper.getMipMapId(context, PUSH_DEFAULT_ICON_NAME);
        if (0 == iconId){
            LogCenter.e(TAG,"get icon failed");
            return;
        }

        String title = intent.getStringExtra(PUSH_LOCAL_TITLE_KEY);
        String content = intent.getStringExtra(PUSH_LOCAL_CONTENT_KEY);
        String pushType = intent.getStringExtra(PUSH_LOCAL_TYPE_KEY);
        // Casting the millisecond clock keeps its low 32 bits. This gives a per-call id, so local
        // pushes stack instead of replacing each other, and each tap intent keeps its own extras.
        int notificationId = (int)System.currentTimeMillis();
        if (null == title || title.isEmpty() || null == content || content.isEmpty()){
            LogCenter.e("title is null or content is null in local push");
            return;
        }
        // A tap goes to GameStartRecevier rather than straight to an activity, and the title,
        // content and non-empty type are forwarded.
        Intent tapIntent = new Intent(context,GameStartRecevier.class);
        tapIntent.putExtra(PUSH_LOCAL_TITLE_KEY,title);
        tapIntent.putExtra(PUSH_LOCAL_CONTENT_KEY,content);
        if (null != pushType && !pushType.isEmpty()){
            tapIntent.putExtra(PUSH_LOCAL_TYPE_KEY,pushType);
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId,tapIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating game_notification again on every call does no harm, because an existing channel
        // keeps its settings.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            CharSequence name = "GameInfo";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel("game_notification", name, importance);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100,200,300,400,500,400,300,200,400});
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager.createNotificationChannel(channel);

            Notification.Builder builder = new Notification.Builder(context,"game_notification")
                    .setContentTitle(title)
                    .setSmallIcon(iconId)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            iconId))
                    .setContentText(content)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            Notification notification = builder.build();

            notificationManager.notify(notificationId, notification);
        }else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentTitle(title);
            builder.setContentText(content);
            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(iconId);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    iconId));
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setAutoCancel(true);
            Notification notification = builder.build();
            notificationManager.notify(notificationId, notification);
        }else{
            // Before JELLY_BEAN a tap opens the Unity activity directly instead of the receiver,
            // so no extras are forwarded.
            Intent nfIntent = new Intent(context, SDKManager.getInstance().getUnityPlayerActivityClass());
            PendingIntent contentIntent = PendingIntent.getActivity(context, OriRequestCode, nfIntent, 0);
            Notification notify = new Notification.Builder(context)
                    .setSmallIcon(iconId) // 设置状态栏中的小图片
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(contentIntent)
                    .setNumber(1)
                    .getNotification();
            notify.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(notificationId, notify);
        }
    }

    /**
     * Posts title and content without checking them. A tap sends GameStartRecevier a broadcast
     * with no extras, so it launches the activity with null title and content. Each branch uses a
     * fixed id (1 on O and later and before JELLY_BEAN, 0 in between), so each call replaces the
     * previous notification from that branch.
     */
    public static void ShowNotification(Context context,String title,String content) {


        int iconId = ResourcesHelper.getMipMapId(context, PUSH_DEFAULT_ICON_NAME);
        if (0 == iconId){
            LogCenter.e(TAG,"get icon failed");
            return;
        }

        Intent intent = new Intent(context, GameStartRecevier.class);
        // OriRequestCode here does not clash with the alarms, because the target component is part
        // of PendingIntent identity.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, OriRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            CharSequence name = "tfgame";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // channel_push is separate from game_notification, so these notifications have their
            // own red light and user settings.
            NotificationChannel channel = new NotificationChannel("channel_push", name, importance);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100,200,300,400,500,400,300,200,400});
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager.createNotificationChannel(channel);

            Notification.Builder builder = new Notification.Builder(context,"channel_push")
                    .setContentTitle(title)
                    .setSmallIcon(iconId)
                    .setContentText(content)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            Notification notification = builder.build();

            notificationManager.notify(1, notification);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(iconId);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                iconId));
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        notificationManager.notify(0, notification);
        }else{
            Intent nfIntent = new Intent(context, SDKManager.getInstance().getUnityPlayerActivityClass());
            PendingIntent contentIntent = PendingIntent.getActivity(context, OriRequestCode, nfIntent, 0);
            Notification notify = new Notification.Builder(context)
                    .setSmallIcon(iconId) // 设置状态栏中的小图片
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(contentIntent)
                    .setNumber(1)
                    .getNotification();
            notify.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(1, notify);
        }
    }
}
