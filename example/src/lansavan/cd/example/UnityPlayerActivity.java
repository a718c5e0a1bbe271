/*
 * Hosts the Unity player view in a RelativeLayout and forwards each lifecycle, memory, focus,
 * configuration, intent, result and permission callback to the SDKManager singleton. The player is
 * built and shown before the SDK gets the activity, and then the player with its layout. On pause,
 * stop and destroy the SDK is called before the framework's own handling; for every other callback
 * it is called after.
 */
package lansavan.cd.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import lansavan.cd.sdk.SDKManager;

/**
 * Unity's player activity: hosts the player view and hands every lifecycle and result callback
 * to SDKManager, which finds this class as "<package>.UnityPlayerActivity".
 */
public class UnityPlayerActivity extends Activity {

    /**
     * Created in onCreate, so it is null before that.
     */
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout layout = new RelativeLayout(this);
        // The player view must be in the layout and set as content before the SDK receives it in
        // initUnityPlayer.
        mUnityPlayer = new UnityPlayer(this);
        layout.addView(mUnityPlayer);
        setContentView(layout);
        // The SDK gets the activity before the player, so its onCreate runs with no player yet.
        SDKManager.getInstance().onCreate(this);
        SDKManager.getInstance().initUnityPlayer(mUnityPlayer, layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKManager.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKManager.getInstance().onResume();
    }

    /**
     * The SDK is told before super, while the activity is still resumed.
     */
    @Override
    protected void onPause() {
        SDKManager.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        SDKManager.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        SDKManager.getInstance().onDestroy();
        super.onDestroy();
    }

    /**
     * The trim level is not passed on, so the SDK is told the same thing at every level.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        SDKManager.getInstance().onTrimMemory();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        SDKManager.getInstance().onLowMemory();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SDKManager.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKManager.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * setIntent makes later getIntent calls return this intent rather than the one that first
     * started the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        SDKManager.getInstance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
