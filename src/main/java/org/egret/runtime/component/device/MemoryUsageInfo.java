/*
 * Builds one static ComponentCallbacks2 that forwards trim levels and low-memory signals to native
 * code, and registers it on the given context. Configuration changes are ignored. cleanup
 * unregisters whatever the last init stored, so init must come first.
 */
package org.egret.runtime.component.device;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Hands the system's memory pressure to the engine.
 */
public class MemoryUsageInfo {
    private static ComponentCallbacks2 callbacks = null;

    public static void init(Context context) {
        callbacks = new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                // The level is passed through unchanged, so the engine gets the platform's raw
                // trim constant.
                nativeTrimMemory(level);
            }

            @Override
            public void onLowMemory() {
                nativeLowMemory();
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }
        };
        context.registerComponentCallbacks(callbacks);
    }

    public static void cleanup(Context context) {
        context.unregisterComponentCallbacks(callbacks);
    }

    static native void nativeTrimMemory(int level);

    static native void nativeLowMemory();
}
