/*
 * Static native hooks. The launcher test expects setOption for an engine option, then create with
 * the display size, then setJNIContext with the cache path.
 */
package org.egret.runtime.core;

import android.content.res.AssetManager;

/**
 * The engine's entry points that AndroidNativePlayer calls while it builds a player.
 */
public class JNIShell {
    public static native void create(int width, int height);

    public static native void setJNIContext(AndroidNativePlayer player, AssetManager assetManager, String cachePath);

    public static native void setOption(String key, String value);

    public static native void setLogLevel(int level);
}
