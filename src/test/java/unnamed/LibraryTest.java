/*
 * Robolectric tests of the plug-in library's helper calls against a simulated application: gRPC
 * metadata packing, device id and day counting, background runs, hook detection, URI resolving,
 * the Unity message bundle, ad-state reset and the log switch. Several tests clear or set static
 * state first and restore it after, so the result does not depend on test order.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import io.grpc.Metadata;

import lansavan.cd.sdk.UnityBundleCreater;
import lansavan.cd.sdk.checker.AdState;
import lansavan.cd.sdk.log.LogCenter;

/**
 * J37-J40: the plug-in library's own calls.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Robolectric's simulated application, passed as the context to every library call below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Integer parser for metadata keys, so a value sent as the ASCII text "7" reads back as the
     * number 7.
     */
    private static final MetadataKeys.Parser<Integer> INT = new MetadataKeys.Parser<Integer>() {
        @Override
        public String toAsciiString(Integer value) {
            return value.toString();
        }

        @Override
        public Integer parseAsciiString(String serialized) {
            return Integer.valueOf(serialized);
        }
    };

    @Test
    public void metadataKeysRoundTripAndKeyNames() {
        byte[][] pairs = {ascii("user-id"), ascii("7"), ascii("token-bin"), new byte[]{1, 2, 3}};
        // Four arrays make two name/value pairs; the binary value sits under a name ending in
        // "-bin".
        Metadata metadata = MetadataKeys.fromBytes(pairs);
        assertArrayEquals(pairs, MetadataKeys.toByteArrays(metadata));
        // Counts pairs, not arrays: four arrays give 2.
        assertEquals(2, MetadataKeys.sizeOf(metadata));
        assertEquals(Integer.valueOf(7), metadata.get(MetadataKeys.createKey("user-id", INT)));

        // grpc lower-cases plain names; a leading ':' makes a pseudo-header, accepted as given.
        assertEquals("retry-count", MetadataKeys.createKey("Retry-Count", INT).name());
        // A leading colon is kept, and the name is not rejected.
        assertEquals(":status", MetadataKeys.createKey(":status", INT).name());
        // One byte encodes to two characters with no trailing '=' padding.
        assertEquals("AQ", MetadataKeys.base64Encoding.encode(new byte[]{1})); // no padding
    }

    @Test
    public void appUtilsRules() {
        // Expected value is the lowercase hex MD5 digest of "hello".
        assertEquals("5d41402abc4b2a76b9719d911017c592", AppUtils.md5("hello"));

        // LibrarySetup (application setup) makes the id; later calls and a fresh process read the same one.
        AppUtils.deviceId = null;
        // The id is created during application setup, not on first read.
        LibrarySetup.onCreate(app);
        String id = AppUtils.deviceId;
        assertNotNull(id);
        assertEquals(id, AppUtils.getDeviceId(app));
        // Clearing the cached field makes getDeviceId produce the id again; it must match the
        // first one.
        AppUtils.deviceId = null;
        assertEquals(id, AppUtils.getDeviceId(app));

        Calendar late = Calendar.getInstance();
        late.set(2024, Calendar.MARCH, 1, 23, 30, 0);
        long start = late.getTimeInMillis();
        // 23:30 plus one hour is 00:30 the next day, so one calendar day is counted even though
        // less than 24 hours passed.
        assertEquals(1, AppUtils.daysBetween(start, start + 3600_000L));
        // 23:30 plus one minute stays on the same date, so the count is 0.
        assertEquals(0, AppUtils.daysBetween(start, start + 60_000L));
        // A zero start time gives 0 here.
        assertEquals(0, AppUtils.daysBetween(0, start));

        // The day that summer time shortens to 23 hours still counts as a whole day.
        TimeZone zone = TimeZone.getDefault();
        // The default time zone is global to the JVM, so the finally block restores it for other
        // tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Calendar spring = Calendar.getInstance();
            spring.set(2024, Calendar.MARCH, 9, 12, 0, 0);
            // From noon the day before the clocks go forward, 47 elapsed hours land at noon two
            // dates later, because the lost hour makes one day 23 hours long.
            assertEquals(2, AppUtils.daysBetween(spring.getTimeInMillis(), spring.getTimeInMillis() + 47 * 3600_000L));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void runAsyncRunsOffTheCallerThreadWithItsContext() throws InterruptedException {
        AtomicReference<Thread> thread = new AtomicReference<>();
        AtomicReference<Context> context = new AtomicReference<>();
        // The latch lets the test wait for the background task, and the 5-second limit makes a
        // task that never runs fail instead of hanging.
        CountDownLatch done = new CountDownLatch(1);
        AppUtils.runAsync(app, c -> {
            thread.set(Thread.currentThread());
            context.set(c);
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The task must run on a different thread from the test.
        assertNotEquals(Thread.currentThread(), thread.get());
        assertSame(app, context.get());
    }

    @Test
    public void hookDetectorSeesAnInstalledManager() {
        // The simulated package manager starts without that package installed.
        assertFalse(HookDetector.isHooked(app));
        PackageInfo manager = new PackageInfo();
        manager.packageName = "de.robv.android.xposed.installer";
        shadowOf(app.getPackageManager()).installPackage(manager);
        assertTrue(HookDetector.isHooked(app));
    }

    @Test
    public void uriResolverDefaultKeepsTheUri() {
        Uri uri = Uri.parse("https://cdn.example.com/v.mp4");
        // An identity resolver must return the very same Uri instance.
        assertSame(uri, UriResolverDefaults.resolveReportedUri(dataSpec -> dataSpec, uri));
    }

    @Test
    public void unityBundleAdStateAndLogSwitch() {
        // Clears the cached static bundle so the reuse check starts fresh.
        UnityBundleCreater.mSend2UnityBundle = null;
        // An empty method name or a null argument yields null and no bundle.
        assertNull(UnityBundleCreater.getSend2UnityBundle("", "x"));
        assertNull(UnityBundleCreater.getSend2UnityBundle("OnA", null));
        Bundle first = UnityBundleCreater.getSend2UnityBundle("OnA", "1");
        Bundle second = UnityBundleCreater.getSend2UnityBundle("OnB", "2");
        // One bundle is reused and overwritten, so holders of the first see the second call's
        // values.
        assertSame(first, second);
        assertEquals("SendMessage", second.getString("type"));
        assertEquals("(singleton)SDKManager", second.getString("1"));
        assertEquals("OnB", second.getString("2"));
        assertEquals("2", second.getString("3"));

        AdState state = new AdState();
        state.setShowRewardAd(true);
        state.setmIsPause(true);
        state.setmHasFocus(true);
        state.setmFocusTrueTime(5);
        // Resetting clears all three flags and sets the focus time to -1.
        state.resetAll();
        assertFalse(state.isShowRewardAd() || state.ismIsPause() || state.ismHasFocus());
        assertEquals(-1, state.getmFocusTrueTime());

        LogCenter.isShow = true;
        // The application starts debuggable, so logging stays on; clearing FLAG_DEBUGGABLE turns
        // it off.
        LogCenter.autoSetSwitch(app);
        assertTrue(LogCenter.isShow);
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        LogCenter.autoSetSwitch(app);
        assertFalse(LogCenter.isShow);
        // Turns logging back on for the tests that follow.
        LogCenter.isShow = true;
    }
}
