/*
 * Hosts a pager fragment from createPagerFragment under a toolbar that shows its title, and
 * recolors the status bar, navigation bar and action bar when color broadcasts arrive. onCreate
 * applies the theme, layout, colors and toolbar, then places the fragment through FragmentUtils
 * and sizes the status bar header view. ThemeColorReceiver is registered in onCreate and
 * unregistered in onDestroy. It recolors the bars on a theme color change and passes color changes
 * to the fragment in R.id.contentContainer when that fragment is a ThemeAwareFragment.
 */
package us.syvitro.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.view.Menu;

import us.syvitro.ellipse.R;
import us.syvitro.base.ThemeAwareFragment;
import us.syvitro.util.DisplayState;
import us.syvitro.util.FragmentUtils;
import us.syvitro.util.AppSettings;

/**
 * Toolbar view pager fragment activity
 * Provides a toolbar on top of a pager fragment
 */
public abstract class ToolbarViewPagerFragmentActivity extends BaseActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        BaseActivity.PermissionCallback {

    /**
     * Registered in onCreate; onDestroy unregisters this same instance.
     */
    private ThemeColorReceiver colorReceiver;

    /**
     * @return the pager fragment to be used
     */
    protected abstract Fragment createPagerFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_activity);
        applyColors();
        initActionBar();

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Runs after initActionBar has set the toolbar as the support action bar; the title is
            // shown only when an action bar exists.
            actionBar.setDisplayShowTitleEnabled(true);
        }

        // Creates the status bar tint manager on KitKat and later, so it must come before
        // setHeaderView, which makes that tint transparent behind the header view.
        applyPrimaryColor(DisplayState.getInstance().getPrimaryColor());

        FragmentUtils.replaceFragment(this, createPagerFragment());

        setHeaderView(findViewById(R.id.statusBarBackground));

        // Preference changes are delivered to onSharedPreferenceChanged, which subclasses
        // implement.
        AppSettings.getInstance(this).getSharedPrefs().registerOnSharedPreferenceChangeListener(this);

        colorReceiver = new ThemeColorReceiver();
        IntentFilter filter = new IntentFilter("theme_color_changed");
        filter.addAction("accent_color_changed");
        LocalBroadcastManager.getInstance(this).registerReceiver(colorReceiver, filter);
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
        LocalBroadcastManager.getInstance(this).unregisterReceiver(colorReceiver);

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Handles the theme color update event (actual color change)
     *
     * @param primaryColor the new primary color
     */
    public final void onThemeColorChanged(int primaryColor) {
        applyPrimaryColor(primaryColor);
        // Uses DisplayState's primary color, not primaryColor, for headerView, and needs
        // setHeaderView to have run first.
        applyTintBackground();
        setActionBarBackground(primaryColor);
        sendBroadcast(new Intent("refresh_app_ui"));
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        // BaseActivity's onResume re-runs a pending storage permission check on Marshmallow and
        // later.
        super.onResume();

    }

    /**
     * Receiver responsible for receiving the theme update intent
     */
    private final class ThemeColorReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("theme_color_changed".equals(action)) {
                // Without a "color" extra the fallback Color.RED is applied to the bars.
                int color = intent.getIntExtra("color", Color.RED);
                onThemeColorChanged(color);

                // Only a fragment in R.id.contentContainer that implements ThemeAwareFragment is
                // refreshed.
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.contentContainer);
                if (f != null && (f instanceof ThemeAwareFragment)) {
                    ((ThemeAwareFragment) f).refreshTheme();
                }
            } else if ("accent_color_changed".equals(action)) {
                int color = intent.getIntExtra("color", Color.RED);
                // Goes out through Context.sendBroadcast, so this locally registered receiver does
                // not get it back.
                sendBroadcast(new Intent("refresh_app_ui"));
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.contentContainer);
                if (f != null && (f instanceof ThemeAwareFragment)) {
                    ((ThemeAwareFragment) f).applyThemeColor(color);
                }
            }
        }
    }
}
