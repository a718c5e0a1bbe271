/*
 * Base for the host tests. Before each test it clears the SDK, purchase, ad, analytics and
 * crash-report singletons, binds a new store to the application, and runs UnityPlayerActivity
 * through setup so SDKManager.getInstance can be read. Subclasses read what the game received
 * through messages, which parses the log lines written under UnityPlayer.TAG.
 */
package lansavan.cd.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StoreStandIn;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import lansavan.cd.example.StoreBinding;
import lansavan.cd.example.UnityPlayerActivity;

/**
 * Starts the example host the way Unity does and reads what the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {

    protected ActivityController<UnityPlayerActivity> controller;
    protected UnityPlayerActivity activity;
    protected SDKManager sdk;
    protected StoreStandIn store;

    @Before
    public void startHost() {
        // These are static and outlive a test, so they are cleared first; otherwise state from an
        // earlier test would carry over.
        SDKManager.mSDKManager = null;
        unnamed.PurchaseManager.instance = null;
        unnamed.AdManager.reset();
        com.plugin.analytics.AnalyticsControl.reset();
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().reset();
        ShadowLog.clear();
        store = new StoreStandIn(RuntimeEnvironment.getApplication());
        // The store is bound before the activity is built, so it is already in place while the
        // activity starts up during setup.
        StoreBinding.bind(RuntimeEnvironment.getApplication(), store);
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class, launchIntent()).setup();
        activity = controller.get();
        sdk = SDKManager.getInstance();
    }

    /** The intent the game is launched with; null for a plain launch. */
    protected Intent launchIntent() {
        // Subclasses can override this to launch the activity with a specific intent.
        return null;
    }

    protected static void idle() {
        // Runs every task already queued on the paused main looper, such as messages posted to the
        // game.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of every message the game received for this method, oldest first. */
    protected static List<String> messages(String method) {
        // Idles first so messages still queued on the main looper are logged before they are read.
        idle();
        List<String> texts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            // Each line is split at its first two tabs: the second field is the method name and
            // the rest, tabs included, is the text. For example "x\tGetAdServerConfig\t{...}"
            // yields "{...}".
            String[] parts = item.msg.split("\t", 3);
            if (parts[1].equals(method)) {
                texts.add(parts[2]);
            }
        }
        return texts;
    }
}
