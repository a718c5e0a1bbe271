/*
 * Handles Firebase Cloud Messaging callbacks. onMessageReceived logs any data payload; when the
 * message has a notification part, it passes the message to sendNotification and prints any
 * exception. sendNotification creates a tap intent that opens the Unity player activity with
 * PUSH_FROM_KEY set to FcmPush, then picks one of three Notification builders by API level.
 * createNotifBuilder and getBitmap download a large icon and an expanded picture from URLs in the
 * data payload and return an unposted NotificationCompat builder.
 */
package lansavan.cd.sdk.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.tools.ResourcesHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = "UnityFCM";

    /**
     * Data-payload keys: LargeIconUriKey and ExpandPictureUriKey hold image URLs read by
     * createNotifBuilder, NotificationStyleKey holds a style code, and NotificationChannelKey
     * holds a value that sendNotification parses as an integer.
     */
    public final String LargeIconUriKey = "key_pic_icon_url";
    public final String ExpandPictureUriKey = "key_pic_url";
    public final String NotificationChannelKey = "key_id";
    public final String NotificationStyleKey = "key_style";
    /**
     * Only Standard makes createNotifBuilder return a builder; any other value makes it return
     * null. This class never changes it from Standard.
     */
    public NotifiStyle mCurNotifiStyle = NotifiStyle.Standard;
    public static final String PushValue = "tf_from_remote_push";
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     * When the application is in the foreground, all data payload messages are handled here. When the application is background,
     * it depends on whether the message contains only data payloads or it also has a notification. If only data payload is
     * present, it is also handled here, otherwise system tray handles the message.
     */
    @Override
    public void onMessageReceived(RemoteMessage  remoteMessage) {
        // There are two types of messages data messages and notification messages. Data messages
        // are handled here in onMessageReceived whether the app is in the foreground or background.
        if (remoteMessage.getData().size() > 0) {
            LogCenter.i(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // A message with no notification part is only logged and shows nothing.
        if (remoteMessage.getNotification() != null) {
            try {
                sendNotification(remoteMessage);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Called when a new token for the default Firebase project is generated.
     */
    @Override
    public void onNewToken(String token) {
        // The token goes only to eTest, so it appears only while LogCenter.isShow is true.
        LogCenter.eTest( "Refreshed token: " + token);
    }

    private void sendNotification(RemoteMessage remoteMessage){

        Map<String, String> mapData = remoteMessage.getData();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // This channel uses PUSH_CHANNEL_FORFCM and is named after the notification title. The
        // notification itself is posted on the separate fcm_game_lite channel created below.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            String channelName = remoteMessage.getNotification().getTitle();
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(PushConst.PUSH_CHANNEL_FORFCM, channelName, importance);
            // Register the channel with the system
            notificationManager.createNotificationChannel(channel);
        }

        // A non-numeric key_id makes parseInt throw NumberFormatException here, outside the try
        // below. The notification is then not posted, and onMessageReceived catches and prints the
        // exception.
        if (null != mapData && mapData.size() > 0){
            String channelId = mapData.get(NotificationChannelKey);
            if (null != channelId && !channelId.equals("")){
                Integer.parseInt(channelId);
            }
        }

        try {
            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();
            // The same launcher icon id is used as the small icon and, decoded, as the large icon.
            int iconId = ResourcesHelper.getMipMapId(getApplicationContext(), PushConst.PUSH_DEFAULT_ICON_NAME);
            // A service has no activity task, so FLAG_ACTIVITY_NEW_TASK is needed to start the
            // activity from it.
            Intent pushIntent = new Intent(getApplicationContext(), SDKManager.getUnityPlayerActivityClass(getApplicationContext()));
            pushIntent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            pushIntent.putExtra(PushConst.PUSH_FROM_KEY, PushConst.PushSource.FcmPush.toString());


            // FLAG_ONE_SHOT lets this PendingIntent be sent only once, so a tap launches the game
            // a single time.
            PendingIntent pending = PendingIntent.getActivity(
                    getApplicationContext(),
                    9910, pushIntent,PendingIntent.FLAG_ONE_SHOT
            );

            // O and later need a channel id on the builder. JELLY_BEAN up to O uses priority and
            // the default sound, light and vibration. Older versions use getNotification and set
            // FLAG_AUTO_CANCEL by hand.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                NotificationChannel channel = new NotificationChannel("fcm_game_lite", "GameInfo", NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                channel.setLightColor(Color.GREEN);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100,200,300,400,500,400,300,200,400});
                notificationManager.createNotificationChannel(channel);
                Notification.Builder builder = new Notification.Builder(this, "fcm_game_lite")
                        .setContentTitle(title)
                        .setContentText(body)
                        .setSmallIcon(iconId)
                        .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), iconId))
                        .setAutoCancel(true)
                        .setContentIntent(pending);
                Notification notification = builder.build();
                // Every branch posts under the fixed id 1237, so a newer remote push replaces the
                // one on screen instead of stacking.
                notificationManager.notify(1237, notification);
            }else  if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Notification.Builder builder = new Notification.Builder(getApplicationContext());
                builder.setContentTitle(title);
                builder.setContentText(body);
                builder.setContentIntent(pending);
                builder.setSmallIcon(iconId);
                builder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), iconId));
                builder.setDefaults(Notification.DEFAULT_ALL);
                builder.setPriority(Notification.PRIORITY_HIGH);
                builder.setAutoCancel(true);
                Notification notification = builder.build();
                notificationManager.notify(1237, notification);
            }else{
                Notification notification = new Notification.Builder(getApplicationContext())
                        .setSmallIcon(iconId)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setContentIntent(pending)
                        .setNumber(1)
                        .getNotification();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(1237, notification);
            }
        }catch (Exception exception){
            // A failure here is printed, and the message produces no notification.
            exception.printStackTrace();
        }
    }

    private void sendNotification(String messageBody,String title){
    }

    public enum NotifiStyle{
        Standard,
        Unknow
    }

    /**
     * Returns a builder for the PushChannel channel id, or null when SDKManager has no activity
     * class or no activity, when the launcher icon id is 0, or when mCurNotifiStyle is not
     * Standard. It calls getBitmap up to twice, and each call blocks until its download ends or
     * fails.
     */
    private NotificationCompat.Builder createNotifBuilder(RemoteMessage.Notification data,Map<String, String> mapData){
        Class mainActivityClass = SDKManager.getInstance().getUnityPlayerActivityClass();
        Activity mainActivity = SDKManager.getInstance().getUnityActivity();
        if (null == mainActivityClass){
            LogCenter.e(TAG,"Get mainActivityClass failed");
            return null;
        }
        if (null == mainActivity){
            LogCenter.e(TAG,"Get mainActivity failed");
            return null;
        }
        int iconId = ResourcesHelper.getMipMapId(mainActivity, PushConst.PUSH_DEFAULT_ICON_NAME);
        if (0 == iconId){
            LogCenter.e(TAG,"Get fcm icon mipmap id equal 0");
            return null;
        }
        String notifStyle = mapData.get(NotificationStyleKey);
        if (null != notifStyle && !notifStyle.equals("") && notifStyle.equals("0")){//standard
        }
        if(mCurNotifiStyle == NotifiStyle.Standard){
            // The large-icon size comes from the platform's notification_large_icon dimensions, in
            // pixels and truncated to int.
            int height = (int) getResources().getDimension(android.R.dimen.notification_large_icon_height);
            int width = (int) getResources().getDimension(android.R.dimen.notification_large_icon_width);
            String iconUrl = "";
            String picUrl = "";
            if (null != mapData){
                iconUrl = mapData.get(LargeIconUriKey);
                picUrl = mapData.get(ExpandPictureUriKey);
            }
            Intent pushIntent = new Intent(this, mainActivityClass);
            pushIntent
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
            pushIntent.putExtra(PushConst.PUSH_FROM_KEY, PushConst.PushSource.FcmPush.toString());

            // FLAG_UPDATE_CURRENT replaces the extras of any existing PendingIntent with request
            // code PUSH_REQUEST_CODE_FORFCM.
            PendingIntent pendingIntent = PendingIntent.getActivity(this,PushConst.PUSH_REQUEST_CODE_FORFCM, pushIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);



            Bitmap largeIconBitmap = null;
            Bitmap pictureBitmap = null;

            // If the download fails, the launcher icon is used instead. An empty URL that is not
            // the "" literal still reaches getBitmap, which returns null for it.
            if(null!=iconUrl&&iconUrl!=""){
                Bitmap downloadedIcon=getBitmap(Uri.parse(iconUrl));
                if(downloadedIcon!=null){
                    // The downloaded image is scaled to the platform large-icon size without
                    // filtering.
                    largeIconBitmap = Bitmap.createScaledBitmap(downloadedIcon, width, height, false);
                }
                else{
                    largeIconBitmap = BitmapFactory.decodeResource(mainActivity.getResources(),
                            iconId);
                }
            }
            // Covers the case with no icon URL, so largeIconBitmap is never null past this point.
            if(largeIconBitmap == null){
                largeIconBitmap = BitmapFactory.decodeResource(mainActivity.getResources(),
                        iconId);
            }

            if(null!=picUrl&&picUrl!="")  {
                pictureBitmap = getBitmap(Uri.parse(picUrl));
            }


            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(SDKManager.getInstance().getUnityActivity(), "PushChannel")
                    .setSmallIcon(iconId)
                    .setContentTitle(data.getTitle())
                    .setContentText(data.getBody())
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_ALL);

            // In the expanded view the body is the title, the downloaded picture is shown if
            // present, and largeIconBitmap is the large icon.
            if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN){
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.setBigContentTitle(data.getBody());

                if(null!=pictureBitmap){
                    bigPictureStyle.bigPicture(pictureBitmap);
                }
                if(null!=largeIconBitmap){
                    bigPictureStyle.bigLargeIcon(largeIconBitmap);
                }
                notificationBuilder.setStyle(bigPictureStyle);
            }
            if (null != largeIconBitmap){

                notificationBuilder.setLargeIcon(largeIconBitmap);
            }

            return notificationBuilder;
        }
        return null;
    }

    /**
     * Downloads an image with GET through a Firebase Performance instrumented connection with a 5
     * s connect timeout. Returns the decoded bitmap on HTTP 200, and null for a null uri, any
     * other status, an undecodable body or any exception.
     */
    public static Bitmap getBitmap(Uri uri){
        if(uri == null)
            return null;

        try{
            URL url = new URL(uri.toString());
            HttpURLConnection conn=(HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                //通过输入流获取图片资源
                try (InputStream in = conn.getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            }
            // Reached only for responses other than 200; the 200 path returns from inside the
            // try-with-resources.
            conn.disconnect();
        } catch (Exception e) {
        }
        return null;
    }
}
