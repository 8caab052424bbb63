/*
 * Builds and tears down one native game player that is shown inside a FrameLayout. The constructor
 * first ends any player that is still current. It then sorts the options into local settings or
 * passes them to the native side, creates the native engine and the GL view, and attaches the
 * input, alert, network, FPS and memory helpers. A static field, set through setCurrent, holds the
 * current player, and getContext and getActivity are derived from its layout. Teardown always goes
 * through setGameExiting, which is called directly or when the hosting activity is destroyed, and
 * ends by clearing that static field.
 */
package org.egret.runtime.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.egret.runtime.component.FPSBoard.FPSBoard;
import org.egret.runtime.component.alert.EgretAlertDialog;
import org.egret.runtime.component.device.MemoryUsageInfo;
import org.egret.runtime.component.device.NetworkStateListener;
import org.egret.runtime.component.externalInterface.ExternalInterface;
import org.egret.runtime.component.file.FileOperation;
import org.egret.runtime.component.inputBox.CustomEdittextLayout;
import org.egret.runtime.component.video.VideoHelper;
import org.egret.runtime.component.websocket.WebSocketManager;
import org.egret.runtime.launcherInterface.INativePlayer;

public class AndroidNativePlayer {
    private final String JAVA_RUNTIME_VERSION = "0.1.12";
    /**
     * This is the only player that the static helpers see; destroy clears it, and the constructor
     * clears it after ending an old player.
     */
    static private AndroidNativePlayer _currentNativePlayer = null;
    public FrameLayout _frameLayout;
    private Context _context;
    private GLView glView;
    private String cachePath;
    private ActivityLifecycleCallbacks lifecycleCallbacks;
    private CustomEdittextLayout _customEdittextLayout;
    private NetworkStateListener networkStateListener;
    private EgretAlertDialog egretAlertDialog = null;
    /**
     * This is raised before destroy runs, so resume and pause do nothing during and after
     * teardown.
     */
    public boolean destroying = false;
    private WebSocketManager _webSocketManager;

    public static void setCurrent(AndroidNativePlayer obj) {
        _currentNativePlayer = obj;
        Log.d(">>>>>", "setCurrent");
    }

    public static AndroidNativePlayer getCurrent(){
        return  _currentNativePlayer;
    }

    static public void setRuntimeInterface(String interfaceName, INativePlayer.INativeInterface call) {
        ExternalInterface.addCallback(interfaceName, call);
    }

    static public void callEgretInterface(String name, String value) {
        // Calls made while no player is current are dropped silently.
        if (_currentNativePlayer != null) {
            ExternalInterface.callJSInterface(name, value);
        }
    }

    public WebSocketManager getWebSocketManager() {
        return _webSocketManager;
    }

    public void setGameExiting() {
        destroying = true;
        destroy();
    }

    public static Context getContext() {
        // Returns null before any player is current and after teardown has cleared the static
        // field.
        if( _currentNativePlayer == null || _currentNativePlayer._frameLayout == null )
        {
            return null;
        }
        return _currentNativePlayer._frameLayout.getContext();
    }

    /**
     * Follows ContextWrapper chains through getBaseContext until it reaches an Activity. For
     * example, a wrapper around an Activity returns that Activity after one recursive step, and a
     * context that is neither a wrapper nor an Activity gives null.
     */
    private static Activity getActivityByContext(Context context) {
        if (context == null)
        {
            return null;
        }
        else if (context instanceof Activity)
        {
            return (Activity) context;
        }
        else if (context instanceof ContextWrapper)
        {
            return getActivityByContext(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    public static Activity getActivity() {
        return getActivityByContext(getContext());
    }

    static {
        // Runs once when the class is initialised, before the constructor can make any native
        // call.
        System.loadLibrary("egret");
    }

    public AndroidNativePlayer(Context ctx, HashMap<String, String> options) {
        // Only one player may live at a time, so the existing one is torn down first; destroy
        // already nulls the static field, and this line repeats that.
        if (_currentNativePlayer != null) {
            Log.e("AndroidNativePlayer", "_currentNativePlayer != null");
            _currentNativePlayer.setGameExiting();
            _currentNativePlayer = null;
        }

        destroying = false;

        _context = ctx;
        String egretVersion = "";
        // This is the default cache directory; an option with the key "cachePath" replaces it.
        cachePath = _context.getFilesDir().getAbsolutePath();
        boolean enableFPS = false;
        boolean transparent = false;
        // HashMap iteration order is unspecified, so the options that fall to setOption reach the
        // native side in no fixed order.
        Iterator<Map.Entry<String, String>> iterator = options.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();

            switch (key) {
                case "cachePath":
                    this.cachePath = entry.getValue();
                    break;
                // Only the presence of the key matters; its value is never read.
                case "egret.showFPS":
                    enableFPS = true;
                    break;
                case "egret.frameworkVersion":
                    egretVersion = entry.getValue();
                    break;
                case "transparent":
                    // Only the exact string "1" turns on transparency; a value such as "true"
                    // leaves it off.
                    transparent = entry.getValue().equals("1");
                    break;
                case "egret.setLogLevel":
                    // Integer.valueOf throws NumberFormatException for text that is not a number,
                    // which aborts the constructor before any view is built.
                    int level = Integer.valueOf(entry.getValue());
                    JNIShell.setLogLevel(level);
                    break;
                default:
                    JNIShell.setOption(key, entry.getValue());
                    break;
            }
        }

        // These callbacks end the game when the hosting activity is destroyed, and destroy
        // unregisters them.
        lifecycleCallbacks = new ActivityLifecycleCallbacks();
        ((Application)ctx.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        glView = new GLView(ctx, transparent);
        // The native engine and VideoHelper are sized to the full display in pixels; the real
        // surface size arrives later through GLView.onSurfaceChanged.
        int width = ctx.getResources().getDisplayMetrics().widthPixels;
        int height = ctx.getResources().getDisplayMetrics().heightPixels;
        // create must run after _context and cachePath are set, because it passes the assets and
        // the cache path to the native side.
        this.create(width, height);
        VideoHelper.init(width, height);
        this._webSocketManager = new WebSocketManager(this);

        _frameLayout = new FrameLayout(ctx);
        // The GL view is added first so that the input layer added next sits above it, since
        // FrameLayout draws later children on top.
        _frameLayout.addView(glView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        _customEdittextLayout = new CustomEdittextLayout(ctx, this);
        _frameLayout.addView(_customEdittextLayout);
        _customEdittextLayout.setFrameLayout(_frameLayout);

        egretAlertDialog = new EgretAlertDialog();

        networkStateListener = new NetworkStateListener();
        networkStateListener.init(ctx);

        FPSBoard.init(enableFPS, ctx, _frameLayout, egretVersion);

        MemoryUsageInfo.init(ctx);

    }

    public void runOnUiThread(Runnable r) {
        if (_context != null) {
            ((Activity) _context).runOnUiThread(r);
        }
    }

    class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        public void onActivityStarted(Activity activity) {

        }

        public void onActivityResumed(Activity activity) {

        }

        public void onActivityPaused(Activity activity) {

        }

        public void onActivityStopped(Activity activity) {

        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        /**
         * This fires for every activity in the application, but only the activity that hosts the
         * current player's layout ends the game.
         */
        public void onActivityDestroyed(Activity activity) {
            if (_currentNativePlayer != null) {
                if (activity.equals(getActivity())) {
                    _currentNativePlayer.setGameExiting();
                }
            }
        }
    }

    public void create(int width, int height) {
        // Creates the native engine at the given size, then gives it this player, the asset
        // manager and the cache path.
        JNIShell.create(width, height);
        JNIShell.setJNIContext(this, _context.getResources().getAssets(), cachePath);
    }

    private void destroy() {
        // Once the static field is cleared, further calls return here, so a repeated exit does not
        // release the helpers twice.
        if (_currentNativePlayer == null) return;

        Log.d("AndroidNativePlayer", "Begin of destroy player");
        // Marks the view paused so the draw loop stops, and queues nativeDestroy on the GL thread
        // before the helpers are released.
        glView.stop();

        cleanAlert();
        ExternalInterface.clear();

        _frameLayout.removeView(glView);
        MemoryUsageInfo.cleanup(_context);
        FPSBoard.cleanup();
        _customEdittextLayout.cleanup();
        networkStateListener.destroy(_context);
        VideoHelper.destroy();

        // A failure to unregister is only printed; the finally block still clears the current
        // player.
        try {
            ((Application)_context.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            _currentNativePlayer = null;
            Log.d("AndroidNativePlayer", "End of destroy player");
        }

    }

    public String[] getRuntimeVersions() {
        // Holds two entries: this class's constant first, then the FPS board's value.
        return new String[]{JAVA_RUNTIME_VERSION, FPSBoard.getRuntimeVersion()};
    }

    public void cleanAlert() {
        egretAlertDialog.cleanup();
    }

    public void showAlert(String text) {
        egretAlertDialog.showAlert(text);
    }

    public void resume() {
        if (_currentNativePlayer == null) return;
        if (destroying) return;
        glView.onResume();
    }

    public void pause() {
        if (_currentNativePlayer == null) return;
        if (destroying) return;
        glView.onPause();
    }

    public void cleanGameCache(){
        // Deletes the contents of the games folder under cachePath; with the default path, that
        // folder is inside the app's files directory.
        FileOperation.deleteFilesUnderDir(new File(cachePath + "/games/"));
    }
}
