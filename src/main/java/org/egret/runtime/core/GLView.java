/*
 * Hosts the OpenGL ES surface and acts as its own renderer, driving the native engine from the GL
 * thread. Drawing happens on demand. Each onDrawFrame calls nativeUpdate repeatedly and sleeps to
 * pace ticks at about sixty per second until the engine reports a frame to show, then it requests
 * the next render, so the loop keeps itself going. The paused and waitingForSurface flags, guarded
 * by mutexObj, are written from other threads and read on the GL thread, while pause, resume and
 * stop queue their native calls onto the GL thread. nativeStart runs only once, on the first
 * surface creation, and touches go to a MotionManager.
 */
package org.egret.runtime.core;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.egret.runtime.component.hmi.MotionManager;

public class GLView extends GLSurfaceView implements GLSurfaceView.Renderer {
    private static final long NANO_SECOND_PER_MILLI_SECOND = 1000 * 1000;
    private static final long NANO_SECOND_PER_SECOND = 1000 * 1000 * 1000;

    private final Object mutexObj = new Object();

    private boolean paused = false;

    /**
     * This is true from init until the first surface exists, and again while a surface is being
     * destroyed.
     */
    private boolean waitingForSurface = false;

    /**
     * This is read and written only on the GL thread, so nativeStart runs once even if the surface
     * is created again.
     */
    private boolean initialized = false;

    /**
     * Integer division gives 16,666,666 ns, about 16.67 ms per tick.
     */
    private final long animationInterval = NANO_SECOND_PER_SECOND / 60;

    private long lastTickInNanoSeconds;
    private int renderDelay = 1;

    private MotionManager motionManager;

    public GLView(Context context, boolean transparent) {
        super(context);
        init(transparent);
    }

    private void init(boolean transparent) {
        setEGLContextClientVersion(EGLConfiguration.CLIENT_VERSION.value);
        setFocusableInTouchMode(true);

        setEGLConfigChooser(
                EGLConfiguration.RED_SIZE.value,
                EGLConfiguration.GREEN_SIZE.value,
                EGLConfiguration.BLUE_SIZE.value,
                EGLConfiguration.ALPHA_SIZE.value,
                EGLConfiguration.DEPTH_SIZE.value,
                EGLConfiguration.STENCIL_SIZE.value
        );
        // A translucent format drawn on top lets content beneath show through transparent pixels.
        if(transparent) {
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
            setZOrderOnTop(true);
        }

        setRenderer(this);
        setDebugFlags(DEBUG_CHECK_GL_ERROR);
        // Frames are drawn only after requestRender, so onDrawFrame and onResume must request each
        // next frame.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        paused = false;
        waitingForSurface = true;

        motionManager = new MotionManager();

        lastTickInNanoSeconds = System.nanoTime();

        nativeInit();
    }

    void stop() {
        synchronized (mutexObj) {
            // Setting this at once makes a running draw loop exit at its next check.
            paused = true;
        }

        queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeDestroy();
            }
        });
    }

    @Override
    public void onResume() {
        // The superclass resumes first so the GL thread can run the queued event. paused is
        // cleared only after nativeResume, and requestRender then restarts the loop, since nothing
        // else requests frames.
        super.onResume();

        queueEvent(new Runnable() {
            @Override
            public void run() {
                GLView.nativeResume();

                synchronized (mutexObj) {
                    paused = false;
                }
                requestRender();
            }
        });

    }

    @Override
    public void onPause() {
        // Drawing stops at once, while nativePause runs later on the GL thread.
        synchronized (mutexObj) {
            paused = true;
        }

        queueEvent(new Runnable() {
            @Override
            public void run() {
                GLView.nativePause();
            }
        });
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The flag is raised while the superclass handles the destruction, so a concurrent draw
        // loop leaves before touching the surface.
        synchronized (mutexObj) {
            waitingForSurface = true;
        }

        super.surfaceDestroyed(holder);

        synchronized (mutexObj) {
            waitingForSurface = false;
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        motionManager.addEvent(event);
        // Every touch is consumed.
        return true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (!initialized) {
            nativeStart();
            initialized = true;
        }
        synchronized (mutexObj) {
            waitingForSurface = false;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        nativeResizeSurface(width, height);

    }

    @Override
    public void onDrawFrame(GL10 gl) {
        boolean needSwap = false;
        synchronized (mutexObj) {
            // paused === true Indicates that you need to stop sending refresh requests
            if (paused || waitingForSurface) {
                return;
            }
        }

        // The result of this first tick decides whether to request a render straight away or to
        // keep ticking.
        needSwap = nativeUpdate();

        for (; ; ) {
            long diff = System.nanoTime() - lastTickInNanoSeconds;
            if (diff < animationInterval) {
                try {
                    // For example, if 5 ms have passed, diff is 5,000,000 ns and the thread sleeps
                    // (16,666,666 − 5,000,000) / 1,000,000 = 11 ms, truncated.
                    Thread.sleep((animationInterval - diff) / NANO_SECOND_PER_MILLI_SECOND);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            lastTickInNanoSeconds = System.nanoTime();
            // Returning lets the surface show this frame, and requestRender schedules the next
            // onDrawFrame.
            if (needSwap) {
                requestRender();
                break;
            }

            // With no frame to show, the loop ticks again within the same call until the engine
            // has output or drawing is halted.
            needSwap = nativeUpdate();

            synchronized (mutexObj) {
                if (paused || waitingForSurface) {
                    break;
                }
            }
        }
    }

    static native void nativeInit();

    static native void nativeStart();

    static native boolean nativeUpdate();

    static native void nativeResizeSurface(int w, int h);

    static native void nativePause();

    static native void nativeResume();

    static native void nativeDestroy();
}
