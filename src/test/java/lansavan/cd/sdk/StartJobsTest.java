/*
 * Checks what starting the host activity sets up: enter type, analytics init, crash reporting, an
 * image from the "mask" drawable whose alpha changes while the activity is resumed, the device id
 * saved by the application's onCreate, and deep links. launchIntent is overridden, so a test can
 * set link before startHost and the host is launched with it; if link is left null, the launch is
 * plain. In these tests GetEnterType reads 1 for a plain launch and 3 for a link in the
 * lansavangame scheme.
 */
package lansavan.cd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.plugin.analytics.AnalyticsControl;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import lansavan.cd.sdk.tools.ResourcesHelper;
import unnamed.AppUtils;

public class StartJobsTest extends HostTestBase {

    private Intent link;

    @Override
    protected Intent launchIntent() {
        return link;
    }

    private ImageView freezeGuard() {
        // Searches only the direct children of the content view for an ImageView whose drawable
        // was made from the mask resource, and returns null if there is none.
        ViewGroup content = activity.findViewById(android.R.id.content);
        int maskId = ResourcesHelper.getDrawableId(activity, "mask");
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof ImageView && shadowOf(((ImageView) child).getDrawable()).getCreatedFromResId() == maskId) {
                return (ImageView) child;
            }
        }
        return null;
    }

    private Set<Float> alphasOver(ImageView view, int samples) throws InterruptedException {
        // Samples the alpha every 130 ms after running pending main-looper work and keeps the
        // distinct values, so a set of more than one value means the alpha changed.
        Set<Float> seen = new HashSet<>();
        for (int i = 0; i < samples; i++) {
            Thread.sleep(130);
            idle();
            seen.add(view.getAlpha());
        }
        return seen;
    }

    @Test
    public void startSetsUpTheSdkAndTheFreezeGuardTogglesWhileResumed() throws InterruptedException {
        assertEquals(1, sdk.GetEnterType());
        assertTrue(AnalyticsControl.records().contains("init\tthinkingdata\tthinkingdata_key_placeholder debug"));
        assertNotNull(sdk.mCrashlyticsCenter);
        ImageView guard = freezeGuard();
        assertNotNull(guard);
        assertTrue(alphasOver(guard, 6).size() > 1);

        // After pause, a short wait and idle let any toggle already queued run, so that the alpha
        // must then hold one value.
        controller.pause();
        Thread.sleep(150);
        idle();
        assertEquals(1, alphasOver(guard, 4).size());
    }

    @Test
    public void applicationSetupRunsOnCreate() {
        AnalyticsControl.reset();
        // Clears the cached device id, so onCreate has to set it again and store the same
        // non-empty value in "app_data" under "d_id".
        AppUtils.deviceId = null;
        RuntimeEnvironment.getApplication().onCreate();
        String deviceId = RuntimeEnvironment.getApplication().getSharedPreferences("app_data", 0).getString("d_id", "");
        assertEquals(AppUtils.deviceId, deviceId);
        assertFalse(deviceId.isEmpty());
        assertTrue(AnalyticsControl.records().contains("init\tanalytics\tlansavan.cd.example"));
    }

    @Test
    public void deepLinkIsKeptUntilGameInitThenSentAtOnce() {
        // The link is percent-encoded; GetEnterArgs and GetFbBuffer give it decoded, while
        // GetDetailInfoFromFacebook keeps the raw form under GetDataString.
        link = new Intent(Intent.ACTION_VIEW, Uri.parse("lansavangame://open?to=shop%20a"));
        startHost();
        assertEquals(3, sdk.GetEnterType());
        assertEquals("lansavangame://open?to=shop a", sdk.GetEnterArgs());
        assertEquals("lansavangame://open?to=shop a", sdk.GetFbBuffer());
        assertEquals("lansavangame://open?to=shop%20a", JSON.parseObject(sdk.GetDetailInfoFromFacebook()).getString("GetDataString"));
        // The link is held until GameInitFinish; calling that twice still sends it only once.
        assertTrue(messages("TurnFromFbCallBack").isEmpty());

        sdk.GameInitFinish();
        sdk.GameInitFinish();
        assertEquals(1, messages("TurnFromFbCallBack").size());

        // Once the game has finished init, a link arriving in a new intent is sent at once as a
        // second message.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lansavangame://open?to=bag")));
        assertEquals("lansavangame://open?to=bag", messages("TurnFromFbCallBack").get(1));
    }

    @Test
    public void linkOfAnotherSchemeLeavesAPlainLaunch() {
        // A link in another scheme is not taken as a deep link, so the enter type stays 1 and the
        // buffer stays empty.
        link = new Intent(Intent.ACTION_VIEW, Uri.parse("othergame://open?to=shop"));
        startHost();
        assertEquals(1, sdk.GetEnterType());
        assertEquals("", sdk.GetFbBuffer());
    }
}
