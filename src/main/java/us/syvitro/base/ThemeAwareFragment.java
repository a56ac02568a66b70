package us.syvitro.base;

/**
 * Content fragment that repaints itself when the theme or accent colour changes (see the
 * ThemeColorReceiver of ToolbarFragmentDrawerActivity and ToolbarViewPagerFragmentActivity).
 */
public interface ThemeAwareFragment {

    /**
     * The primary (theme) colour changed.
     */
    void refreshTheme();

    /**
     * The accent colour changed to color.
     */
    void applyThemeColor(int color);
}
