/*
 * Drives the small music widget: it fills the app_widget_small layout with the track title,
 * artist, play/pause state and album art from MusicService and pushes it through AppWidgetManager.
 * onUpdate binds click handlers, pushes them to the given ids and broadcasts a small-widget update
 * command to receivers registered at run time. MusicService calls onPlaybackChanged, which checks
 * that an instance is placed and, for metadata or play-state changes, calls refreshViews for every
 * instance. refreshViews pushes only from the artwork callback, after the text, button and click
 * handlers are set.
 */
package us.syvitro.marine.widgets;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.RemoteViews;

import com.crashlytics.android.Crashlytics;

import us.syvitro.ellipse.R;
import us.syvitro.util.AppUtils;
import us.syvitro.marine.activities.MainActivity;
import us.syvitro.marine.service.MusicService;

/**
 * {@link AppWidgetSmall} showing playing song.
 */
@SuppressLint("NewApi")
public class AppWidgetSmall extends AppWidgetBase {
    /**
     * Shared instance created by the first getInstance call under the class lock.
     */
    private static AppWidgetSmall instance = null;

    public static AppWidgetSmall getInstance() {
        synchronized (AppWidgetSmall.class) {
            if (instance == null) {
                instance = new AppWidgetSmall();
            }
            return instance;
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Initialize the RemoteViews object.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget_small);

        bindClickIntents(context, views);
        pushUpdate(context, appWidgetIds, views);

        // Update the widget
        Intent updateIntent = new Intent("MusicService.CMDAPPWIDUPDATE_SMALL");
        // Carries the ids under "appWidgetIds" so a receiver can update just these instances.
        updateIntent.putExtra("appWidgetIds", appWidgetIds);
        // Only receivers registered at run time get this broadcast; no manifest-declared receiver
        // is woken.
        updateIntent.setFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(updateIntent);
    }

    /**
     * Push an update
     */
    private void pushUpdate(Context context, int[] appWidgetIds, RemoteViews views) {
        // Updates the given ids, or all instances of this widget when none are given.
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            if (appWidgetIds != null) {
                appWidgetManager.updateAppWidget(appWidgetIds, views);
            } else {
                appWidgetManager.updateAppWidget(new ComponentName(context, getClass()), views);
            }
        } catch (Exception e) {
            // Failures are logged and swallowed; the widget keeps its last views.
            Crashlytics.logException(e);
        }
    }

    /**
     * Check against {@link AppWidgetManager} if there are any instances of this widget.
     */
    private boolean hasInstances(Context context) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(context);
            ComponentName appWidgetName = new ComponentName(context, getClass());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(appWidgetName);
            return appWidgetIds.length > 0;
        } catch (Exception e) {
            // After logging, control falls through to false, so a failing lookup counts as no
            // instances.
            Crashlytics.logException(e);
        }

        return false;
    }

    /**
     * Handle a change notification coming over from {@link MusicService}
     */
    public final void onPlaybackChanged(final MusicService service, String action) {
        // No placed widget means nothing to draw, so views and artwork loading are skipped.
        if (!hasInstances(service))
            return;

        // Unlike the large widget, mode changes are ignored, since this widget sets no repeat or
        // shuffle views.
        final boolean changed = "MusicService.META_CHANGED".equals(action) ||
                "MusicService.PLAYSTATE_CHANGED".equals(action);

        if (changed) {
            // Null ids make pushUpdate update every instance of this widget.
            refreshViews(service, null);
        }
    }

    public final void refreshViews(final MusicService musicService, final int[] appWidgetIds) {
        // Initialize the RemoteViews object.
        final RemoteViews views = new RemoteViews(musicService.getPackageName(), R.layout.app_widget_small);

        // Update the text view
        String titleName = musicService.getTrackName();
        String artistName = musicService.getArtistName();
        views.setTextViewText(R.id.app_widget_small_line_one, titleName);
        // Only title and artist are shown; the album name is not read.
        views.setTextViewText(R.id.app_widget_small_line_two, artistName);

        // Set the play/pause image
        if (musicService.isPlaying()) {
            views.setImageViewResource(R.id.app_widget_small_play, R.drawable.btn_pause_light_widgets);
            // The content description is set only when AppUtils.isJellyBean() returns true.
            if (AppUtils.isJellyBean()) {
                views.setContentDescription(R.id.app_widget_small_play, musicService.getString(R.string.accessibility_pause));
            }
        } else {
            views.setImageViewResource(R.id.app_widget_small_play, R.drawable.btn_play_light_widgets);
            if (AppUtils.isJellyBean()) {
                views.setContentDescription(R.id.app_widget_small_play, musicService.getString(R.string.accessibility_play));
            }
        }

        // Click handlers are bound before the artwork request, so they are already in the views
        // when the callback pushes them.
        bindClickIntents(musicService, views);

        // Art is requested at 48 by 48 for the small image.
        musicService.loadArtwork(R.id.app_widget_small_image, 48, 48, new MusicService.ArtworkCallback() {
            @Override
            public final void onArtworkLoaded(Bitmap bitmap) {
                // A null bitmap falls back to the generic album drawable.
                if (bitmap != null) {
                    views.setImageViewBitmap(R.id.app_widget_small_image, bitmap);
                    Log.e("done", "set bitmap");
                } else {
                    views.setImageViewResource(R.id.app_widget_small_image, R.drawable.ic_album_white_48dp);
                    Log.e("done", "set empty bitmap");
                }
                // Pushes to the ids given to refreshViews, or to every instance when they are
                // null.
                pushUpdate(musicService, appWidgetIds, views);
            }
        });
    }

    /**
     * Binds the click actions of the widget's views: opening the app and
     * sending playback commands to the service.
     */
    private static void bindClickIntents(Context context, RemoteViews views) {
        final ComponentName serviceName = new ComponentName(context, MusicService.class);

        // Tapping the info area or the image opens MainActivity with the boolean extra "notify"
        // set to true.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("notify", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.app_widget_small_info_container, pendingIntent);
        views.setOnClickPendingIntent(R.id.app_widget_small_image, pendingIntent);
        // Each transport button sends its action to MusicService through a PendingIntent from
        // createServicePendingIntent.
        views.setOnClickPendingIntent(R.id.app_widget_small_previous, createServicePendingIntent(context, "MusicService.PREV", serviceName));
        views.setOnClickPendingIntent(R.id.app_widget_small_play, createServicePendingIntent(context, "MusicService.TOGGLEPLAYPAUSE", serviceName));
        views.setOnClickPendingIntent(R.id.app_widget_small_next, createServicePendingIntent(context, "MusicService.NEXT", serviceName));
    }
}
