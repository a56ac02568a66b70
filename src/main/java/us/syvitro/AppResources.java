/*
 * Nested holder classes sort the resource ids by kind, so callers write
 * AppResources.DialogStrings.app_name or AppResources.id.fragment_container instead of reaching
 * into R. There is no state and no behaviour: every member is a static int.
 */
package us.syvitro;

import us.syvitro.ellipse.R;

/**
 * Resource ids read by the dialogs, list adapters and settings host, grouped by kind. Every field
 * is the matching id of the app's generated R class.
 */
public final class AppResources {

    /**
     * Private, and there are no instance members, so the class is never instantiated.
     */
    private AppResources() {
    }

    /**
     * The last two fields keep camel-case names while their R ids are snake-case, so callers must
     * use the names as written here.
     */
    public static final class DialogStrings {
        public static final int app_name = R.string.app_name;
        public static final int pro_package_name = R.string.pro_package_name;
        public static final int purchase_message = R.string.purchase_message;
        public static final int feedback_subject = R.string.feedback_subject;
        public static final int sd_card_access_title = R.string.sd_card_access_title;
        public static final int sd_card_access_message = R.string.sd_card_access_message;
        public static final int sd_card_access_positive = R.string.sd_card_access_positive;
        public static final int sd_card_access_negative = R.string.sd_card_access_negative;
        public static final int webDialogTitle = R.string.web_dialog_title;
        public static final int webDialogButton = R.string.web_dialog_button;
    }

    public static final class ColorRes {
        public static final int dark = R.color.dark;
        public static final int white = R.color.white;
        public static final int selected_background = R.color.selected_background;
    }

    /**
     * View ids looked up inside the list row layouts listed in Icons.
     */
    public static final class IdRes {
        public static final int item_background = R.id.item_background;
        public static final int item_label = R.id.item_label;
        public static final int item_icon = R.id.item_icon;
        public static final int item_title = R.id.item_title;
    }

    /** List row layouts. */
    public static final class Icons {
        public static final int icon_list_item = R.layout.icon_list_item;
        public static final int text_list_item = R.layout.text_list_item;
    }

    /**
     * The lower-case class name mirrors R.id, so AppResources.id.fragment_container reads like the
     * R reference it wraps.
     */
    public static final class id {
        public static final int fragment_container = R.id.fragment_container;
    }
}
