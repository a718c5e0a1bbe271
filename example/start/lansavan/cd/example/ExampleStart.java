/*
 * Runs the example host in Robolectric: it binds the store binder, starts the activity through its
 * whole setup, makes the game's opening calls, runs what they posted to the main looper, and then
 * prints the messages logged under the player's tag.
 */
package lansavan.cd.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.StoreStandIn;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import lansavan.cd.sdk.SDKManager;

/**
 * The start: runs the example host under Robolectric, makes the game's opening calls as Unity's
 * C# does, and prints each message the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {

    @Test
    public void start() {
        // The binding must be in place before setup, so any bind request made during start-up
        // finds it.
        StoreBinding.bind(RuntimeEnvironment.getApplication(), new StoreStandIn(RuntimeEnvironment.getApplication()));
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        SDKManager sdk = SDKManager.getInstance();
        sdk.GameInitFinish();
        sdk.InitGameSDK();
        System.out.println("GetEnterType() = " + sdk.GetEnterType());
        System.out.println("GetAppVersion() = " + sdk.GetAppVersion());
        // Robolectric holds posted main-thread tasks until the looper is idled, so without this
        // step messages posted by the calls above would not yet be logged.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("game received " + ShadowLog.getLogsForTag(UnityPlayer.TAG).size() + " message(s)");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("game received: " + item.msg.replace('\t', ' '));
        }
    }
}
