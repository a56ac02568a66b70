package us.syvitro;

import us.syvitro.ellipse.R;

/**
 * Resource ids read by the shared base classes and dialogs, grouped by kind. Every field is the
 * matching id of the app's generated R class.
 */
public final class R2 {

    private R2() {
    }

    public static final class ThemeIds {
        public static final int appThemeLight = R.style.AppThemeLight;
        public static final int appThemeDark = R.style.AppThemeDark;
        public static final int popupThemeLight = R.style.PopupThemeLight;
        public static final int popupThemeDark = R.style.PopupThemeDark;
    }

    public static final class Strings {
        public static final int appName = R.string.app_name;
        public static final int color_selector_title = R.string.color_selector_title;
        public static final int pro_button = R.string.pro_button;
        public static final int seek_bar_confirm = R.string.seek_bar_confirm;
        public static final int storage_permission_title = R.string.storage_permission_title;
        public static final int storage_permission_message = R.string.storage_permission_message;
        public static final int storage_permission_grant = R.string.storage_permission_grant;
        public static final int storage_permission_deny = R.string.storage_permission_deny;
        public static final int storage_permission_settings_hint = R.string.storage_permission_settings_hint;
    }

    public static final class Layouts {
        public static final int toolbarActivity = R.layout.toolbar_activity;
        public static final int recycler_fragment = R.layout.recycler_fragment;
        public static final int drawer_list = R.layout.drawer_list;
        public static final int drawer_list_alternate = R.layout.drawer_list_alternate;
        public static final int color_selector = R.layout.color_selector;
        public static final int color_selector_pro = R.layout.color_selector_pro;
        public static final int seek_bar_dialog = R.layout.seek_bar_dialog;
    }

    public static final class Ids {
        public static final int toolbar = R.id.toolbar;
        public static final int statusBarBackground = R.id.statusBarBackground;
        public static final int contentContainer = R.id.contentContainer;
        public static final int drawerContainer = R.id.drawerContainer;
        public static final int recycler_view = R.id.recycler_view;
        public static final int loading_view = R.id.loading_view;
        public static final int fab = R.id.fab;
        public static final int empty_text = R.id.empty_text;
        public static final int drag_scroll_bar = R.id.drag_scroll_bar;
        public static final int color_grid = R.id.color_grid;
        public static final int seek_bar = R.id.seek_bar;
        public static final int seek_bar_value = R.id.seek_bar_value;
    }

    public static final class Colors {
        public static final int primary_green = R.color.primary_green;
    }

    public static final class DrawableIds {
        public static final int drawer_background = R.drawable.drawer_shadow;
        public static final int home_as_up_indicator = R.drawable.home_as_up;
        public static final int taskIcon = R.drawable.task_icon;
    }

    public static final class ArrayRes {
        public static final int colors = R.array.colors;
        public static final int pro_colors = R.array.pro_colors;
    }
}
