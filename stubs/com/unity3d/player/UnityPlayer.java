// Plain stand-in for the game engine's player view (the engine itself is not rebuilt): it shows
// nothing and logs each message and call it gets under the tag "UnityPlayer".
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    static final String TAG = "UnityPlayer";

    public UnityPlayer(Context context) {
        super(context);
    }

    /** Sends a message to a method of a named engine object: logged as "object.method(message)". */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + "(" + message + ")");
    }

    public void newIntent(Intent intent) {
        Log.i(TAG, "newIntent " + intent);
    }

    public void unload() {
        // Only logs; Unity's unload also unloads the engine.
        Log.i(TAG, "unload");
    }
}
