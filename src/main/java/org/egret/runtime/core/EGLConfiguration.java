/*
 * Each constant carries its EGL attribute size in value, including a 16-bit depth buffer and an
 * 8-bit stencil alongside the colour channels.
 */
package org.egret.runtime.core;

/**
 * What GLView asks of EGL: OpenGL ES 2 and an RGBA8888 surface, whose alpha lets the
 * "transparent" option show what lies behind the view.
 */
public enum EGLConfiguration {
    CLIENT_VERSION(2),
    RED_SIZE(8),
    GREEN_SIZE(8),
    BLUE_SIZE(8),
    ALPHA_SIZE(8),
    DEPTH_SIZE(16),
    STENCIL_SIZE(8);

    public final int value;

    EGLConfiguration(int value) {
        this.value = value;
    }
}
