/*
 * Runs the example launcher under Robolectric and checks what reaches the engine, read back in
 * order from log lines under the tag "egret". It covers start-up, options, player replacement,
 * script interfaces, lifecycle, exit, the cache, rendering, touches, network and memory. Each test
 * starts from a freshly launched player, after the GL thread has drained. Teardown ends whichever
 * player is current, so a test that swaps the current player puts the launched one back.
 */
package org.egret.runtime.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.egret.runtime.component.externalInterface.ExternalInterface;
import org.egret.runtime.component.inputBox.CustomEdittextLayout;
import org.egret.runtime.example.LauncherActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AndroidNativePlayerTest {
    private ActivityController<LauncherActivity> controller;
    private LauncherActivity activity;
    private AndroidNativePlayer player;
    private GLView glView;

    @Before
    public void startLauncher() throws InterruptedException {
        // setup drives create, start and resume, so onCreate builds the player and onResume
        // resumes it.
        controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        activity = controller.get();
        player = activity.player;
        // Child 0 of the frame is the GL view, child 1 the input layer and child 2 the version
        // board, as launcherStartsPlayer checks.
        glView = (GLView) player._frameLayout.getChildAt(0);
        // Lets work queued during start-up finish, so its engine calls are logged before any test
        // resets the log.
        flushGLThread();
    }

    @After
    public void endPlayer() {
        // A test that already ended or cleared the player leaves nothing here to end.
        if (AndroidNativePlayer.getCurrent() != null) {
            AndroidNativePlayer.getCurrent().setGameExiting();
        }
    }

    /** What reached the engine stand-in, in order. */
    private static List<String> engine() {
        // Only the message text is compared, for example "nativeUpdate" or "nativeResizeSurface
        // 320 480".
        return ShadowLog.getLogsForTag("egret").stream().map(item -> item.msg).toList();
    }

    /** Waits until the GL thread has run what was queued on it. */
    private void flushGLThread() throws InterruptedException {
        // The GL thread runs queued tasks in order, so once this task counts down, everything
        // queued before it has run. The five-second bound fails the test instead of hanging on a
        // stalled thread.
        CountDownLatch done = new CountDownLatch(1);
        glView.queueEvent(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void launcherStartsPlayer() {
        assertTrue(player._frameLayout.getChildAt(1) instanceof CustomEdittextLayout);
        assertEquals("5.2.0", ((TextView) player._frameLayout.getChildAt(2)).getText().toString());
        assertTrue(player._frameLayout.isAttachedToWindow());
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        // The spid option reaches the engine before nativeInit, then create with the full display
        // size, then the context with the cache dir, then nativeResume from onResume.
        assertEquals(List.of("setOption egret.runtime.spid 9166", "nativeInit",
                "create " + display.widthPixels + " " + display.heightPixels,
                "setJNIContext player assets " + activity.getCacheDir(), "nativeResume"), engine());
        // The runtime versions pair 0.1.12 with the framework version the launcher configured.
        assertArrayEquals(new String[]{"0.1.12", "5.2.0"}, player.getRuntimeVersions());
        assertNotNull(player.getWebSocketManager());
    }

    @Test
    public void optionsRouteByKey() {
        HashMap<String, String> options = new HashMap<>();
        options.put("transparent", "true");
        options.put("egret.setLogLevel", "3");
        AndroidNativePlayer.setCurrent(new AndroidNativePlayer(activity, options));
        // Keys with the egret. prefix reach the engine; here the log level arrives as setLogLevel
        // 3.
        assertTrue(engine().contains("setLogLevel 3"));
        // "true" is not accepted for transparent, so the surface keeps a non-translucent format.
        assertNotEquals(PixelFormat.TRANSLUCENT, requestedFormat());

        options.put("transparent", "1");
        AndroidNativePlayer.setCurrent(new AndroidNativePlayer(activity, options));
        // Only "1" makes the GL view ask its holder for PixelFormat.TRANSLUCENT.
        assertEquals(PixelFormat.TRANSLUCENT, requestedFormat());

        // The player is ended before counting, so only the failing constructor below could change
        // the count.
        AndroidNativePlayer.getCurrent().setGameExiting();
        // Reads the Application's private list of lifecycle callbacks to count registrations.
        List<?> callbacks = ReflectionHelpers.getField(activity.getApplication(), "mActivityLifecycleCallbacks");
        int registered = callbacks.size();
        options.put("egret.setLogLevel", "verbose");
        // A log level that is not a number makes the constructor throw NumberFormatException.
        assertThrows(NumberFormatException.class, () -> new AndroidNativePlayer(activity, options));
        // The failed construction leaves no lifecycle callback registered behind.
        assertEquals(registered, callbacks.size());
    }

    private static int requestedFormat() {
        // Looks at whichever player is current at the moment of the call, so each check sees the
        // newest one.
        GLView view = (GLView) AndroidNativePlayer.getCurrent()._frameLayout.getChildAt(0);
        return ((ShadowSurfaceView.FakeSurfaceHolder) view.getHolder()).getRequestedFormat();
    }

    @Test
    public void secondPlayerEndsTheFirst() {
        // Building a player while one is current marks the old one destroying, clears current and
        // removes the old GL view from the frame.
        AndroidNativePlayer second = new AndroidNativePlayer(activity, new HashMap<String, String>());
        assertTrue(player.destroying);
        assertNull(AndroidNativePlayer.getCurrent());
        assertEquals(-1, player._frameLayout.indexOfChild(glView));
        // Made current so that teardown ends this player too.
        AndroidNativePlayer.setCurrent(second);
    }

    @Test
    public void currentPlayerGivesItsActivity() {
        // getContext answers the current player's context and becomes null once that player exits.
        assertSame(activity, AndroidNativePlayer.getContext());
        player.setGameExiting();
        assertNull(AndroidNativePlayer.getContext());

        HashMap<String, String> none = new HashMap<>();
        // getActivity unwraps ContextWrapper layers to reach the Activity, here two levels deep.
        AndroidNativePlayer.setCurrent(new AndroidNativePlayer(new ContextWrapper(new ContextWrapper(activity)), none));
        assertSame(activity, AndroidNativePlayer.getActivity());
        // An application context has no Activity beneath it, so getActivity gives null.
        AndroidNativePlayer.setCurrent(new AndroidNativePlayer(activity.getApplicationContext(), none));
        assertNull(AndroidNativePlayer.getActivity());
    }

    @Test
    public void scriptsCallRegisteredInterfacesWhilePlayerLives() {
        // Clears the start-up lines so only this test's engine calls are compared.
        ShadowLog.reset();
        // As the engine does when a script calls "sendToNative"; the launcher answers through "sendToJS".
        ExternalInterface.callNativeInterface("sendToNative", "hi");
        // A name nobody registered produces no engine call at all.
        ExternalInterface.callNativeInterface("unregistered", "hi");
        // With no current player the launcher's reply is dropped, so only the first call's answer
        // reaches the scripts.
        AndroidNativePlayer.setCurrent(null);
        AndroidNativePlayer.callEgretInterface("sendToJS", "dropped");
        // Restored so that teardown ends the launched player.
        AndroidNativePlayer.setCurrent(player);
        assertEquals(List.of("callJSInterface sendToJS got hi"), engine());
    }

    @Test
    public void lifecycleReachesEngineUntilExiting() throws InterruptedException {
        ShadowLog.reset();
        // Pausing and resuming the host activity reaches the engine once each.
        controller.pause().resume();
        // A player marked destroying ignores pause.
        player.destroying = true;
        player.pause();
        player.destroying = false;
        // resume is ignored while no player is current.
        AndroidNativePlayer.setCurrent(null);
        player.resume();
        AndroidNativePlayer.setCurrent(player);
        // Lets any GL-thread work finish before the log is read.
        flushGLThread();
        assertEquals(List.of("nativePause", "nativeResume"), engine());
    }

    @Test
    public void destroyingHostActivityEndsGameAndAlert() {
        // Destroying an unrelated Activity leaves the game running; only the host's own
        // destruction ends it.
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        assertSame(player, AndroidNativePlayer.getCurrent());

        // The test runs on the main thread, so runOnUiThread builds the dialog before showAlert
        // returns.
        player.showAlert("Game over");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Game over", shadowOf(alert).getMessage().toString());
        assertTrue(alert.isShowing());
        // Destroying the host ends the player, dismisses the open alert and empties the frame.
        controller.pause().stop().destroy();
        assertNull(AndroidNativePlayer.getCurrent());
        assertTrue(player.destroying);
        assertFalse(alert.isShowing());
        assertEquals(0, player._frameLayout.getChildCount());

        ShadowLog.reset();
        // Even when made current again, the exited player forwards nothing: the interface, network
        // and memory hooks are all gone.
        AndroidNativePlayer.setCurrent(player);
        ExternalInterface.callNativeInterface("sendToNative", "after exit");
        connect(null);
        activity.onLowMemory();
        AndroidNativePlayer.setCurrent(null);
        assertEquals(List.of(), engine());
    }

    @Test
    public void gameCacheCleanKeepsOtherFiles() throws Exception {
        // A game folder and a sibling file are placed under the cache dir.
        File cache = activity.getCacheDir();
        File game = new File(cache, "games/g1");
        assertTrue(game.mkdirs());
        assertTrue(new File(game, "a.png").createNewFile());
        assertTrue(new File(cache, "settings.json").createNewFile());

        // cleanGameCache empties the games folder, but keeps the folder itself and the files
        // beside it.
        player.cleanGameCache();
        // list returns an empty array rather than null, which proves games itself still exists.
        assertEquals(0, new File(cache, "games").list().length);
        assertTrue(new File(cache, "settings.json").exists());
    }

    @Test
    public void runOnUiThreadRunsOnHostingActivity() {
        boolean[] ran = new boolean[1];
        // runOnUiThread on the main thread runs the task at once, so the flag is set before the
        // assertion.
        player.runOnUiThread(() -> ran[0] = true);
        assertTrue(ran[0]);
    }

    @Test
    public void renderLoopDrawsPacedFramesOnlyWhenReady() throws InterruptedException {
        ShadowLog.reset();
        // A frame before the surface exists draws nothing.
        glView.onDrawFrame(null);
        glView.onSurfaceCreated(null, null);
        // A second onSurfaceCreated does not start the engine again; only one nativeStart is
        // logged.
        glView.onSurfaceCreated(null, null);
        // The new size reaches the engine as nativeResizeSurface 320 480.
        glView.onSurfaceChanged(null, 320, 480);
        long start = System.nanoTime();
        glView.onDrawFrame(null);
        glView.onDrawFrame(null);
        // Two frames in a row take at least 15 ms, which shows the loop waits between frames.
        assertTrue(System.nanoTime() - start >= 15_000_000);

        // After pause, a frame draws nothing, and only nativePause is logged.
        player.pause();
        glView.onDrawFrame(null);
        // stop leads to nativeDestroy, which is logged once the GL thread has drained.
        glView.stop();
        flushGLThread();
        assertEquals(List.of("nativeStart", "nativeResizeSurface 320 480", "nativeUpdate", "nativeUpdate",
                "nativePause", "nativeDestroy"), engine());
    }

    @Test
    public void touchesReachEngineByPhase() {
        ShadowLog.reset();
        // DOWN with one pointer begins id 3 at (10, 20).
        glView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1));
        // POINTER_DOWN with action index 1 begins the second pointer, id 7 at (30, 40).
        glView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2));
        // MOVE sends both pointers in one call.
        glView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 2));
        // POINTER_UP carries no index bits, so index 0 ends id 3, not 7.
        glView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 2));
        // CANCEL sends its single pointer as a set.
        glView.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 1));
        // UP ends the pointer at index 0.
        glView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1));
        assertEquals(List.of("nativeTouchesBegin 3:10,20", "nativeTouchesBegin 7:30,40",
                "nativeTouchesMove 3:10,20 7:30,40", "nativeTouchesEnd 3:10,20",
                "nativeTouchesCancel 3:10,20", "nativeTouchesEnd 3:10,20"), engine());
    }

    /** Pointers with ids 3, 7, ... at (10, 20), (30, 40), ... */
    private static MotionEvent touch(int action, int count) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids step by 4 and coordinates by 20, so pointer 1 gets id 7 at (30, 40).
            properties[i].id = 3 + 4 * i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 10 + 20 * i;
            coords[i].y = 20 + 20 * i;
        }
        // Times, meta and button state, device, edge flags, source and flags are all zero, and
        // both precisions are 1.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void networkChangesReachEngine() {
        ShadowLog.reset();
        // Wifi maps to 1, mobile to 2, and no active network to 0.
        connect(ConnectivityManager.TYPE_WIFI);
        connect(ConnectivityManager.TYPE_MOBILE);
        connect(null);
        assertEquals(List.of("nativeNetworkChanged 1", "nativeNetworkChanged 2", "nativeNetworkChanged 0"), engine());
    }

    /** Makes a network of the given type, or none, the active one and broadcasts the change. */
    private void connect(Integer type) {
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        // A null type leaves no active network; otherwise a connected network of that type becomes
        // active.
        shadowOf(manager).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void memoryPressureReachesEngine() {
        ShadowLog.reset();
        // The trim level passes through unchanged, so 10 is logged as nativeTrimMemory 10.
        activity.onTrimMemory(10);
        activity.onLowMemory();
        assertEquals(List.of("nativeTrimMemory 10", "nativeLowMemory"), engine());
    }
}
