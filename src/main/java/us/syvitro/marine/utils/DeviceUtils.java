package us.syvitro.marine.utils;

import android.os.Build;

import us.syvitro.util.AppPreferences;

/**
 * Static theme and device flags for code that has no context at hand.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * Whether the transparent base theme (2) is on, as last read by AppPreferences.loadBaseTheme.
     * Lists, bars and tabs then drop their fills so the theme background shows through.
     */
    public static boolean isTransparentTheme() {
        return AppPreferences.transparentTheme;
    }

    /**
     * Pinned launcher shortcuts need the shortcut service of Android 8.0 and later.
     */
    public static boolean supportsShortcuts() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
