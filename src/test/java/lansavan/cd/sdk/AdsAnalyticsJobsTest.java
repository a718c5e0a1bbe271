/*
 * Checks the ad, analytics, deep-link and crash-report calls the game makes through SDKManager, on
 * the host that HostTestBase starts fresh for each test. Ads are made ready directly through
 * AdManager's load methods. The SDK's show, hide and readiness calls are then checked against
 * AdManager's showing flags and the messages the game receives. Analytics results are read back
 * from AnalyticsControl's records and user properties, and crash reports from FirebaseCrashlytics'
 * reports, so each test sees only what it caused.
 */
package lansavan.cd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.plugin.analytics.AnalyticsControl;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import unnamed.AdManager;

public class AdsAnalyticsJobsTest extends HostTestBase {

    private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    @Test
    public void loadedRewardVideoCompletesAndAMissingOneFails() {
        // Loading ids 1 and 3 makes both ready, and the ready info lists them comma-joined as
        // "1,3".
        AdManager.loadRewardVideo(1);
        AdManager.loadRewardVideo(3);
        assertEquals("1,3", sdk.GetRewardVideoReadyInfo());
        assertTrue(sdk.IsRewardVideoSuc("3"));

        // Showing a ready video completes it and uses it up, so a second show of the same id gets
        // onVideoFailed instead.
        sdk.ShowRewardVideo("3");
        assertEquals(1, messages("onVideoComplete").size());
        assertFalse(sdk.IsRewardVideoSuc("3"));
        sdk.ShowRewardVideo("3");
        assertEquals(1, messages("onVideoFailed").size());

        // The id "null" plays whichever video is still ready, here id 1. After that none is left,
        // the ready info is empty and "null" reports not ready.
        sdk.ShowRewardVideo("null");
        assertEquals(2, messages("onVideoComplete").size());
        assertEquals("", sdk.GetRewardVideoReadyInfo());
        assertFalse(sdk.IsRewardVideoSuc("null"));
    }

    @Test
    public void bannersAndInterstitialsShowOnlyWhenLoadedAndHide() {
        // Turning personalised ads off is reflected in AdManager straight away.
        sdk.SetPersonalizedAds(false);
        assertFalse(AdManager.isPersonalized());
        // Nothing is loaded yet, so each show call does nothing and every readiness check and
        // showing flag stays false.
        sdk.ShowBottomADBannar("bottom");
        sdk.ShowNativeADBannar("native");
        sdk.ShowInterstitialAD("null", 0, 1);
        assertFalse(sdk.IsBannerSuc() || sdk.IsNativeBannerSuc() || sdk.IsInterstitialADSuc("null"));
        assertFalse(AdManager.isBannerShowing() || AdManager.isNativeBannerShowing() || AdManager.isInterstitialShowing());

        // Loading each kind makes its readiness check true; the interstitial is ready only under
        // the placement name it was loaded with.
        AdManager.loadBanner();
        AdManager.loadNativeBanner();
        AdManager.loadInterstitial("level_end");
        assertTrue(sdk.IsBannerSuc() && sdk.IsNativeBannerSuc() && sdk.IsInterstitialADSuc("level_end"));
        sdk.ShowBottomADBannar("bottom");
        sdk.ShowNativeADBannar("native");
        assertTrue(AdManager.isBannerShowing() && AdManager.isNativeBannerShowing());
        sdk.HiddenBottomADBannar();
        assertFalse(AdManager.isBannerShowing());
        sdk.HiddenNativeADBannar();
        assertFalse(AdManager.isNativeBannerShowing());

        // Showing the interstitial uses it up, so its readiness drops to false while it stays
        // showing. HiddenAllAds then clears both the interstitial and the banner.
        sdk.ShowInterstitialAD("level_end", 1, 2);
        sdk.ShowBottomADBannar("bottom");
        assertTrue(AdManager.isInterstitialShowing() && AdManager.isBannerShowing());
        assertFalse(sdk.IsInterstitialADSuc("level_end"));
        sdk.HiddenAllAds();
        assertFalse(AdManager.isInterstitialShowing() || AdManager.isBannerShowing());
    }

    @Test
    public void adServerConfigReachesTheGame() {
        // GameInitFinish comes first; the delivered JSON then reaches GetAdServerConfig unchanged
        // and exactly once.
        sdk.GameInitFinish();
        AdManager.deliverConfig("{\"interval\":30}");
        assertEquals(Collections.singletonList("{\"interval\":30}"), messages("GetAdServerConfig"));
    }

    @Test
    public void propertiesFollowSetAddAndSetOnce() {
        // The last argument picks the operation: 0 sets (last value wins, "4"), 1 adds numerically
        // (5 + 7 = 12, stored as a Long), 2 sets once (first value wins, "hard"), and 3 stores
        // nothing.
        sdk.SendProperty("level", "3", 0);
        sdk.SendProperty("level", "4", 0);
        sdk.SendProperty("coins", "5", 1);
        sdk.SendProperty("coins", "7", 1);
        sdk.SendProperty("first_mode", "hard", 2);
        sdk.SendProperty("first_mode", "easy", 2);
        sdk.SendProperty("other", "x", 3);
        assertEquals("4", AnalyticsControl.getUserProperty("level"));
        assertEquals(12L, AnalyticsControl.getUserProperty("coins"));
        assertEquals("hard", AnalyticsControl.getUserProperty("first_mode"));
        assertNull(AnalyticsControl.getUserProperty("other"));
    }

    @Test
    public void eventsReachAnalytics() {
        // Each record is channel, event name and parameters separated by tabs. The JSON goes to
        // thinkingdata as the raw string, and to firebase in a parsed form that contains level=3.
        sdk.SendAnalyticsEvent("level_up", "{\"level\":3}");
        // A launch event reaches firebase, appsflyer and facebook with no parameters, recorded as
        // null. The purchase record holds the product, then the amount and currency.
        sdk.SendLaunchEvent("first_open");
        sdk.SendPurchaseEvent(0.99, "USD", "gems_100");
        List<String> sent = AnalyticsControl.records();
        assertTrue(sent.contains("thinkingdata\tlevel_up\t{\"level\":3}"));
        assertTrue(sent.stream().anyMatch(r -> r.startsWith("firebase\tlevel_up\t") && r.contains("level=3")));
        assertTrue(sent.containsAll(Arrays.asList("firebase\tfirst_open\tnull", "appsflyer\tfirst_open\tnull",
                "facebook\tfirst_open\tnull", "purchase\tgems_100\t0.99 USD")));
    }

    @Test
    public void deferredDeepLinkReachesTheGameOnInit() {
        // With no deferred link set, init sends the game nothing and the deep-link info is empty.
        sdk.InitGameSDK();
        assertTrue(messages("DeferredDeepLinkCall").isEmpty());
        assertEquals("", sdk.getDeepLinkInfo());

        // The game receives the link exactly as set, still percent-encoded, while getDeepLinkInfo
        // yields the host of the decoded link, shop.
        AnalyticsControl.setDeferredDeepLink("lansavangame%3A%2F%2Fshop%3Fitem%3Dsword");
        sdk.InitGameSDK();
        assertEquals(Collections.singletonList("lansavangame%3A%2F%2Fshop%3Fitem%3Dsword"), messages("DeferredDeepLinkCall"));
        assertEquals("shop", sdk.getDeepLinkInfo());

        // A link whose scheme is the app's package name also yields its host. getDeepLinkInfo
        // reads the current link without another init.
        AnalyticsControl.setDeferredDeepLink(activity.getPackageName() + "://promo");
        assertEquals("promo", sdk.getDeepLinkInfo());
    }

    @Test
    public void unityExceptionIsOneReportFramedByTheTraceLines() {
        // Runs AsyncTask work on the calling thread, so the report already exists when
        // SendUnityException returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Argument order as FireCrashlyticsCenter reads it: condition, file name, trace, other info.
        sdk.SendUnityException("NullReferenceException", "Player.cs", "Player.Update()\nGame.Loop()", "");
        // The trace is split at newlines into one frame per line, each line becoming that frame's
        // method name; the second frame's file name holds the condition.
        List<FirebaseCrashlytics.Report> reports = crashlytics.reports();
        assertEquals(1, reports.size());
        assertEquals(2, reports.get(0).frames.size());
        assertEquals("Player.Update()", reports.get(0).frames.get(0).getMethodName());
        assertEquals("Game.Loop()", reports.get(0).frames.get(1).getMethodName());
        assertEquals("NullReferenceException", reports.get(0).frames.get(1).getFileName());
    }

    @Test
    public void exceptionBatchRecordsEachCompleteEntryUnderTheUser() {
        // Reports are made synchronously here too, so they can be read right after the batch call.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Map<String, String> first = Map.of("aCondition", "c1", "aFileName", "A.cs", "aTrace", "t1", "aOtherInfo", "");
        // This entry lacks aOtherInfo, so it is skipped: only the first and third entries become
        // reports, in that order.
        Map<String, String> noOtherInfo = Map.of("aCondition", "c2", "aFileName", "B.cs", "aTrace", "t2");
        Map<String, String> third = Map.of("aCondition", "c3", "aFileName", "C.cs", "aTrace", "t3", "aOtherInfo", "o");
        sdk.SendUnityExceptionBatch(JSON.toJSONString(Arrays.asList(first, noOtherInfo, third)));

        List<FirebaseCrashlytics.Report> reports = crashlytics.reports();
        assertEquals(2, reports.size());
        assertEquals("t1", reports.get(0).message);
        assertEquals("t3", reports.get(1).message);
        // A batch report's message is the entry's trace. Its frame carries the file name as class
        // and "UserId: " plus the user id as method name, and the report itself is tagged with the
        // same user id.
        StackTraceElement frame = reports.get(1).frames.get(0);
        assertEquals("C.cs", frame.getClassName());
        assertEquals("UserId: " + sdk.GetUserId(), frame.getMethodName());
        assertEquals(sdk.GetUserId(), reports.get(1).userId);
    }
}
