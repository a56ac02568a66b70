/*
 * Applies the saved theme mode and the stored primary color to the action bar, the status bar and
 * the navigation bar of music screens. When DeviceUtils reports a transparent theme, the bar
 * backgrounds become transparent and the primary color is used for the navigation bar only.
 */
package us.syvitro.marine.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;

import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.crashlytics.android.Crashlytics;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import us.syvitro.activities.BaseActivity;
import us.syvitro.marine.utils.DeviceUtils;
import us.syvitro.util.AppUtils;
import us.syvitro.util.DisplayState;
import us.syvitro.util.AppSettings;

public abstract class BaseMusicActivity extends BaseActivity
{
    @Override
    protected final int loadThemeMode()
    {
        // "0" is the default when no base theme is saved. The dark flag is copied into the
        // Material Dialogs theme singleton so that its dialogs use the same light or dark mode.
        themeMode = AppSettings.getInstance(this).loadBaseTheme("0");
        ThemeSingleton.get().darkTheme = isDarkTheme();
        return themeMode;
    }

    @Override
    public final void setActionBarBackground(int color) {
        ActionBar ab = getSupportActionBar();
        if(DeviceUtils.isTransparentTheme()){
            ab.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }else ab.setBackgroundDrawable(new ColorDrawable(color));
    }


    @Override
    protected void onResume()
    {
        // Any exception thrown by the superclass's onResume is logged to Crashlytics and
        // swallowed, so it does not propagate out of this method.
        try
        {
            super.onResume();
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }
    }

    public final void applyDefaultStatusBarTint()
    {
        applyPrimaryColor(DisplayState.getInstance().getPrimaryColor());
    }

    public final void refreshTintColor()
    {
        applyNavigationBarColor(DisplayState.getInstance().getPrimaryColor());
    }

    /**
     * Acts only when AppUtils.isKitKat() is true. In a transparent theme the status bar turns
     * transparent and the primaryColor argument is ignored; the stored primary color goes to the
     * navigation bar instead.
     */
    @Override
    public final void applyPrimaryColor(int primaryColor)
    {
        if (AppUtils.isKitKat()){
            if(DeviceUtils.isTransparentTheme()){
                if(tintManager == null)
                    tintManager = new SystemBarTintManager(this);
                tintManager.setStatusBarTintColor(Color.TRANSPARENT);

                applyNavigationBarColor(DisplayState.getInstance().getPrimaryColor());
            }
            else applyStatusBarTint(primaryColor);
        }
    }
}
