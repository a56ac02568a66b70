package us.syvitro.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.preference.Preference;
import android.util.Log;
import android.view.MenuItem;

import com.afollestad.materialdialogs.Theme;

import us.syvitro.dialogs.ColorSelectorDialog;
import us.syvitro.dialogs.ProColorSelectorDialog;
import us.syvitro.dialogs.ThresholdDialog;
import us.syvitro.util.AppSettings;

/**
 * 设置页面的基类Activity
 * 提供颜色选择与数值滑块选择对话框
 */
public abstract class BaseSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 显示颜色选择对话框
     *
     * @param valueRes     0 选择第一个值，否则选择第二个值
     * @param callback     the callback for when a value is selected
     */
    public final void showColorPicker(
            final int valueRes,
            final ColorSelectorDialog.Callback callback) {
        // A valueRes of 0 starts from the dark dialog color; any other value starts from the light
        // one. The same 0 test routes the result to onPrimaryColorChanged or onAccentColorChanged.
        int defValue = valueRes == 0 ? AppSettings.getInstance(BaseSettingsActivity.this).getThemeColorPosition() : AppSettings.getInstance(BaseSettingsActivity.this).getAccentColorPosition();
        // No dialog is shown for an activity that is finishing, since its window may already be
        // gone.
        if (isFinishing()) {
            return;
        }
        final ColorSelectorDialog colorSelectorDialog = new ColorSelectorDialog();
        colorSelectorDialog.show(this, defValue, new ColorSelectorDialog.Callback() {
            @Override
            public void onColorSelected(int index, int color, int darkerColor) {
                // The subclass hook runs before the caller's callback. The callback is optional
                // and may be null.
                if (valueRes == 0)
                    onPrimaryColorChanged(color, index);
                else
                    onAccentColorChanged(color, index);
                if (callback != null) {
                    callback.onColorSelected(index, color, darkerColor);
                }
            }
        });
    }

    /**
     * 显示翻转阈值滑块对话框
     *
     * @param preference    the preference to display the dialog for and to apply to
     */
    public final void showFlipThresholdPicker(
            final Preference preference) {
        // The flip threshold slider tops out at 20. The chosen float is both stored and shown as
        // the summary, for example 12.5 becomes "12.5".
        showSliderDialog(AppSettings.getInstance(this).getFlipThreshold(),
                20, preference.getTitle(), new ThresholdDialog.Callback() {

                    @Override
                    public void onThresholdSelected(float threshold) {
                        AppSettings.getInstance(BaseSettingsActivity.this).setFlipThreshold(threshold);
                        preference.setSummary(String.valueOf(threshold));
                    }
                });
    }

    /**
     * 显示摇晃阈值滑块对话框
     *
     * @param preference    the preference to display the dialog for and to apply result to
     */
    public final void showShakeThresholdPicker(
            final Preference preference) {
        // Same as the flip picker, but the shake threshold has a maximum of 30.
        showSliderDialog(AppSettings.getInstance(this).getShakeThreshold(),
                30, preference.getTitle(), new ThresholdDialog.Callback() {
                    @Override
                    public void onThresholdSelected(float threshold) {
                        AppSettings.getInstance(BaseSettingsActivity.this).setShakeThreshold(threshold);
                        preference.setSummary(String.valueOf(threshold));
                    }
                });
    }

    /**
     * 显示耳机连接音量滑块对话框
     *
     * @param preference    the preference to display the dialog for and to apply result to
     */
    public final void showHeadsetVolumePicker(
            final Preference preference) {
        Log.e("value","value is "+AppSettings.getInstance(this).getHeadsetConnectVolume());
        // The headset volume slider has a maximum of 1, unlike the other sliders.
        showSliderDialog(AppSettings.getInstance(this).getHeadsetConnectVolume(),
                1, preference.getTitle(), new ThresholdDialog.Callback() {
                    @Override
                    public void onThresholdSelected(float threshold) {
                        AppSettings.getInstance(BaseSettingsActivity.this).setHeadsetConnectVolume(threshold);
                        Log.e("value","value is "+threshold);
                        preference.setSummary(String.valueOf(threshold));
                    }
                });
    }

    /**
     * 显示滑块选择框(Slider Dialog)
     *
     * @param defValue        the default slider value
     * @param maxValue        the slider max value
     * @param title         the title for the dialog
     * @param callback      the callback to be invoked
     */
    private void showSliderDialog(
            final float defValue,
            final float maxValue,
            final CharSequence title,
            final ThresholdDialog.Callback callback) {
        // The dialog theme constant is picked by isDarkTheme.
        Theme dialogTheme = isDarkTheme() ? Theme.DARK : Theme.LIGHT;
        if (isFinishing()) {
            return;
        }
        ThresholdDialog dialog = new ThresholdDialog();
        // The title must not be null; a preference without a title fails on toString.
        dialog.show(this, defValue, callback, dialogTheme, maxValue, title.toString());
    }

    /**
     * 第一个值选择后的回调
     *
     * @param color - colour that was chosen
     * @param position  - index of the colour in the picker
     */
    protected abstract void onPrimaryColorChanged(int color, int position);

    /**
     * 第二个值选择后的回调
     *
     * @param color - colour that was chosen
     * @param position  - index of the colour in the picker
     */
    protected abstract void onAccentColorChanged(int color, int position);

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up button acts as back, so it pops fragments before leaving the activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // With an empty back stack, back behaves normally. Otherwise one entry is popped, and if
        // popping throws (for example after the state is saved) the activity finishes instead.
        if (fm.getBackStackEntryCount() == 0) {
            super.onBackPressed();
            return;
        }
        try {
            fm.popBackStack();
        } catch (Exception e) {
            this.finish();
        }
    }

    /**
     * 显示对话框(带有回调返回)
     *
     * @param valueRes       0 选择第一个值，否则选择第二个值
     * @param callback      the callback for when a value is selected
     */
    public final void showProColorPicker(
            final int valueRes,
            final ColorSelectorDialog.Callback callback) {
        // Uses the same valueRes rule as showColorPicker, but shows the pro dialog.
        int defValue = valueRes == 0 ? AppSettings.getInstance(this).getThemeColorPosition() : AppSettings.getInstance(this).getAccentColorPosition();

        if (isFinishing()) {
            return;
        }
        final ProColorSelectorDialog colorSelectorDialog = new ProColorSelectorDialog();
        colorSelectorDialog.show(this, defValue, new ProColorSelectorDialog.Callback() {
            @Override
            public void onProRequested() {
                onPickerReset();
            }

            @Override
            public void onColorSelected(int index, int color, int darkerColor) {
                if (valueRes == 0)
                    onPrimaryColorChanged(color, index);
                else
                    onAccentColorChanged(color, index);
                if (callback != null) {
                    callback.onColorSelected(index, color, darkerColor);
                }
            }
        });
    }

    /**
     * Invoked from the pro dialog's onProRequested callback.
     */
    protected abstract void onPickerReset();
}
