/*
 * Hosts a content fragment under a toolbar beside a navigation drawer fragment, both built by
 * subclasses through the abstract factory methods, and keeps the bars and the content in step with
 * color changes. onCreate builds the screen in a fixed order: the theme from BaseActivity, then
 * the layout, colors, toolbar and status bar tint, then the two fragments and the status bar
 * header view. Color changes arrive as local broadcasts on ThemeColorReceiver, which recolors the
 * bars and forwards the change to the content fragment when it is a ThemeAwareFragment.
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
import android.view.Menu;

import us.syvitro.ellipse.R;
import us.syvitro.base.NavigationDrawerFragment;
import us.syvitro.base.ThemeAwareFragment;
import us.syvitro.util.DisplayState;
import us.syvitro.util.AppSettings;

/**
 * Toolbar fragment drawer activity
 * Can be used to provide a toolbar on top of a fragment with a drawer too
 */
public abstract class ToolbarFragmentDrawerActivity extends BaseActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        BaseActivity.PermissionCallback {


    /**
     * Created and registered in onCreate; onDestroy unregisters this same instance.
     */
    private ThemeColorReceiver themeReceiver;
    /**
     * Kept so onBackPressed can close the drawer; null until onCreate assigns it.
     */
    protected NavigationDrawerFragment drawerFragment;

    /**
     * Creates a toolbar fragment activity
     *
     * @return the fragment to be created
     */
    protected abstract Fragment createContentFragment();

    /**
     * Returns the arguments for the drawer fragment
     *
     * @return the arguments to be applied to the drawer fragment
     */
    protected abstract Bundle createDrawerArguments();

    /**
     * Creates a navigation drawer fragment
     *
     * @return the drawer fragment instance
     */
    protected abstract NavigationDrawerFragment createDrawerFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // BaseActivity sets the light or dark theme here, before the layout is inflated, and
        // stores this activity as its permission callback because it implements
        // PermissionCallback.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_activity);
        applyColors();
        // The layout must contain R.id.toolbar; it becomes the support action bar with the up
        // button enabled and the primary color as background.
        initActionBar();
        // On KitKat and later this creates the status bar tint manager, so it has to run before
        // setHeaderView, whose applyTintBackground then turns that tint transparent and lets the
        // header view show the color.
        applyPrimaryColor(DisplayState.getInstance().getPrimaryColor());

        // Create and set fragment
        final Fragment fragment = createContentFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.contentContainer, fragment).commit();

        setHeaderView(findViewById(R.id.statusBarBackground));

        drawerFragment = createDrawerFragment();
        // The arguments are set before the transaction below adds the fragment.
        drawerFragment.setArguments(createDrawerArguments());

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.drawerContainer, drawerFragment).commit();

        AppSettings.getInstance(this).getSharedPrefs().registerOnSharedPreferenceChangeListener(this);

        themeReceiver = new ThemeColorReceiver();
        // Both actions come through LocalBroadcastManager, so only broadcasts sent inside this app
        // reach the receiver.
        IntentFilter filter = new IntentFilter("theme_color_changed");
        filter.addAction("accent_color_changed");
        LocalBroadcastManager.getInstance(this).registerReceiver(themeReceiver, filter);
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
        LocalBroadcastManager.getInstance(this).unregisterReceiver(themeReceiver);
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
     * Handles the theme color change event (actual color change)
     *
     * @param primaryColor the new primary color
     */
    public final void onThemeColorChanged(int primaryColor) {
        applyPrimaryColor(primaryColor);
        // Colors headerView from DisplayState's primary color rather than from primaryColor, so
        // setHeaderView must already have run.
        applyTintBackground();
        setActionBarBackground(primaryColor);
        // Sent with Context.sendBroadcast, not LocalBroadcastManager, so ThemeColorReceiver does
        // not receive it.
        sendBroadcast(new Intent("refresh_app_ui"));
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        // BaseActivity's onResume repeats the storage permission check when pendingPermissionCheck
        // is set on Marshmallow and later.
        super.onResume();

    }

    /**
     * An open drawer is closed and back handling stops there; only with the drawer closed does the
     * default back handling run.
     */
    @Override
    public void onBackPressed() {
        // Close drawer if visible
        if (drawerFragment != null && drawerFragment.isDrawerOpen()) {
            if (drawerFragment != null) {
                drawerFragment.closeDrawer();
            }
            return;
        }
        super.onBackPressed();
    }

    /**
     * Receiver responsible for causing a theme color update
     */
    private final class ThemeColorReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("theme_color_changed".equals(action)) {
                // A broadcast without a "color" extra falls back to Color.RED, so the bars turn
                // red.
                int color = intent.getIntExtra("color", Color.RED);
                onThemeColorChanged(color);

                Fragment f = getSupportFragmentManager().findFragmentById(R.id.contentContainer);
                if (f != null && (f instanceof ThemeAwareFragment)) {
                    ((ThemeAwareFragment) f).refreshTheme();
                }
            } else if ("accent_color_changed".equals(action)) {
                // An accent change leaves the bars alone; the color only goes to the content
                // fragment, and refresh_app_ui is still sent.
                int color = intent.getIntExtra("color", Color.RED);
                sendBroadcast(new Intent("refresh_app_ui"));
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.contentContainer);
                if (f != null && (f instanceof ThemeAwareFragment)) {
                    ((ThemeAwareFragment) f).applyThemeColor(color);
                }
            }
        }
    }
}
