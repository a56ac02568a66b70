/*
 * Builds the playback notification for MusicService, posts it as the service's foreground
 * notification and removes it on stop. The constructor reads the theme, previous-button and tint
 * settings through loadSettings. Each showNotification call builds a collapsed and an expanded
 * RemoteViews and fills their text, artwork, colors and button intents, then posts them through
 * startForegroundNotification. The foreground flag is shared with stopForegroundNotification and
 * with the Palette callbacks, which post the notification again only while it is true. Devices
 * that fail isHoneycomb get a single plain layout instead.
 */
package us.syvitro.marine.audio;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;
import android.widget.RemoteViews;

import com.crashlytics.android.Crashlytics;

import us.apps.Views.AlbumArtGenerator;
import us.syvitro.ellipse.R;
import us.syvitro.imageloader.PaletteTransform;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.activities.MainActivity;
import us.syvitro.marine.service.MusicService;
import us.syvitro.util.ArtworkLoader;
import us.syvitro.util.AppUtils;
import us.syvitro.util.DisplayState;
import us.syvitro.util.AppSettings;

/**
 * Suppresses lint's API-level warnings for the whole class; runtime checks such as isHoneycomb and
 * isOreo decide which newer calls run.
 */
@SuppressLint("NewApi")
public final class NotificationHelper {
  private final NotificationManager notificationManager;
  private final MusicService service;
  /**
   * Comes from the invert-notification setting. Together with isLollipop it picks the layouts and
   * the play/pause icons, and on its own it picks the placeholder album icon.
   */
  private boolean darkTheme = false;
  /**
   * True after startForeground returns without throwing, and false again after
   * stopForegroundNotification; the Palette callbacks check it before posting again.
   */
  private boolean foreground = false;
  /**
   * Only the collapsed layout's previous button follows this flag.
   */
  private boolean showPrevious = true;
  private boolean usePalette = false;

    /**
     * Needs the service itself, because it supplies the NotificationManager, the package name and
     * the context for every intent and color lookup.
     */
    public NotificationHelper(MusicService service) {
        this.service = service;
        this.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        loadSettings(service);
    }

    /**
     * Reads the three flags from AppSettings; new values show only on the next showNotification
     * call, since already posted views are not rebuilt. The letter-placeholder setting is not
     * cached and is read on every call.
     */
    public final void loadSettings(MusicService service) {
        this.darkTheme = AppSettings.getInstance(service).isInvertNotification();
        this.showPrevious = AppSettings.getInstance(service).isPreviousTrackButton();
        this.usePalette = AppSettings.getInstance(service).isTintNotification();
    }

    /**
     * lineThree and lineCount go only into the expanded view; isPlaying picks the pause icon when
     * true and the play icon when false.
     */
    public final void showNotification(final String lineThree, final String artist, final String title, final Bitmap bitmap, boolean isPlaying, String lineCount) {
        if (!AppUtils.isHoneycomb()) {
            // Plain notification without the expanded layout
            final RemoteViews views = new RemoteViews(this.service.getPackageName(), R.layout.notification);
            views.setImageViewResource(R.id.image, R.drawable.ic_stat_notify_notify);
            views.setTextViewText(R.id.title, title);
            // A null artist shows the unknown-artist string here, but the newer path below passes
            // a null artist through unchanged.
            views.setTextViewText(R.id.line_two, artist == null ? service.getString(R.string.unknown_artist) : artist);

            final Notification notification = new Notification();
            notification.contentView = views;
            // Ongoing keeps the user from swiping the notification away, and alert-once keeps
            // every repost from making a sound or vibrating again.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
            notification.icon = R.drawable.ic_launcher_music_player;
            notification.contentIntent = createContentIntent();
            startForegroundNotification(notification);

            return;
        }

        // The setting inverts each platform's default. With darkTheme false, pre-Lollipop gets
        // notification_dark and Lollipop and later get notification_light; with darkTheme true
        // those two swap.
        final int idLayoutBase = darkTheme ? AppUtils.isLollipop() ? R.layout.notification_dark : R.layout.notification_light : (!AppUtils.isLollipop()) ? R.layout.notification_dark : R.layout.notification_light;
        // Follows the same rule as the collapsed layout, so both views always share a shade.
        final int idLayoutExpanded = darkTheme ? AppUtils.isLollipop() ? R.layout.notification_template_expanded_base_dark : R.layout.notification_template_expanded_base_light : (!AppUtils.isLollipop()) ? R.layout.notification_template_expanded_base_dark : R.layout.notification_template_expanded_base_light;
        final RemoteViews views = new RemoteViews(service.getPackageName(), idLayoutBase);
        final RemoteViews viewsExpanded = new RemoteViews(service.getPackageName(), idLayoutExpanded);

        // From Oreo on, a notification is only shown if its channel exists, so the channel is
        // registered with the same id the builder uses; on later calls the existing channel is
        // reused.
        if (AppUtils.isOreo()) {
            NotificationChannel mChannel = new NotificationChannel("new.music.marine", "Channel One", NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setShowBadge(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(mChannel);

        }
        final Notification notification;
        try {
            // If building throws, the exception is logged and the method returns without posting,
            // so the previous notification and the foreground flag stay as they were.
            notification = new NotificationCompat.Builder(service, "new.music.marine")
                    .setSmallIcon(R.drawable.ic_stat_notify_notify)
                    .setContentIntent(createContentIntent())
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setCustomContentView(views)
                    .setCustomBigContentView(viewsExpanded)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setWhen(0)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC).build();
        } catch (Exception e) {
            Crashlytics.logException(e);
            return;
        }
        // The views are filled after build(), so the content shown depends on the notification
        // still holding these same RemoteViews objects when it is posted at the end.
        views.setTextViewText(R.id.notification_base_line_one, title);
        views.setTextViewText(R.id.notification_base_line_two, artist);

        if (usePalette) {
            if (bitmap != null) {
                // Palette runs asynchronously and its callback posts the notification again. With
                // tinting on, the notification can be posted up to three times: once at the end
                // and once per callback. The first post may still show untinted colors.
                Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        // Without a palette or a chosen swatch, the fixed theme colors from
                        // applyBaseColors are used, so the text never keeps colors from an earlier
                        // track.
                        if (palette != null) {
                            Palette.Swatch swatch = PaletteTransform.pickSwatch(palette);
                            if (swatch != null) {
                                try {
                                    int bodyColor = swatch.getTitleTextColor();
                                    // The background is set by having RemoteViews call the view's
                                    // setBackgroundColor method with the swatch's RGB value.
                                    views.setInt(R.id.notification_base, "setBackgroundColor", swatch.getRgb());
                                    views.setTextColor(R.id.notification_base_line_one, bodyColor);
                                    views.setTextColor(R.id.notification_base_line_two, bodyColor);
                                } catch (IllegalArgumentException | IllegalStateException e) {
                                    // On these exceptions the views may be only partly tinted, but
                                    // the repost below still runs.
                                    e.printStackTrace();
                                }
                            } else {
                                applyBaseColors(views);
                            }
                        } else {
                            applyBaseColors(views);
                        }
                        // A stop before the palette is ready keeps the notification gone.
                        if (foreground) startForegroundNotification(notification);
                    }
                });
            } else {
                applyBaseColors(views);
            }
        }

        // Without artwork, either a fixed album icon is shown or, with the letter-placeholder
        // setting on, a generated image drawn from the title.
        if (bitmap == null) {
            if (!AppSettings.getInstance(service).isLetterPlaceholder()) {
                // This picks black or white from darkTheme alone, without the Lollipop rule used
                // for the layouts.
                views.setImageViewResource(R.id.notification_base_image, (!darkTheme ? R.drawable.ic_album_black_48dp : R.drawable.ic_album_white_48dp));
            } else {
                // Converts 100 dp to pixels, drops the fraction with the int cast, and uses the
                // result for both width and height to get a square image.
                int sizePx = (int) ArtworkLoader.getInstance().dpToPx(service, 100.0F);
                views.setImageViewBitmap(R.id.notification_base_image, new AlbumArtGenerator().generate(title, ImageLoader.getInstance(service).getTextColor(title), sizePx, sizePx));
            }
        } else {
            views.setImageViewBitmap(R.id.notification_base_image, bitmap);
        }

        // The expanded view repeats the title and artist and adds the third line and the count
        // line.
        viewsExpanded.setTextViewText(R.id.notification_expanded_base_line_one, title);
        viewsExpanded.setTextViewText(R.id.notification_expanded_base_line_two, artist);
        viewsExpanded.setTextViewText(R.id.notification_expanded_base_line_three, lineThree);
        viewsExpanded.setTextViewText(R.id.notification_expanded_base_line_count, lineCount);

        if (usePalette) {
            if (bitmap != null) {
                Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        if (palette != null) {
                            Palette.Swatch swatch = PaletteTransform.pickSwatch(palette);
                            if (swatch != null) {
                                try {
                                    int bodyColor = swatch.getTitleTextColor();
                                    // The expanded layout's background has the id background, not
                                    // notification_base, so it is tinted separately from the
                                    // collapsed one.
                                    viewsExpanded.setInt(R.id.background, "setBackgroundColor", swatch.getRgb());
                                    viewsExpanded.setTextColor(R.id.notification_expanded_base_line_one, bodyColor);
                                    viewsExpanded.setTextColor(R.id.notification_expanded_base_line_two, bodyColor);
                                    viewsExpanded.setTextColor(R.id.notification_expanded_base_line_three, bodyColor);
                                    viewsExpanded.setTextColor(R.id.notification_expanded_base_line_count, bodyColor);
                                } catch (IllegalArgumentException | IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Also sets the third and count lines, which the collapsed layout
                                // does not have.
                                applyExpandedColors(viewsExpanded);
                            }
                        } else {
                            applyExpandedColors(viewsExpanded);
                        }
                        // A stop before the palette is ready keeps the notification gone.
                        if (foreground) startForegroundNotification(notification);
                    }
                });
            } else {
                applyExpandedColors(viewsExpanded);
            }
        }

        // Uses the same artwork choice as for the collapsed view, so both views show the same
        // image.
        if (bitmap == null) {
            if (!AppSettings.getInstance(service).isLetterPlaceholder()) {
                viewsExpanded.setImageViewResource(R.id.notification_expanded_base_image, (!darkTheme ? R.drawable.ic_album_black_48dp : R.drawable.ic_album_white_48dp));
            } else {
                int sizePx = (int) ArtworkLoader.getInstance().dpToPx(service, 100.0F);
                viewsExpanded.setImageViewBitmap(R.id.notification_expanded_base_image, new AlbumArtGenerator().generate(title, ImageLoader.getInstance(service).getTextColor(title), sizePx, sizePx));
            }
        } else {
            viewsExpanded.setImageViewBitmap(R.id.notification_expanded_base_image, bitmap);
        }


        // Numbers for createActionIntent: 1 play/pause, 2 next, 3 previous, 4 stop; each gets its
        // own request code, so the four PendingIntents stay distinct.
        views.setOnClickPendingIntent(R.id.notification_base_play, createActionIntent(1));
        views.setOnClickPendingIntent(R.id.notification_base_next, createActionIntent(2));
        views.setOnClickPendingIntent(R.id.notification_base_previous, createActionIntent(3));
        views.setOnClickPendingIntent(R.id.notification_base_collapse, createActionIntent(4));

        views.setViewVisibility(R.id.notification_base_previous, showPrevious ? android.view.View.VISIBLE : android.view.View.GONE);
        // While playing the button shows pause, so one tap on it sends TOGGLEPLAYPAUSE to pause.
        views.setImageViewResource(R.id.notification_base_play, isPlaying ? getPauseIcon() : getPlayIcon());

        viewsExpanded.setOnClickPendingIntent(R.id.notification_expanded_base_play, createActionIntent(1));
        viewsExpanded.setOnClickPendingIntent(R.id.notification_expanded_base_next, createActionIntent(2));
        viewsExpanded.setOnClickPendingIntent(R.id.notification_expanded_base_previous, createActionIntent(3));
        viewsExpanded.setOnClickPendingIntent(R.id.notification_expanded_base_collapse, createActionIntent(4));

        viewsExpanded.setImageViewResource(R.id.notification_expanded_base_play, isPlaying ? getPauseIcon() : getPlayIcon());

        // This is the post that always happens once the build succeeds; any Palette callbacks that
        // run after it post the tinted views again.
        startForegroundNotification(notification);
    }

    /**
     * Always uses id 1, so each call replaces the one shown notification rather than adding
     * another. foreground only becomes true when the call succeeds; a failure is logged and the
     * flag keeps its value.
     */
    private void startForegroundNotification(Notification notification) {
        try {
            service.startForeground(1, notification);
            foreground = true;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Does nothing unless a post succeeded. The flag is cleared even if removal throws, so
     * callbacks still waiting on a Palette will not post again.
     */
    public final void stopForegroundNotification() {
        if (foreground) {
            try {
                service.stopForeground(true);
                // Also cancels id 1 directly in the NotificationManager, next to
                // stopForeground(true).
                notificationManager.cancel(1);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            foreground = false;
        }
    }

    private PendingIntent createContentIntent() {
        // NEW_TASK is needed to start an activity from a service context, and CLEAR_TOP brings
        // back an existing MainActivity rather than stacking a new one; the notify extra marks the
        // launch as coming from the notification.
        final Intent openUI = new Intent(service, MainActivity.class).putExtra("notify", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 1 with flags 0 means repeated calls get back the same PendingIntent if one
        // already exists.
        return PendingIntent.getActivity(service, 1, openUI, 0);
    }

    private PendingIntent createActionIntent(int cmd) {
        Intent action;
        // This local ComponentName shadows the service field, so the context is reached through
        // this.service.
        final ComponentName service = new ComponentName(this.service, MusicService.class);
        switch (cmd) {
            case 4:
                // Stop targets MusicService by component and is delivered as a service start. The
                // other three are broadcasts limited to this app, for the service's own receiver.
                action = new Intent("MusicService.STOP");
                action.setComponent(service);
                return PendingIntent.getService(this.service, 4, action, 0);
            case 1:
                action = new Intent("MusicService.TOGGLEPLAYPAUSE");
                action.setPackage(this.service.getPackageName());
                return PendingIntent.getBroadcast(this.service, 1, action, 0);
            case 2:
                action = new Intent("MusicService.NEXT");
                action.setPackage(this.service.getPackageName());
                return PendingIntent.getBroadcast(this.service, 2, action, 0);
            case 3:
                action = new Intent("MusicService.PREV");
                action.setPackage(this.service.getPackageName());
                return PendingIntent.getBroadcast(this.service, 3, action, 0);
            // Any number outside 1 to 4 yields null.
            default:
                return null;
        }
    }

    /**
     * Fallback colors come from DisplayState's lightTheme, not from darkTheme: when lightTheme is
     * true the background is material black with white text and semi-transparent white for line
     * two; otherwise the colors are swapped.
     */
    private void applyBaseColors(final RemoteViews views) {
        views.setInt(R.id.notification_base, "setBackgroundColor", ContextCompat.getColor(this.service, DisplayState.getInstance().lightTheme ? R.color.material_black : R.color.material_white));
        views.setTextColor(R.id.notification_base_line_one, ContextCompat.getColor(this.service, DisplayState.getInstance().lightTheme ? R.color.white : R.color.black));
        views.setTextColor(R.id.notification_base_line_two, ContextCompat.getColor(this.service, DisplayState.getInstance().lightTheme ? R.color.transparent_white : R.color.transparent_black));
    }

  /**
   * The expanded version of applyBaseColors: lines two, three and count share the one secondary
   * color.
   */
  final void applyExpandedColors(final RemoteViews views) {
        views.setInt(R.id.background, "setBackgroundColor", ContextCompat.getColor(this.service, DisplayState.getInstance().lightTheme ? R.color.material_black : R.color.material_white));
        views.setTextColor(R.id.notification_expanded_base_line_one, ContextCompat.getColor(this.service, DisplayState.getInstance().lightTheme ? R.color.white : R.color.black));
        final int color = ContextCompat.getColor(this.service, DisplayState.getInstance().lightTheme ? R.color.transparent_white : R.color.transparent_black);
        views.setTextColor(R.id.notification_expanded_base_line_two, color);
        views.setTextColor(R.id.notification_expanded_base_line_three, color);
        views.setTextColor(R.id.notification_expanded_base_line_count, color);
    }

    private int getPlayIcon() {
        // This uses the same rule as the layout choice in showNotification, so light icons
        // always sit on the dark layout and dark icons on the light one.
        return (darkTheme ? AppUtils.isLollipop() : (!AppUtils.isLollipop())) ? R.drawable.btn_play_light_widgets : R.drawable.btn_play_dark_widgets;
    }

    /**
     * Uses the same condition as getPlayIcon, so the pause icon always matches the play icon's
     * shade.
     */
    private int getPauseIcon() {
        return (darkTheme ? AppUtils.isLollipop() : (!AppUtils.isLollipop())) ? R.drawable.btn_pause_light_widgets : R.drawable.btn_pause_dark_widgets;
    }
}
