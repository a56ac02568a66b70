/*
 * Drives a large home-screen widget that shows the track, artist and album text, a play/pause
 * button, previous and next controls, and the album art. onUpdate pushes the layout with click
 * handlers and broadcasts a refresh request that carries the widget ids. The service then calls
 * onServiceEvent or updateViews, which rebuild the RemoteViews from the service state. The views
 * are pushed only when the artwork callback fires. Unlike the extra-large variant, it has no
 * repeat or shuffle controls, and it resolves the concrete widget ids before updating.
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

@SuppressLint("NewApi")
public class AppWidgetLarge extends AppWidgetBase {

	private static AppWidgetLarge instance = null;

	/**
	 * Gets the singleton instance of this class.
	 * @return A {@link AppWidgetLarge} instance.
	 */
	public static AppWidgetLarge getInstance() {
		synchronized (AppWidgetLarge.class) {
			if (instance == null) {
				instance = new AppWidgetLarge();
			}
			return instance;
		}
	}

	/**
	 * Makes the buttons usable at once, then broadcasts a request for the full content. Unlike the
	 * extra-large widget, this broadcast is not limited to runtime-registered receivers.
	 */
	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		// Build the widget update
		final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget_large);
		setClickIntents(context, views);

		// Update the widgets via the service
		updateWidget(context, appWidgetIds, views);
		Intent load = new Intent("MusicService.CMDAPPWIDUPDATE_LARGE");
		load.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		context.sendBroadcast(load);
	}

	/**
	 * Updates the widgets.<br>
	 * <br>
	 * If <code>appWidgetIds</code> is null, this will update all the widgets.
	 * @param context The {@link android.content.Context} to use.
	 * @param appWidgetIds The ids of the widgets to update, or null for all of them.
	 * @param views The {@link RemoteViews} to set as the content view.
	 */	
	private void updateWidget(final Context context, final int[] appWidgetIds, final RemoteViews views) {
		// Exceptions from the widget manager go to the crash logger and are swallowed, so the
		// caller never sees a failed update.
		try {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			if (appWidgetIds != null) {
				appWidgetManager.updateAppWidget(appWidgetIds, views);
			} else {
				appWidgetManager.updateAppWidget(new ComponentName(context, getClass()), views);
			}
		} catch (final Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Returns false both when no widget of this class is placed and when the lookup throws.
	 */
	private boolean hasWidgets(final Context context) {
		try {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			int[] mAppWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
			return mAppWidgetIds.length > 0;
		} catch (final Exception e) {
			Crashlytics.logException(e);
			return false;
		}
	}

	/**
	 * Only metadata and play-state changes trigger a refresh. The ids are looked up here, so
	 * updateWidget takes the explicit-ids path.
	 */
	public final void onServiceEvent(final MusicService service, final String what) {
		if (hasWidgets(service)) {
			if ("MusicService.META_CHANGED".equals(what) || "MusicService.PLAYSTATE_CHANGED".equals(what)) {
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(service);
				final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(service, getClass()));
				updateViews(service, appWidgetIds);
			}
		}
	}

	/**
	 * Everything except the artwork is set before loadArtwork is called. The callback adds the
	 * image and makes the only updateWidget call, using the captured views and ids.
	 */
	public final void updateViews(final MusicService service, final int[] appWidgetIds) {
		final RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.app_widget_large);
		final String line1 = service.getTrackName();
		final String line2 = service.getArtistName();
		final String line3 = service.getAlbumName();

		views.setTextViewText(R.id.app_widget_large_line_one, line1);
		views.setTextViewText(R.id.app_widget_large_line_two, line2);
		views.setTextViewText(R.id.app_widget_large_line_three, line3);

		boolean isPlaying = service.isPlaying();

		// The play button's accessibility description is set only when AppUtils.isJellyBean()
		// returns true.
		if (isPlaying) {
			views.setImageViewResource(R.id.app_widget_large_play, R.drawable.btn_pause_light_widgets);
			if (AppUtils.isJellyBean()) {
				views.setContentDescription(R.id.app_widget_large_play, service.getString(R.string.accessibility_pause));
			}
		} else {
			views.setImageViewResource(R.id.app_widget_large_play, R.drawable.btn_play_light_widgets);
			if (AppUtils.isJellyBean()) {
				views.setContentDescription(R.id.app_widget_large_play, service.getString(R.string.accessibility_play));
			}
		}

		setClickIntents(service, views);
		// Set album art
		service.loadArtwork(R.id.app_widget_large_image, 128, 128, new MusicService.ArtworkCallback() {
			@Override public final void onArtworkLoaded(final Bitmap bitmap) {
				if (bitmap != null) {
					views.setImageViewBitmap(R.id.app_widget_large_image, bitmap);
					Log.e("done", "set bitmap");
				} else {
					views.setImageViewResource(R.id.app_widget_large_image, R.drawable.ic_album_white_48dp);
					Log.e("done", "set empty bitmap");
				}
				updateWidget(service, appWidgetIds, views);
			}
		});
	}

	/**
	 * Taps on the info area or the image open MainActivity with the boolean extra "notify" set to
	 * true. Previous, play/pause and next send their action strings to MusicService.
	 */
	private static void setClickIntents(final Context context, final RemoteViews views) {
		final ComponentName service = new ComponentName(context, MusicService.class);
		// Now the PendingIntents
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("notify", true);
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
		views.setOnClickPendingIntent(R.id.app_widget_large_info_container, pIntent);
		views.setOnClickPendingIntent(R.id.app_widget_large_image, pIntent);
		views.setOnClickPendingIntent(R.id.app_widget_large_previous, createServicePendingIntent(context, "MusicService.PREV", service));
		views.setOnClickPendingIntent(R.id.app_widget_large_play, createServicePendingIntent(context, "MusicService.TOGGLEPLAYPAUSE", service));
		views.setOnClickPendingIntent(R.id.app_widget_large_next, createServicePendingIntent(context, "MusicService.NEXT", service));
	}

}
