/*
 * Only nests the callback type that launchers register and the engine invokes by name.
 */
package org.egret.runtime.launcherInterface;

/**
 * The launcher's side of the player.
 */
public interface INativePlayer {
    /**
     * A callback that the game's scripts call by the name it is registered under.
     */
    interface INativeInterface {
        void callback(String message);
    }
}
