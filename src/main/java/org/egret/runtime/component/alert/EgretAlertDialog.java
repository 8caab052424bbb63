/*
 * Shows a message dialog with an OK button on the current player's Activity. The dialog is built
 * on the UI thread, and the last one is kept so that cleanup can dismiss it if it is still
 * showing.
 */
package org.egret.runtime.component.alert;

import android.app.Activity;
import android.app.AlertDialog;

import org.egret.runtime.core.AndroidNativePlayer;

/**
 * The game's alert: a dialog with the text and an OK button, on the current player's Activity.
 */
public class EgretAlertDialog {
    private AlertDialog dialog = null;

    public void showAlert(final String text) {
        final Activity activity = AndroidNativePlayer.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call overwrites the field, so cleanup only sees the latest dialog.
                dialog = new AlertDialog.Builder(activity)
                        .setMessage(text)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    public void cleanup() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
