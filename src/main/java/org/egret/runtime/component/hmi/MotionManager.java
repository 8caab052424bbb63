/*
 * Copies every pointer's id and position out of a MotionEvent into parallel arrays, then picks the
 * native call by the masked action. Down and pointer-down begin one touch, up and pointer-up end
 * one, and move and cancel send the whole set. Any other action is dropped.
 */
package org.egret.runtime.component.hmi;

import android.view.MotionEvent;

/**
 * Hands touches to the engine. Begin and end carry the pointer at the action index; move and
 * cancel carry every pointer.
 */
public class MotionManager {
    public void addEvent(MotionEvent event) {
        int count = event.getPointerCount();
        int[] ids = new int[count];
        float[] xs = new float[count];
        float[] ys = new float[count];
        for (int i = 0; i < count; i++) {
            ids[i] = event.getPointerId(i);
            xs[i] = event.getX(i);
            ys[i] = event.getY(i);
        }
        // For a pointer action this selects the moving pointer: for example, ACTION_POINTER_DOWN
        // with index 1 sends the second pointer's id and position. For plain DOWN and UP the index
        // is 0.
        int index = event.getActionIndex();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                nativeTouchesBegin(ids[index], xs[index], ys[index]);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                nativeTouchesEnd(ids[index], xs[index], ys[index]);
                break;
            case MotionEvent.ACTION_MOVE:
                nativeTouchesMove(ids, xs, ys);
                break;
            case MotionEvent.ACTION_CANCEL:
                nativeTouchesCancel(ids, xs, ys);
                break;
        }
    }

    static native void nativeTouchesBegin(int id, float x, float y);

    static native void nativeTouchesEnd(int id, float x, float y);

    static native void nativeTouchesMove(int[] ids, float[] xs, float[] ys);

    static native void nativeTouchesCancel(int[] ids, float[] xs, float[] ys);
}
