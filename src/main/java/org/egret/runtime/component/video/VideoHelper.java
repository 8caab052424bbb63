/*
 * Static screen size: set by init and reset to zero by destroy.
 */
package org.egret.runtime.component.video;

/**
 * Keeps the screen size that videos are laid out in.
 */
public class VideoHelper {
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    public static void init(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public static void destroy() {
        screenWidth = 0;
        screenHeight = 0;
    }
}
