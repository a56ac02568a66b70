/*
 * Checks the recently played albums widget end to end under Robolectric. It seeds one album
 * history row, places one widget and checks its list view. It then builds the list service's
 * factory to render that row, and hands the provider a row click broadcast to check which activity
 * starts and with what album id.
 */
package us.syvitro.marine.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.syvitro.db.AlbumHistoryDb;
import us.syvitro.ellipse.R;
import us.syvitro.marine.activities.BrowseTrackActivity;
import us.syvitro.testing.TestMusic;

/** The recently played albums widget (J49): placed, it lists the album history; a row opens the album. */
@RunWith(RobolectricTestRunner.class)
public class RecentWidgetProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void placedWidgetListsRecentAlbumsAndARowOpensTheAlbum() throws Exception {
        // The history database is a process-wide singleton: start from this test's own.
        TestMusic.resetSingletons();
        // The album id 7 set here is the one the click intent carries below and the opened
        // activity must receive as album_id.
        ContentValues row = new ContentValues();
        row.put("albumid", 7L);
        row.put("itemname", "Harbour Lights");
        row.put("artistname", "Ada Lane");
        row.put("albumsongcount", "2");
        row.put("path", "/music/01 Morning.mp3");
        row.put("timeplayed", 1000L);
        AlbumHistoryDb.getInstance(app).getWritableDatabase().insert("albumhistory", null, row);

        // Asking for one widget returns a one-element id array, so index 0 is the placed widget.
        int widget = shadowOf(AppWidgetManager.getInstance(app))
                .createWidgets(RecentWidgetProvider.class, R.layout.app_widget_recents, 1)[0];
        assertNotNull(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget)
                .findViewById(R.id.app_widget_recents_list));

        // The same intent builds the service and is passed to onGetViewFactory, carrying the
        // widget id.
        Intent bind = new Intent(app, RecentWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(RecentWidgetService.class, bind)
                .create().get().onGetViewFactory(bind);
        // Called first, as the system would, so the factory reads the history before its count is
        // asked; the single inserted row gives a count of 1.
        factory.onDataSetChanged();
        assertEquals(1, factory.getCount());
        RemoteViews item = factory.getViewAt(0);
        // apply inflates the RemoteViews into real views under a throwaway parent so the first
        // text line can be read.
        assertEquals("Harbour Lights", ((TextView) item.apply(app, new FrameLayout(app))
                .findViewById(R.id.app_widget_recents_line_one)).getText().toString());

        // The broadcast is built by hand and passed straight to onReceive, so no pending intent is
        // fired.
        new RecentWidgetProvider().onReceive(app, new Intent(RecentWidgetProvider.ITEM_CLICK)
                .putExtra("set_action", "open_profile").putExtra("id", 7L)
                .putExtra("name", "Harbour Lights").putExtra("artist_name", "Ada Lane"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowseTrackActivity.class.getName(), opened.getComponent().getClassName());
        // The default of -1 makes this fail if the extra is missing.
        assertEquals(7L, opened.getLongExtra("album_id", -1));
    }
}
