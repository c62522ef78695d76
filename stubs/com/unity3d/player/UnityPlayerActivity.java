// Plain stand-in for the game engine's host activity (the engine itself is not rebuilt): it shows
// the stand-in player and answers the engine's unload and quit callbacks as a host does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Unity's host, this forwards no pause, resume or destroy to the player.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }

    /** The engine unloaded: the host goes to the background. */
    public void onUnityPlayerUnloaded() {
        Log.i(UnityPlayer.TAG, "unloaded");
        moveTaskToBack(true);
    }

    /** The engine quit: the host closes. */
    public void onUnityPlayerQuitted() {
        Log.i(UnityPlayer.TAG, "quitted");
        finish();
    }
}
