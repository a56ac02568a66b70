package us.syvitro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import us.syvitro.model.SongItem;

/** AppSettings/AppPreferences: the chosen library tabs and the pro gates. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    private Context context;

    @Before
    public void freshInstance() throws Exception {
        // The instance lives for the process; each test gets one over its own fresh preferences.
        Field instance = AppSettings.class.getDeclaredField("instance");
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
    public void chosenTabsDecideTheVisibleTabs() {
        AppSettings settings = AppSettings.getInstance(context);
        settings.putString("choose_tab", "0:y;1:n;5:y;2:y");
        assertEquals("[0, 5, 2]", tabIds(settings.getVisibleTabs(true, false)).toString());
        assertEquals("[0, 1, 5, 2]", tabIds(settings.getVisibleTabs(false, false)).toString());
        // The pro tab list reads a stored genres tab (5) as the folders tab (7).
        assertEquals("[0, 7, 2]", tabIds(settings.getVisibleTabs(true, true)).toString());
    }

    @Test
    public void billingAnswersUnpaidOnFreshInstallAndGatesStayInForce() {
        AppSettings settings = AppSettings.getInstance(context);
        assertFalse(settings.isProVersion());
        assertFalse(AppPreferences.getInstance(context).isProVersion());
        // Pro-only options stay off even when their own switches are on.
        settings.saveBoolean("cross_fade", true);
        settings.saveBoolean("show_total_tracks", true);
        assertFalse(settings.isCrossFade());
        assertFalse(settings.isShowTotalTracks());
    }
}
