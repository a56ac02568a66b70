package us.syvitro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import us.syvitro.marine.utils.DeviceUtils;
import us.syvitro.model.SongItem;

/** Settings2/AppPreferences: defaults of a fresh install, values read back after saving, pro gates. */
@RunWith(RobolectricTestRunner.class)
public class Settings2Test {

    private Context context;

    @Before
    public void freshInstance() throws Exception {
        // The instance lives for the process; each test gets one over its own fresh preferences.
        Field instance = Settings2.class.getDeclaredField("instance2");
        instance.setAccessible(true);
        instance.set(null, null);
        context = RuntimeEnvironment.getApplication();
    }

    private static List<Integer> tabIds(List<SongItem> tabs) {
        List<Integer> ids = new ArrayList<>();
        for (SongItem tab : tabs) ids.add(tab.getId());
        return ids;
    }

    @Test
    public void freshInstallDefaults() {
        Settings2 settings = Settings2.loadThemeResIds(context);
        assertEquals(7, settings.getDefaultPage());
        assertEquals("[0, 1, 2, 3, 4, 5, 6]", tabIds(settings.getVisibleTabs(true, false)).toString());
        assertEquals("title_key", settings.getSongSortOrder());
        assertEquals("track, title_key", settings.getAlbumSongSortOrder());
        // Layout 3 (grid cards) by default: a grid, not the list.
        assertFalse(settings.isItemHidden("album_layout"));
        assertTrue(settings.isItemShown("album_layout"));
        assertEquals(1, settings.getTapAction(0));
        assertEquals(0, settings.loadBaseTheme("0"));
        assertFalse(DeviceUtils.isTransparentTheme());
        assertFalse(settings.isShowAllAudio());
        assertTrue(settings.isPauseOnPhoneCall());
        assertEquals(-1, settings.getThemeColorPosition());
    }

    @Test
    public void savedTabsSortOrdersAndLayoutsReadBack() {
        Settings2 settings = Settings2.loadThemeResIds(context);
        settings.putString("choose_tab", "0:y;1:n;5:y;2:y");
        assertEquals("[0, 5, 2]", tabIds(settings.getVisibleTabs(true, false)).toString());
        assertEquals("[0, 1, 5, 2]", tabIds(settings.getVisibleTabs(false, false)).toString());
        // The pro tab list reads a stored genres tab (5) as the folders tab (7).
        assertEquals("[0, 7, 2]", tabIds(settings.getVisibleTabs(true, true)).toString());

        settings.putString("album_song_sort_order", "title");
        settings.putString("album_sort_order", "numsongs DESC");
        assertEquals("title", settings.getAlbumSongSortOrder());
        assertEquals("numsongs DESC", settings.getString2("album_sort_order", "album_key"));

        settings.putInt("album_layout", 0);
        assertTrue(settings.isItemHidden("album_layout"));
        settings.putInt("album_layout", 4);
        assertFalse(settings.isItemHidden("album_layout"));
        assertFalse(settings.isItemShown("album_layout"));

        settings.putString("base_theme", "2");
        assertEquals(2, settings.loadBaseTheme("0"));
        assertTrue(DeviceUtils.isTransparentTheme());

        // A later lookup through another context gets the same stored values.
        assertEquals("title", Settings2.getInstance(context.getApplicationContext()).getAlbumSongSortOrder());
    }

    @Test
    public void billingAnswersUnpaidOnFreshInstallAndGatesStayInForce() {
        Settings2 settings = Settings2.loadThemeResIds(context);
        assertFalse(settings.isProVersion());
        assertFalse(AppPreferences.getInstance(context).isProVersion());
        // Pro-only options stay off even when their own switches are on.
        settings.saveBoolean("cross_fade", true);
        settings.saveBoolean("show_total_tracks", true);
        assertFalse(settings.isCrossFade());
        assertFalse(settings.isShowTotalTracks());
    }
}
