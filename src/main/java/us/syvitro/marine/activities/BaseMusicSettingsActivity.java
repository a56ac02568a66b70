/*
 * Base for settings screens. It reads the stored theme and paints the action bar, status bar and
 * navigation bar, and it makes the bars transparent whenever DeviceUtils reports the transparent
 * theme.
 */
package us.syvitro.marine.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import us.syvitro.activities.BaseSettingsActivity;
import us.syvitro.ellipse.R;
import us.syvitro.marine.utils.DeviceUtils;
import us.syvitro.util.AppUtils;
import us.syvitro.util.AppSettings;

public abstract class BaseMusicSettingsActivity extends BaseSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected final int loadThemeMode() {
        // The stored base theme is read with "0" as the default and kept in themeMode. The dialog
        // library's shared dark flag is then set from isDarkTheme so its dialogs match the screen.
        themeMode = AppSettings.getInstance(this).loadBaseTheme("0");
        ThemeSingleton.get().darkTheme = isDarkTheme();
        return themeMode;
    }

    @Override
    public final void setActionBarBackground(int color) {
        ActionBar ab = getSupportActionBar();
        // Under the transparent theme the bar is transparent whatever colour is passed.
        if (DeviceUtils.isTransparentTheme()) {
            ab.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            ab.setBackgroundDrawable(new ColorDrawable(color));
        }
    }


    @Override
    public final void applyPrimaryColor(int color) {
        // Before KitKat none of this runs, so the primary colour leaves the system bars untouched.
        if (AppUtils.isKitKat()) {
            // The tint manager is created once and reused on later colour changes.
            if (tintManager == null) {
                tintManager = new SystemBarTintManager(this);
            }

            AppSettings.getInstance(this);
            AppSettings.refreshDefaults();
            tintManager.setStatusBarTintEnabled(true);
            if (DeviceUtils.isTransparentTheme()) {
                tintManager.setStatusBarTintColor(Color.TRANSPARENT);
            } else {
                tintManager.setStatusBarTintColor(color);
            }
            if (AppUtils.isLollipop()) {
                // From Lollipop the navigation bar follows the primary colour only when tinting is
                // enabled in settings; otherwise it is black for a dark theme and white for a
                // light one.
                if (!AppSettings.getInstance(this).isTintedNavigationBar()) {

                    if (isDarkTheme()) {
                        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
                    } else {
                        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.white));
                    }
                } else {

                    getWindow().setNavigationBarColor(color);
                }
            }
            // These flags let the layout extend beneath the status bar, where the tint view
            // supplies its colour.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }


}
