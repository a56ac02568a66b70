/*
 * Keeps the app's settings in one lazily created instance built on AppPreferences, together with
 * static helpers that read and write a separate private preferences file named "ignore". Those
 * helpers store hidden songs and excluded folders as delimited strings: ignoreSong and excludePath
 * append entries, getIgnoredSongList, getExcludedPaths and buildExcludedArray split them back out,
 * and removeIgnoredSong and removeExcludedPath cut entries out by text replacement. The instance
 * getters return stored values with fixed defaults. Some are gated on isProVersion or on the
 * platform level, and numeric settings kept as strings fall back to a default when parsing fails.
 * Tab lists are decoded from the "choose_tab" string into SongItem objects, with titles looked up
 * in a static index table. refreshDefaults works on the shared instance, so getInstance must be
 * called before it.
 */
package us.syvitro.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseIntArray;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.syvitro.PurchaseDialog;
import us.syvitro.R;
import us.syvitro.model.Song;
import us.syvitro.model.SongItem;

/**
 * {@link android.content.SharedPreferences} wrapper for the app.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class AppSettings
    extends AppPreferences {

  /**
   * Passes the application context up, so the long-lived shared instance is tied to the
   * application context rather than to the Activity or other short-lived context the caller
   * supplied.
   */
  private AppSettings(final Context context) {
    super(context.getApplicationContext());
  }

  private static AppSettings instance;

  /**
   * The first call creates the instance; every later call returns that same object and ignores its
   * context argument.
   */
  public static AppSettings getInstance(final Context context) {
    if (instance == null) {
      instance = new AppSettings(context);
    }
    return instance;
  }

  public static final Boolean disabledByDefault = false;

  public static final Boolean hiddenByDefault = false;

  /**
   * These defaults feed the matching getters below (isPauseOnPhoneCall, isResumeAfterPhoneCall,
   * isIgnoreOtherApps, isPauseOnFocusLost), so changing one here changes what those getters report
   * when nothing is stored.
   */
  public static final Boolean pauseOnPhoneCallDefault = true;

  public static final Boolean resumeAfterPhoneCallDefault = true;

  public static final Boolean ignoreOtherAppsDefault = false;

  public static final Boolean pauseOnFocusLostDefault = true;

  /**
   * Evaluated once when the class loads; getInitialDir returns it when no "initial_dir" is saved.
   */
  public static final String externalStorageDir = Environment.getExternalStorageDirectory()
      .getAbsolutePath();


  /**
   * The audio-effect flags live in the "ignore" file, not in the instance preferences, and each
   * reads false until its setter has run.
   */
  public static boolean isEqualizerEnabled(final Context context) {
    return context.getSharedPreferences("ignore", Context.MODE_PRIVATE).getBoolean("equalizer", false);
  }

  public static boolean isBassBoostEnabled(final Context context) {
    return context.getSharedPreferences("ignore", Context.MODE_PRIVATE).getBoolean("bassboost", false);
  }

  public static boolean isVirtualizerEnabled(final Context context) {
    return context.getSharedPreferences("ignore", Context.MODE_PRIVATE).getBoolean("virtualizer", false);
  }

  public static boolean isReverbEnabled(final Context context) {
    return context.getSharedPreferences("ignore", Context.MODE_PRIVATE).getBoolean("reverb", false);
  }

  public static boolean isLoudnessEnhancerEnabled(final Context context) {
    return context.getSharedPreferences("ignore", Context.MODE_PRIVATE).getBoolean("loudness_enhancer", false);
  }

  /**
   * The effect setters write with apply(), which returns before the value reaches disk, whereas
   * the ignore and exclude helpers below use commit(), which writes synchronously.
   */
  public static void setEqualizerEnabled(final Context context, final boolean value) {
    context.getSharedPreferences("ignore", Context.MODE_PRIVATE).edit().putBoolean("equalizer", value).apply();
  }

  public static void setBassBoostEnabled(final Context context, final boolean value) {
    context.getSharedPreferences("ignore", Context.MODE_PRIVATE).edit().putBoolean("bassboost", value).apply();
  }

  public static void setVirtualizerEnabled(final Context context, final boolean value) {
    context.getSharedPreferences("ignore", Context.MODE_PRIVATE).edit().putBoolean("virtualizer", value).apply();
  }

  public static void setReverbEnabled(final Context context, final boolean value) {
    context.getSharedPreferences("ignore", Context.MODE_PRIVATE).edit().putBoolean("reverb", value).apply();
  }

  public static void setLoudnessEnhancerEnabled(final Context context, final boolean value) {
    context.getSharedPreferences("ignore", Context.MODE_PRIVATE).edit().putBoolean("loudness_enhancer", value).apply();
  }

  /**
   * When isFreemium is true, nothing is stored and the purchase dialog is shown instead. Otherwise
   * the song's artwork path plus a comma is appended to "ignoreall", e.g. "" becomes "/a.jpg," and
   * then "/a.jpg,/b.jpg,". No duplicate check is made, so hiding the same song twice appends a
   * second copy.
   */
  public static void ignoreSong(final Song song, final Activity ctx,
                                final boolean isFreemium) {
    if (!isFreemium) {
      final SharedPreferences preferences = ctx.getSharedPreferences("ignore", Context.MODE_PRIVATE);
      // Defaulting to the empty string lets the first entry concatenate without a null check.
      final String preferenceString = preferences.getString("ignoreall", "");
      System.out.println(preferenceString);
      final String format = String.format("%s,", song.getArtworkPath());
      System.out.println(format);
      final String conc = preferenceString.concat(format);
      final SharedPreferences.Editor edit = ctx.getSharedPreferences("ignore", Context.MODE_PRIVATE).edit();
      edit.putString("ignoreall", conc);
      edit.commit();
      Toaster.showMessage(ctx, ctx.getString(R.string.hidden_song, song.getTitle()), Toast.LENGTH_LONG);
    } else {
      PurchaseDialog.showPurchaseDialog(ctx);
    }
  }

  /**
   * Appends the path followed by "%," to "excluded", e.g. "/sdcard/Music" turns "" into
   * "/sdcard/Music%,". Every other reader of this key depends on that two-character separator.
   */
  public static void excludePath(final String path, final Context ctx) {
    final SharedPreferences preferences = ctx.getSharedPreferences("ignore", Context.MODE_PRIVATE);
    final String preferenceString = preferences.getString("excluded", "");
    System.out.println(preferenceString);
    // In String.format, "%%" produces one literal '%', so the entry ends in "%," and not in "%%,".
    final String format = String.format("%s%%,", path);
    System.out.println(format);
    final String conc = preferenceString.concat(format);
    final SharedPreferences.Editor edit = ctx.getSharedPreferences("ignore", Context.MODE_PRIVATE).edit();
    edit.putString("excluded", conc);
    Toaster.showMessage(ctx, ctx.getString(R.string.excluded_path, path), Toast.LENGTH_LONG);
    edit.commit();
  }


  /**
   * Returns the raw stored text, trailing comma included, or "" when nothing has been hidden.
   */
  public static String getIgnoredSongIds(final Context context) {
    return context.getSharedPreferences("ignore", Context.MODE_PRIVATE).getString("ignoreall", "");
  }

  public static String getInitialDir(final Context context) {
    return context.getSharedPreferences("ignore", Context.MODE_PRIVATE).getString("initial_dir", externalStorageDir);
  }

  public static void setInitialDir(final Context context, final String initialDir) {
    final SharedPreferences.Editor edit = context.getSharedPreferences("ignore", Context.MODE_PRIVATE).edit();
    edit.putString("initial_dir", initialDir);
    edit.commit();
  }

  /**
   * Drops the trailing comma and splits on commas, e.g. "a,b," becomes "a,b" and then [a, b].
   * Returns null when the key is missing or holds fewer than 2 characters, so callers must handle
   * null rather than an empty list.
   */
  public static ArrayList<String> getIgnoredSongList(final Context ctx) {
    String str = ctx.getSharedPreferences("ignore", Context.MODE_PRIVATE).getString("ignoreall", null);
    if (str != null) {
      if (str.length() >= 2) {
        str = str.substring(0, str.length() - 1);
        final String[] arrayStr = str.split(",");
        return new ArrayList<String>(Arrays.asList(arrayStr));
      }
    }
    return null;
  }

  /**
   * Drops the trailing "%," and splits on "%,", e.g. "/x%,/y%," becomes "/x%,/y" and then [/x,
   * /y]. Returns null when the key is missing or shorter than 3 characters.
   */
  public static ArrayList<String> getExcludedPaths(final Context ctx) {
    String str = ctx.getSharedPreferences("ignore", Context.MODE_PRIVATE).getString("excluded", null);
    if (str != null) {
      if (str.length() >= 3) {
        str = str.substring(0, str.length() - 2);
        final String[] arrayStr = str.split("%,");
        return new ArrayList<String>(Arrays.asList(arrayStr));
      }
    }
    return null;
  }

  /**
   * Unlike getExcludedPaths, this strips only the final comma, so each element keeps its trailing
   * '%'. The non-null str and str2 are added in the same form. Trace: stored "/x%,/y%," with str
   * "/z" and str2 null gives "/x%,/y%" + ",/z%", which splits into ["/x%", "/y%", "/z%"]. When
   * nothing is stored it returns null, and str and str2 are discarded.
   */
  public static String[] buildExcludedArray(final Context ctx, String str, String str2) {
    String str3 = ctx.getSharedPreferences("ignore", Context.MODE_PRIVATE).getString("excluded", null);
    if (str3 != null) {
      if (str3.length() >= 2) {
        str3 = str3.substring(0, str3.length() - 1);
        if (str != null) {
          str3 = str3 + "," + str + '%';
        }
        if (str2 != null) {
          str3 = str3 + "," + str2 + '%';
        }

        return str3.split(",");
      }
    }
    return null;
  }

  /**
   * String.replace removes every occurrence of the id followed by a comma, so duplicates added by
   * repeated ignoreSong calls all go at once. The argument must match the text that ignoreSong
   * stored, and a missing key leaves the preferences untouched.
   */
  public static void removeIgnoredSong(final String songId, final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("ignore", Context.MODE_PRIVATE);
    final String oldIgnoreString = pref.getString("ignoreall", null);

    if (oldIgnoreString != null) {
      final String newString = oldIgnoreString.replace(songId + ",", "");

      System.out.println(newString);
      final SharedPreferences.Editor editor = pref.edit();
      editor.putString("ignoreall", newString);
      editor.commit();
    }
  }

  /**
   * When "excluded" is absent nothing is written. Otherwise every matching entry is removed in a
   * single replace.
   */
  public static void removeExcludedPath(final String path, final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("ignore", Context.MODE_PRIVATE);
    final String oldIgnoreString = pref.getString("excluded", null);
    if (oldIgnoreString != null) {
      // Entries are stored as the path followed by "%," (see excludePath).
      final String newString = oldIgnoreString.replace(path + "%,", "");
      System.out.println(newString);
      final SharedPreferences.Editor editor = pref.edit();
      editor.putString("excluded", newString);
      editor.commit();
    }
  }

  /**
   * Maps tab index to its title string resource. Indices 6 and 7 both map to the folders title,
   * and SparseIntArray.get returns 0 for any index not listed here.
   */
  private static final SparseIntArray tabIdByIndex = new SparseIntArray();

  static {
    tabIdByIndex.put(0, R.string.tracks);
    tabIdByIndex.put(1, R.string.albums);
    tabIdByIndex.put(2, R.string.artists);
    tabIdByIndex.put(4, R.string.playlists);
    tabIdByIndex.put(5, R.string.recently_played);
    tabIdByIndex.put(3, R.string.genres);
    tabIdByIndex.put(6, R.string.folders);
    tabIdByIndex.put(7, R.string.folders);
  }

  public boolean isPreferOnline() {
    return this.getBoolean2("prefer_online", Boolean.valueOf(false));
  }

  /**
   * @return the library tab displayed when starting the app
   */
  public int getDefaultPage() {
    // The page is stored as a string, e.g. "2" yields 2, while a missing or non-numeric value such
    // as "abc" leaves the default 7.
    int defaultTab = 7;
    try {
      final String currentTab = getString2("default_page", String.valueOf(7));
      defaultTab = Integer.parseInt(currentTab);
    } catch (final NumberFormatException e) {
    }

    return defaultTab;
  }

  /**
   * Cases 0 to 5 each choose a key and its stored default, e.g. actionType 1 reads "double_tap"
   * and falls back to "0". The fallback passed to parseIntOr is actionType itself, not the
   * per-case default. Any other actionType hands parseIntOr an empty string.
   */
  public int getTapAction(final int actionType) {
    String key;
    switch (actionType) {
      case 0:
        key = getString2("single_tap", "1");
        break;
      case 1:
        key = getString2("double_tap", "0");
        break;
      case 2:
        key = getString2("top_to_bottom", "2");
        break;
      case 3:
        key = getString2("bottom_to_top", "3");
        break;
      case 4:
        key = getString2("swipe_gesture", "0");
        break;
      case 5:
        key = getString2("swipe_gesture_right", "2");
        break;
      default:
        key = "";
        break;
    }
    return parseIntOr(key, actionType);
  }

  public boolean isShakeEnabled() {
    return this.getBoolean2("shake", Boolean.valueOf(false));
  }

  public boolean isLockscreenEnabled() {
    return this.getBoolean2("enable_lockscreen", Boolean.valueOf(true));
  }

  public boolean isPreferEmbedded() {
    return this.getBoolean2("prefer_embedded", Boolean.valueOf(false));
  }

  public boolean isPauseOnDisconnect() {
    return this.getBoolean2("pause_on_disconnect", Boolean.valueOf(true));
  }

  public boolean isSupportPlugin() {
    return this.getBoolean2("support_plugin", Boolean.valueOf(true));
  }

  public boolean isFlipToPause() {
    return this.getBoolean2("flip_to_pause", Boolean.valueOf(false));
  }

  public boolean isResumeOnConnect() {
    return this.getBoolean2("resume_on_connect", Boolean.valueOf(true));
  }

  public boolean isObeyHeadset() {
    return this.getBoolean2("obey_headset", Boolean.valueOf(true));
  }

  public boolean isLetterPlaceholder() {
    // The && short-circuits, so the stored flag is read only when AppUtils.isJellyBeanMr1 returns
    // true.
    return AppUtils.isJellyBeanMr1() && this.getBoolean2("letter_placeholder", Boolean.valueOf(false));
  }

  public boolean isShowAllAudio() {
    return this.getBoolean2("show_all_audio", Boolean.valueOf(false));
  }

  public boolean isHideShortTracks() {
    return this.getBoolean2("hide_short_tracks", Boolean.valueOf(false));
  }

  public boolean isPauseOnPhoneCall() {
    return this.getBoolean2("pause_on_phone_call", pauseOnPhoneCallDefault);
  }

  public boolean isPrevious() {
    return this.getBoolean2("previous", Boolean.valueOf(false));
  }

  public boolean isPauseOnFocusLost() {
    return this.getBoolean2("pause_on_focus_lost", pauseOnFocusLostDefault);
  }

  public boolean isResumeAfterPhoneCall() {
    return this.getBoolean2("resume_after_phone_call", resumeAfterPhoneCallDefault);
  }

  public boolean isLockScreenAlbumArt() {
    return this.getBoolean2("lock_screen_album_art", Boolean.valueOf(true));
  }

  /**
   * The defaults split by version: "free", "pluto" and "plutopro" default to 2, while "ellipse"
   * and any other value default to 0. The catch repeats that split, so a stored "x" with version
   * "pluto" yields 2. A switch on a null String throws NullPointerException.
   */
  public int getBackgroundStyle(final String version) {
    int backgroundStyle;
    try {
      final String background;
      switch (version) {
        case "free":
        case "pluto":
        case "plutopro":
          background = getString2("background", String.valueOf(2));
          break;
        case "ellipse":
        default:
          background = getString2("background", String.valueOf(0));

      }

      backgroundStyle = Integer.parseInt(background);
      Log.e("background", String.valueOf(backgroundStyle));
    } catch (final NumberFormatException e) {
      switch (version) {
        case "free":
        case "pluto":
        case "plutopro":
          backgroundStyle = 2;
          break;
        case "ellipse":
        default:
          backgroundStyle = 0;
      }
    }
    return backgroundStyle;
  }

  /**
   * Same pattern as getBackgroundStyle with one default: a missing or unparsable "mini_background"
   * gives 1.
   */
  public int getMiniBackground() {
    int backgroundStyle;
    try {
      final String background;

      background = getString2("mini_background", String.valueOf(1));
      backgroundStyle = Integer.parseInt(background);
      Log.e("background", String.valueOf(backgroundStyle));
    } catch (final NumberFormatException e) {
      backgroundStyle = 1;
    }
    return backgroundStyle;
  }


  public boolean isIgnoreOtherApps() {
    return this.getBoolean2("ignore_other_apps", ignoreOtherAppsDefault);
  }

  public boolean isShowTotalTracks() {
    // Always false for non-pro builds, whatever is stored.
    return this.isProVersion() && this.getBoolean2("show_total_tracks", Boolean.valueOf(true));
  }


  /**
   * Tabs are encoded as "index:flag" pairs joined by ';', and only the flag "y" means enabled. The
   * order of the string is kept in the result, and onlyEnabled drops the disabled entries.
   */
  public List<SongItem> getVisibleTabs(final boolean onlyEnabled, final boolean proVersion) {

    String defaultTabs;
    if (proVersion) {
      defaultTabs = "0:y;1:y;2:y;6:y;4:y;7:y;3:y";
    } else {
      defaultTabs = "0:y;1:y;2:y;3:y;4:y;5:y;6:y";
    }
    try {
      defaultTabs = getString2("choose_tab", defaultTabs);
      if (proVersion) {
        // For pro, every '5' in the string becomes '7', so a stored recently-played tab (5) turns
        // into index 7, which tabIdByIndex maps to the folders title.
        defaultTabs = defaultTabs.replaceAll("5", "7");
      }
    } catch (final Exception ex) {
      ex.printStackTrace();
    }

    final String[] tabs = defaultTabs.split(";");

    final List<SongItem> visibleTabs = new ArrayList<SongItem>();
    for (String tab : tabs) {
      final String[] attributes = tab.split(":");
      // Pieces without exactly one ':' are skipped silently. A non-numeric index is logged and
      // skipped, and an unknown index still yields a SongItem with title resource 0.
      if (attributes.length == 2) {
        boolean enabled;
        try {
          final int tabIndex = Integer.parseInt(attributes[0]);
          enabled = "y".equals(attributes[1]);
          final SongItem songItem = new SongItem(tabIndex, tabIdByIndex.get(tabIndex), enabled);
          if (!onlyEnabled) {
            visibleTabs.add(songItem);
          } else {
            if (songItem.isEnabled()) {
              visibleTabs.add(songItem);
            }
          }
        } catch (final Exception e) {
          Log.e("Error", e.getMessage());
        }
      }
    }
    return visibleTabs;
  }


  /**
   * Reads the int stored under the given key, defaulting to 5 for pro and 3 otherwise, and reports
   * hidden only for 0.
   */
  public boolean isItemHidden(final String version) {
    if (isProVersion()) {
      return getInt(version, 5) == 0;
    } else {
      return getInt(version, 3) == 0;
    }
  }

  /**
   * Only 1, 2 and 3 count as shown. With nothing stored, a pro build reads 5, so isItemShown and
   * isItemHidden are both false for it.
   */
  public boolean isItemShown(final String version) {
    int type;
    if (isProVersion()) {
      type = getInt(version, 5);
    } else {
      type = getInt(version, 3);
    }
    return type == 1 || type == 3 || type == 2;
  }

  /**
   * The "free" layout defaults to 3 and all others to 0. The match ignores case, and a null
   * argument throws.
   */
  public int getPlaylistLayout(String activityLayout) {
    if (activityLayout.equalsIgnoreCase("free")) {
      return getInt("playlist_layout", 3);
    } else {
      return getInt("playlist_layout", 0);
    }
  }

  /**
   * Settings 0-5 pick the row layout (card or palette rows), with dark variants used when the light
   * theme is on or dark is requested. Any other value keeps the light card row even when dark is asked for.
   */
  public int getTabIconRes(final String tabName, final boolean dark) {
    int pictureRes = R.layout.grid_items_cards_light;

    int tabSetting = getTabSetting(tabName);
    // With nothing stored, the setting is 5 for pro and 3 otherwise, and both pick the card rows.
    // For example, a free build with lightTheme true gets grid_items_cards_dark.
    switch (tabSetting) {
      case 0:
        pictureRes = DisplayState.getInstance().lightTheme || dark ? R.layout.grid_items_cards_dark :
            R.layout.grid_items_cards_light;
        break;
      case 1:
        pictureRes = DisplayState.getInstance().lightTheme || dark ? R.layout.grid_items_palette_dark :
            R.layout.grid_items_palette_light;
        break;
      case 2:
        pictureRes = DisplayState.getInstance().lightTheme || dark ? R.layout.grid_items_palette_dark :
            R.layout.grid_items_palette_light;
        break;
      case 3:
        pictureRes = DisplayState.getInstance().lightTheme || dark ? R.layout.grid_items_cards_dark :
            R.layout.grid_items_cards_light;
        break;
      case 4:
        pictureRes = DisplayState.getInstance().lightTheme || dark ? R.layout.grid_items_palette_dark :
            R.layout.grid_items_palette_light;
        break;
      case 5:
        pictureRes = DisplayState.getInstance().lightTheme || dark ? R.layout.grid_items_cards_dark :
            R.layout.grid_items_cards_light;
        break;

    }
    return pictureRes;
  }

  /**
   * The same defaults as isItemHidden and isItemShown, so the three methods agree on what an unset
   * tab means.
   */
  private int getTabSetting(final String tabName) {
    if (isProVersion())
      return getInt(tabName, 5);
    return getInt(tabName, 3);
  }

  public boolean isUseGlobalStream() {
    return this.getBoolean2("use_global_stream", Boolean.valueOf(true));
  }

  public boolean isLoadAlbumArt() {
    return this.getBoolean2("load_album_art", Boolean.valueOf(true));
  }

  public boolean isStopAfterEachSong() {
    return this.getBoolean2("stop_after_each_song", Boolean.valueOf(false));
  }

  /**
   * The sort settings hold MediaStore column expressions and default to the column constants shown
   * here. The album song order sorts by track and then by title key.
   */
  public String getArtistSortOrder() {
    return getString2("artist_sort_order", MediaStore.Audio.Media.ARTIST_KEY);
  }

  public String getAlbumSongSortOrder() {
    return getString2("album_song_sort_order", MediaStore.Audio.Playlists.Members.TRACK + ", " + MediaStore.Audio.Media.TITLE_KEY);
  }

  public String getSongSortOrder() {
    return getString2("song_sort_order", MediaStore.Audio.Media.TITLE_KEY);
  }

  public boolean isTabEnabled(final String tabName) {
    // Both conditions must hold: the per-tab setting must be nonzero, and the shared "use" flag
    // (default true) must be set.
    return getTabSetting(tabName) != 0 && this.getBoolean2("use", Boolean.valueOf(true));
  }


  /**
   * Reads the same key as getTabSetting, but with a default based on the screen, so a value saved
   * under tabName affects both methods.
   */
  public int getDisplayMode(Context ctx, final String tabName) {
    boolean isTablet = AppUtils.isTablet(ctx);
    boolean isLandscape = AppUtils.isLandscape(ctx);
    int defaultValue;
    // default column count depends on device type and orientation
    if (isTablet) {
      // Worked defaults: a landscape tablet gives 6, a portrait tablet 4, a landscape phone 4 and
      // a portrait phone 3.
      defaultValue = isLandscape ? 6 : 4;
    } else {
      defaultValue = isLandscape ? 4 : 3;
    }
    return getInt(tabName, defaultValue);
  }


  public void setAlbumArtist(boolean isAlbumArtist) {
    saveBoolean("album_artist", Boolean.valueOf(isAlbumArtist));
  }

  public boolean isCrossFade() {
    // Both cross-fade flags are false for non-pro builds.
    return isProVersion() && getBoolean2("cross_fade", Boolean.valueOf(false));
  }

  public boolean isCrossFadeSongs() {
    return isProVersion() && getBoolean2("cross_fade_songs", Boolean.valueOf(false));
  }

  public int getCrossFadeDuration() {
    // The duration is kept as a string; a missing or unparsable value gives 1000.
    String duration = getString2("cross_fade_duration", "1000");
    int duration2;
    try {
      duration2 = Integer.parseInt(duration);
      Log.e("theme", String.valueOf(duration2));

    } catch (final NumberFormatException e) {
      duration2 = 1000;
    }
    return duration2;
  }

  public String getSinglePressSetting() {
    // The single, double and triple press settings are stored as the strings "0", "1" and "2" by
    // default. Each …Action method passes its setting to AppUtils.parseDuration with 0 as the
    // second argument.
    return getString2("single_press", "0");
  }

  public int getSinglePressAction() {
    return AppUtils.parseDuration(getSinglePressSetting(), 0);
  }

  public String getDoublePressSetting() {
    return getString2("double_press", "1");
  }

  public int getDoublePressAction() {
    return AppUtils.parseDuration(getDoublePressSetting(), 0);
  }

  public String getTriplePressSetting() {
    return getString2("triple_press", "2");
  }

  public int getTriplePressAction() {
    return AppUtils.parseDuration(getTriplePressSetting(), 0);
  }


  public void setExternalSdUri(Uri uri) {
    // Stores the Uri's string form. A null uri throws NullPointerException.
    putString("external_sd_uri", uri.toString());
  }

  public boolean isGapless() {
    // Returns false without reading the flag whenever AppUtils.isJellyBean returns false.
    return AppUtils.isJellyBean() && this.getBoolean2("gapless", Boolean.valueOf(false));
  }

  public boolean isShowSleepTimer() {
    return this.getBoolean2("show_sleep_timer", Boolean.valueOf(false));
  }

  public boolean isShowEq() {
    return this.getBoolean2("show_eq", Boolean.valueOf(false));
  }

  public boolean isUseArtistImageLockScreen() {
    return this.getBoolean2("use_artist_image_lock_screen", Boolean.valueOf(false));
  }

  public boolean isUseArtistImagePlayingView() {
    return this.getBoolean2("use_artist_image_playing_view", Boolean.valueOf(false));
  }

  public boolean isUseArtistImageWidget() {
    return this.getBoolean2("use_artist_image_widget", Boolean.valueOf(false));
  }

  public boolean isBlurAlbumArtWidget() {
    return this.getBoolean2("blur_album_art_widget", Boolean.valueOf(false));
  }

  public boolean isBlurAlbumArtLockScreen() {
    return this.getBoolean2("blur_album_art_lock_screen", Boolean.valueOf(false));
  }


  public boolean isPermissionDenied() {
    return this.getBoolean2("permission_denied", Boolean.valueOf(false));
  }

  public void setPermissionDenied() {
    saveBoolean("permission_denied", Boolean.valueOf(true));
  }

  public float getShakeThreshold() {
    // These float settings go straight to the inherited prefs object rather than through the
    // string-based helpers. Their defaults are 8.0, 10.0 and 1.0, and each setter commits
    // synchronously.
    return prefs.getFloat("shake_threshold", 8.0f);
  }

  public void setShakeThreshold(float shakeThreshold) {
    prefs.edit().putFloat("shake_threshold", shakeThreshold).commit();
  }

  public float getFlipThreshold() {
    return prefs.getFloat("flip_threshold", 10.0f);
  }

  public void setFlipThreshold(float flipThreshold) {
    prefs.edit().putFloat("flip_threshold", flipThreshold).commit();
  }

  public float getHeadsetConnectVolume() {
    return prefs.getFloat("headset_connect_volume", 1.0f);
  }

  public void setHeadsetConnectVolume(float headsetConnectVolume) {
    prefs.edit().putFloat("headset_connect_volume", headsetConnectVolume).commit();
  }

  public boolean isInvertNotification() {
    return getBoolean2("invert_notification", Boolean.valueOf(false));
  }

  public boolean isPreviousTrackButton() {
    return getBoolean2("previous_track_button", Boolean.valueOf(true));
  }

  public boolean isTintNotification() {
    return getBoolean2("tint_notification", Boolean.valueOf(false));
  }

  public boolean isAlbumArtBelowToolbar(final String activityLayout) {
    // The default is true only for the exact string "free"; unlike getPlaylistLayout, the match
    // here is case-sensitive.
    switch (activityLayout) {
      case "free":
        return getBoolean2("album_art_below_toolbar", Boolean.valueOf(true));
      default:
        return getBoolean2("album_art_below_toolbar", Boolean.valueOf(false));
    }

  }

  public final int getServiceTimeout() {
    // Stays 1 when "service_timeout" is not numeric, e.g. a stored "5" gives 5 while "abc" gives
    // 1.
    int time = 1;
    try {
      time = Integer.parseInt(getServiceTimeoutValue());
      Log.e("TIMEOUT", String.valueOf(time));

    } catch (NumberFormatException e) {

    }

    return time;
  }

  public final String getServiceTimeoutValue() {
    return getString2("service_timeout", "1");
  }

  /**
   * Copies the stored theme colours into DisplayState through the shared instance, so
   * getInstance must have run first.
   */
  public static void refreshDefaults() {
    instance.applyColors();
  }

  public boolean isTintedNavigationBar() {
    return getBoolean2("tinted_navigation_bar", Boolean.valueOf(false));
  }

  /**
   * The theme background chosen in the theme list: the entry of the drawable array at the saved
   * "theme_background_pos" (default the first), or 0 when that entry is not a resource.
   */
  public int getBackgroundResId(final Activity activity) {
    final TypedArray backgrounds = activity.getResources().obtainTypedArray(R.array.drawable);
    final int resId = backgrounds.getResourceId(getInt("theme_background_pos", 0), 0);
    // Recycling hands the TypedArray back to the framework. resId has already been copied out as
    // an int, so the returned value stays valid.
    backgrounds.recycle();
    return resId;
  }



}
