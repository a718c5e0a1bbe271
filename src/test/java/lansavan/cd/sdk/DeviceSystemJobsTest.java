/*
 * Checks SDKManager's device, file and system-intent calls against Robolectric's shadow package
 * manager, activity manager, log, toast and started-activity queue. Two helpers prepare the
 * device: installPackage makes a package visible to installed-app checks, and setMemory fixes what
 * ActivityManager reports. Each test calls an SDK method and reads the effect back from a shadow,
 * such as the next started activity's data or the newest log line.
 */
package lansavan.cd.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.plugin.analytics.AnalyticsControl;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class DeviceSystemJobsTest extends HostTestBase {

    /**
     * Registers a bare PackageInfo so lookups of this package name succeed; nothing else about the
     * package is set.
     */
    private void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * Replaces the memory figures the activity manager returns; the test reads availMem back
     * through GetFreeMemorySpace and varies totalMem for isLowDevice.
     */
    private void setMemory(long total, long available) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = total;
        memoryInfo.availMem = available;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
    }

    @Test
    public void appAndDeviceFacts() throws Exception {
        assertEquals("1.0.0", sdk.GetAppVersion());
        assertEquals(Build.VERSION.RELEASE, sdk.GetOSVersion());
        assertEquals("1.0.0", sdk.GetSDKVersion());
        assertEquals("", sdk.GetSignature());
        assertFalse(sdk.IsHook());

        installPackage("com.other.app");
        assertTrue(sdk.IsInstallApp("com.other.app"));
        assertFalse(sdk.IsInstallApp("com.missing.app"));

        // Only the last factor is a long: 2*1024*1024 = 2,097,152 fits in an int, and the final
        // multiply is done in long, giving 2,147,483,648 bytes. That total counts as a low device,
        // while 4,294,967,296 does not.
        setMemory(2 * 1024 * 1024 * 1024L, 12345L);
        assertEquals(12345L, sdk.GetFreeMemorySpace());
        assertTrue(sdk.isLowDevice());
        setMemory(4 * 1024 * 1024 * 1024L, 12345L);
        assertFalse(sdk.isLowDevice());

        assertTrue(sdk.GetFreeStorageSpace() >= 0);
        // Once external storage reports mounted, the available path is the external storage
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().getPath(), sdk.GetAvailablePath());

        // The user id is non-empty and the same on a second call.
        String userId = sdk.GetUserId();
        assertFalse(userId.isEmpty());
        assertEquals(userId, sdk.GetUserId());

        // Game log lines go to the UnityDebugTest tag. The newest entry is checked because other
        // lines may share the tag.
        sdk.Log("hello from the game");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnityDebugTest");
        assertEquals("hello from the game", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void deviceIdFallsBackToAUuidWithoutPlayServices() throws Exception {
        // The id is seen only through the log, and only later. The loop polls up to 100 times, 20
        // ms apart (about 2 s), idling the main looper each round so posted work runs.
        sdk.getDeviceId();
        String logged = null;
        for (int i = 0; i < 100 && logged == null; i++) {
            Thread.sleep(20);
            idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SDKManager.SDKTAG)) {
                if (item.msg.startsWith("deviceId: ")) {
                    logged = item.msg.substring("deviceId: ".length());
                }
            }
        }
        // 36 characters is the standard text form of a UUID: 32 hex digits plus 4 hyphens.
        assertEquals(36, logged.length());
    }

    @Test
    public void writeFileWritesTheTextOrAnswersFalse() throws Exception {
        File file = new File(activity.getFilesDir(), "save.json");
        // WriteFile answers true after writing the text, and false when the parent folder does not
        // exist, since it makes no folders.
        assertTrue(sdk.WriteFile(file.getPath(), "{\"level\":3}"));
        assertEquals("{\"level\":3}", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertFalse(sdk.WriteFile(new File(activity.getFilesDir(), "missing/dir/save.json").getPath(), "x"));
    }

    @Test
    public void openUrlPrefersTheFacebookApp() {
        sdk.OpenUrl("lansavan");
        assertEquals("https://www.facebook.com/lansavan", shadowOf(activity).getNextStartedActivity().getDataString());
        installPackage("com.facebook.katana");
        sdk.OpenUrl("lansavan");
        assertEquals("fb://page/lansavan", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateOpensTheStoreAppElseTheStorePage() {
        sdk.TurnToRate();
        assertEquals("market://details?id=lansavan.cd.example", shadowOf(activity).getNextStartedActivity().getDataString());
        String page = "https://play.google.com/store/apps/details?id=lansavan.cd.example";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        // From here, starting an intent that no activity resolves fails. Only the web page has a
        // resolver, so the market intent fails and TurnToRate falls back to the page.
        shadowOf(activity.getApplication()).checkActivities(true);
        sdk.TurnToRate();
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void mailAndToast() {
        // The mail intent is wrapped in a chooser, with the address given as a one-element array.
        sdk.SendAndroidEMail("help@game.test", "Bug", "It crashed");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"help@game.test"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It crashed", mail.getStringExtra(Intent.EXTRA_TEXT));

        // Only the message text of the toast is checked.
        sdk.ShowSystemMsgWindow("Title", "Saved!");
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memoryWarningsAndLifecycleReachTheSdk() {
        // 20 is ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN; each of the two callbacks is forwarded
        // to the game exactly once.
        activity.onTrimMemory(20);
        activity.onLowMemory();
        assertEquals(1, messages("OnApplicationReceiveTrimMemory").size());
        assertEquals(1, messages("OnApplicationReceiveMemoryWarning").size());

        // After init, pausing sets mOtherCenter.mPause and resuming clears it.
        sdk.InitGameSDK();
        controller.pause();
        assertTrue(sdk.mOtherCenter.mPause);
        controller.resume();
        assertFalse(sdk.mOtherCenter.mPause);
        // Destroying the activity clears PurchaseManager.instance. Analytics holds pause, resume
        // and destroy lifecycle records with empty parameters.
        controller.pause().stop().destroy();
        assertNull(unnamed.PurchaseManager.instance);
        assertTrue(AnalyticsControl.records().containsAll(List.of("lifecycle\tpause\t", "lifecycle\tresume\t", "lifecycle\tdestroy\t")));
    }
}
