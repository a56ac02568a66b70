/*
 * Runs the main music screen. It picks a dark or light layout, puts the starting library fragment
 * in R.id.container, sets up the sliding player panel and the navigation drawer, and asks for
 * storage permission, whose answer comes back through onPermissionGranted or onPermissionDenied.
 * Drawer taps go to onDrawerItemSelected, which opens the panel, swaps fragments or starts other
 * activities. Theme and accent changes arrive as local broadcasts to ThemeColorReceiver, which
 * restyles the activity, saves the colors through the playback object and updates the current
 * fragment. Back presses unwind the panel, then the drawer, then the back stack, before an exit ad
 * or finish.
 */
package us.syvitro.marine.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import us.syvitro.AppLockerPrompt;
import us.syvitro.FeedbackDialog;
import us.syvitro.activities.BaseActivity;
import us.syvitro.ellipse.R;
import us.syvitro.marine.fragments.AdFragment;
import us.syvitro.marine.fragments.LibraryFragment;
import us.syvitro.marine.fragments.LibraryHomeFragment;
import us.syvitro.marine.fragments.MainAdFragment;
import us.syvitro.marine.fragments.PersonalizedFragment;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.utils.ActivityLauncher;
import us.syvitro.marine.utils.AdManager;
import us.syvitro.marine.utils.LicenseChecker;
import us.syvitro.marine.helpers.MusicUtils;
import us.syvitro.util.AppNavigator;
import us.syvitro.util.DialogUtils;
import us.syvitro.util.FragmentUtils;
import us.syvitro.util.AppSettings;
import us.syvitro.util.Toaster;

public class MainActivity extends PlayQueueActivity implements BaseActivity.PermissionCallback {

    /**
     * Registered in onCreate for both color actions and unregistered in onDestroy, so each created
     * activity holds exactly one registration.
     */
    private ThemeColorReceiver themeColorReceiver;

    /**
     * Assigned in onCreate, so it is non-null in every later lifecycle method; onDestroy and the
     * no-ad back path both call destroy on it.
     */
    private AdManager adManager;

    /**
     * Stays null until a back press reaches the exit-ad branch, which is why onDestroy checks it
     * before clearing its queued callbacks.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the init calls and findViewById below, since they look up
        // views inside it.
        if (isDarkTheme()) {
            setContentView(R.layout.activity_main_dark);
        } else {
            setContentView(R.layout.activity_main);
        }

        final AppSettings prefs = AppSettings.getInstance(this);

        // AppSettings keeps its own preferences, so this activity receives their changes as well as
        // the default ones.
        prefs.getSharedPrefs().registerOnSharedPreferenceChangeListener(this);

        adManager = new AdManager();
        // The activity is bound right after construction so the later loadAds and showExitAd calls
        // have it.
        adManager.setActivity(this);

        initActionBar();

        // A recreated screen keeps the fragment and back stack that were restored into R.id.container.
        if (savedInstanceState == null) {
            // Always true for this build
            if ("ellipse".equalsIgnoreCase("ellipse")) {
                // The starting screen is MainAdFragment, the library home list, so isLibraryShown is
                // true from the start.
                FragmentUtils.replaceFragment(this, new MainAdFragment());
            } else {
                FragmentUtils.replaceFragment(this, new AdFragment());
            }
        }

        setHeaderView(findViewById(R.id.dummy));

        initSlidingPanel();
        // Eleven icons go in with the drawer_array strings; onDrawerItemSelected acts on positions
        // 1 to 11 and ignores any other position, including 0.
        initNavigationDrawer(new int[]{R.drawable.ic_headset_white_24dp, R.drawable.ic_drawer_library,
                        R.drawable.ic_audiotrack_white_24dp, R.drawable.ic_settings_light,
                        R.drawable.equalizer_light, R.drawable.ic_headset_white_24dp,
                        R.drawable.ic_timer_white, R.drawable.ic_share_white,
                        R.drawable.ic_menu_star, R.drawable.ic_feedback_white_24dp,
                        R.drawable.ic_menu_help},
                getResources().getStringArray(R.array.drawer_array));

        initViews();

        // Makes the hardware volume keys change music volume while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final Intent intent = getIntent();
        // A missing "notify" extra counts as false.
        expandPanelDelayed(intent.getBooleanExtra("notify", false));

        new PlayQueueActivity.PresetSeeder(this).execute();

        // Asks for storage on launch; the answer arrives in onPermissionGranted/onPermissionDenied.
        checkStoragePermission();

        themeColorReceiver = new ThemeColorReceiver();
        // One receiver serves both actions, and its onReceive branches on the action string.
        final IntentFilter themeColorChangedFilter = new IntentFilter("theme_color_changed");

        themeColorChangedFilter.addAction("accent_color_changed");
        LocalBroadcastManager.getInstance(this).registerReceiver(themeColorReceiver, themeColorChangedFilter);

        // The licensed branch uses showIfNotDismissed and the other uses showOnLaunch, with the
        // same message; both callbacks return on every action, so the dialog result changes
        // nothing here.
        if(LicenseChecker.isLicensed(this)) {
            AppLockerPrompt.showIfNotDismissed(this,"Download our New App Locker App,Makes Locking Apps and Hiding Files a Simple and Beautiful Experience",new DialogUtils.ResultCallback() {
                @Override
                public final void onResult(DialogAction action) {
                    switch (action) {
                        case NEGATIVE:
                        case NEUTRAL:
                            return;
                        default:
                            return;
                    }
                }
            });
        } else {
            AppLockerPrompt.showOnLaunch(this,"Download our New App Locker App,Makes Locking Apps and Hiding Files a Simple and Beautiful Experience",new DialogUtils.ResultCallback() {
                @Override
                public final void onResult(DialogAction action) {
                    switch (action) {
                        case NEGATIVE:
                        case NEUTRAL:
                            return;
                        default:
                            return;
                    }
                }
            });
        }
    }

    @Override
    public final void onPermissionGranted() {
        // The refresh broadcast is sent first, then the playback connection is ensured.
        sendBroadcast(new Intent("MusicService.REFRESH"));
        ensurePlaybackConnection();
    }

    @Override
    public final void onPermissionDenied() {
        // Only sets the inherited flag; nothing else in this class reads it.
        pendingPermissionCheck = true;
    }

    /**
     * True once the playback connection has been set up (onCreate, or ensurePlaybackConnection
     * after a disconnect cleared it).
     */
    public final boolean isInitialized() {
        return playbackConnection != null;
    }

    @Override
    public final int getTaskIconRes() {
        return R.drawable.ic_launcher_music_player;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Teardown order: ads first, then the color receiver registered in onCreate, then any
        // exit-ad callbacks still queued on handler, all before the superclass destroys the
        // activity.
        adManager.destroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(themeColorReceiver);

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        expandPanelDelayed(getIntent().getBooleanExtra("notify", false));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled here, and it collapses the panel only when it is fully
        // expanded, doing nothing in any other state; every other view id goes to the superclass.
        switch (v.getId()) {
            case R.id.back_arrow:
                if (slidingPanel.getPanelState() == PanelState.EXPANDED) {
                    slidingPanel.setPanelState(PanelState.COLLAPSED);
                }
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public final void onDrawerItemSelected(final int position) {
        switch (position) {
            case 1:
                // An empty queue shows a long toast instead of opening the panel. With a non-empty
                // queue, a panel that is already expanded is left alone.
                if (MusicUtils.getQueueSize(getPlayback()) > 0) {
                    if (slidingPanel != null && slidingPanel.getPanelState() != PanelState.EXPANDED) {
                        // A hidden panel is shown first and then expanded, so a single tap takes
                        // it from hidden to expanded.
                        if (slidingPanel.getPanelState() == PanelState.HIDDEN) {
                            showSlidingPanel();
                        }

                        slidingPanel.setPanelState(PanelState.EXPANDED);
                    }
                } else {
                    Toaster.showMessageRes(this,
                            R.string.nothing_is_playing_or_queued_play_songs_to_see_this, Toast.LENGTH_LONG);
                }
                break;
            case 2:
                //Library
                if (!isLibraryShown()) {
                    if ("ellipse".equalsIgnoreCase("ellipse")) {
                        FragmentUtils.replaceFragment(this, new MainAdFragment());
                    } else {
                        FragmentUtils.replaceFragment(this, new AdFragment());
                    }
                }
                break;
            case 3:
                // Personalized opens only from a library screen; from anywhere else the tap is
                // dropped and the title stays unchanged.
                if (!isLibraryShown()) {
                    return;
                }

                getSupportActionBar().setTitle(R.string.menu_personalized);
                FragmentUtils.replaceFragment(this, new PersonalizedFragment());
                break;
            case 4:
                //Settings
                ActivityLauncher.startActivitySafely(this, new Intent(this,
                                SettingsActivity.class),
                        R.string.no_app_found);
                break;
            case 5:
                //Equalizer
                ActivityLauncher.startActivitySafely(this, new Intent(this, EqualizerActivity.class),
                        R.string.no_app_found);
                break;
            case 6:
                // Pro users get a toast; everyone else is sent to the package named by
                // R.string.pro_package_name.
                if (AppSettings.getInstance(this).isProVersion()) {
                    Toast.makeText(MainActivity.this, R.string.appturbo_popup, Toast.LENGTH_LONG).show();
                } else {
                    AppNavigator.openApp(this, getString(R.string.pro_package_name));
                }
                break;
            case 7:
                showSleepTimer();
                break;
            case 8:
                // The share text is the intro, the app label, then each store prefix followed
                // directly by the package name, with single spaces between. For a label A and
                // package p it reads "Recommend you download this app named A from link:…id=p or
                // Google play link:…id=p".
                final String packageName = getPackageName();
                final String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
                final String intro = "Recommend you download this app named ";
                final String shortLink = "from link:https://play.google.com/store/apps/details?id=";
                final String longLink = "or Google play link:market://details?id=";
                final String share = intro + appName + " " + shortLink + packageName +
                        " " + longLink + packageName;
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, share);
                final String shareVia = getResources().getString(R.string.share_via);
                ActivityLauncher.startActivitySafely(this,
                        Intent.createChooser(shareIntent, shareVia), R.string.no_app_found);
                break;
            case 9:
                FeedbackDialog.showFeedback(this, getString(R.string.dev_email));
                break;
            case 10:
                AppNavigator.sendFeedback(this, "Feedback for", getString(R.string.dev_email),
                        getString(R.string.app_name));
                break;
            case 11:
                //Excluded Paths
                final Intent excludedIntent = new Intent(this, ExcludedPathActivity.class);
                excludedIntent.putExtra("type", 2);
                ActivityLauncher.startActivitySafely(this, excludedIntent,
                        R.string.no_app_found);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * @param color Theme color
     */
    public final void onThemeColorChanged(final int color) {

        // Both saved preferences are read again from AppSettings rather than taken from color,
        // which only sets the task, primary and action bar colors. The player.refresh broadcast
        // goes last, after both values are stored.
        applyMiniPlayerColors();
        setTaskColor(color);
        MusicUtils.savePreference(getPlayback(),
                "theme_color_new",
                AppSettings.getInstance(this).getThemeColor());

        MusicUtils.savePreference(getPlayback(),
                "theme_color_position",
                AppSettings.getInstance(this).getThemeColorPosition());
        applyPrimaryColor(color);
        applyTintBackground();
        refreshDrawer();
        setActionBarBackground(color);
        sendBroadcast(new Intent("player.refresh"));
    }

    public final void refreshTheme() {
        // Checked because adManager is set only in onCreate; this method reloads ads and nothing
        // else.
        if (adManager != null) {
            adManager.loadAds(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume as well as after a granted permission, so each return to the screen
        // calls ensurePlaybackConnection again.
        ensurePlaybackConnection();
    }

    private boolean isLibraryShown() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // An empty container returns false, as does any fragment other than the two library types.
        final Fragment currentFragment = fragmentManager.findFragmentById(R.id.container);
        return currentFragment != null && (currentFragment instanceof LibraryFragment || currentFragment instanceof LibraryHomeFragment);
    }

    @Override
    public void onBackPressed() {
        // Back handling runs in a fixed order, each step stopping the rest: an expanded or
        // anchored panel collapses, then an open drawer closes, then the back stack pops, and only
        // then does the exit path run.
        if (slidingPanel != null && (slidingPanel.getPanelState() == PanelState.EXPANDED || slidingPanel.getPanelState() == PanelState.ANCHORED)) {
            slidingPanel.setPanelState(PanelState.COLLAPSED);
        } else if (isDrawerOpen()) {
            closeDrawer();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Any exception from the superclass back handling finishes the activity instead of
            // propagating.
            try {
                super.onBackPressed();
            } catch (Exception e) {
                finish();
            }
        } else if (!adManager.isAdReady()) {
            adManager.destroy();
            finish();
        } else {
            // A new handler is made for each attempt and kept so onDestroy can clear it. If
            // showExitAd returns false the activity finishes now; otherwise it stays open at this
            // point.
            handler = new Handler();
            if (!adManager.showExitAd(this, handler)) {
                finish();
            }
        }
    }

    /**
     * Handles the two local color broadcasts on the activity's instance. The theme branch restyles
     * the activity as a whole, while the accent branch saves accent preferences, reinitializes
     * images and recolors the current fragment.
     */
    private final class ThemeColorReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("theme_color_changed".equals(action)) {
                // A broadcast without a "color" extra is treated as red.
                final int color = intent.getIntExtra("color", Color.RED);

                onThemeColorChanged(color);

                final FragmentManager fragmentManager = getSupportFragmentManager();
                final Fragment currentFragment = fragmentManager.findFragmentById(R.id.container);

                if (currentFragment != null) {
                    if (currentFragment instanceof LibraryFragment) {
                        final LibraryFragment libraryFragment = (LibraryFragment) currentFragment;
                        // LibraryHomeFragment gets no update on a theme change, only on an accent
                        // change.
                        libraryFragment.applyTheme();
                    } else if (currentFragment instanceof PersonalizedFragment) {
                        final PersonalizedFragment dashboardFragment = (PersonalizedFragment) currentFragment;
                        dashboardFragment.applyThemeColors();
                    }
                }
            } else if ("accent_color_changed".equals(action)) {
                final int color = intent.getIntExtra("color",
                        Color.RED);
                // The extra's color goes only to the fragment. Saved preferences come from
                // AppSettings.
                applyThemeColors();
                updateDrawer();

                MusicUtils.savePreference(getPlayback(),
                        "accent_color",
                        AppSettings.getInstance(MainActivity.this).getAccentColor());

                MusicUtils.savePreference(getPlayback(),
                        "accent_color_position",
                        AppSettings.getInstance(MainActivity.this).getAccentColorPosition());

                // ImageLoader is fetched with this activity before init is called, and both run on
                // every accent change.
                ImageLoader.getInstance(MainActivity.this);
                ImageLoader.init();

                sendBroadcast(new Intent("player.refresh"));

                final FragmentManager fragmentManager = getSupportFragmentManager();
                final Fragment currentFragment = fragmentManager.findFragmentById(R.id.container);

                if (currentFragment != null) {
                    if (currentFragment instanceof LibraryFragment) {
                        final LibraryFragment fragment = (LibraryFragment) currentFragment;
                        // Both the FAB and the tab indicator take the color from the broadcast,
                        // while LibraryHomeFragment only gets a static clearState call.
                        fragment.setFabColor(color);
                        fragment.setIndicatorColor(color);
                    } else if (currentFragment instanceof PersonalizedFragment) {
                        final PersonalizedFragment dashboardFragment = (PersonalizedFragment) currentFragment;
                        dashboardFragment.applyThemeColors();
                    } else if (currentFragment instanceof LibraryHomeFragment) {
                        LibraryHomeFragment.clearState();
                    }
                }
            }
        }
    }

}
