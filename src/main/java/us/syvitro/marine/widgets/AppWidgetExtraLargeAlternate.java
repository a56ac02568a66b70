/*
 * Drives an extra-large home-screen widget that shows the current track and album, the play/pause,
 * repeat and shuffle state, and the album art. When the system calls onUpdate, it pushes the bare
 * layout with click handlers and then broadcasts a request so the playback service can fill in the
 * details. The service later calls onServiceEvent or updateViews. updateViews reads the track,
 * album, play, repeat and shuffle state from the service and rebuilds the RemoteViews. It pushes
 * them to the widget manager only once the asynchronous artwork callback fires. getInstance hands
 * out a lazily created singleton.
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
import android.widget.RemoteViews;

import com.crashlytics.android.Crashlytics;

import us.syvitro.ellipse.R;
import us.syvitro.util.AppUtils;
import us.syvitro.util.AppSettings;
import us.syvitro.marine.activities.MainActivity;
import us.syvitro.marine.service.MusicService;

@SuppressLint("NewApi")
public class AppWidgetExtraLargeAlternate extends AppWidgetBase {

	private static AppWidgetExtraLargeAlternate instance = null;

	/**
	 * Gets the singleton instance of this class.
	 * @return A {@link AppWidgetExtraLargeAlternate} instance.
	 */
	public static AppWidgetExtraLargeAlternate getInstance() {
		// Locking on the class object makes the null check and the creation atomic, so concurrent
		// callers get the same instance.
		synchronized (AppWidgetExtraLargeAlternate.class) {
			if (instance == null) {
				instance = new AppWidgetExtraLargeAlternate();
			}
			return instance;
		}
	}

	/**
	 * Sends the freshly inflated layout with its click handlers right away, then asks for a full
	 * refresh with a broadcast that carries the widget ids.
	 */
	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		// Build the widget update
		final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget_extra_large_alternate);
		setClickIntents(context, views, false);

		// Update the widgets via the service
		updateWidget(context, appWidgetIds, views);
		Intent load = new Intent("MusicService.CMDAPPWIDUPDATE_EXTRA_LARGE_ALTERNATE");
		load.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		// FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at runtime, so
		// receivers declared only in the manifest are not started by this broadcast.
		load.setFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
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
		// Any exception from the widget manager is sent to the crash logger and swallowed, so a
		// failed update leaves the widget as it was instead of throwing into the caller.
		try {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			if (appWidgetIds != null) {
				appWidgetManager.updateAppWidget(appWidgetIds, views);
			} else {
				// A null id array targets every widget of this provider class, found through its
				// ComponentName.
				appWidgetManager.updateAppWidget(new ComponentName(context, getClass()), views);
			}
		} catch (final Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Returns false both when no widget of this class is placed and when the lookup throws, so
	 * callers skip the refresh in either case.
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
	 * Refreshes only on metadata, play-state and mode changes, and only when at least one widget
	 * exists. Passing null ids makes updateWidget address every widget of this class.
	 */
	public final void onServiceEvent(final MusicService service, final String what) {
		if (hasWidgets(service)) {
			if ("MusicService.META_CHANGED".equals(what) || "MusicService.PLAYSTATE_CHANGED".equals(what)
					|| "MusicService.MODE_CHANGED".equals(what) || "MusicService.MODE_CHANGED".equals(what)) {
				updateViews(service, null);
			}
		}
	}

	/**
	 * Text, buttons and click intents are all set on views before the artwork loads. The callback
	 * captures views and allWidgetIds, so its single updateWidget call carries everything. If the
	 * callback never runs, the widget is not updated.
	 */
	public final void updateViews(final MusicService service, final int[] allWidgetIds) {
		final RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.app_widget_extra_large_alternate);
		final String line1 = service.getTrackName();
		final String line3 = service.getAlbumName();

		views.setTextViewText(R.id.app_widget_large_alternate_line_one, line1);
		views.setTextViewText(R.id.app_widget_large_alternate_line_three, line3);

		final boolean isPlaying = service.isPlaying();

		if (isPlaying) {
			views.setImageViewResource(R.id.app_widget_large_alternate_play, R.drawable.btn_pause_light_widgets);
			if (AppUtils.isJellyBean()) {
				views.setContentDescription(R.id.app_widget_large_alternate_play, service.getString(R.string.accessibility_pause));
			}
		} else {
			views.setImageViewResource(R.id.app_widget_large_alternate_play, R.drawable.btn_play_light_widgets);
			if (AppUtils.isJellyBean()) {
				views.setContentDescription(R.id.app_widget_large_alternate_play, service.getString(R.string.accessibility_play));
			}
		}

		// Repeat-all and repeat-one get the accent tint. Any other mode resets the color filter to
		// white with the plain repeat icon.
		switch (service.getRepeatMode()) {
		case MusicService.REPEAT_ALL:
			setTintedImage(service, views, R.id.app_widget_large_alternate_repeat, R.drawable.ic_repeat_white);
			break;
		case MusicService.REPEAT_CURRENT:
			setTintedImage(service, views, R.id.app_widget_large_alternate_repeat, R.drawable.ic_repeat_one_white);
			break;
		default:
			views.setInt(R.id.app_widget_large_alternate_repeat, "setColorFilter", Color.WHITE);
			views.setImageViewResource(R.id.app_widget_large_alternate_repeat, R.drawable.ic_repeat_white);
			break;
		}

		// Shuffle modes other than the two listed set nothing on the shuffle button.
		switch (service.getShuffleMode()) {
		case MusicService.SHUFFLE_NONE:
			views.setInt(R.id.app_widget_large_alternate_shuffle, "setColorFilter", Color.WHITE);
			views.setImageViewResource(R.id.app_widget_large_alternate_shuffle, R.drawable.ic_shuffle_white);
			break;
		case MusicService.SHUFFLE_NORMAL:
			setTintedImage(service, views, R.id.app_widget_large_alternate_shuffle, R.drawable.ic_shuffle_white);
			break;
		default:
			break;
		}

		setClickIntents(service, views, isPlaying);
		// Set album art
		service.loadArtwork(R.id.app_widget_extra_large_alternate_image, 300, 280, new MusicService.ArtworkCallback() {
			@Override public final void onArtworkLoaded(final Bitmap bitmap) {
				if (bitmap != null) {
					views.setImageViewBitmap(R.id.app_widget_extra_large_alternate_image, bitmap);
				} else {
					views.setImageViewResource(R.id.app_widget_extra_large_alternate_image, R.drawable.ic_album_white_48dp);
				}
				updateWidget(service, allWidgetIds, views);
			}
		});
	}

	/**
	 * Applies the accent color from AppSettings as a color filter, then sets the icon on the same
	 * view.
	 */
	private static void setTintedImage(final MusicService service, final RemoteViews views, final int viewId, final int drawableId) {
			views.setInt(viewId, "setColorFilter", AppSettings.getInstance(service).getAccentColor());
		views.setImageViewResource(viewId, drawableId);
	}

	/**
	 * Taps on the info area or the album image open MainActivity. Each transport button sends its
	 * own action string to MusicService through a service PendingIntent. Because the actions
	 * differ, each button gets a distinct PendingIntent even though they all use request code 0.
	 */
	private static void setClickIntents(final Context context, final RemoteViews views, final boolean isPlaying) {
		final ComponentName service = new ComponentName(context, MusicService.class);

		if (isPlaying) {
			PendingIntent pending = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
			views.setOnClickPendingIntent(R.id.app_widget_large_alternate_info_container, pending);
			views.setOnClickPendingIntent(R.id.app_widget_large_alternate_image, pending);
		} else {
			PendingIntent pending = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
			views.setOnClickPendingIntent(R.id.app_widget_large_alternate_info_container, pending);
			views.setOnClickPendingIntent(R.id.app_widget_large_alternate_image, pending);
		}

		views.setOnClickPendingIntent(R.id.app_widget_large_alternate_shuffle, createServicePendingIntent(context, "MusicService.SHUFFLE", service));
		views.setOnClickPendingIntent(R.id.app_widget_large_alternate_previous, createServicePendingIntent(context, "MusicService.PREV", service));
		views.setOnClickPendingIntent(R.id.app_widget_large_alternate_play, createServicePendingIntent(context, "MusicService.TOGGLEPLAYPAUSE", service));
		views.setOnClickPendingIntent(R.id.app_widget_large_alternate_next, createServicePendingIntent(context, "MusicService.NEXT", service));
		views.setOnClickPendingIntent(R.id.app_widget_large_alternate_repeat, createServicePendingIntent(context, "MusicService.REPEAT", service));
	}

}
