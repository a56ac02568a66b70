/*
 * Drives the large alternate music widget: it builds RemoteViews from the
 * app_widget_large_alternate layout, fills them from MusicService state and pushes them through
 * AppWidgetManager. When the system asks for an update, onUpdate pushes views that hold only click
 * handlers, then broadcasts a command carrying the widget ids to receivers registered at run time.
 * MusicService reports changes through onPlaybackChanged, which refreshes every placed instance
 * via refreshViews. refreshViews sets the text, play, repeat and shuffle state in one pass but
 * pushes only from the artwork callback, so the update goes out once the art or its fallback is
 * set. getInstance hands out one shared instance.
 */
package us.syvitro.marine.widgets;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.widget.RemoteViews;

import com.crashlytics.android.Crashlytics;

import us.syvitro.ellipse.R;
import us.syvitro.util.AppUtils;
import us.syvitro.util.AppSettings;
import us.syvitro.marine.activities.MainActivity;
import us.syvitro.marine.service.MusicService;

@SuppressLint("NewApi")
public class AppWidgetLargeAlternate extends AppWidgetBase {
    /**
     * Created lazily by getInstance under the class lock.
     */
    private static AppWidgetLargeAlternate instance = null;

    /**
     * Locking on the class means two threads calling this at once still get the same object.
     */
    public static AppWidgetLargeAlternate getInstance() {
        synchronized (AppWidgetLargeAlternate.class) {
            if (instance == null) {
                instance = new AppWidgetLargeAlternate();
            }
            return instance;
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Initialize the RemoteViews object.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget_large_alternate);

        // Binding click handlers and pushing them before the broadcast means the buttons work even
        // if no receiver answers the broadcast.
        bindClickIntents(context, views, false);
        pushUpdate(context, appWidgetIds, views);

        // Update the widget
        Intent updateIntent = new Intent(
                "MusicService.CMDAPPWIDUPDATE_LARGE_ALTERNATE");
        // Carries the ids under "appWidgetIds" so a receiver can update just these instances.
        updateIntent.putExtra("appWidgetIds", appWidgetIds);
        // FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at run time, so no
        // manifest-declared receiver is woken by this broadcast.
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
            // Any failure from the widget manager is only logged; the caller carries on and the
            // widget keeps its last views.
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
            // An empty id array, meaning the widget is not placed anywhere, gives false, and a
            // failed lookup also reports false, so callers skip the refresh in both cases.
            return appWidgetIds.length > 0;
        } catch (Exception e) {
            Crashlytics.logException(e);
            return false;
        }
    }

    /**
     * Handle a change notification coming over from {@link MusicService}
     */
    public final void onPlaybackChanged(final MusicService service, String action) {
        // No placed instance means nothing to draw, so building views and loading artwork are
        // skipped.
        if (!hasInstances(service))
            return;

        // Only metadata, play-state and mode actions trigger a refresh; any other action string,
        // including null, is ignored.
        final boolean changed = "MusicService.META_CHANGED".equals(action) ||
                "MusicService.PLAYSTATE_CHANGED".equals(action) ||
                "MusicService.MODE_CHANGED".equals(action) ||
                "MusicService.MODE_CHANGED".equals(action);
        if (changed) {
            // Null ids make pushUpdate update every instance of this widget.
            refreshViews(service, null);
        }
    }

    /**
     * Builds a fresh RemoteViews on each call, so every view it touches is set again from current
     * service state; null appWidgetIds means every placed instance.
     */
    public final void refreshViews(final MusicService musicService, final int[] appWidgetIds) {
        // Initialize the RemoteViews object.
        final RemoteViews views = new RemoteViews(musicService.getPackageName(), R.layout.app_widget_large_alternate);

        // Update the text view
        String titleName = musicService.getTrackName();
        String artistName = musicService.getArtistName();
        String albumName = musicService.getAlbumName();
        views.setTextViewText(R.id.app_widget_large_alternate_line_one, titleName);
        views.setTextViewText(R.id.app_widget_large_alternate_line_two, artistName);
        views.setTextViewText(R.id.app_widget_large_alternate_line_three, albumName);

        // The button shows pause while playing and play while stopped, which is the action a tap
        // will take.
        boolean isPlaying = musicService.isPlaying(); // Set the play/pause image
        if (isPlaying) {
            views.setImageViewResource(R.id.app_widget_large_alternate_play, R.drawable.btn_pause_light_widgets);
            // The content description is set only when AppUtils.isJellyBean() returns true;
            // otherwise the button keeps whatever the layout gives it.
            if (AppUtils.isJellyBean()) {
                views.setContentDescription(R.id.app_widget_large_alternate_play, musicService.getString(R.string.accessibility_pause));
            }
        } else {
            views.setImageViewResource(R.id.app_widget_large_alternate_play, R.drawable.btn_play_light_widgets);
            if (AppUtils.isJellyBean()) {
                views.setContentDescription(R.id.app_widget_large_alternate_play, musicService.getString(R.string.accessibility_play));
            }
        }

        // Set repeat button image
        switch (musicService.getRepeatMode()) {
            case MusicService.REPEAT_ALL:
                setTintedIcon(musicService, views, R.id.app_widget_large_alternate_repeat, R.drawable.ic_repeat_white);
                break;
            case MusicService.REPEAT_CURRENT:
                setTintedIcon(musicService, views, R.id.app_widget_large_alternate_repeat, R.drawable.ic_repeat_one_white);
                break;
            default:
                views.setInt(R.id.app_widget_large_alternate_repeat, "setColorFilter", Color.WHITE);
                views.setImageViewResource(R.id.app_widget_large_alternate_repeat, R.drawable.ic_repeat_white);
                break;
        }

        // Set shuffle button image
        switch (musicService.getShuffleMode()) {
            case MusicService.SHUFFLE_NONE:
                views.setInt(R.id.app_widget_large_alternate_shuffle, "setColorFilter", Color.WHITE);
                views.setImageViewResource(R.id.app_widget_large_alternate_shuffle, R.drawable.ic_shuffle_white);
                break;
            case MusicService.SHUFFLE_NORMAL:
                setTintedIcon(musicService, views, R.id.app_widget_large_alternate_shuffle, R.drawable.ic_shuffle_white);
                break;
        }

        // Art is requested at 128 by 128 for the image view; the views built above are final so
        // the callback can finish and push them.
        musicService.loadArtwork(R.id.app_widget_large_alternate_image,
                128,
                128,
                new MusicService.ArtworkCallback() {
                    @Override
                    public final void onArtworkLoaded(Bitmap bitmap) {
                        // A null bitmap means no art was delivered, and the generic album drawable
                        // is shown instead.
                        if (bitmap != null) {
                            views.setImageViewBitmap(R.id.app_widget_large_alternate_image, bitmap);
                            Log.e("done", "set bitmap");
                        } else {
                            views.setImageViewResource(R.id.app_widget_large_alternate_image, R.drawable.ic_album_white_48dp);
                            Log.e("done", "set empty bitmap");
                        }

                        // appWidgetIds is the value given to refreshViews, so a null here updates
                        // every instance.
                        pushUpdate(musicService, appWidgetIds, views);
                    }
                });
        // Click handlers are added to the same views object that the artwork callback pushes.
        bindClickIntents(musicService, views, isPlaying);
    }

    /**
     * Calls the ImageView's setColorFilter(int) through RemoteViews with the accent colour from
     * AppSettings, then sets the icon resource.
     */
    private static void setTintedIcon(final MusicService service, final RemoteViews views, int viewId, int iconResId) {
        views.setInt(viewId, "setColorFilter", AppSettings.getInstance(service).getAccentColor());
        views.setImageViewResource(viewId, iconResId);
    }

    /**
     * Binds the click actions of the widget's views: opening the app and
     * sending playback commands to the service.
     */
    private static void bindClickIntents(Context context, RemoteViews views, boolean isPlaying) {
        // Every playback button targets MusicService; only the action string differs.
        final ComponentName serviceName = new ComponentName(context, MusicService.class);

        if (isPlaying) {
            Intent intent = new Intent(context, MainActivity.class);
            PendingIntent navIntent = PendingIntent.getActivity(context, 0, intent, 0);
            views.setOnClickPendingIntent(R.id.app_widget_large_alternate_info_container, navIntent);
            views.setOnClickPendingIntent(R.id.app_widget_large_alternate_image, navIntent);

        } else {
            Intent intent = new Intent(context, MainActivity.class);
            PendingIntent navIntent = PendingIntent.getActivity(context, 0, intent, 0);
            views.setOnClickPendingIntent(R.id.app_widget_large_alternate_info_container, navIntent);
            views.setOnClickPendingIntent(R.id.app_widget_large_alternate_image, navIntent);
        }

        // Each control gets its own service PendingIntent, built by createServicePendingIntent
        // from the action string and the service component.
        views.setOnClickPendingIntent(R.id.app_widget_large_alternate_shuffle, createServicePendingIntent(context, "MusicService.SHUFFLE", serviceName));
        views.setOnClickPendingIntent(R.id.app_widget_large_alternate_previous, createServicePendingIntent(context, "MusicService.PREV", serviceName));
        views.setOnClickPendingIntent(R.id.app_widget_large_alternate_play, createServicePendingIntent(context, "MusicService.TOGGLEPLAYPAUSE", serviceName));
        views.setOnClickPendingIntent(R.id.app_widget_large_alternate_next, createServicePendingIntent(context, "MusicService.NEXT", serviceName));
        views.setOnClickPendingIntent(R.id.app_widget_large_alternate_repeat, createServicePendingIntent(context, "MusicService.REPEAT", serviceName));
    }
}
