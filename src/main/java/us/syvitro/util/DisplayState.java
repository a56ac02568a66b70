package us.syvitro.util;

/**
 * Holds display values shared across the app. lightTheme is read by AppSettings when picking tab
 * icons.
 */
public final class DisplayState {
    private int primaryColor;
    private int secondaryColor;
    private int tertiaryColor;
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
        this.primaryColor = AppPreferences.primaryColor;
        this.secondaryColor = AppPreferences.accentColor;
        this.tertiaryColor = AppPreferences.accentColor;
    }

    public final int getPrimaryColor() {
        return this.primaryColor;
    }

    /**
     * Setters return the value just stored.
     */
    public final int setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
        return primaryColor;
    }

    public final int getSecondaryColor() {
        return this.secondaryColor;
    }

    public final int setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
        return secondaryColor;
    }

    public final int setTertiaryColor(int tertiaryColor) {
        this.tertiaryColor = tertiaryColor;
        return tertiaryColor;
    }

    /**
     * The accent colour, held as the tertiary value.
     */
    public final int getAccentColor() {
        return this.tertiaryColor;
    }

    public static DisplayState getInstance() {
        if (instance == null)
            instance = new DisplayState();
        return instance;
    }

}
