package com.zendedor.promodoro.util;

/**
 * Holds the system UI flags. Only the constants are used.
 */
public abstract class SystemUiHider {

    /**
     * Hides the status bar.
     */
    public static final int FLAG_FULLSCREEN = 0x2;

    /**
     * Hides the navigation bar as well as the status bar.
     */
    public static final int FLAG_HIDE_NAVIGATION = FLAG_FULLSCREEN | 0x4;
}
