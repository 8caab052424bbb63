/*
 * Registers itself for connectivity broadcasts. On each broadcast it reduces the active network to
 * a code for none, wifi or mobile and hands that code to native code. The receiver itself is what
 * gets registered, so init and destroy must pair on the same context.
 */
package org.egret.runtime.component.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the engine the active network's type on each connectivity change.
 */
public class NetworkStateListener extends BroadcastReceiver {
    private static final int NETWORK_NONE = 0;
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_MOBILE = 2;

    public void init(Context context) {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void destroy(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not connected, stays at 0.
        int type = NETWORK_NONE;
        if (info != null && info.isConnected()) {
            // Any connected type other than wifi counts as mobile; for example TYPE_MOBILE gives
            // 2.
            type = info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
        }
        nativeNetworkChanged(type);
    }

    static native void nativeNetworkChanged(int type);
}
