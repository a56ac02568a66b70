/*
 * Each test saves the use_old_search choice, starts MainActivity, taps its search action and
 * starts whichever screen the resulting intent names. With the new search, the query arrives as
 * SearchManager.QUERY and results are grouped by kind. With the old one, all songs are listed and
 * the list narrows as the query is typed. In both, tapping a song plays it through the bound
 * service.
 */
package us.syvitro.marine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import us.syvitro.ellipse.R;
import us.syvitro.util.AppSettings;

/** The library search screens, opened from the main screen's search action. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends ScreenTestBase {

    /** The search intent the main screen's menu starts, by the use_old_search choice. */
    private Intent searchIntent(boolean oldSearch) throws InterruptedException {
        // Saved before MainActivity starts, so the search action sees this choice.
        AppSettings.getInstance(app).saveBoolean("use_old_search", oldSearch);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = start(MainActivity.class, launch);
        shadowOf(main).clickMenuItem(R.id.action_search);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Climbs from the text to the RecyclerView row holding it and clicks the row; throws if the
     * text is not shown.
     */
    private static void tap(View root, String text) throws InterruptedException {
        View v = textView(root, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    @Test
    public void searchListsMatchesByKindAndPlaysATappedSong() throws Exception {
        Intent intent = searchIntent(false);
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        // The query is added as the search extra before the screen starts, so the first results
        // already match "Quiet".
        intent.putExtra(SearchManager.QUERY, "Quiet");
        SearchActivity search = start(SearchActivity.class, intent);
        View list = search.findViewById(R.id.recycler_view);
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.contains("Quiet Roads"));
        assertFalse(shown.contains("Morning"));

        // Typing a new query reloads the results: songs by title.
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) search.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("Sol", false);
        settle();
        tap(list, "Solo");
        // The bound service now reports Solo, and the search screen closes after the tap.
        assertEquals("Solo", service.getTrackName());
        assertTrue(search.isFinishing());
    }

    @Test
    public void oldSearchNarrowsAllSongsAsTheQueryIsTyped() throws Exception {
        Intent intent = searchIntent(true);
        assertEquals(LegacySearchActivity.class.getName(), intent.getComponent().getClassName());
        LegacySearchActivity search = start(LegacySearchActivity.class, intent);
        View list = search.findViewById(R.id.recycler_view);
        // Before any query, all three songs are listed.
        assertTrue(texts(list).containsAll(java.util.Arrays.asList("Morning", "Evening", "Solo")));

        // Matches title or artist, ignoring case.
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) search.findViewById(R.id.toolbar);
        SearchView field = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // "ben" appears in no title, so only the artist match can keep Evening and Solo.
        field.setQuery("ben", false);
        settle();
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Evening", "Solo")));
        assertFalse(shown.contains("Morning"));

        tap(list, "Solo");
        assertEquals("Solo", service.getTrackName());

        // A query with no match leaves the list empty, and the empty view is shown.
        field.setQuery("nothing like this", false);
        settle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.empty).getVisibility());
    }
}
