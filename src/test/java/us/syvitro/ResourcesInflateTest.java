package us.syvitro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.common.admobadlib.BannerAdView;
import com.gc.materialdesign.views.Slider;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.turingtechnologies.materialscrollbar.DragScrollBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.hdodenhof.circleimageview.CircleImageView;
import us.apps.Views.RepeatingImageButton;
import us.syvitro.ellipse.R;

/**
 * Inflates every layout and menu the code names, in the app theme, and checks that the views the
 * code looks up are there with the classes it casts them to, and that each menu holds the item ids
 * its handler switches on.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesInflateTest {

    /** The now-playing panel views that PlayQueueActivity.initViews looks up. */
    private static final Object[] PANEL = {
            R.id.songTitle, TextView.class, R.id.songCurrentDuration, TextView.class,
            R.id.songTotalDuration, TextView.class, R.id.total_song_count, TextView.class,
            R.id.txt_extra_info, TextView.class, R.id.img_volume_down, ImageView.class,
            R.id.img_volume_up, ImageView.class, R.id.volume_seek_bar, SeekBar.class, R.id.ll_volume, View.class,
            R.id.mini_songTitle, TextView.class, R.id.asongTitle, TextView.class, R.id.lyrics, TextView.class,
            R.id.lyrics_scroll, ScrollView.class, R.id.play_queue, RecyclerView.class, R.id.drag, View.class,
            R.id.btnRepeat, ImageButton.class, R.id.btnShuffle, ImageButton.class, R.id.btnPlay, ImageButton.class,
            R.id.btnPlaylist, ImageButton.class, R.id.mini_btnPlay, ImageButton.class,
            R.id.songimage, ViewPager.class, R.id.blurimage, ImageView.class, R.id.bg, View.class,
            R.id.drag1, View.class, R.id.player_header_bg, View.class, R.id.playoption, ImageButton.class,
            R.id.back_arrow, ImageView.class, R.id.curr_artist, TextView.class, R.id.mini_curr_icon, ImageView.class,
            R.id.songrating, AppCompatRatingBar.class, R.id.ll_song_rating, View.class,
            R.id.mini_curr_artist, TextView.class, R.id.playqueue_not_empty, View.class,
            R.id.btnPrevious, RepeatingImageButton.class, R.id.btnNext, RepeatingImageButton.class,
            R.id.songProgressBar, Slider.class, R.id.ll_header, View.class, R.id.dummy_status, View.class,
            R.id.sliding_layout, SlidingUpPanelLayout.class,
    };

    private static final Object[] SONG_ROW = {
            R.id.line_one, TextView.class, R.id.line_two, TextView.class, R.id.time, TextView.class,
            R.id.play_count, TextView.class, R.id.albumart, ImageView.class, R.id.optionbutton, ImageButton.class,
            R.id.text_background, View.class,
    };

    private static final Object[] MEDIA_ROW = {
            R.id.line_one, TextView.class, R.id.line_two, TextView.class, R.id.line_three, TextView.class,
            R.id.albumart, ImageView.class, R.id.optionbutton, ImageButton.class, R.id.text_background, View.class,
    };

    private static final Object[] LIST_ROW = {
            R.id.line_one, TextView.class, R.id.line_two, TextView.class, R.id.albumart, ImageView.class,
            R.id.optionbutton, ImageButton.class, R.id.text_background, View.class,
    };

    private static final Object[] HEADER = {
            R.id.cur_songTitle, TextView.class, R.id.cur_artist, TextView.class, R.id.total, TextView.class,
            R.id.albumart, ImageView.class, R.id.play, FloatingActionButton.class, R.id.option, ImageButton.class,
            R.id.albumlist, RecyclerView.class,
    };

    private AppCompatActivity activity;
    private LayoutInflater inflater;

    @Test
    public void everyNamedLayoutAndMenuInflatesWithTheViewsTheCodeLooksUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppThemeLight);
        activity = controller.setup().get();
        // <fragment> tags become placeholders with their id; the class they name must be a Fragment.
        inflater = LayoutInflater.from(activity).cloneInContext(activity);
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                if (!"fragment".equals(name)) return null;
                String fragmentClass = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
                try {
                    assertTrue(fragmentClass, Fragment.class.isAssignableFrom(Class.forName(fragmentClass)));
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(fragmentClass, e);
                }
                FrameLayout placeholder = new FrameLayout(context);
                placeholder.setId(attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", 0));
                return placeholder;
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                return onCreateView(null, name, context, attrs);
            }
        });

        // activities
        for (int layout : new int[]{R.layout.activity_main, R.layout.activity_main_dark}) {
            View root = check(layout, PANEL);
            check(root, R.id.drawer_layout, DrawerLayout.class, R.id.navigation_drawer, View.class,
                    R.id.toolbar, Toolbar.class, R.id.dummy, View.class, R.id.container, ViewGroup.class);
            checkPanel(root);
        }
        for (int layout : new int[]{R.layout.activity_browse, R.layout.activity_browse_dark}) {
            View root = check(layout, PANEL);
            check(root, R.id.background, View.class, R.id.recyclerview_items, RecyclerView.class,
                    R.id.toolbar, Toolbar.class);
            checkPanel(root);
        }
        for (int layout : new int[]{R.layout.activity_browse_playlist, R.layout.activity_browse_playlist_dark}) {
            check(check(layout, PANEL), R.id.toolbar, Toolbar.class, R.id.background, View.class,
                    R.id.recyclerview_items, RecyclerView.class, R.id.empty, TextView.class,
                    R.id.btn_delete, AppCompatButton.class, R.id.btn_add_tracks, AppCompatButton.class);
        }
        View editTags = check(R.layout.activity_edit_tags, R.id.toolbar, Toolbar.class, R.id.background, View.class,
                R.id.albumart, ImageView.class, R.id.btn_paste, AppCompatButton.class,
                R.id.btn_search_lyrics, AppCompatButton.class);
        for (int field : new int[]{R.id.edit_title_field, R.id.edit_artist_field, R.id.edit_album_field,
                R.id.edit_album_artist_field, R.id.edit_genre_field, R.id.edit_producer_field, R.id.edit_year_field,
                R.id.edit_track_field, R.id.edit_track_total_field, R.id.edit_comments_field, R.id.edit_lyrics_field}) {
            check(editTags, field, EditText.class);
        }
        check(R.layout.activity_add_song_playlist, R.id.toolbar, Toolbar.class, R.id.background, View.class,
                R.id.songs_list, RecyclerView.class, R.id.edt_search, EditText.class);
        check(R.layout.activity_search, R.id.toolbar, Toolbar.class, R.id.empty, TextView.class,
                R.id.recycler_view, RecyclerView.class, R.id.grid_base_container, View.class);
        check(R.layout.activity_settings, R.id.toolbar, Toolbar.class, R.id.background, View.class,
                R.id.container, ViewGroup.class);
        check(R.layout.activity_excluded_path, R.id.toolbar, Toolbar.class, R.id.empty, TextView.class,
                R.id.songslist, RecyclerView.class);
        check(R2.Layouts.toolbarActivity, R2.Ids.toolbar, Toolbar.class, R2.Ids.statusBarBackground, View.class,
                R2.Ids.contentContainer, ViewGroup.class, R2.Ids.drawerContainer, ViewGroup.class,
                R.id.container, ViewGroup.class, R.id.background, View.class);

        // fragments
        Object[] tabs = {R.id.viewpager, ViewPager.class, R.id.tabs, TabLayout.class, R.id.line, View.class};
        check(R.layout.fragment_viewpager_tab, tabs);
        check(check(R.layout.fragment_viewpager_tab_fab, tabs), R.id.fab, FloatingActionButton.class,
                R.id.adView, BannerAdView.class);
        check(R.layout.fragment_recyclerview, R.id.songslist, RecyclerView.class, R.id.empty, TextView.class,
                R.id.linlaHeaderProgress, LinearLayout.class, R2.Ids.drag_scroll_bar, DragScrollBar.class);
        check(R.layout.fragment_recyclerview_new_main, R.id.songslist, RecyclerView.class,
                R.id.adView, BannerAdView.class);
        check(R.layout.fragment_personalized, R.id.recyclerview_most_played, RecyclerView.class,
                R.id.recyclerview_recent, RecyclerView.class, R.id.recyclerview_recently_added, RecyclerView.class,
                R.id.img_btn_most_played, AppCompatButton.class, R.id.img_btn_recently_added, AppCompatButton.class,
                R.id.img_btn_recently_played, AppCompatButton.class, R.id.txt_most_played, TextView.class,
                R.id.txt_recently_added, TextView.class, R.id.txt_recently_played, TextView.class);
        View equalizer = check(R.layout.fragment_equalizer, R.id.switch_eq, SwitchCompat.class,
                R.id.spn_select_preset, Spinner.class, R.id.resetAllButton, AppCompatButton.class,
                R.id.saveAsPresetButton, AppCompatButton.class);
        for (int band : new int[]{R.id.equalizer50Hz, R.id.equalizer130Hz, R.id.equalizer320Hz, R.id.equalizer800Hz,
                R.id.equalizer2kHz, R.id.equalizer5kHz, R.id.equalizer12_5kHz}) {
            assertEquals(31, ((SeekBar) check(equalizer, band, SeekBar.class)).getMax());
        }
        check(R.layout.dialog_add_new_equalizer_preset, R.id.new_preset_name_text_field, EditText.class);
        check(R.layout.fragment_sound_effects, R.id.bass_boost_seekbar, SeekBar.class,
                R.id.loudness_seekbar, SeekBar.class, R.id.virtualizer_seekbar, SeekBar.class,
                R.id.volume_seekbar, SeekBar.class, R.id.reverb_spinner, AppCompatSpinner.class,
                R.id.virtualizer_title_text, TextView.class, R.id.bass_boost_value, TextView.class,
                R.id.loudness_value, TextView.class, R.id.img_volume, ImageView.class,
                R.id.loudness_fx_layout, View.class, R.id.switch_bass_boost, SwitchCompat.class,
                R.id.switch_loudness, SwitchCompat.class, R.id.switch_virtualizer, SwitchCompat.class,
                R.id.switch_reverb, SwitchCompat.class);
        check(R.layout.fragment_theme_drawable, R.id.songslist, RecyclerView.class, R.id.btn_play_store, Button.class,
                R.id.folders_current_directory_text, View.class);
        for (int layout : new int[]{R.layout.fragment_navigation_drawer_dark, R.layout.fragment_navigation_drawer_light,
                R2.Layouts.drawer_list, R2.Layouts.drawer_list_alternate}) {
            assertTrue(inflate(layout) instanceof ListView);
        }
        check(R.layout.navigation_view_header, R.id.albumart, ImageView.class, R.id.artist_art, CircleImageView.class,
                R.id.txt_track_name, TextView.class, R.id.txt_artist_name, TextView.class);
        check(R2.Layouts.recycler_fragment, R2.Ids.recycler_view, RecyclerView.class, R2.Ids.loading_view, View.class,
                R2.Ids.fab, FloatingActionButton.class, R2.Ids.empty_text, TextView.class);

        // rows
        check(R.layout.drawer_list_item, R.id.rl_container, View.class, R.id.title, TextView.class,
                R.id.albumart, ImageView.class);
        check(AppResources.Icons.icon_list_item, AppResources.IdRes.item_background, View.class,
                AppResources.IdRes.item_label, TextView.class, AppResources.IdRes.item_icon, ImageView.class);
        check(AppResources.Icons.text_list_item, AppResources.IdRes.item_title, TextView.class);
        for (int layout : new int[]{R.layout.track_list_item, R.layout.track_list_item_dark,
                R.layout.card_list_item, R.layout.card_list_item_dark}) {
            check(layout, SONG_ROW);
        }
        check(R.layout.header_dark, HEADER);
        check(R.layout.header_light, HEADER);
        for (int layout : new int[]{R.layout.grid_cards_horizontal_dark, R.layout.grid_cards_horizontal_light,
                R.layout.grid_items_palette_light, R.layout.grid_items_palette_dark,
                R.layout.grid_items_cards_light, R.layout.grid_items_cards_dark}) {
            check(layout, MEDIA_ROW);
        }
        for (int layout : new int[]{R.layout.playlist_list_item, R.layout.playlist_list_item_dark,
                R.layout.playlist_card_list_item, R.layout.playlist_card_list_item_dark,
                R.layout.search_list_item_dark, R.layout.search_list_item_light,
                R.layout.new_main_item_dark, R.layout.new_main_item_light}) {
            check(layout, LIST_ROW);
        }
        for (int layout : new int[]{R.layout.queue_list_item_dark, R.layout.queue_list_item_light}) {
            check(layout, R.id.line_one, TextView.class, R.id.time, TextView.class, R.id.line_two, TextView.class,
                    R.id.albumart, ImageView.class, R.id.optionbutton, ImageButton.class,
                    R.id.container, View.class, R.id.drag_handle, View.class);
        }
        check(R.layout.new_main_header_item, R.id.line_one, TextView.class, R.id.more_button, AppCompatButton.class,
                R.id.optionbutton, ImageButton.class, R.id.text_background, CardView.class);
        check(R.layout.search_section_header, R.id.line_one, TextView.class, R.id.text_background, View.class);
        check(R.layout.viewpager_albumart_items, R.id.songimage, ImageView.class);
        check(R.layout.theme_drawable_item, R.id.img_gradient, ImageView.class, R.id.img_check, ImageView.class);
        check(R.layout.exclude_list_item, R.id.path, TextView.class, R.id.img_close, ImageView.class);
        for (int layout : new int[]{R.layout.drag_drop_list_item_dark, R.layout.drag_drop_list_item_light}) {
            check(layout, R.id.container1, RelativeLayout.class, R.id.drag_handle, View.class,
                    R.id.line_one, TextView.class, R.id.checkbox, CheckBox.class);
        }
        assertTrue(inflate(R.layout.support_simple_spinner_dropdown_item) instanceof TextView);

        // dialogs: every colour cell is a FrameLayout whose first child marks the selection, and
        // there is a colour for each cell
        checkColorGrid(R2.Layouts.color_selector, R2.ArrayRes.colors);
        checkColorGrid(R2.Layouts.color_selector_pro, R2.ArrayRes.pro_colors);
        check(R2.Layouts.seek_bar_dialog, R2.Ids.seek_bar, AppCompatSeekBar.class,
                R2.Ids.seek_bar_value, TextView.class);

        // widgets and notifications, inflated the way RemoteViews does (only its allowed views)
        checkRemote(R.layout.app_widget_small, R.id.app_widget_small_line_one, R.id.app_widget_small_line_two,
                R.id.app_widget_small_play, R.id.app_widget_small_previous, R.id.app_widget_small_next,
                R.id.app_widget_small_image, R.id.app_widget_small_info_container);
        checkRemote(R.layout.app_widget_large, R.id.app_widget_large_line_one, R.id.app_widget_large_line_two,
                R.id.app_widget_large_line_three, R.id.app_widget_large_play, R.id.app_widget_large_previous,
                R.id.app_widget_large_next, R.id.app_widget_large_image, R.id.app_widget_large_info_container);
        checkRemote(R.layout.app_widget_large_alternate, R.id.app_widget_large_alternate_line_one,
                R.id.app_widget_large_alternate_line_two, R.id.app_widget_large_alternate_line_three,
                R.id.app_widget_large_alternate_play, R.id.app_widget_large_alternate_previous,
                R.id.app_widget_large_alternate_next, R.id.app_widget_large_alternate_shuffle,
                R.id.app_widget_large_alternate_repeat, R.id.app_widget_large_alternate_image,
                R.id.app_widget_large_alternate_info_container);
        checkRemote(R.layout.app_widget_extra_large_alternate, R.id.app_widget_large_alternate_line_one,
                R.id.app_widget_large_alternate_line_three, R.id.app_widget_large_alternate_play,
                R.id.app_widget_large_alternate_previous, R.id.app_widget_large_alternate_next,
                R.id.app_widget_large_alternate_shuffle, R.id.app_widget_large_alternate_repeat,
                R.id.app_widget_large_alternate_image, R.id.app_widget_large_alternate_info_container,
                R.id.app_widget_extra_large_alternate_image);
        checkRemote(R.layout.app_widget_recents, R.id.app_widget_recents_list, R.id.app_widget_recents_empty);
        checkRemote(R.layout.app_widget_recents_items, R.id.app_widget_recents_items,
                R.id.app_widget_recents_line_one, R.id.app_widget_recents_line_two, R.id.app_widget_recents_base_image);
        checkRemote(R.layout.notification, R.id.image, R.id.title, R.id.line_two);
        for (int layout : new int[]{R.layout.notification_dark, R.layout.notification_light}) {
            checkRemote(layout, R.id.notification_base, R.id.notification_base_line_one,
                    R.id.notification_base_line_two, R.id.notification_base_image, R.id.notification_base_play,
                    R.id.notification_base_next, R.id.notification_base_previous, R.id.notification_base_collapse);
        }
        for (int layout : new int[]{R.layout.notification_template_expanded_base_dark,
                R.layout.notification_template_expanded_base_light}) {
            checkRemote(layout, R.id.background, R.id.notification_expanded_base_line_one,
                    R.id.notification_expanded_base_line_two, R.id.notification_expanded_base_line_three,
                    R.id.notification_expanded_base_line_count, R.id.notification_expanded_base_image,
                    R.id.notification_expanded_base_play, R.id.notification_expanded_base_next,
                    R.id.notification_expanded_base_previous, R.id.notification_expanded_base_collapse);
        }

        // menus: the item ids each handler switches on
        checkMenu(R.menu.main_menu, R.id.playall, R.id.action_search, R.id.refresh, R.id.menu_rate);
        Menu global = checkMenu(R.menu.global, R.id.action_search);
        assertTrue(global.findItem(R.id.action_search).getActionView() instanceof SearchView);
        checkMenu(R.menu.album_sort_by, R.id.menu_sort_by_az, R.id.menu_sort_by_za, R.id.menu_sort_by_artist,
                R.id.menu_sort_by_artist_za, R.id.menu_sort_by_year, R.id.menu_sort_by_number_of_songs);
        checkMenu(R.menu.album_sort_by1, R.id.playall, R.id.menu_sort_by_az, R.id.menu_sort_by_za,
                R.id.menu_sort_by_year, R.id.menu_sort_by_artist, R.id.menu_sort_by_artist_za,
                R.id.menu_sort_by_number_of_songs);
        checkMenu(R.menu.album_song_sort_by, R.id.playall, R.id.menu_sort_by_az, R.id.menu_sort_by_za,
                R.id.menu_sort_by_duration, R.id.menu_sort_by_filename, R.id.menu_sort_by_track_list);
        checkMenu(R.menu.add_to_homescreen, R.id.menu_add_to_homescreen);
        checkMenu(R.menu.artist_sort_by, R.id.menu_sort_by_az, R.id.menu_sort_by_za,
                R.id.menu_sort_by_number_of_songs, R.id.menu_sort_by_number_of_albums);
        checkMenu(R.menu.artist_view_mode, R.id.menu_view_as_album_artist, R.id.menu_view_as_artist);
        checkMenu(R.menu.views_as1, R.id.menu_view_as_simple, R.id.menu_view_as_grid, R.id.menu_view_as_grid_palette,
                R.id.menu_view_as_grid_cards, R.id.menu_view_as_stag_grid_palette, R.id.menu_view_as_stag_grid_cards);
        checkMenu(R.menu.no_of_columns, R.id.menu_two_columns, R.id.menu_three_columns, R.id.menu_four_columns,
                R.id.menu_five_columns, R.id.menu_six_columns, R.id.menu_seven_columns);
        checkMenu(R.menu.view_as, R.id.menu_view_as_simple, R.id.menu_view_as_cards);
        checkMenu(R.menu.view_as2, R.id.menu_view_as_simple, R.id.menu_view_as_cards,
                R.id.menu_view_as_grid_palette, R.id.menu_view_as_grid_cards);
        checkMenu(R.menu.song_sort_by, R.id.menu_sort_by_default, R.id.menu_sort_by_az, R.id.menu_sort_by_za,
                R.id.menu_sort_by_artist, R.id.menu_sort_by_artist_za, R.id.menu_sort_by_album,
                R.id.menu_sort_by_album_za, R.id.menu_sort_by_year, R.id.menu_sort_by_duration,
                R.id.menu_sort_by_filename);
        checkMenu(R.menu.create_playlist, R.id.create_playlist);
        checkMenu(R.menu.add_song, R.id.menu_add_song);
        checkMenu(R.menu.remove_duplicate, R.id.remove_duplicate);
        checkMenu(R.menu.edit_tags, R.id.save);
        checkMenu(R.menu.equalizer_menu, R.id.custom_eq);
        int[] collection = {R.id.play, R.id.shuffle_all, R.id.play_next, R.id.add_to_queue, R.id.add_to_playlist};
        checkMenu(R.menu.playlist_fragment_menu2, collection);
        checkMenu(checkMenu(R.menu.playlist_fragment_menu, collection), R.id.rename_playlist, R.id.delete_playlist_name);
        checkMenu(R.menu.activity_popup_menu, R.id.play, R.id.add_to_playlist, R.id.add_to_queue, R.id.play_next);
        checkMenu(checkMenu(R.menu.album_fragment_menu, collection), R.id.delete, R.id.go_artist, R.id.action_search);
        checkMenu(checkMenu(R.menu.artist_fragment_menu, collection), R.id.delete);
        checkMenu(checkMenu(R.menu.genre_fragment_menu, collection), R.id.delete);
        checkMenu(checkMenu(R.menu.folder_fragment_menu, collection), R.id.exclude_folder, R.id.set_as_initial);
        checkMenu(R.menu.folder_fragment_menu2, collection);
    }

    private View inflate(int layout) {
        return inflater.inflate(layout, new FrameLayout(activity), false);
    }

    private View check(int layout, Object... idsAndTypes) {
        return check(inflate(layout), idsAndTypes);
    }

    /** Checks (id, class) pairs below root; with one pair, returns that view, else root. */
    private static View check(View root, Object... idsAndTypes) {
        View found = null;
        for (int i = 0; i < idsAndTypes.length; i += 2) {
            int id = (Integer) idsAndTypes[i];
            Class<?> type = (Class<?>) idsAndTypes[i + 1];
            found = root.findViewById(id);
            String name = root.getResources().getResourceEntryName(id);
            assertNotNull(name, found);
            assertTrue(name + " is " + found.getClass().getName(), type.isInstance(found));
        }
        return idsAndTypes.length == 2 ? found : root;
    }

    /** The album pager is laid out below the header, so both share a RelativeLayout parent. */
    private static void checkPanel(View root) {
        View pager = root.findViewById(R.id.songimage);
        assertTrue(pager.getLayoutParams() instanceof RelativeLayout.LayoutParams);
        assertNotNull(((ViewGroup) pager.getParent()).findViewById(R.id.ll_header));
        assertNotNull(root.findViewById(R.id.btnPlay).getBackground());
        assertEquals(2, ((ViewGroup) root.findViewById(R.id.sliding_layout)).getChildCount());
    }

    private void checkColorGrid(int layout, int colors) {
        GridLayout grid = (GridLayout) check(layout, R2.Ids.color_grid, GridLayout.class);
        int length = activity.getResources().obtainTypedArray(colors).length();
        assertTrue(grid.getChildCount() > 0 && grid.getChildCount() <= length);
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertTrue(((FrameLayout) grid.getChildAt(i)).getChildCount() >= 1);
        }
    }

    private void checkRemote(int layout, int... ids) {
        View root = new RemoteViews(activity.getPackageName(), layout).apply(activity, new FrameLayout(activity));
        for (int id : ids) assertNotNull(activity.getResources().getResourceEntryName(id), root.findViewById(id));
    }

    private Menu checkMenu(int menu, int... ids) {
        Menu m = new PopupMenu(activity, new View(activity)).getMenu();
        activity.getMenuInflater().inflate(menu, m);
        return checkMenu(m, ids);
    }

    private Menu checkMenu(Menu m, int... ids) {
        for (int id : ids) assertNotNull(activity.getResources().getResourceEntryName(id), m.findItem(id));
        return m;
    }
}
