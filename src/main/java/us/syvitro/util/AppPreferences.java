package us.syvitro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Typed access to the app's default {@link SharedPreferences}, the file the settings screens write.
 * AppSettings adds the app-specific keys on top.
 */
public class AppPreferences {

  /**
   * Theme colours for code that has no context (DisplayState, letter placeholders). They hold these
   * defaults until applyColors copies the stored colours in.
   */
  public static int primaryColor = 0xFF3F51B5;

  public static int accentColor = 0xFFFF4081;

  /**
   * True while the stored base theme is 2, the transparent one. Updated each time loadBaseTheme
   * reads the base theme, which every activity does before setting its theme.
   */
  public static boolean transparentTheme = false;

  protected final SharedPreferences prefs;

  protected AppPreferences(final Context context) {
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
  }

  /**
   * The shared AppSettings instance, the same one AppSettings.getInstance gives.
   */
  public static AppSettings getInstance(final Context context) {
    return AppSettings.getInstance(context);
  }

  /**
   * Colour of letter placeholders that have none cached yet: the current primary colour.
   */
  public static int getDefaultThemeColor() {
    return primaryColor;
  }

  public SharedPreferences getSharedPrefs() {
    return prefs;
  }

  public boolean getBoolean2(final String key, final Boolean defValue) {
    return prefs.getBoolean(key, defValue);
  }

  public String getString2(final String key, final String defValue) {
    return prefs.getString(key, defValue);
  }

  public int getInt(final String key, final int defValue) {
    return prefs.getInt(key, defValue);
  }

  /**
   * Writers use apply(): the value is readable at once and reaches disk later.
   */
  public void saveBoolean(final String key, final Boolean value) {
    prefs.edit().putBoolean(key, value).apply();
  }

  public void putString(final String key, final String value) {
    prefs.edit().putString(key, value).apply();
  }

  public void putInt(final String key, final int value) {
    prefs.edit().putInt(key, value).apply();
  }

  public void putLong(final String key, final long value) {
    prefs.edit().putLong(key, value).apply();
  }

  /**
   * The number in value, or fallback when value is null or not a whole number.
   */
  public int parseIntOr(final String value, final int fallback) {
    try {
      return Integer.parseInt(value);
    } catch (final NumberFormatException e) {
      return fallback;
    }
  }

  /**
   * Purchase state as stored under "proversion". Nothing in the app writes it, so a fresh install
   * answers false.
   */
  public boolean isProVersion() {
    return prefs.getBoolean("proversion", false);
  }

  /**
   * The stored "base_theme" (0 light, 1 dark, 2 transparent), or defValue when none is stored; 0
   * when the stored text is not a number.
   */
  public int loadBaseTheme(final String defValue) {
    final int mode = parseIntOr(getString2("base_theme", defValue), 0);
    transparentTheme = mode == 2;
    return mode;
  }

  /**
   * The chosen primary (theme) colour, stored by setThemeColor.
   */
  public int getThemeColor() {
    return prefs.getInt("theme_color_new", primaryColor);
  }

  /**
   * Index of the primary colour in the colour picker, -1 (nothing preselected) until one is chosen.
   */
  public int getThemeColorPosition() {
    return prefs.getInt("theme_color_position", -1);
  }

  public int getAccentColor() {
    return prefs.getInt("accent_color", accentColor);
  }

  public int getAccentColorPosition() {
    return prefs.getInt("accent_color_position", -1);
  }

  public void setThemeColor(final int color) {
    putInt("theme_color_new", color);
  }

  public void setThemeColorPosition(final int position) {
    putInt("theme_color_position", position);
  }

  public void setAccentColor(final int color) {
    putInt("accent_color", color);
  }

  public void setAccentColorPosition(final int position) {
    putInt("accent_color_position", position);
  }

  /**
   * Copies the stored primary and accent colours into the static defaults and into DisplayState,
   * where the screens read them.
   */
  public void applyColors() {
    primaryColor = getThemeColor();
    accentColor = getAccentColor();
    final DisplayState state = DisplayState.getInstance();
    state.setPrimaryColor(primaryColor);
    state.setSecondaryColor(accentColor);
    state.setTertiaryColor(accentColor);
  }
}
