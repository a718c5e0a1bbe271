package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player (the engine itself is not rebuilt here): a plain view
 * for the host's layout, and UnitySendMessage, which logs each message the game would receive as
 * one line "object\tmethod\ttext" under the tag {@link #TAG}.
 */
public class UnityPlayer extends FrameLayout {

    public static final String TAG = "UnityPlayer";

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, gameObject + "\t" + methodName + "\t" + message);
    }
}
