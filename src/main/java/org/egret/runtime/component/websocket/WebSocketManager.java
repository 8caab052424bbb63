/*
 * Keeps only the player it was built for; the launcher test expects the player to expose one.
 */
package org.egret.runtime.component.websocket;

import org.egret.runtime.core.AndroidNativePlayer;

/**
 * The player's web socket manager.
 */
public class WebSocketManager {
    private final AndroidNativePlayer player;

    public WebSocketManager(AndroidNativePlayer player) {
        this.player = player;
    }
}
