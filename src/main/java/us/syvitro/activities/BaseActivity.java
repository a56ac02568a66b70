package us.syvitro.activities;

import android.app.ActivityManager;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import us.syvitro.ellipse.R;
import us.syvitro.util.AppUtils;
import us.syvitro.util.DisplayState;
import us.syvitro.util.AppSettings;
import us.syvitro.util.StoragePermissionHelper;

/**
 * 所有activity的共同基类
 * 负责主题设置/权限请求/状态栏染色与导航栏染色
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * 权限状态回调接口
     * 由授予了权限/未授予权限两种权限状态的回调
     */
    public interface PermissionCallback {

        /**
         * 授予了权限
         */
        void onPermissionGranted();

        /**
         * 未授予权限
         */
        void onPermissionDenied();
    }

    //当前主题模式 1-暗色主题 0-亮色主题
    public int themeMode = 1;
    //状态栏染色工具
    protected SystemBarTintManager tintManager;
    //状态栏背景view
    protected View headerView;
    //权限请求回调
    private PermissionCallback permissionCallback;

    /**
     * 加载主题
     *
     * @return 保存/读取的主题模式"0-light 1-dark"
     */
    protected int loadThemeMode() {
        // The stored mode is read here, before onCreate calls setTheme, so the theme switch below
        // acts on the saved value rather than the field default of 1.
        themeMode = AppSettings.getInstance(this).loadBaseTheme("0");
        ThemeSingleton.get().darkTheme = isDarkTheme();
        return themeMode;
    }

    public static int getPrimaryColor() {
        return DisplayState.getInstance().getSecondaryColor();
    }

    /**
     * 是否为暗色主题
     *
     * @return true为暗色/false为亮色
     */
    public final boolean isDarkTheme() {
        // Only mode 1 counts as dark; 0, 2 or any other stored value is treated as light here.
        return themeMode == 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate so that views created afterwards use the
        // chosen theme. Mode 2, or any unlisted value, keeps the theme declared for the activity.
        switch (loadThemeMode()) {
            case 0:
                ThemeSingleton.get().darkTheme = false;
                setTheme(R.style.AppThemeLight);
                break;
            case 1:
                ThemeSingleton.get().darkTheme = true;
                setTheme(R.style.AppThemeDark);
                break;
            case 2:
                break;
        }

        // The callback is taken from the subclass itself. Subclasses that do not implement
        // PermissionCallback leave it null, and null is then passed on to the permission helper.
        super.onCreate(savedInstanceState);
        //检测是否实现了权限状态回调接口,未实现则打印错误日志
        if (this instanceof PermissionCallback) {
            permissionCallback = (PermissionCallback) this;
        } else {
            Log.e("permission", "permission callback not implemented");
        }
    }

    /**
     * 请求存储权限
     *
     * @return 权限检测结果
     */
    public final boolean checkStoragePermission() {
        StoragePermissionHelper storageHelper = new StoragePermissionHelper();
        // A new helper is made on each call. It gets the stored denied flag and the callback,
        // which may be null.
        return storageHelper.checkStoragePermission(this, AppSettings.getInstance(this).isPermissionDenied(),
                permissionCallback);
    }

    /**
     * 设置底层导航栏染色
     *
     * @param color the color to be applied
     */
    public final void applyNavigationBarColor(int color) {
        // Applies only from Lollipop on. When nav tint is off, the bar-background flag is cleared
        // so the system draws its own navigation bar. Below Lollipop nothing changes.
        if (AppUtils.isLollipop() && AppSettings.getInstance(this).isTintedNavigationBar()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setNavigationBarColor(color);
        } else if (AppUtils.isLollipop()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * The toolbar must be installed as the support action bar first, because setActionBarColor
     * uses getSupportActionBar without a null check.
     */
    protected final void initActionBar() {
        setUpToolbar();
        applyDefaultActionBar();
    }

    protected final void setUpToolbar() {
        // The layout must contain R.id.toolbar, or the calls below fail on a null view.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (isDarkTheme())
            toolbar.setPopupTheme(R.style.PopupThemeDark);
        else
            toolbar.setPopupTheme(R.style.PopupThemeLight);
        applyStatusBarMargin(toolbar);
        this.setSupportActionBar(toolbar);
    }

    /**
     * Applies a margin to the top of the view to accommodate the status bar
     *
     * @param view the view to apply the margin to
     */
    protected final void applyStatusBarMargin(View view) {
        // From KitKat on, the top margin is set to the status bar height so the view sits below
        // the status bar. This replaces all four margins, so left, right and bottom become 0.
        // Views without margin params are left alone.
        if (AppUtils.isKitKat() && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(0,
                    AppUtils.getStatusBarHeight(this), 0, 0);
            view.requestLayout();
        }
    }

    /**
     * Sets the header view and applies tint
     *
     * @param headerView the view to apply tint to
     */
    protected final void setHeaderView(View headerView) {
        this.headerView = headerView;
        // Below KitKat the view is only stored, with no resize or tint. Above it, the height is
        // set to exactly the status bar height.
        if (AppUtils.isKitKat()) {
            if (this.headerView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) this.headerView.getLayoutParams()).height = AppUtils.getStatusBarHeight(this);
                this.headerView.requestLayout();
            }
            applyTintBackground();
        }
    }

    /**
     * Sets background to primary layout
     */
    protected final void applyTintBackground() {
        // Requires a prior setHeaderView call, because headerView is dereferenced without a check.
        // The status bar tint is made transparent so the header color shows through.
        headerView.setBackgroundColor(DisplayState.getInstance().getPrimaryColor());
        if (tintManager != null) {
            tintManager.setStatusBarTintColor(Color.TRANSPARENT);
        }
    }

    /**
     * Sets the actionbar color and enables back button
     *
     * @param color the color for the actionbar
     */
    protected final void setActionBarColor(int color) {
        // Needs an action bar to exist, unlike setActionBarBackground, which returns when there is
        // none.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarBackground(color);
    }

    /**
     * Applies the default actionbar color (primary layout color)
     */
    protected void applyDefaultActionBar() {
        setActionBarColor(DisplayState.getInstance().getPrimaryColor());
    }

    /**
     * Sets the task description
     *
     * @param color the status bar color
     */
    protected final void setTaskColor(int color) {
        // Lollipop specific, change color of the "Recents screen"
        if (AppUtils.isLollipop()) {
            // The cast only works when getTaskIconRes resolves to a bitmap drawable. Any failure
            // is caught and printed, and the task description stays as it was.
            try {
                setTaskDescription(new ActivityManager.TaskDescription(
                        getString(R.string.app_name),
                        ((BitmapDrawable) ContextCompat.getDrawable(this,
                                getTaskIconRes())).getBitmap(),
                        color));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Subclasses may override this to change the recents icon. It must stay a bitmap drawable for
     * setTaskColor to work.
     */
    public int getTaskIconRes() {
        return R.drawable.task_icon;
    }

    /**
     * Sets the actionbar background color
     *
     * @param color the color to be applied
     */
    public void setActionBarBackground(int color) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setBackgroundDrawable(new ColorDrawable(color));
    }

    /**
     * Sets the primary color of the activity by tinting the status bar and navigation bar.
     *
     * @param color the color to be applied as the primary color
     */
    public void applyPrimaryColor(int color) {
        // The navigation bar is tinted too, from inside applyStatusBarTint.
        applyStatusBarTint(color);
    }

    /**
     * Applies color to the status bar
     *
     * @param color the status bar color
     */
    public final void applyStatusBarTint(int color) {
        if (AppUtils.isKitKat()) {
            // Below method instantiates objects, should only be called once
            if (tintManager == null) {
                tintManager = new SystemBarTintManager(this);
            }
            AppSettings.getInstance(this).applyColors();
            tintManager.setStatusBarTintColor(color);
            tintManager.setStatusBarTintEnabled(true);
            // The navigation bar gets the same color as the status bar, but only when nav tint is
            // enabled.
            applyNavigationBarColor(color);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs again only on Marshmallow and later, where runtime permissions exist. The
        // flag is reset so the check repeats once per request.
        if (pendingPermissionCheck && AppUtils.isMarshmallow()) {
            // Ask for permission again
            checkStoragePermission();
            pendingPermissionCheck = false;
        }
    }

    protected boolean pendingPermissionCheck = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request code 2 is handled. A denial, or a cancelled request with empty arrays,
            // calls the helper again with denied set to true.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    if (permissionCallback != null) {
                        permissionCallback.onPermissionGranted();
                    }
                } else {
                    StoragePermissionHelper permissionHelper = new StoragePermissionHelper();
                    permissionHelper.checkStoragePermission(this, true, permissionCallback);
                }
                // This flag is recorded after every result for code 2, including a grant.
                AppSettings.getInstance(this).setPermissionDenied();
            }
        }
    }

    /**
     * 设置任务颜色，并将强调色应用到对话框按钮与控件
     */
    protected final void applyColors() {
        // The recents color comes from the stored primary color, not from the DisplayState color
        // used for the bars.
        setTaskColor(AppSettings.getInstance(this).getThemeColor());
        int accentColor = AppSettings.getInstance(this).getAccentColor();
        ThemeSingleton.get().positiveColor = com.afollestad.materialdialogs.util.DialogUtils.getActionTextStateList(this, accentColor);
        ThemeSingleton.get().neutralColor = com.afollestad.materialdialogs.util.DialogUtils.getActionTextStateList(this, accentColor);
        ThemeSingleton.get().negativeColor = com.afollestad.materialdialogs.util.DialogUtils.getActionTextStateList(this, accentColor);
        ThemeSingleton.get().widgetColor = accentColor;
    }
}
