/*
 * Drives a home-screen list widget of recent albums. onUpdate gives each widget its own remote
 * adapter plus one shared broadcast template, and onReceive handles the broadcasts that template
 * yields once a row merges in its extras id, set_action, name and artist_name. A cover tap binds
 * the playback service briefly to queue the album, and any other tap opens the track browser. The
 * template and onReceive meet only through ITEM_CLICK, so both must keep the same action.
 */
package us.syvitro.marine.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;

import us.syvitro.ellipse.R;
import us.syvitro.marine.activities.BrowseTrackActivity;
import us.syvitro.marine.helpers.MusicUtils;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.util.MediaQueries;

/**
 * Recently played albums widget: a list filled by RecentWidgetService. A row tap ("open_profile")
 * opens the album page, a tap on the cover ("play_album") plays the album.
 */
public class RecentWidgetProvider extends AppWidgetProvider {

    /**
     * Action of the click template; onReceive uses it to tell row clicks from the system's widget
     * broadcasts, which go on to the superclass.
     */
    static final String ITEM_CLICK = "us.syvitro.ellipse.RECENT_WIDGET_CLICK";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            final Intent serviceIntent = new Intent(context, RecentWidgetService.class)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The data makes each widget's intent distinct, so each gets its own factory.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget_recents);
            views.setRemoteAdapter(R.id.app_widget_recents_list, serviceIntent);
            views.setEmptyView(R.id.app_widget_recents_list, R.id.app_widget_recents_empty);

            // Template for the rows' fill-in intents; FLAG_MUTABLE lets the fill-in add its extras.
            final Intent clickIntent = new Intent(context, RecentWidgetProvider.class).setAction(ITEM_CLICK);
            // Request code 0 and an identical intent give every widget the same PendingIntent,
            // which works because the template carries no widget-specific extras.
            views.setPendingIntentTemplate(R.id.app_widget_recents_list, PendingIntent.getBroadcast(context,
                    0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            appWidgetManager.updateAppWidget(appWidgetId, views);
            // Makes the list's factory reload its rows, so each update refreshes the albums and
            // not just the layout.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.app_widget_recents_list);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ITEM_CLICK.equals(intent.getAction())) {
            super.onReceive(context, intent);
            return;
        }
        // -1 when the row sent no id; both paths pass it on unchanged.
        final long albumId = intent.getLongExtra("id", -1);
        if ("play_album".equals(intent.getStringExtra("set_action"))) {
            // A receiver's own context can't bind to services, and the binding outlives this call,
            // so the application context is used.
            playAlbum(context.getApplicationContext(), albumId);
        } else {
            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver context has no activity task to
            // start into.
            context.startActivity(new Intent(context, BrowseTrackActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("album_id", albumId)
                    .putExtra("album", intent.getStringExtra("name"))
                    .putExtra("artist", intent.getStringExtra("artist_name")));
        }
    }

    /**
     * Binds to the playback service just long enough to play the album's songs from the start.
     */
    private static void playAlbum(final Context context, final long albumId) {
        // A one-element array lets the anonymous connection reach the handle bindPlayback returns,
        // which exists only after the connection object is built.
        final MusicUtils.PlaybackConnection[] token = new MusicUtils.PlaybackConnection[1];
        token[0] = MusicUtils.bindPlayback(context, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                MusicUtils.open(IMusicService.MusicServiceStub.asInterface(binder),
                        MediaQueries.getSongIdsByAlbum(context, albumId), MusicUtils.PLAY_NOW, 0);
                // Unbinds right after queueing the album from position 0, so the binding lasts for
                // this one call only.
                MusicUtils.unbindPlayback(context, token[0]);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, null);
    }
}
