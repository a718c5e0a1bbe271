/*
 * Local pushes are scheduled by OpenPush with AlarmManager and checked through Robolectric's alarm
 * and notification shadows, captured in setup. An alarm is fired by sending its PendingIntent, or
 * by sending the receiver's broadcast directly. A tap is checked by relaunchFromTap: it sends the
 * notification's content intent, clears the SDKManager singleton and builds a fresh activity from
 * the launched intent. It then reads GetEnterType and GetEnterArgs from the new instance, which
 * are 0 plus the push's info for a local push and 2 with empty args for FCM.
 */
package lansavan.cd.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import lansavan.cd.example.UnityPlayerActivity;
import lansavan.cd.sdk.HostTestBase;
import lansavan.cd.sdk.SDKManager;

/** Local push, boot notification, FCM notification, and the launches they make. */
public class PushJobsTest extends HostTestBase {

    /**
     * One hour in milliseconds; the float passed to OpenPush counts hours, so 2f must be due 2 *
     * HOUR after the call.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void services() {
        alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        notifications = shadowOf(activity.getSystemService(NotificationManager.class));
    }

    @Test
    public void localPushWithInfoFiresNotificationWhoseTapLaunchesGame() throws Exception {
        long before = System.currentTimeMillis();
        // The fourth argument becomes the enter args when the game is launched from this
        // notification.
        sdk.OpenPush("Daily gift", "Come and collect it", 2f, "gift");
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertDue(before + 2 * HOUR, alarm);

        // Sending the alarm's PendingIntent stands for the alarm going off.
        alarm.operation.send();
        idle();
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Daily gift", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come and collect it", shown.extras.getString(Notification.EXTRA_TEXT));

        SDKManager relaunched = relaunchFromTap(shown);
        assertEquals(0, relaunched.GetEnterType());
        assertEquals("gift", relaunched.GetEnterArgs());
    }

    @Test
    public void openPushSchedulesEachPositiveIntervalAndClosePushCancelsThem() {
        long before = System.currentTimeMillis();
        sdk.OpenPush("First", "one", 1f);
        sdk.OpenPush("Second", "two", 3f);
        // An interval of 0 schedules nothing, so only two alarms exist, in call order.
        sdk.OpenPush("Never", "zero", 0f);
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        assertDue(before + HOUR, scheduled.get(0));
        assertDue(before + 3 * HOUR, scheduled.get(1));

        sdk.ClosePush();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void pushesKeepTheirOwnAlarmsAcrossARestartAndClosePushCancelsAll() {
        sdk.OpenPush("First", "one", 1f);
        sdk.OpenPush("Second", "two", 2f);
        // Resetting the counter as a new process would; the later pushes must still add alarms of
        // their own, giving four, and ClosePush must cancel the earlier ones as well.
        NotificationCenter.CurPushCount = 0; // a new process
        sdk.OpenPush("Third", "three", 3f);
        sdk.OpenPush("Gift", "four", 4f, "gift");
        assertEquals(4, alarms.getScheduledAlarms().size());

        sdk.ClosePush();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void tapOnAnOlderLocalPushLaunchesWithItsOwnInfo() throws Exception {
        Notification first = showLocalPush("gift");
        // Moves the clock 5 ms between the two pushes; both notifications must stay shown, and the
        // older one's tap must still carry its own info.
        ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        showLocalPush("bonus");
        assertEquals(2, notifications.size());
        assertEquals("gift", relaunchFromTap(first).GetEnterArgs());
    }

    /** Fires an alarm of OpenPush with the info and returns the notification it shows. */
    private Notification showLocalPush(String info) {
        // Sends the same broadcast an OpenPush alarm sends, with title, content and the info as
        // the type extra.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(), RestartPushMsgReceiver.class)
                .putExtra(PushConst.PUSH_LOCAL_TITLE_KEY, "Daily " + info)
                .putExtra(PushConst.PUSH_LOCAL_CONTENT_KEY, "Collect it")
                .putExtra(PushConst.PUSH_LOCAL_TYPE_KEY, info));
        idle();
        for (Notification shown : notifications.getAllNotifications()) {
            // Picks the notification by its title, since each call gives a distinct one.
            if (shown.extras.getString(Notification.EXTRA_TITLE).equals("Daily " + info)) {
                return shown;
            }
        }
        return null;
    }

    @Test
    public void bootCompletedShowsWaitingNotification() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // The boot notification is shown under id 1, with the app name as title and
        // push_boot_content as text.
        Notification shown = notifications.getNotification(1);
        assertEquals(activity.getString(lansavan.cd.example.R.string.app_name),
                shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(activity.getString(lansavan.cd.example.R.string.push_boot_content),
                shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void fcmNotificationTapLaunchesGameAsFcmPushAndDataOnlyShowsNothing() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A data-only message has no notification part, so nothing is shown.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("score", "10"), null));
        assertEquals(0, notifications.size());

        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("key_id", "3"),
                new RemoteMessage.Notification("Tournament", "Starts now")));
        // A message with a notification part is shown under id 1237 with its title and body.
        Notification shown = notifications.getNotification(1237);
        assertEquals("Tournament", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Starts now", shown.extras.getString(Notification.EXTRA_TEXT));

        SDKManager relaunched = relaunchFromTap(shown);
        assertEquals(2, relaunched.GetEnterType());
        assertEquals("", relaunched.GetEnterArgs());
    }

    /** The alarm is due the given time after the call, give or take the time the call took. */
    private static void assertDue(long earliest, ScheduledAlarm alarm) {
        // The alarm may fall up to 1000 ms after the earliest time, to allow for the time the call
        // took.
        assertTrue(alarm.triggerAtTime >= earliest && alarm.triggerAtTime <= earliest + 1000);
    }

    /** Taps the notification and starts the game with the intent the tap launched, as a new process would. */
    private SDKManager relaunchFromTap(Notification shown) throws Exception {
        shown.contentIntent.send();
        idle();
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), launch.getComponent().getClassName());
        // Clears the singleton so the activity built next starts without an SDK instance, as a new
        // process would.
        SDKManager.mSDKManager = null;
        Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup();
        return SDKManager.getInstance();
    }
}
