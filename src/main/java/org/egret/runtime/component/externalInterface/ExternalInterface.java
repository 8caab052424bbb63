/*
 * Holds a static map from a name to a launcher callback. The engine calls callNativeInterface to
 * run one, and callJSInterface sends a named value back to the scripts.
 */
package org.egret.runtime.component.externalInterface;

import java.util.HashMap;

import org.egret.runtime.launcherInterface.INativePlayer;

/**
 * Joins the launcher's named callbacks and the game's scripts in both directions.
 */
public class ExternalInterface {
    private static final HashMap<String, INativePlayer.INativeInterface> callbacks = new HashMap<>();

    public static void addCallback(String name, INativePlayer.INativeInterface call) {
        // A second add under the same name replaces the first; clear drops every entry.
        callbacks.put(name, call);
    }

    public static void clear() {
        callbacks.clear();
    }

    /**
     * Called by the engine when a script calls a named interface. A name that nothing registered
     * is ignored.
     */
    public static void callNativeInterface(String name, String value) {
        INativePlayer.INativeInterface call = callbacks.get(name);
        if (call != null) {
            call.callback(value);
        }
    }

    public static native void callJSInterface(String name, String value);
}
