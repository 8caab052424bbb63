/*
 * Builds a player from fixed options, makes it current, shows its frame and registers an echo
 * interface that answers through sendToJS. Pause reaches the player before super.onPause, and
 * resume after super.onResume.
 */
package org.egret.runtime.example;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;

import org.egret.runtime.core.AndroidNativePlayer;
import org.egret.runtime.launcherInterface.INativePlayer;

/**
 * The example launcher: builds a player, shows its frame and forwards the lifecycle. A script's
 * call of "sendToNative" is answered through "sendToJS".
 */
public class LauncherActivity extends Activity {
    public AndroidNativePlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HashMap<String, String> options = new HashMap<>();
        options.put("cachePath", getCacheDir().getAbsolutePath());
        // The key alone turns the board on even with an empty value; the test finds the version
        // text in the frame.
        options.put("egret.showFPS", "");
        options.put("egret.frameworkVersion", "5.2.0");
        options.put("egret.runtime.spid", "9166");
        player = new AndroidNativePlayer(this, options);
        // Made current before the interface is registered; the test shows callEgretInterface drops
        // calls while no player is current.
        AndroidNativePlayer.setCurrent(player);
        setContentView(player._frameLayout);
        AndroidNativePlayer.setRuntimeInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                AndroidNativePlayer.callEgretInterface("sendToJS", "got " + message);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player resumes only after the Activity has finished its own resume.
        player.resume();
    }

    @Override
    protected void onPause() {
        // The player pauses before the Activity does, so the game stops first.
        player.pause();
        super.onPause();
    }
}
