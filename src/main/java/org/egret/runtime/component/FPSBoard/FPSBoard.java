/*
 * Keeps the framework version for later queries and, when enabled, adds a TextView showing it in
 * white on translucent black to the given frame. cleanup removes that view again. All state is
 * static, so there is one board per process, and cleanup only has something to remove after an
 * enabled init.
 */
package org.egret.runtime.component.FPSBoard;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small board on top of the game that shows the framework version, when enabled.
 */
public class FPSBoard {
    private static String runtimeVersion = "";
    private static TextView board = null;

    public static void init(boolean enable, Context context, FrameLayout frameLayout, String frameworkVersion) {
        // Stored before the enable check, so getRuntimeVersion answers even when no board is
        // shown.
        runtimeVersion = frameworkVersion;
        if (!enable) {
            return;
        }
        board = new TextView(context);
        board.setText(frameworkVersion);
        board.setTextColor(Color.WHITE);
        board.setBackgroundColor(0x80000000);
        frameLayout.addView(board, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public static String getRuntimeVersion() {
        return runtimeVersion;
    }

    public static void cleanup() {
        if (board != null) {
            ((ViewGroup) board.getParent()).removeView(board);
            board = null;
        }
    }
}
