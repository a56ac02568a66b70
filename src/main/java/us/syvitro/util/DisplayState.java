package us.syvitro.util;

/**
 * Holds display values shared across the app. lightTheme is read by Settings2 when picking tab
 * icons.
 */
public final class DisplayState {
    private int primaryLayout;
    private int secondaryLayout;
    private int tertiaryLayout;
    public boolean lightTheme;
    /**
     * Plain flags, false until set.
     */
    public boolean darkTheme;
    public boolean alternateDrawer;

    /**
     * Created lazily and not synchronized. The constructor is public, so separate instances can
     * exist beside this one.
     */
    private static DisplayState instance;

    /**
     * Takes the AppPreferences colour values current at construction, and later changes there are
     * not picked up. Secondary and tertiary both start from accentColor.
     */
    public DisplayState() {
        this.lightTheme = false;
        this.primaryLayout = AppPreferences.primaryColor;
        this.secondaryLayout = AppPreferences.accentColor;
        this.tertiaryLayout = AppPreferences.accentColor;
    }

    public final int getPrimaryLayout() {
        return this.primaryLayout;
    }

    /**
     * Setters return the value just stored.
     */
    public final int setPrimaryLayout(int primaryLayout) {
        this.primaryLayout = primaryLayout;
        return primaryLayout;
    }

    public final int getSecondaryLayout() {
        return this.secondaryLayout;
    }

    public final int setSecondaryLayout(int secondaryLayout) {
        this.secondaryLayout = secondaryLayout;
        return secondaryLayout;
    }

    public final int setTertiaryLayout(int tertiaryLayout) {
        this.tertiaryLayout = tertiaryLayout;
        return tertiaryLayout;
    }

    /**
     * The accent colour, held as the tertiary value.
     */
    public final int getAccentColor() {
        return this.tertiaryLayout;
    }

    public static DisplayState getInstance() {
        if (instance == null)
            instance = new DisplayState();
        return instance;
    }

}
