/*
 * Wraps a hidden EditText in a FrameLayout. The owner adds this layout to its frame and must hand
 * that frame over through setFrameLayout before cleanup. cleanup hides the soft keyboard, then
 * removes this layout from that frame, so a missing setFrameLayout leaves it with a null frame.
 */
package org.egret.runtime.component.inputBox;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.egret.runtime.core.AndroidNativePlayer;

/**
 * Holds the hidden EditText for the game's text input, above the GL view in the player's frame.
 */
public class CustomEdittextLayout extends FrameLayout {
    private final AndroidNativePlayer player;
    private final EditText editText;
    private FrameLayout frameLayout;

    public CustomEdittextLayout(Context context, AndroidNativePlayer player) {
        super(context);
        this.player = player;
        editText = new EditText(context);
        // GONE keeps the field out of both layout and drawing.
        editText.setVisibility(GONE);
        addView(editText);
    }

    public void setFrameLayout(FrameLayout frameLayout) {
        this.frameLayout = frameLayout;
    }

    public void cleanup() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        frameLayout.removeView(this);
    }
}
