/*
 * Drives the sliding now-playing panel: a mini player that expands into a full player with an
 * album-art pager, a reorderable play queue, lyrics, a rating bar and volume controls. All
 * playback state comes from the bound music service. onServiceConnected and the service broadcasts
 * handled by MusicBroadcastReceiver trigger loadQueue, refreshTrackInfo and the button updaters,
 * while ProgressHandler polls the position to move the slider and the time text. User input
 * becomes service calls through getPlayback() and MusicUtils: clicks, mini-player swipes, pager
 * drags, queue drags and swipes, popup menus and held seek buttons. The list, the pager and the
 * service are then re-synced so their positions agree. View fields stay null until initViews and
 * initSlidingPanel run, and the service callbacks use them without null checks.
 */
package us.syvitro.marine.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.gc.materialdesign.views.Slider;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import us.apps.Views.RepeatingImageButton;
import us.syvitro.FeedbackDialog;
import us.syvitro.listeners.TrackClickListener;
import us.syvitro.ellipse.R;
import us.syvitro.listeners.GestureTouchListener;
import us.syvitro.listeners.ScrollStateListener;
import us.syvitro.marine.adapter.AlbumArtPagerAdapter;
import us.syvitro.marine.adapter.QueueAdapter;
import us.syvitro.marine.audio.EqualizerDatabase;
import us.syvitro.marine.dialog.DurationPickerDialog;
import us.syvitro.marine.dialog.SleepTimerDialog;
import us.syvitro.marine.dialog.TimeDurationPicker;
import us.syvitro.marine.fragments.LibraryFragment;
import us.syvitro.marine.fragments.NavigationDrawerFragment;
import us.syvitro.marine.fragments.PersonalizedFragment;
import us.syvitro.marine.utils.ActivityLauncher;
import us.syvitro.marine.helpers.MusicUtils;
import us.syvitro.marine.utils.PlaylistDialogHelper;
import us.syvitro.marine.utils.ThemeHelper;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.loader.ArtworkLoader;
import us.syvitro.marine.loader.LyricsLoader;
import us.syvitro.marine.loader.RatingLoader;
import us.syvitro.marine.loader.SongListLoader;
import us.syvitro.marine.model.NameValue;
import us.syvitro.marine.model.SongCollection;
import us.syvitro.marine.model.TransitionHolder;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.service.MusicService;
import us.syvitro.model.Song;
import us.syvitro.util.AppUtils;
import us.syvitro.util.ArtworkUrlBuilder;
import us.syvitro.util.DialogUtils;
import us.syvitro.util.DisplayState;
import us.syvitro.util.FormatUtils;
import us.syvitro.util.FragmentUtils;
import us.syvitro.util.MediaQueries;
import us.syvitro.util.ScreenUtils;
import us.syvitro.util.AppSettings;
import us.syvitro.util.Toaster;
import us.syvitro.util.ViewUtils;

/**
 * Implements the listeners itself so views register this; handlers such as onClick,
 * onProgressChanged and onStartTrackingTouch switch on the view id to tell their sources apart.
 */
@SuppressLint("InlinedApi")
public abstract class PlayQueueActivity extends BaseMusicServiceActivity implements
        ServiceConnection,
        SharedPreferences.OnSharedPreferenceChangeListener,
        ViewPager.OnPageChangeListener,
        View.OnClickListener,
        RatingBar.OnRatingBarChangeListener,
        SeekBar.OnSeekBarChangeListener,
        Slider.OnValueChangedListener,
        AlbumArtPagerAdapter.GestureCallback,
        DurationPickerDialog.OnDurationSetListener, NavigationDrawerFragment.NavigationListener {

    private TextView titleTextView;
    private TextView songTitleView;
    TextView currentDurationView;
    private TextView totalDurationView;
    private TextView totalSongCountView;
    private TextView extraInfoView;
    private TextView lyricsView;

    private ImageButton miniPlayButton;
    private ImageView miniAlbumArt;
    private TextView miniSongTitleView;
    private TextView albumSongTitleView;
    private TextView miniArtistView;
    private ScrollView lyricsScrollView;
    private View queueContainer;
    private View backgroundView;
    private View headerBackgroundView;
    private View dragView;
    private View miniDragView;
    private View ratingContainer;
    private View headerContainer;
    private AppCompatRatingBar songRatingBar;
    private SeekBar volumeSeekBar;

    protected RecyclerView queueRecyclerView;
    /**
     * Plain queue adapter, assigned once fully configured in initViews and set to null in
     * onDestroy; several callers check it for null before use.
     */
    QueueAdapter queueAdapter;
    /**
     * Outermost adapter of the drag-and-drop and swipe wrapper chain; the RecyclerView is given
     * this one, and onDestroy releases the whole chain through it.
     */
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerViewDragDropManager dragDropManager;
    private RecyclerViewSwipeManager swipeManager;
    private RecyclerViewTouchActionGuardManager touchGuardManager;
    /**
     * Created in onCreate, before the service connection is started, because onServiceConnected
     * schedules the first progress message on it.
     */
    private ProgressHandler progressHandler;
    protected NavigationDrawerFragment navigationDrawer;
    protected SlidingUpPanelLayout slidingPanel;
    protected BroadcastReceiver musicReceiver;

    private ImageButton repeatButton;
    private ImageButton shuffleButton;
    private ImageButton playButton;
    private ImageButton playlistButton;
    private ImageView blurImageView;
    Slider progressSlider;

    private ViewPager albumPager;
    /**
     * Action codes for four gesture slots, filled from tap settings 0 to 3 by
     * updateGestureSettings and read by performGestureAction; onSingleTap uses slot 0 and
     * onDoubleTap slot 1.
     */
    private int[] eqPreferences = new int[4];
    /**
     * Background style from settings. 0 colours the header from the artwork palette, 1 uses a
     * lightly transparent header plus an artwork layer in blurImageView, 2 the primary colour, and
     * 3 black or white by theme. Other values change no colours.
     */
    private int themeMode = 0;
    /**
     * Mini player background: 0 follows the artwork palette, 1 uses the primary colour with white
     * text, 2 uses black or white by theme with accent text.
     */
    private int miniBackgroundMode = 1;
    /**
     * True while the user drags either seek bar; updateProgress then keeps the time text still and
     * refreshes at the flat 500 ms rate.
     */
    private boolean volumeTracking = false;
    /**
     * Start position for a held previous or next seek, captured on the first repeat and shifted by
     * a track length when the seek crosses into another track.
     */
    private long seekPosition = 0;
    /**
     * Seek distance last sent to the service, so held-button repeats only seek again once the
     * distance has grown by more than 250 ms.
     */
    private long lastSeekOffset;
    /**
     * When true the album pager sits below the header and the header container gets a solid
     * colour; when false the header container is transparent over the art.
     */
    private boolean albumArtBelowToolbar = false;
    private boolean useArtistImage = false;
    private boolean showSleepTimer = false;
    private boolean showEqualizer = false;
    /**
     * Previous ViewPager scroll state; starting at -1 means the first callback can never look like
     * the end of a drag.
     */
    private int lastPageState = -1;
    /**
     * Set when a drag turns into settling, so that only page changes the user dragged to move
     * playback.
     */
    private boolean pageChangePending = false;

    public final boolean isDrawerOpen() {
        return navigationDrawer != null && navigationDrawer.isDrawerOpen();
    }

    protected final void closeDrawer() {
        if (navigationDrawer != null)
            navigationDrawer.closeDrawer();
    }

    /**
     * Re-reads the background style and reapplies layout and colours. Mode 0 returns right after
     * requesting artwork because the artwork callbacks set its colours. Mode 1 requests artwork to
     * rebuild its artwork layer and then applies fixed colours. Modes 2 and 3 only apply colours.
     */
    private void refreshTheme() {
        themeMode = AppSettings.getInstance(this).getBackgroundStyle("ellipse");
        applyHeaderMargin();
        switch (themeMode) {
            case 0:
                updateAlbumArt();
                return;
            case 1:
                updateAlbumArt();
                break;
            default:
                break;
        }
        applyBackgroundColors();
        applyTextColors();
    }

    /**
     * Colours the header for modes 1 to 3; mode 0 is absent because the palette callbacks own it.
     * In modes 2 and 3 the header container goes through setPanelBackground, so it is painted only
     * when the art sits below the toolbar.
     */
    private void applyBackgroundColors() {
        switch (themeMode) {
            case 1:
                headerBackgroundView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent_little));
                headerContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
                break;

            case 2:
                ThemeHelper.applyBackground(this, headerBackgroundView, DisplayState.getInstance().getPrimaryColor());
                setPanelBackground(headerContainer);
                break;

            case 3:
                headerBackgroundView.setBackgroundColor(ContextCompat.getColor(this, isDarkTheme() ?
                        R.color.black : R.color.white));
                setPanelBackground(headerContainer);
                break;
        }
    }

    /**
     * Modes 1 and 3 use the accent colour and mode 2 uses white, since mode 2 puts the text on the
     * primary colour; mode 0 text colours come from the swatch or from applyPaletteColors.
     */
    private void applyTextColors() {
        switch (themeMode) {
            case 1:
                setTextColors(DisplayState.getInstance().getAccentColor(), currentDurationView, totalDurationView, extraInfoView,
                        songTitleView, titleTextView, albumSongTitleView, totalSongCountView);
                break;
            case 2:
                setTextColors(ContextCompat.getColor(this, R.color.material_white), currentDurationView, totalDurationView,
                        extraInfoView,
                        songTitleView, titleTextView,
                        albumSongTitleView, totalSongCountView);
                break;
            case 3:
                setTextColors(DisplayState.getInstance().getAccentColor(), currentDurationView, totalDurationView, extraInfoView,
                        songTitleView, titleTextView, albumSongTitleView, totalSongCountView);
                break;
        }
    }

    private static void setTextColors(int color, TextView... views) {
        for (TextView view :
                views) {
            view.setTextColor(color);
        }
    }

    /**
     * Lays out the album pager. It gets a 20 dp margin on every side only in mode 1 with
     * margin_album_art on (default true), and no margin otherwise. The pager is anchored below the
     * header when it has a margin or the art is set below the toolbar; otherwise the BELOW rule is
     * cleared so the art runs under the header.
     */
    private void applyHeaderMargin() {
        int margin = 0;
        if (themeMode == 1)
            if (AppSettings.getInstance(this).getBoolean2("margin_album_art", true))
                margin = (int) ScreenUtils.getInstance().dpToPx(this, 20);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) albumPager.getLayoutParams();
        layoutParams.setMargins(margin, margin, margin, margin);
        if (albumArtBelowToolbar || margin > 0)
            layoutParams.addRule(RelativeLayout.BELOW, R.id.ll_header);
        else {
            // removeRule needs API 17; older versions clear the rule by giving it the anchor 0.
            if (AppUtils.isJellyBeanMr1()) layoutParams.removeRule(RelativeLayout.BELOW);
            else layoutParams.addRule(RelativeLayout.BELOW, 0);
        }
        albumPager.requestLayout();
    }

    /**
     * Looks up an artist in the media store by exact name and returns its _ID, or 0 when the query
     * returns no cursor or no rows. With several matches the first row wins, and every cursor
     * obtained is closed before returning.
     */
    public static long getArtistId(Activity activity, String artistName) {
        Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, new String[]{
                        BaseColumns._ID
                },
                MediaStore.Audio.ArtistColumns.ARTIST + " = ?",
                new String[]{
                        artistName
                }, null);
        if (cursor == null)
            return 0;
        if (cursor.getCount() == 0) {
            cursor.close();
            return 0;
        }

        cursor.moveToFirst();
        long id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        cursor.close();
        return id;
    }

    /**
     * Loads art for the current track into the mini player and uses the load result to colour the
     * screen. The URL is the artist image or the album art, following useArtistImage. The pager is
     * synced to the queue position before the asynchronous load starts.
     */
    private void updateAlbumArt() {
        String cardArtUrl;
        if (useArtistImage)
            cardArtUrl = ArtworkUrlBuilder.buildNamedArtworkUrl(MusicUtils.getArtistId(getPlayback()),
                    MusicUtils.getArtistName(getPlayback()));
        else cardArtUrl = ArtworkUrlBuilder.buildArtworkUrl(
                AppSettings.getInstance(this).isPreferEmbedded(),
                MusicUtils.getAlbumId(getPlayback()),
                MusicUtils.getArtistName(getPlayback()),
                MusicUtils.getAlbumName(getPlayback()),
                MusicUtils.getTrackPath(getPlayback()),
                MusicUtils.getArtworkId(getPlayback()));

        setPagerPosition(MusicUtils.getQueuePosition(getPlayback()));

        ImageLoader.getInstance(this).loadWithListener(miniAlbumArt,
                cardArtUrl, new ImageLoader.PaletteListener() {

                    // Shows a placeholder only while nothing is displayed, so the previous track's
                    // art stays up until the new bitmap arrives; the placeholder is a text
                    // drawable of the track name or a fixed resource, depending on the loader's
                    // text-placeholder setting.
                    @Override
                    public void onPrepare() {
                        if (miniAlbumArt.getDrawable() == null)
                            if (ImageLoader.getInstance(PlayQueueActivity.this).getTextPlaceholder())
                                try {
                                    miniAlbumArt.setImageDrawable(ImageLoader.getInstance(PlayQueueActivity.this).createTextDrawable(MusicUtils.getTrackName(getPlayback())));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            else
                                miniAlbumArt.setImageResource(ImageLoader.getInstance(PlayQueueActivity.this).placeholderResource(2));
                    }

                    // In mode 0 the header and the texts are coloured from the swatch, falling
                    // back to applyPaletteColors when there is none. In mode 1 the bitmap is fed
                    // to loader 5333 for the artwork layer. Other modes only show the bitmap. The
                    // drawer header is updated in every mode.
                    @Override
                    public void onSuccess(Bitmap bitmap, Palette.Swatch swatch) {
                        miniAlbumArt.setImageBitmap(bitmap);
                        System.out.println("" + themeMode);
                        switch (themeMode) {
                            case 0:
                                try {
                                    if (swatch != null) {
                                        // Index 0 is the swatch's background colour and index 1 a
                                        // title text colour meant to be readable on it.
                                        int[] colors = new int[]{swatch.getRgb(), swatch.getTitleTextColor()};
                                        headerBackgroundView.setBackgroundColor(colors[0]);
                                        int bgColor = colors[0];
                                        int textColor = colors[1];

                                        // Only mini background mode 0 follows the art; modes 1 and
                                        // 2 keep the colours set by applyMiniPlayerColors.
                                        if (miniBackgroundMode == 0) {
                                            backgroundView.setBackgroundColor(bgColor);

                                            applyNavigationBarColor(bgColor);
                                            miniArtistView.setTextColor(textColor);
                                            miniSongTitleView.setTextColor(textColor);
                                        }

                                        currentDurationView.setTextColor(colors[1]);
                                        totalDurationView.setTextColor(colors[1]);
                                        extraInfoView.setTextColor(colors[1]);

                                        totalSongCountView.setTextColor(colors[1]);

                                        songTitleView.setTextColor(colors[1]);
                                        titleTextView.setTextColor(colors[1]);
                                        if (albumArtBelowToolbar)
                                            headerContainer.setBackgroundColor(colors[0]);
                                        else setPanelBackground(headerContainer);

                                    } else applyPaletteColors();
                                } catch (IllegalArgumentException | IllegalStateException e) {
                                    e.printStackTrace();
                                }
                                break;

                            case 1:
                                headerBackgroundView.setBackgroundColor(ContextCompat.getColor(PlayQueueActivity.this, R.color.transparent_little));
                                // restartLoader rather than initLoader, so each new bitmap
                                // replaces any earlier load running under the same id.
                                getSupportLoaderManager().restartLoader(5333, null, new BitmapLoaderCallbacks(bitmap));
                                break;
                        }

                        // The drawer header gets the opposite kind of URL to the one loaded here:
                        // the artist image when the player shows album art, and the album art when
                        // it shows the artist image.
                        if (navigationDrawer != null) {
                            String artistName = MusicUtils.getArtistName(getPlayback());
                            String artUrl2 = !useArtistImage ? ArtworkUrlBuilder.buildNamedArtworkUrl(MusicUtils.getArtistId(getPlayback()),
                                    MusicUtils.getArtistName(getPlayback())) :
                                    ArtworkUrlBuilder.buildArtworkUrl(AppSettings.getInstance(PlayQueueActivity.this).isPreferEmbedded(),
                                            MusicUtils.getAlbumId(getPlayback()),
                                            MusicUtils.getArtistName(getPlayback()),
                                            MusicUtils.getAlbumName(getPlayback()),
                                            MusicUtils.getTrackPath(getPlayback()),
                                            MusicUtils.getArtworkId(getPlayback()));

                            String songName = MusicUtils.getTrackName(getPlayback());
                            navigationDrawer.updateHeader(bitmap, artUrl2, songName, artistName, useArtistImage);
                        }
                    }

                    // On a failed load the drawer shows the track with the artist image URL. The
                    // mini player gets a placeholder, the artwork layer is hidden and the default
                    // palette colours are applied.
                    @Override
                    public void onFailed() {
                        if (navigationDrawer != null) {
                            String artistName = MusicUtils.getArtistName(getPlayback());
                            String songName = MusicUtils.getTrackName(getPlayback());
                            String artUrl = ArtworkUrlBuilder.buildNamedArtworkUrl(MusicUtils.getArtistId(getPlayback()),
                                    artistName);

                            navigationDrawer.showTrack(artUrl, songName, artistName);
                        }
                        if (ImageLoader.getInstance(PlayQueueActivity.this).getTextPlaceholder())
                            try {
                                miniAlbumArt.setImageDrawable(ImageLoader.getInstance(PlayQueueActivity.this).createTextDrawable(MusicUtils.getTrackName(getPlayback())));
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }

                        else miniAlbumArt.setImageResource(ImageLoader.getInstance(PlayQueueActivity.this).placeholderResource(2));

                        if (blurImageView.getVisibility() == View.VISIBLE)
                            blurImageView.setVisibility(View.INVISIBLE);
                        applyPaletteColors();
                    }

                });
    }

    /**
     * Default colours for background mode 0 when no artwork colour is available: black or white by
     * theme for the backgrounds and accent for the text. Called on load failure or when the swatch
     * is null; other modes are left untouched.
     */
    protected final void applyPaletteColors() {
        if (themeMode == 0) {
            int color = ContextCompat.getColor(this, isDarkTheme() ? R.color.black : R.color.white);
            if (albumArtBelowToolbar)
                headerContainer.setBackgroundColor(color);
            else setPanelBackground(headerContainer);

            headerBackgroundView.setBackgroundColor(color);
            if (miniBackgroundMode == 0) {
                backgroundView.setBackgroundColor(color);
                int textColor = DisplayState.getInstance().getAccentColor();
                miniArtistView.setTextColor(textColor);
                miniSongTitleView.setTextColor(textColor);
                applyNavigationBarColor(color);
            }

            int textColor = DisplayState.getInstance().getAccentColor();
            currentDurationView.setTextColor(textColor);
            totalDurationView.setTextColor(textColor);
            extraInfoView.setTextColor(textColor);
            songTitleView.setTextColor(textColor);
            titleTextView.setTextColor(textColor);
            totalSongCountView.setTextColor(textColor);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Matches the sliding panel to the queue. With a non-empty queue, a panel that is not expanded
     * is collapsed via showSlidingPanel; an expanded one gets its playlist button tint refreshed
     * and the status bar tint cleared. An empty queue hides the panel, but only while the service
     * is connected.
     */
    @SuppressWarnings("deprecation")
    final void updatePanelState() {
        if (MusicUtils.getQueueSize(getPlayback()) > 0) {
            if (slidingPanel.getPanelState() == PanelState.EXPANDED) {
                if (queueContainer.getVisibility() == View.VISIBLE)
                    setButtonIcon(playlistButton, R.drawable.btn_playlist,
                            new PorterDuffColorFilter(DisplayState.getInstance().getAccentColor(),
                                    PorterDuff.Mode.MULTIPLY));
                else playlistButton.setImageResource(R.drawable.btn_playlist);
                // tintManager is shared with setStatusBarAlpha and created lazily by whichever of
                // the two runs first.
                if (tintManager == null)
                    tintManager = new SystemBarTintManager(this);
                tintManager.setStatusBarAlpha(0);
            } else showSlidingPanel();
        } else {
            if (musicService == null) return;
            // hide the panel once the layout has been laid out
            slidingPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call, so each updatePanelState call
                    // hides the panel once. removeOnGlobalLayoutListener only exists from Jelly
                    // Bean, so older versions use the deprecated name.
                    ViewTreeObserver viewTreeObserver = slidingPanel.getViewTreeObserver();
                    if (AppUtils.isJellyBean())
                        viewTreeObserver.removeOnGlobalLayoutListener(this);
                    else
                        viewTreeObserver.removeGlobalOnLayoutListener(this);

                    hideSlidingPanel();
                }

            });
        }
    }

    /**
     * Collapsed is the visible mini-player state; the background view is shown with it, and
     * hideSlidingPanel hides it again.
     */
    protected final void showSlidingPanel() {
        slidingPanel.setPanelState(PanelState.COLLAPSED);
        backgroundView.setVisibility(View.VISIBLE);
    }

    public final void hideSlidingPanel() {
        if (slidingPanel != null && slidingPanel.getPanelState() != PanelState.HIDDEN)
            slidingPanel.setPanelState(PanelState.HIDDEN);
        backgroundView.setVisibility(View.GONE);
    }

    /**
     * Redraws everything tied to the current track, but only while the queue is non-empty. That
     * covers titles and artist in both players, the duration and track count, the bitrate line and
     * lyrics and rating when already shown, and the artwork and play buttons. The slider's max is
     * the duration in ms, the same unit updateProgress uses for its value.
     */
    @SuppressWarnings("deprecation")
    final void refreshTrackInfo() {
        if (MusicUtils.getQueueSize(getPlayback()) > 0) {
            String songName = MusicUtils.getTrackName(getPlayback());
            String songDur =
                    FormatUtils.formatDuration(MusicUtils.getDuration(getPlayback()));
            progressSlider.setMax(MusicUtils.getDuration(getPlayback()));

            // The total gets a leading slash so the two views read together, for example 1:05
            // followed by /3:30.
            songDur = "/" + songDur;
            totalDurationView.setText(songDur);
            updateTrackCount();
            if (extraInfoView.getVisibility() == View.VISIBLE)
                updateBitrateInfo();

            songTitleView.setText(songName);
            String artistName = MusicUtils.getArtistName(getPlayback());
            titleTextView.setText(artistName);
            miniSongTitleView.setText(songName);
            miniArtistView.setText(artistName);

            if (lyricsScrollView.getVisibility() == View.VISIBLE)
                showLyrics();

            updateAlbumArt();

            updatePlayPauseButtons();
            // With launch_player_view on, every metadata refresh while playing expands the full
            // player.
            if (AppSettings.getInstance(this).getBoolean2("launch_player_view", false))
                if (MusicUtils.isPlaying(getPlayback()))
                    expandPanel();

            if (queueAdapter != null)
                queueAdapter.updateCurrentSong(PlayQueueActivity.this, getPlayback(), queueRecyclerView);


            if (ratingContainer.getVisibility() == View.VISIBLE)
                loadRating();
        }
    }

    // Only sync the service position after a page change the user dragged to
    @Override
    public void onPageScrollStateChanged(int state) {
        // The sync check runs before the flag is cleared. On the SETTLING to IDLE step of a drag,
        // pageChangePending is still true, so the settled page is sent to the service and only
        // then reset. Example: dragging from page 2 to 3 gives DRAGGING, SETTLING (flag set), then
        // IDLE (page 3 sent, flag cleared).
        if (state == ViewPager.SCROLL_STATE_IDLE && MusicUtils.getQueuePosition(getPlayback()) !=
                albumPager.getCurrentItem() && pageChangePending) {
            setServicePosition(albumPager.getCurrentItem());
        }
        if (lastPageState == ViewPager.SCROLL_STATE_DRAGGING && state ==
                ViewPager.SCROLL_STATE_SETTLING) pageChangePending = true;
        else if (lastPageState == ViewPager.SCROLL_STATE_SETTLING && state
                == ViewPager.SCROLL_STATE_IDLE) {
            pageChangePending = false;
        }
        lastPageState = state;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The direction is used directly as a gesture slot index into eqPreferences, so it has to be 0
     * to 3.
     */
    @Override
    public final boolean onSwipe(int direction) {
        performGestureAction(direction);
        return false;
    }

    @Override
    public final boolean onDoubleTap() {
        performGestureAction(1);
        return true;
    }

    @Override
    public final boolean onSingleTap() {
        performGestureAction(0);
        return true;
    }

    @Override
    public void onPageSelected(int position) {
    }

    /**
     * Loader 30 is created on first use and restarted later so the rating is re-read for the
     * current track; onPause destroys it. The container only appears once RatingLoaderCallbacks
     * receives a non-null rating.
     */
    private void loadRating() {
        if (getSupportLoaderManager().getLoader(30) == null) {
            getSupportLoaderManager().initLoader(30, null,
                    new RatingLoaderCallbacks());
        } else {
            getSupportLoaderManager().restartLoader(30, null,
                    new RatingLoaderCallbacks());
        }
    }

    /**
     * Drops any pending update before queuing the new one, so at most one UPDATE_PROGRESS message
     * is waiting and repeated calls reset the delay instead of starting parallel loops.
     */
    private void scheduleProgressUpdate(long delay) {
        Message message = progressHandler.obtainMessage(PlayQueueActivity.ProgressHandler.UPDATE_PROGRESS);
        progressHandler.removeMessages(PlayQueueActivity.ProgressHandler.UPDATE_PROGRESS);
        progressHandler.sendMessageDelayed(message, delay);
    }

    /**
     * Refreshes the time text and slider and returns the delay in ms before the next refresh,
     * which ProgressHandler passes back to scheduleProgressUpdate. It returns 500 without a
     * service, on any exception, while paused and while a seek bar is dragged.
     */
    public final long updateProgress() {
        if (musicService == null) return 500;
        try {
            int currentPosition = MusicUtils.getPosition(getPlayback());
            int duration = MusicUtils.getDuration(getPlayback());

            // An unknown position or a zero duration shows --:-- and parks the slider at 1000.
            if ((currentPosition < 0) || (duration <= 0)) {
                currentDurationView.setText("--:--");
                progressSlider.setValue(1000);
            } else {
                currentDurationView.setText(MediaQueries.formatDuration(this, currentPosition / 1000));
                progressSlider.setValue(currentPosition);
                if (!volumeTracking) {
                    // While paused the time text flips between visible and invisible on every
                    // call, so it blinks at the 500 ms rate returned below.
                    if (!MusicUtils.isPlaying(getPlayback())) {
                        int vis = currentDurationView.getVisibility();
                        currentDurationView.setVisibility(vis == View.INVISIBLE ?
                                View.VISIBLE : View.INVISIBLE);
                        return 500;
                    } else {
                        currentDurationView.setVisibility(View.VISIBLE);
                    }
                } else return 500;
            }
            // calculate the number of milliseconds until the next full second,
            // so the counter can be updated at just the right time
            long remaingMillis = (1000 - currentPosition % 1000);

            // approximate how often we would need to refresh the slider to
            // move it smoothly
            int width = progressSlider.getWidth();
            // A zero width before layout is replaced by 320, which keeps the division below
            // defined.
            if (width == 0) width = 320;
            // One slider pixel's worth of time is compared with the time to the next whole second,
            // and the smaller wins, but never less than 20 ms. Example: 240000 ms over 480 px
            // gives 500; at 12300 ms the next second is 700 ms away, so 500 is returned, and at
            // 12950 ms 50 is returned. 6000 ms over 600 px gives 10, raised to 20 when the next
            // second is further away.
            long smoothRefreshTime = (duration / width);
            if (smoothRefreshTime > remaingMillis) return remaingMillis;

            if (smoothRefreshTime < 20)
                smoothRefreshTime = 20;
            return smoothRefreshTime;
        } catch (Exception e) {
            return 500;
        }
    }

    /**
     * Seeks in the service, then refreshes the display at once on the UI thread instead of waiting
     * for the next scheduled tick.
     */
    private void seekTo(int where) {
        MusicUtils.seekTo(where, getPlayback());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateProgress();
            }
        });
    }

    /**
     * Only user changes act. The song bar seeks directly. The volume bar's progress over its max
     * becomes a 0 to 1 player volume, or is mapped onto the system music stream when the global
     * stream setting is on; progress 40 of max 100 gives 0.4.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (musicService == null) return;
            switch (seekBar.getId()) {
                case R.id.songProgressBar:
                    seekTo(progress);
                    break;
                case R.id.volume_seek_bar:
                    float volume = progress;
                    Log.e("volume", "" + volume / seekBar.getMax());

                    int maxVolume = seekBar.getMax();

                    if (AppSettings.getInstance(this).isUseGlobalStream())
                        setSystemVolume(progress, maxVolume);
                    else
                        MusicUtils.setVolume(getPlayback(), volume / maxVolume);
                    break;

            }
        }
    }

    /**
     * Both bars set volumeTracking; dragging the song bar also forces the time text visible so it
     * does not blink off during the drag.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.songProgressBar:
                volumeTracking = true;
                currentDurationView.setVisibility(View.VISIBLE);
                break;
            case R.id.volume_seek_bar:
                volumeTracking = true;
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.songProgressBar:
                volumeTracking = false;
                break;
            case R.id.volume_seek_bar:
                volumeTracking = false;
                break;
        }
    }

    /**
     * Repeat off shows the untinted theme icon; repeat all and repeat one show their own icons
     * tinted with the accent colour. Any other mode leaves the button unchanged.
     */
    @SuppressWarnings("deprecation")
    private void updateRepeatButton(int repeat) {
        switch (repeat) {
            case MusicService.REPEAT_NONE:
                setThemedIcon(repeatButton, R.drawable.btn_repeat_dark, R.drawable.btn_repeat_light);
                break;
            case MusicService.REPEAT_ALL:
                setButtonIcon(repeatButton, R.drawable.btn_repeat_light, new PorterDuffColorFilter(DisplayState.getInstance().getAccentColor(), PorterDuff.Mode.MULTIPLY));
                break;
            case MusicService.REPEAT_CURRENT:
                setButtonIcon(repeatButton, R.drawable.btn_repeat_one_light, new PorterDuffColorFilter(DisplayState.getInstance().getAccentColor(), PorterDuff.Mode.MULTIPLY));
                break;
        }
    }

    /**
     * Reloads the queue through loader 20, created on first use and restarted afterwards; does
     * nothing until the service is connected.
     */
    public final void loadQueue() {
        if (musicService == null) return;
        if (getSupportLoaderManager().getLoader(20) == null) {
            getSupportLoaderManager().initLoader(20, null,
                    new QueueLoaderCallbacks());
        } else {
            getSupportLoaderManager().restartLoader(20, null,
                    new QueueLoaderCallbacks());
        }
    }

    /**
     * Shuffle off shows the untinted theme icon and normal shuffle the accent-tinted one; other
     * values leave the button unchanged.
     */
    @SuppressWarnings("deprecation")
    public final void updateShuffleButton(int shuffle) {
        switch (shuffle) {
            case MusicService.SHUFFLE_NONE:
                setThemedIcon(shuffleButton, R.drawable.btn_shuffle_dark, R.drawable.btn_shuffle_light);
                break;
            case MusicService.SHUFFLE_NORMAL:
                setButtonIcon(shuffleButton, R.drawable.btn_shuffle_light, new PorterDuffColorFilter(DisplayState.getInstance().getAccentColor(), PorterDuff.Mode.MULTIPLY));
                break;
        }
    }

    /**
     * Stores the service interface and then brings every part of the screen up to date.
     * scheduleProgressUpdate(1) starts the polling loop almost at once; it keeps rescheduling
     * itself until onDestroy removes the message.
     */
    @Override
    public void onServiceConnected(ComponentName comp, IBinder service) {
        Log.d("PlayQueueActivity", "MusicUtilsServiceConnection: Service connected");
        musicService = IMusicService.MusicServiceStub.asInterface(service);
        updatePanelState();
        refreshTrackInfo();
        updateShuffleButton(MusicUtils.getShuffleMode(getPlayback()));
        updateRepeatButton(MusicUtils.getRepeatMode(getPlayback()));
        loadQueue();

        updateVolumeBar();
        scheduleProgressUpdate(1);
    }

    /**
     * Shows either the system music stream level or the player's own 0 to 1 volume, both scaled to
     * the bar's max. Example: volume 0.35 with max 100 gives progress 35.
     */
    private void updateVolumeBar() {
        if (AppSettings.getInstance(this).isUseGlobalStream())
            volumeSeekBar.setProgress((int) (getSystemVolumeFraction() * volumeSeekBar.getMax()));
        else {
            float volume = MusicUtils.getVolume(getPlayback());

            int maxVolume = volumeSeekBar.getMax();

            int mVolume = (int) (volume * maxVolume);
            volumeSeekBar.setProgress(mVolume);
        }
    }

    /**
     * A null playbackConnection lets ensurePlaybackConnection start a new connection, and a null
     * musicService makes the click and progress handlers return early.
     */
    @Override
    public void onServiceDisconnected(ComponentName comp) {
        Log.d("PlayQueueActivity", "MusicUtilsServiceConnection: Service disconnected");
        musicService = null;
        playbackConnection = null;
    }


    /**
     * Looks up the player views, builds the queue list with touch guard, swipe and drag support,
     * and wires listeners to this activity. The service callbacks and colour methods use the
     * fields set here without null checks.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void initViews() {
        //Views
        songTitleView = (TextView) findViewById(R.id.songTitle);
        currentDurationView = (TextView) findViewById(R.id.songCurrentDuration);
        totalDurationView = (TextView) findViewById(R.id.songTotalDuration);
        totalSongCountView = (TextView) findViewById(R.id.total_song_count);
        extraInfoView = (TextView) findViewById(R.id.txt_extra_info);

        final ImageView volumeDown = (ImageView) findViewById(R.id.img_volume_down);
        final ImageView volumeUp = (ImageView) findViewById(R.id.img_volume_up);
        volumeDown.setOnClickListener(this);
        volumeUp.setOnClickListener(this);

        volumeSeekBar = (SeekBar) findViewById(R.id.volume_seek_bar);
        // Mutating first gives the volume bar its own copy of the thumb, so making it fully
        // transparent does not affect other views sharing that drawable.
        if (AppUtils.isJellyBean())
            volumeSeekBar.getThumb().mutate().setAlpha(0);
        updateVolumeControlsVisibility();
        extraInfoView = (TextView) findViewById(R.id.txt_extra_info);

        updateExtraInfoVisibility();

        miniSongTitleView = (TextView) findViewById(R.id.mini_songTitle);
        albumSongTitleView = (TextView) findViewById(R.id.asongTitle);
        lyricsView = (TextView) findViewById(R.id.lyrics);
        lyricsScrollView = (ScrollView) findViewById(R.id.lyrics_scroll);
        queueRecyclerView = (RecyclerView) findViewById(R.id.play_queue);


        miniDragView = findViewById(R.id.drag);
        repeatButton = (ImageButton) findViewById(R.id.btnRepeat);
        shuffleButton = (ImageButton) findViewById(R.id.btnShuffle);
        playButton = (ImageButton) findViewById(R.id.btnPlay);
        playlistButton = (ImageButton) findViewById(R.id.btnPlaylist);
        miniPlayButton = (ImageButton) findViewById(R.id.mini_btnPlay);


        ViewUtils.setBackgroundCompat(shuffleButton,
                AppUtils.createRippleDrawable(ContextCompat.getColor(
                        this, R.color.transparent_40)));
        ViewUtils.setBackgroundCompat(repeatButton,
                AppUtils.createRippleDrawable(ContextCompat.getColor(
                        this, R.color.transparent_40)));
        ViewUtils.setBackgroundCompat(miniPlayButton,
                AppUtils.createRippleDrawable(ContextCompat.getColor(
                        this, R.color.transparent_40)));

        ViewUtils.setBackgroundCompat(volumeDown,
                AppUtils.createRippleDrawable(ContextCompat.getColor(
                        this, R.color.transparent_40)));
        ViewUtils.setBackgroundCompat(volumeUp,
                AppUtils.createRippleDrawable(ContextCompat.getColor(
                        this, R.color.transparent_40)));


        albumPager = (ViewPager) findViewById(R.id.songimage);
        // Starts with an empty page list; QueueLoaderCallbacks fills it once the queue has loaded.
        albumPager.setAdapter(new AlbumArtPagerAdapter(this, new ArrayList<>(0), this));

        blurImageView = (ImageView) findViewById(R.id.blurimage);
        backgroundView = findViewById(R.id.bg);

        dragView = findViewById(R.id.drag1);

        headerBackgroundView = findViewById(R.id.player_header_bg);
        final ImageButton playOption = (ImageButton) findViewById(R.id.playoption);
        final ImageView backArrow = (ImageView) findViewById(R.id.back_arrow);

        titleTextView = (TextView) findViewById(R.id.curr_artist);
        miniAlbumArt = (ImageView) findViewById(R.id.mini_curr_icon);
        songRatingBar = (AppCompatRatingBar) findViewById(R.id.songrating);
        songRatingBar.setMax(5);
        ratingContainer = findViewById(R.id.ll_song_rating);
        miniArtistView = (TextView) findViewById(R.id.mini_curr_artist);

        queueContainer = findViewById(R.id.playqueue_not_empty);
        RepeatingImageButton previousButton = (RepeatingImageButton) findViewById(R.id.btnPrevious);
        RepeatingImageButton nextButton = (RepeatingImageButton) findViewById(R.id.btnNext);
        progressSlider = (Slider) findViewById(R.id.songProgressBar);

        headerContainer = findViewById(R.id.ll_header);
        View dummyStatusBar = findViewById(R.id.dummy_status);
        // From KitKat the dummy view reserves the status bar height; earlier versions collapse it
        // to 0. Only margin layout params are changed, and any failure is just logged.
        try {
            if (AppUtils.isKitKat()) {
                if (dummyStatusBar.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) dummyStatusBar.getLayoutParams();
                    mParams.height = AppUtils.getStatusBarHeight(this);
                    dummyStatusBar.requestLayout();
                }
            } else if (dummyStatusBar.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) dummyStatusBar.getLayoutParams();
                mParams.height = 0;
                dummyStatusBar.requestLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        setPanelBackground(headerContainer);
        // Held previous and next buttons seek through the track via the repeat listeners; a plain
        // click still reaches onClick and changes the track.
        previousButton.setRepeatListener(seekBackListener);
        nextButton.setRepeatListener(seekForwardListener);

        progressSlider.setOnValueChangedListener(this);
        miniPlayButton.setOnClickListener(this);
        playOption.setOnClickListener(this);
        backArrow.setOnClickListener(this);

        // The lyrics touch listener returns false so the view keeps scrolling; the detector only
        // reacts to a double tap, which hides the lyrics.
        final GestureDetector doubleTapDetector = new GestureDetector(this, new PlayQueueActivity.DoubleTapListener(), null, true);

        lyricsScrollView.setOnTouchListener(new ViewPager.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                doubleTapDetector.onTouchEvent(event);

                return false;
            }
        });

        // Queue artwork requests wait while the list scrolls and resume once it is idle. Both
        // callbacks do nothing while queueAdapter is null, so early scroll events are ignored.
        queueRecyclerView.addOnScrollListener(new ScrollStateListener() {
            @Override
            public void onIdle() {
                if (queueAdapter != null) queueAdapter.pauseLoading();
            }

            @Override
            public void onActive() {
                if (queueAdapter != null) queueAdapter.resumeLoading();
            }
        });

        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        playlistButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        songRatingBar.setOnRatingBarChangeListener(this);

        // drag & drop manager
        touchGuardManager = new RecyclerViewTouchActionGuardManager();
        touchGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        touchGuardManager.setEnabled(true);

        dragDropManager = new RecyclerViewDragDropManager();
        dragDropManager.setDraggingItemShadowDrawable(
                (NinePatchDrawable) ContextCompat.getDrawable(this, R.drawable.material_shadow_z3));


        // swipe manager
        swipeManager = new RecyclerViewSwipeManager();

        QueueAdapter queueAdapter = new QueueAdapter(this, new ArrayList<>(), getPlayback(), itemTouchListener);

        // Queue actions route back here: a tap plays the row, a drag moves it in all three queue
        // copies, and the two swipe directions run the actions chosen by tap settings 4 and 5.
        queueAdapter.setListener(new QueueAdapter.ItemActionListener() {
            @Override
            public void onItemClick(View view) {
                playQueueItem(view);
            }

            @Override
            public void onItemMoved(Song song, int from, int to) {
                moveQueueItem(song, from, to);
            }

            @Override
            public void onSwipeRemove(int position) {
                runPrimaryAction(position);
            }

            @Override
            public void onSwipeMove(int position) {
                runSecondaryAction(position);
            }
        });
        queueAdapter.markFromQueue();

        this.queueAdapter = queueAdapter;

        // Drag and drop wraps the plain adapter first and the swipe manager wraps that result, so
        // wrappedAdapter ends up as the outermost layer.
        wrappedAdapter = dragDropManager.createWrappedAdapter(queueAdapter);
        wrappedAdapter = swipeManager.createWrappedAdapter(wrappedAdapter);   // wrap for swiping


        final GeneralItemAnimator animator = new SwipeDismissItemAnimator();
        // With change animations off, notifyItemChanged, as used by swipe action 2, redraws a row
        // in place without a change animation.
        animator.setSupportsChangeAnimations(false);

        queueRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        queueRecyclerView.setAdapter(wrappedAdapter);  // requires *wrapped* adapter
        queueRecyclerView.setItemAnimator(animator);

        touchGuardManager.attachRecyclerView(queueRecyclerView);
        swipeManager.attachRecyclerView(queueRecyclerView);
        dragDropManager.attachRecyclerView(queueRecyclerView);

        // Colours, gesture slots and header layout are applied last because they need the views
        // found above.
        applyThemeColors();
        updateGestureSettings();
        applyHeaderMargin();

        dragView.setOnClickListener(this);
        // Swipes on the mini player change tracks (left to previous, right to next) and swipe up
        // expands the panel. A tap becomes a click, so onClick's drag1 case expands it as well.
        dragView.setOnTouchListener(new GestureTouchListener(this) {

            @Override
            public void onTap() {
                super.onTap();
                dragView.performClick();
            }

            @Override
            public void onSwipeUp() {
                super.onSwipeUp();
                expandPanel();
            }

            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                MusicUtils.previous(getPlayback());
            }

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                MusicUtils.next(getPlayback());
            }
        });

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Maps the tapped row to its adapter position; NO_POSITION, which a row can report while the
     * list is changing, is ignored.
     */
    private void playQueueItem(View view) {
        int position = queueRecyclerView.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION)
            setServicePosition(position);
    }

    /**
     * Reads the sample rate and bitrate of the first track in the current file and shows them on
     * the extra info line. Any failure, including a format lacking either key, clears the text; a
     * null path leaves it unchanged.
     */
    private void updateBitrateInfo() {
        try {
            MediaExtractor mex = new MediaExtractor();
            String path = MusicUtils.getTrackPath(getPlayback());
            if (path != null) {
                mex.setDataSource(path);
                MediaFormat format = mex.getTrackFormat(0);
                mex.release();

                int bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                int frequency = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);

                extraInfoView.setText(FormatUtils.formatFrequency(frequency) + " " + FormatUtils.formatBitrate(bitrate));
            }
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            extraInfoView.setText("");
        } catch (Exception e) {
            e.printStackTrace();
            extraInfoView.setText("");
        } catch (Throwable e) {
            e.printStackTrace();
            extraInfoView.setText("");
        }
    }

    /**
     * Shows a one-based position over the queue size, so position 4 of 10 reads 5/10; an empty
     * queue shows the raw position over 0.
     */
    protected final void updateTrackCount() {
        int count = MusicUtils.getQueueSize(getPlayback());
        if (count == 0)
            totalSongCountView.setText(MusicUtils.getQueuePosition(getPlayback()) + "/" + count);
        else totalSongCountView.setText(MusicUtils.getQueuePosition(getPlayback()) + 1 + "/" + count);
    }

    /**
     * Extra info only shows in the pro version with show_extra_info on (default true); INVISIBLE
     * keeps its space in the layout.
     */
    private void updateExtraInfoVisibility() {
        AppSettings mSettings = AppSettings.getInstance(this);
        boolean show = mSettings.isProVersion() && mSettings.getBoolean2("show_extra_info", true);
        if (show)
            extraInfoView.setVisibility(View.VISIBLE);
        else extraInfoView.setVisibility(View.INVISIBLE);
    }

    /**
     * The seek bar listener is attached only when the controls are shown; turning them off later
     * hides the row but leaves the listener attached.
     */
    private void updateVolumeControlsVisibility() {
        if (AppSettings.getInstance(this).getBoolean2("show_volume_controls", false)) {
            volumeSeekBar.setOnSeekBarChangeListener(this);
            findViewById(R.id.ll_volume).setVisibility(View.VISIBLE);
        } else findViewById(R.id.ll_volume).setVisibility(View.GONE);
    }


    /**
     * With the art below the toolbar, modes 2 and 3 paint the panel (primary colour, or black or
     * white by theme) and modes 0 and 1 leave it as it is. Otherwise the panel is transparent so
     * the art shows through.
     */
    @SuppressWarnings("deprecation")
    private void setPanelBackground(View panel) {
        if (albumArtBelowToolbar)
            switch (themeMode) {
                case 2:
                    ThemeHelper.applyBackground(this, panel,
                            DisplayState.getInstance().getPrimaryColor());
                    break;
                case 3:
                    panel.setBackgroundColor(ContextCompat.getColor(
                            this, isDarkTheme() ? R.color.material_black
                                    : R.color.material_white));
                    break;
            }
        else panel.setBackgroundColor(
                ContextCompat.getColor(this, R.color.transparent));
    }

    /**
     * Keeps three copies of the queue in step: the list adapter, the service and the art pager.
     * The position the service returns after the move is used to re-sync the pager so the visible
     * art matches playback.
     */
    final void moveQueueItem(Song song, int from, int to) {
        queueAdapter.moveItem(song, from, to);
        int position = MusicUtils.moveQueueItem(getPlayback(), from, to);
        ((AlbumArtPagerAdapter) albumPager.getAdapter()).moveItem(from, to);
        setPagerPosition(position);
        updateTrackCount();
    }

    /**
     * Only user changes are sent, so setting the bar from RatingLoaderCallbacks never writes the
     * rating back to the service.
     */
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if (!fromUser) return;
        IMusicService musicService = getPlayback();
        if (musicService == null) return;
        try {
            musicService.setRating(rating);
        } catch (RemoteException ignored) {
        }
    }

    /**
     * The slider reports positions in ms because refreshTrackInfo sets its max to the duration in
     * ms.
     */
    @Override
    public final void onValueChanged(int value) {
        if (musicService == null) return;
        seekTo(value);

    }

    /**
     * selectedCount 0 means nothing was selected. A null id array from MediaQueries skips the enqueue
     * without a message.
     */
    public final void queueSongs(int selectedCount, List<Song> songList) {
        if (selectedCount == 0) {
            Toaster.showMessage(this, "Please select atLeast one Song", Toast.LENGTH_LONG);
            return;
        }

        final long[] mIds = MediaQueries.getSongIdsForSongs(this, songList);
        if (mIds != null) {
            MusicUtils.enqueue(getPlayback(), this, mIds);
        }
    }

    /** The selection-mode delete: as queueSongs, but deletes the selected songs. */
    public final void deleteSelected(int selectedCount, List<Song> songList) {
        if (selectedCount == 0) {
            Toaster.showMessage(this, "Please select atLeast one Song", Toast.LENGTH_LONG);
            return;
        }

        final long[] mIds = MediaQueries.getSongIdsForSongs(this, songList);
        if (mIds != null) {
            MusicUtils.deleteTracks(getPlayback(), this, mIds);
        }
    }

    /**
     * Uses getSongIds, which takes every song given with no selection filter; the queue row menu
     * passes a one-song list.
     */
    public final void addToPlaylist(List<Song> songList) {
        PlaylistDialogHelper.showAddToPlaylist(this, MediaQueries.getSongIds(songList));
    }

    /** The selection-mode action: adds only the selected songs of songList. */
    public final void addSelectionToPlaylist(List<Song> songList) {
        PlaylistDialogHelper.showAddToPlaylist(this, MediaQueries.getSongIdsForSongs(this, songList));
    }

    public final void queueAlbums(int selectedCount, List<Song> songList, int position, int action) {

        // As in queueSongs, selectedCount 0 only shows a message.
        if (selectedCount == 0) {
            Toaster.showMessage(this, "Please select atLeast one Album", Toast.LENGTH_LONG);
            return;
        }

        // The ids are opened with the caller's action code and start position.
        final long[] mIds = MediaQueries.getSongIdsForSongs(this, songList);
        if (mIds != null) {
            MusicUtils.open(getPlayback(), mIds, action, position);
        }
    }

    /**
     * Runs the swipe action chosen by tap setting 4; runSecondaryAction uses setting 5 for the
     * other direction.
     */
    public final void runPrimaryAction(int position) {
        runAction(AppSettings.getInstance(this).getTapAction(4), position);
    }

    /**
     * Action codes: 0 removes the row, 1 moves it right after the playing song, 2 offers it to a
     * playlist, 3 moves it to the end of the queue; other codes do nothing. Codes 1 and 3 do
     * nothing for the playing row itself.
     */
    private void runAction(int action, int position) {
        switch (action) {
            case 0:
                removeQueueItem(position);
                break;

            case 1: {
                int queuePosition = MusicUtils.getQueuePosition(getPlayback());
                if (position == queuePosition) return;

                // Rows below the current song go to current + 1, and rows above go to the current
                // index, because taking them out shifts the current song up by one. Example: with
                // current 3, row 7 moves to 4, while row 1 moves to 3 and the current song ends up
                // at 2.
                int target = position > queuePosition ?
                        queuePosition + 1 : queuePosition;

                final Song song = queueAdapter.getItem(position);
                moveQueueItem(song, position, target);

                break;
            }

            case 2:
                // The row is rebound so the swiped view is redrawn, since the item itself stays in
                // the queue.
                queueAdapter.notifyItemChanged(position);
                PlaylistDialogHelper.showAddToPlaylist(this, MediaQueries.getSongIdsOfSong(queueAdapter.getItem(position)));
                break;

            case 3: {
                if (position == MusicUtils.getQueuePosition(getPlayback())) return;

                int target = MusicUtils.getQueueSize(getPlayback()) - 1;

                final Song song = queueAdapter.getItem(position);
                moveQueueItem(song, position, target);
                break;
            }
        }
    }

    /**
     * Positions past the end are ignored. After removal the pager drops the same page and re-syncs
     * when the playing position is at or after the removed one. An emptied queue stops playback,
     * and otherwise the count is refreshed.
     */
    private void removeQueueItem(int position) {
        if (queueAdapter == null) return;
        if (queueAdapter.getItemCount() <= position) return;

        queueAdapter.removeFromQueue(position, getPlayback());
        if (albumPager.getAdapter() != null) {
            ((AlbumArtPagerAdapter) albumPager.getAdapter()).removeItem(position);
            int queuePosition = MusicUtils.getQueuePosition(getPlayback());
            if (queuePosition >= position) setPagerPosition(queuePosition);
        }
        if (queueAdapter.getItemCount() == 0) stopPlayback();
        else updateTrackCount();
    }

    public final void runSecondaryAction(int position) {
        runAction(AppSettings.getInstance(this)
                .getTapAction(5), position);
    }

    /**
     * Re-run whenever one of the four gesture preferences changes, as well as once from initViews.
     */
    private void updateGestureSettings() {
        eqPreferences[0] = AppSettings.getInstance(this).getTapAction(0);
        eqPreferences[1] = AppSettings.getInstance(this).getTapAction(1);
        eqPreferences[2] = AppSettings.getInstance(this).getTapAction(2);
        eqPreferences[3] = AppSettings.getInstance(this).getTapAction(3);
    }

    /**
     * Reapplies every theme-dependent colour and display setting, redrawing the shuffle and repeat
     * icons from the service's current modes. The volume progress is tinted with a tint list from
     * Lollipop and with a colour filter on its drawable before that.
     */
    public final void applyThemeColors() {
        applyBackgroundColors();
        applyMiniPlayerColors();
        applyTextColors();
        playButton.getBackground().mutate().setColorFilter(
                new PorterDuffColorFilter(DisplayState.getInstance().getAccentColor(), PorterDuff.Mode.MULTIPLY));
        progressSlider.setBackgroundColor(DisplayState.getInstance().getAccentColor());
        updateShuffleButton(MusicUtils.getShuffleMode(getPlayback()));
        updateRepeatButton(MusicUtils.getRepeatMode(getPlayback()));
        applySeekbarThumb();
        applyKeepScreenOn();
        if (AppUtils.isLollipop())
            volumeSeekBar.setProgressTintList(ColorStateList.valueOf(
                    DisplayState.getInstance().getAccentColor()));
        else volumeSeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(
                DisplayState.getInstance().getAccentColor(), PorterDuff.Mode.SRC_ATOP));
    }

    private void applyKeepScreenOn() {
        if (AppSettings.getInstance(this).getBoolean2("keep_screen_on", false))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void applySeekbarThumb() {
        if (progressSlider == null) return;
        if (AppSettings.getInstance(this).getBoolean2("show_seekbar_thumb", true))
            progressSlider.setThumbVisibility(View.VISIBLE);
        else progressSlider.setThumbVisibility(View.GONE);
    }

    /**
     * Positions are fixed drawer entries. 1 and 3 swap the content fragment, 2 opens the player
     * when something is queued, and the rest start other screens, dialogs, share and store pages;
     * unknown positions do nothing.
     */
    @Override
    public void onDrawerItemSelected(int position) {
        switch (position) {
            case 1:
                FragmentUtils.replaceFragment(this, new LibraryFragment());
                break;

            case 2:
                if (MusicUtils.getQueueSize(getPlayback()) > 0) {
                    if (slidingPanel != null &&
                            slidingPanel.getPanelState() == PanelState.HIDDEN)
                        showSlidingPanel();
                    expandPanel();
                } else Toaster.showMessageRes(this, R.string.nothing_is_playing_or_queued_play_songs_to_see_this, 1);
                break;
            case 3:
                FragmentUtils.replaceFragment(this, new PersonalizedFragment());
                break;
            case 4:
                // Checks whether the companion package named here is installed. If it is, its
                // launch intent starts it, or an intent whose action is the package name when it
                // has none. If it is not installed, its store listing opens.
                final PackageManager pm = getPackageManager();
                try {
                    pm.getPackageInfo("us.syvitro.musictagger", PackageManager.GET_ACTIVITIES);
                    Intent intent = getPackageManager().getLaunchIntentForPackage("us.syvitro.musictagger");
                    if (intent == null)
                        try {
                            ActivityLauncher.startActivitySafely(this, new Intent("us.syvitro.musictagger"), R.string.no_app_found);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(this, "Error launching app", Toast.LENGTH_SHORT).show();
                        }
                    else
                        try {
                            ActivityLauncher.startActivitySafely(this, intent, R.string.no_app_found);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(this, "Error launching app", Toast.LENGTH_SHORT).show();
                        }

                } catch (PackageManager.NameNotFoundException e) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=us.syvitro.musictagger"));
                    ActivityLauncher.startActivitySafely(this, intent, R.string.no_app_found);
                }
                break;
            case 5:
                ActivityLauncher.startActivitySafely(this, new Intent(this, SettingsActivity.class), R.string.no_app_found);
                break;
            case 6:
                ActivityLauncher.launchEqualizer(this);
                break;
            case 7:
                if (AppSettings.getInstance(this).isProVersion())
                    Toast.makeText(PlayQueueActivity.this, R.string.appturbo_popup, 1).show();
                else {
                    final Intent intent1 = new Intent(Intent.ACTION_VIEW);
                    intent1.setData(Uri.parse("market://details?id=" + getString(R.string.pro_package_name)));
                    ActivityLauncher.startActivitySafely(PlayQueueActivity.this, intent1, R.string.no_app_found);
                }
                break;
            case 8:
                showSleepTimer();
                break;
            case 9:
                final String packageName = getPackageName();
                String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
                // The share text template is filled with the app name and then the package name
                // twice.
                String text = String.format(getString(R.string.recommend_download_app), appName, packageName, packageName);
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_via)));
                break;
            case 10:
                final Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                rateIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
                ActivityLauncher.startActivitySafely(this, rateIntent, R.string.no_app_found);
                break;
            case 11:
                Intent moreIntent = new Intent(Intent.ACTION_VIEW);
                moreIntent.setData(Uri.parse("market://search?q=pub:" + getString(R.string.dev_name)));
                ActivityLauncher.startActivitySafely(this, moreIntent, R.string.no_app_found);
                break;
            case 12:
                final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.dev_email)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_player));
                emailIntent.setType("text/html");
                emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityLauncher.startActivitySafely(this, Intent.createChooser(emailIntent, "Send mail"), R.string.no_app_found);
                break;
        }
    }

    public final void setStatusBarAlpha(final int alpha) {
        if (tintManager == null) tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarAlpha(alpha);
    }

    /**
     * Expanding clears the status bar tint and makes the full player's title the drag handle;
     * collapsing restores the tint and hands dragging back to the mini player. The other callbacks
     * only log.
     */
    public final void initSlidingPanel() {
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i("PlayQueueActivity", "onPanelSlide, offset " + slideOffset);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onPanelExpanded(View panel) {
                Log.i("PlayQueueActivity", "onPanelExpanded");
                setStatusBarAlpha(0);
                if (queueContainer.getVisibility() == View.VISIBLE)
                    setButtonIcon(playlistButton, R.drawable.btn_playlist,
                            new PorterDuffColorFilter(
                                    DisplayState.getInstance().getAccentColor(),
                                    PorterDuff.Mode.MULTIPLY));
                else resetPlaylistButton(playlistButton);
                slidingPanel.setDragView(albumSongTitleView);
            }

            @Override
            public void onPanelCollapsed(View panel) {
                Log.i("PlayQueueActivity", "onPanelCollapsed");
                setStatusBarAlpha(255);
                slidingPanel.setDragView(miniDragView);
            }

            @Override
            public void onPanelAnchored(View panel) {
                Log.i("PlayQueueActivity", "onPanelAnchored");
            }

            @Override
            public void onPanelHidden(View panel) {
                Log.i("PlayQueueActivity", "onPanelHidden");
            }
        });
    }

    /**
     * Expects the layout to hold the drawer fragment and the drawer layout under these ids; the
     * drawer field stays null until this runs, and the drawer helpers check for that.
     */
    public final void initNavigationDrawer(int positions[], String[] titles) {
        navigationDrawer = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationDrawer.setUp((DrawerLayout) findViewById(R.id.drawer_layout), positions, titles);
    }

    /**
     * Runs the action stored in a gesture slot. 0 and 1 toggle lyrics or rating, 2 toggles
     * favourite, 3 opens the playlist dialog and 4 collapses the player. 5 toggles the queue view,
     * 6 play/pause, 7 the equalizer, 8 the sleep timer, 9 settings and 10 share; other codes do
     * nothing.
     */
    private void performGestureAction(int gesture) {

        switch (eqPreferences[gesture]) {

            case 0:
                if (lyricsScrollView.getVisibility() != View.VISIBLE) showLyrics();
                else hideEmbeddedLyrics();
                break;

            case 1:
                // Showing goes through the loader, so the rating only appears once a value loads;
                // hiding is immediate.
                if (ratingContainer.getVisibility() != View.VISIBLE) loadRating();
                else ratingContainer.setVisibility(View.INVISIBLE);
                break;

            case 2:
                MusicUtils.toggleFavorite(getPlayback());
                break;

            case 3:
                PlaylistDialogHelper.showAddTrackToPlaylist(this, MusicUtils.getAudioId(getPlayback()));
                break;

            case 4:
                if (slidingPanel != null && slidingPanel.getPanelState() == PanelState.EXPANDED)
                    slidingPanel.setPanelState(PanelState.COLLAPSED);
                break;

            case 5:
                toggleQueueView();
                break;

            case 6:
                togglePlayPause();
                break;

            case 7:
                ActivityLauncher.launchEqualizer(this);
                break;

            case 8:
                showSleepTimer();
                break;

            case 9:
                startActivity(new Intent(this, SettingsActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                break;


            case 10:
                shareSong();
                break;
        }

    }

    /**
     * Reads the display settings before any view exists so initViews and the colour methods can
     * use them. The receiver registered here listens for exactly the actions
     * MusicBroadcastReceiver handles and is unregistered in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyColors();
        applyDefaultStatusBarTint();
        progressHandler = new ProgressHandler(this);
        themeMode = AppSettings.getInstance(this).getBackgroundStyle("ellipse");
        miniBackgroundMode =
                AppSettings.getInstance(this).getMiniBackground();
        albumArtBelowToolbar =
                AppSettings.getInstance(this).isAlbumArtBelowToolbar("ellipse");
        useArtistImage =
                AppSettings.getInstance(this).isUseArtistImagePlayingView();
        showEqualizer = AppSettings.getInstance(this).isShowEq();
        showSleepTimer = AppSettings.getInstance(this).isShowSleepTimer();
        initPlaybackConnection();
        musicReceiver = new MusicBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("MusicService.QUEUE_CHANGED");
        filter.addAction("MusicService.MODE_CHANGED");
        filter.addAction("MusicService.META_CHANGED");
        filter.addAction("MusicService.PLAYSTATE_CHANGED");
        filter.addAction("volume_change");
        registerReceiver(musicReceiver, filter);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.playall:
                playAll();
                return true;

            // Opens the new or legacy search screen, chosen by use_old_search, with an empty
            // query.
            case R.id.action_search:
                final Bundle args = new Bundle();

                final Intent intent;
                if (AppSettings.getInstance(this).getBoolean2("use_old_search", false))
                    intent = new Intent(this, LegacySearchActivity.class);
                else intent = new Intent(this, SearchActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(SearchManager.QUERY, "");
                intent.putExtras(args);
                startActivity(intent);
                return true;

            case R.id.refresh:
                sendBroadcast(new Intent("MusicService.REFRESH"));
                return true;

            case R.id.menu_rate:
                FeedbackDialog.showFeedback(this, getString(R.string.dev_email));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public final void refreshDrawer() {
        if (navigationDrawer != null) {
            navigationDrawer.refreshList();
            navigationDrawer.resetAlbumArt();
        }
    }

    public final void updateDrawer() {
        if (navigationDrawer != null)
            navigationDrawer.refreshList();
    }

    public final void expandPanel() {
        if (slidingPanel != null && slidingPanel.getPanelState() != PanelState.EXPANDED)
            slidingPanel.setPanelState(PanelState.EXPANDED);
    }

    /**
     * Defers the expansion to a later turn of the main loop, then expands only if the panel is not
     * already open and the service is still playing at that point. Does nothing when playing is
     * false.
     */
    public final void expandPanelDelayed(boolean playing) {
        if (playing) {
            final Handler mHandler = new Handler();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (slidingPanel != null && slidingPanel.getPanelState() != PanelState.EXPANDED) {
                        if (MusicUtils.isPlaying(getPlayback())) slidingPanel.setPanelState(PanelState.EXPANDED);
                        mHandler.removeCallbacksAndMessages(null);
                    }
                }
            });
        }
    }

    /**
     * Opens every song id in the library with action 0 from position 0.
     */
    public final void playAll() {
        long[] list = MediaQueries.getAllSongIds(this);
        MusicUtils.open(getPlayback(), list, 0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Starts a new connection only after onServiceDisconnected has cleared the old one.
     */
    @Override
    public final void ensurePlaybackConnection() {
        if (playbackConnection == null)
            initPlaybackConnection();
    }

    /**
     * Does nothing without a service; a failing remote call is dropped without feedback.
     */
    final void setServicePosition(int p) {
        IMusicService mService = getPlayback();

        if (mService != null)
            try {
                mService.setQueuePosition(p);
            } catch (RemoteException e) {
                return;
            }
    }

    /**
     * Cancels any queue drag in progress and destroys the lyrics (40) and rating (30) loaders, so
     * the next request builds them again with initLoader.
     */
    @Override
    protected void onPause() {
        if (dragDropManager != null) dragDropManager.cancelDrag();
        getSupportLoaderManager().destroyLoader(40);
        getSupportLoaderManager().destroyLoader(30);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onNewIntent(Intent new_intent) {
        setIntent(new_intent);
        initPlaybackConnection();
    }

    /**
     * Stops the progress loop and unregisters the receiver. It then releases the drag, swipe and
     * guard managers before detaching the list and releasing the adapter wrappers. Fields are
     * nulled so later callbacks that check them do nothing.
     */
    @Override
    protected void onDestroy() {
        progressHandler.removeMessages(ProgressHandler.UPDATE_PROGRESS);
        unregisterReceiver(musicReceiver);
        musicReceiver = null;
        if (dragDropManager != null) {
            dragDropManager.release();
            dragDropManager = null;
        }

        if (swipeManager != null) {
            swipeManager.release();
            swipeManager = null;
        }

        if (touchGuardManager != null) {
            touchGuardManager.release();
            touchGuardManager = null;
        }

        if (queueRecyclerView != null) {
            queueRecyclerView.setItemAnimator(null);
            queueRecyclerView.setAdapter(null);
            queueRecyclerView = null;
        }

        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }

        queueAdapter = null;
        super.onDestroy();
    }

    private void sendAppBroadcast(String action) {
        sendBroadcast(new Intent(action));
    }

    /**
     * Background task that seeds the equalizer preset table only when it has no rows. It holds the
     * context weakly so a finished activity can be collected, and skips the work if it already has
     * been.
     */
    @SuppressWarnings("unused")
    public static final class PresetSeeder extends AsyncTask {

        private final WeakReference<Context> contextRef;

        @Override
        protected final Object doInBackground(Object[] params) {
            return loadPresets();
        }

        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute((Boolean) result);

        }

        public PresetSeeder(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        /**
         * A null cursor counts as an empty table. Each preset is a name plus seven integer values;
         * if one insert throws, the presets added before it stay. Always returns null.
         */
        private Boolean loadPresets() {
            Context context = contextRef.get();
            if (context == null) return null;
            EqualizerDatabase eqDb = EqualizerDatabase.getInstance(context);
            Cursor c = eqDb.getPresetCursor();
            boolean exist = false;
            if (c != null) {
                if (c.getCount() > 0) exist = true;
                c.close();
            }
            if (!exist)
                try {
                    eqDb.addPreset("Flat", 16, 16, 16, 16, 16, 16, 16);
                    eqDb.addPreset("Bass Only", 31, 31, 31, 0, 0, 0, 31);
                    eqDb.addPreset("Treble Only", 0, 0, 0, 31, 31, 31, 0);
                    eqDb.addPreset("Rock", 16, 18, 16, 17, 19, 20, 22);
                    eqDb.addPreset("Grunge", 13, 16, 18, 19, 20, 17, 13);
                    eqDb.addPreset("Metal", 12, 16, 16, 16, 20, 24, 16);
                    eqDb.addPreset("Dance", 14, 18, 20, 17, 16, 20, 23);
                    eqDb.addPreset("Country", 16, 16, 18, 20, 17, 19, 20);
                    eqDb.addPreset("Jazz", 16, 16, 18, 18, 18, 16, 20);
                    eqDb.addPreset("Speech", 14, 16, 17, 14, 13, 15, 16);
                    eqDb.addPreset("Classical", 16, 18, 18, 16, 16, 17, 18);
                    eqDb.addPreset("Blues", 16, 18, 19, 20, 17, 18, 16);
                    eqDb.addPreset("Opera", 16, 17, 19, 20, 16, 24, 18);
                    eqDb.addPreset("Swing", 15, 16, 18, 20, 18, 17, 16);
                    eqDb.addPreset("Acoustic", 17, 18, 16, 19, 17, 17, 14);
                    eqDb.addPreset("New Age", 16, 19, 15, 18, 16, 16, 18);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            return null;
        }
    }

    /**
     * Starts a sleep timer only when none is active; otherwise the call is ignored. The start
     * time, length and stop flag are saved to settings before the service call. The toast shows
     * whole minutes, so 1800000 ms reads 30 Minutes.
     */
    @Override
    public final void onDurationSet(TimeDurationPicker timeDurationPicker, long duration, boolean setStopTime) {
        if (MusicUtils.isSleepTimerActive(getPlayback()) == false) {
            AppSettings.getInstance(this).putLong("sleep_timer_started", System.currentTimeMillis());
            AppSettings.getInstance(this).putLong("sleep_timer_new", duration);
            AppSettings.getInstance(this).saveBoolean("sleep_timer_complete", setStopTime);
            IMusicService service = getPlayback();
            if (service != null)
                try {
                    service.startSleepTimer(duration, setStopTime);
                } catch (RemoteException ignored) {
                }
            Toaster.showMessage(this, String.format(getString(R.string.sleep_timer_set),
                    String.format(Locale.getDefault(), "%d Minutes", (int) duration / 60000)),
                    Toast.LENGTH_LONG);
        }
    }

    /**
     * Every click is ignored until the service is connected. The playlist button toggles
     * play/pause while the panel is not expanded and the queue view when it is.
     */
    @Override
    public void onClick(View view) {
        if (musicService == null) return;
        switch (view.getId()) {
            case R.id.back_arrow:
                if (slidingPanel.getPanelState() == PanelState.EXPANDED)
                    slidingPanel.setPanelState(PanelState.COLLAPSED);
                break;
            case R.id.drag1:
                expandPanel();
                break;
            case R.id.mini_btnPlay:
            case R.id.btnPlay:
                togglePlayPause();
                break;
            case R.id.playoption:
                if (slidingPanel.getPanelState() == PanelState.EXPANDED)
                    showPlayViewPopup(view);
                break;
            case R.id.songimage:
                toggleQueueView();
                break;
            case R.id.btnNext:
                MusicUtils.next(getPlayback());
                break;
            case R.id.btnPlaylist:
                if (slidingPanel.getPanelState() != PanelState.EXPANDED)
                    togglePlayPause();
                else toggleQueueView();
                break;
            case R.id.btnPrevious:
                MusicUtils.previous(getPlayback());
                break;
            case R.id.btnRepeat: {
                IMusicService service = getPlayback();
                if (service != null)
                    try {
                        service.cycleRepeat();
                    } catch (RemoteException ignored) {
                    }
                break;
            }
            case R.id.btnShuffle: {
                IMusicService service = getPlayback();
                if (service != null)
                    try {
                        service.toggleShuffle();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                break;
            }
            case R.id.img_volume_down: {
                // Volume buttons step by a tenth of the bar's max and clamp to the range: with max
                // 100, up from 95 gives 100 and down from 5 gives 0.
                int max = volumeSeekBar.getMax();
                int progress = volumeSeekBar.getProgress() - max / 10;
                adjustVolume(progress >= 0 ? progress : 0, max);
                break;
            }
            case R.id.img_volume_up: {
                int max = volumeSeekBar.getMax();
                int progress = volumeSeekBar.getProgress() + max / 10;
                adjustVolume(progress > max ? max : progress, max);
                break;
            }
        }
    }

    /**
     * Applies the new level and then moves the bar itself, since a programmatic setProgress
     * reaches onProgressChanged with fromUser false and changes nothing there.
     */
    private void adjustVolume(int progress, int max) {
        if (AppSettings.getInstance(this).isUseGlobalStream())
            setSystemVolume(progress, max);
        else
            MusicUtils.setVolume(getPlayback(), (float) progress / max);
        volumeSeekBar.setProgress(progress);
    }

    /**
     * Maps the bar onto the stream's steps, truncating: 50 of 100 on a 15-step stream gives 7.
     * Flag 0 sets the level without showing the system volume UI.
     */
    private void setSystemVolume(int progress, int max) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int volume = (int) ((float) progress / max * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        try {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stream's current level as a fraction of its max, or 1.0 when reading the audio
     * service throws.
     */
    private float getSystemVolumeFraction() {
        int streamVolume;
        int streamMaxVolume;
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            Crashlytics.logException(e);
            return 1.0F;
        }
        return (float) streamVolume / streamMaxVolume;
    }

    /**
     * Empties the list at once, then the service queue; the extra progress tick, hidden panel and
     * reset drawer header reflect the empty state.
     */
    protected final void clearQueue() {

        if (queueAdapter != null)
            queueAdapter.clearItems();
        IMusicService service = getPlayback();

        if (service != null) {
            try {
                service.clearQueue();
            } catch (RemoteException ignored) {
            }
        }
        scheduleProgressUpdate(1);
        hideSlidingPanel();
        if (navigationDrawer != null)
            navigationDrawer.resetHeader();
        Toaster.showMessageRes(this, R.string.queue_cleared_successfully, Toast.LENGTH_LONG);

    }


    /**
     * The UI is reset before the service check, so it happens even when no service is connected.
     */
    protected final void stopPlayback() {
        scheduleProgressUpdate(1);
        hideSlidingPanel();
        if (navigationDrawer != null) navigationDrawer.resetHeader();
        IMusicService service = getPlayback();
        if (service == null) return;
        try {
            service.stop();
        } catch (RemoteException ignored) {
        }
    }

    private void shareSong() {
        showShareOptions(MusicUtils.getTrackName(getPlayback()), MusicUtils.getArtistName(getPlayback()),
                MusicUtils.getTrackPath(getPlayback()));
    }

    /**
     * Null or empty lists are ignored; the ids open with the given action from position 0.
     */
    public final void addSongsNext(List<Song> songs, int action) {
        if (songs == null || songs.size() == 0) return;
        long[] songlist = MediaQueries.getSongIds(songs);

        MusicUtils.open(getPlayback(), songlist, action, 0);
    }

    /**
     * When the current audio id equals albumId, playback resumes if paused and the player expands.
     * Otherwise the list opens with action 0 starting at songId.
     */
    public final void playOrPauseSongs(int songId, List<Song> songs, long albumId) {

        if (songs == null || songs.size() == 0) return;
        if (MusicUtils.getAudioId(getPlayback()) ==
                albumId) {
            if (MusicUtils.isPlaying(getPlayback()))
                expandPanel();
            else {
                MusicUtils.play(getPlayback());
                expandPanel();
            }
        } else {
            long[] songlist = MediaQueries.getSongIds(songs);
            if (songlist != null)
                MusicUtils.open(getPlayback(), songlist, 0, songId);
        }

    }

    /**
     * Opens the songs with the given action starting at position; null or empty input is ignored.
     */
    protected final void queueSongs(int position, List<Song> songs, int action) {

        if (songs == null || songs.size() == 0) return;

        long[] songlist = MediaQueries.getSongIds(songs);
        if (songlist != null)
            MusicUtils.open(getPlayback(), songlist,
                    action, position);

    }

    /**
     * Maps service broadcasts onto UI refreshes. Mode changes carry the new repeat and shuffle
     * modes as extras, defaulting to 0, and metadata changes update both the panel and the track
     * info.
     */
    final class MusicBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final long id = intent.getLongExtra("id", -1);
            Log.d("A", "Received intent for action " + intent.getAction() + " for id: " + id);
            Log.d("PlayQueueActivity", "MusicUtilsBroadCastReceiver.onReceive action=" + intent.getAction());
            if ("MusicService.QUEUE_CHANGED".equals(action))
                loadQueue();
            else if ("MusicService.MODE_CHANGED".equals(action)) {
                int repeatMode = intent.getIntExtra("repeat_mode", 0);
                int shuffleMode = intent.getIntExtra("shuffle_mode", 0);
                updateShuffleButton(shuffleMode);
                updateRepeatButton(repeatMode);
            } else if ("MusicService.META_CHANGED".equals(action)) {
                updatePanelState();
                refreshTrackInfo();
            } else if ("MusicService.PLAYSTATE_CHANGED".equals(action)) {
                updatePlayPauseButtons();
            } else if ("volume_change".equals(action)) {
                updateVolumeBar();
            }
        }

    }

    /**
     * Each UPDATE_PROGRESS message calls updateProgress and queues the next message with the
     * returned delay. The weak reference lets a finished activity be collected, and the loop ends
     * once it has been.
     */
    private static final class ProgressHandler extends Handler {
        private static final int UPDATE_PROGRESS = 1;
        private final WeakReference<PlayQueueActivity> activityRef;

        public ProgressHandler(PlayQueueActivity playQueueActivity) {
            this.activityRef = new WeakReference<>(playQueueActivity);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PROGRESS:
                    if (activityRef.get() == null) {
                        return;
                    }
                    long next = activityRef.get().updateProgress();
                    activityRef.get().scheduleProgressUpdate(next);
                    break;
            }
        }
    }

    /**
     * Only the row menu does anything. The row position is captured when the menu opens and used
     * when an item is picked, with play setting the service position and remove going through
     * removeQueueItem.
     */
    private final TrackClickListener itemTouchListener = new TrackClickListener() {
        @Override
        public void onItemClick(int position) {

        }

        @Override
        public boolean onItemLongClick(int position) {
            return false;
        }

        @SuppressWarnings("RestrictedApi")
        @Override
        public void onItemMenuRequested(final View mView, final Song track, final int position) {
            final PopupMenu mPopupMenu = new PopupMenu(PlayQueueActivity.this, mView);
            mPopupMenu.getMenu().add(0, R.string.play, 1, R.string.play);
            mPopupMenu.getMenu().add(0, R.string.add_to_playlist, 1, R.string.add_to_playlist);
            mPopupMenu.getMenu().add(0, R.string.share, 1, R.string.share);
            mPopupMenu.getMenu().add(0, R.string.delete, 1, R.string.delete);
            mPopupMenu.getMenu().add(0, R.string.go_album, 1, R.string.go_album);
            mPopupMenu.getMenu().add(0, R.string.go_artist, 1, R.string.go_artist);
            mPopupMenu.getMenu().add(0, R.string.remove, 1, R.string.remove);
            DialogUtils.showPopupSafely(
                    PlayQueueActivity.this, mPopupMenu);
            mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {

                    switch (menuItem.getItemId()) {
                        case R.string.play:
                            setServicePosition(position);
                            break;
                        case R.string.add_to_playlist:
                            addToPlaylist(Collections.singletonList(track));
                            break;
                        case R.string.remove:
                            removeQueueItem(position);
                            break;
                        case R.string.share:
                            shareSong(track);
                            break;
                        case R.string.delete:
                            deleteSong(track);
                            break;
                        case R.string.go_album:
                            browseAlbum(track);
                            break;
                        case R.string.go_artist:
                            browseArtist(track);
                            break;
                    }
                    return false;
                }
            });

        }
    };

    /**
     * Passes the new artwork bitmap, together with the drawable currently in blurImageView, to
     * ArtworkLoader, then shows the resulting transition drawable and starts it over 500 ms. A
     * null result hides the layer.
     */
    private final class BitmapLoaderCallbacks implements
            LoaderManager.LoaderCallbacks {
        private Bitmap blurBitmap;

        BitmapLoaderCallbacks(Bitmap bitmap) {
            this.blurBitmap = bitmap;
        }

        @Override
        public Loader<TransitionHolder> onCreateLoader(int id, Bundle args) {
            return new ArtworkLoader(PlayQueueActivity.this, blurImageView.getDrawable(),
                    blurBitmap);
        }

        @Override
        public void onLoadFinished(Loader loader, Object loadedData) {
            TransitionHolder holder = (TransitionHolder) loadedData;
            if (holder == null || holder.transition == null) {
                blurImageView.setVisibility(View.INVISIBLE);
                return;
            }
            blurImageView.setImageDrawable(holder.transition);
            blurImageView.setVisibility(View.VISIBLE);
            holder.transition.startTransition(500);

        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }

    /**
     * Shows a loaded rating and makes its container visible; a null rating changes nothing, so a
     * hidden container stays hidden.
     */
    private final class RatingLoaderCallbacks implements
            LoaderManager.LoaderCallbacks {
        @Override
        public Loader<Float> onCreateLoader(int id, Bundle args) {
            return new RatingLoader(PlayQueueActivity.this, getPlayback());
        }

        @Override
        public void onLoadFinished(Loader loader, Object loadedData) {
            Float rating = (Float) loadedData;
            if (rating != null) {
                songRatingBar.setRating(rating);
                if (ratingContainer.getVisibility() != View.VISIBLE) {
                    ratingContainer.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }

    /**
     * On the held next button, repcnt 0 records the start position. Later repeats seek ahead 10
     * times the hold time for the first 5 s, and beyond that 50 s plus 40 times the extra.
     * Example: held 2 s seeks 20 s ahead; held 7 s seeks 50 + 2 × 40 = 130 s ahead.
     */
    private final RepeatingImageButton.RepeatListener seekForwardListener = new RepeatingImageButton.RepeatListener() {
        @Override
        public void onRepeat(long howlong, int repcnt) {
            if (musicService != null) {
                if (repcnt == 0) {
                    // restart the seek from the current position
                    seekPosition = MusicUtils.getPosition(getPlayback());
                    lastSeekOffset = 0;
                    return;
                }
                long next;
                if (howlong < 5000) {
                    next = howlong * 10;
                } else {
                    next = 50000 + (howlong - 5000) * 40;
                }

                long newpos = seekPosition + next;
                long duration = MusicUtils.getDuration(getPlayback());
                // Crossing the end moves to the next track and subtracts the old track's length,
                // read before the switch, so the seek carries into the new track. Example: on a
                // 180 s track a target of 200 s lands 20 s into the next one.
                if (newpos >= duration) {
                    // Need to go to the next track, it wraps around to the start
                    MusicUtils.next(getPlayback());
                    seekPosition -= duration;
                    newpos -= duration;
                }
                // Seeks only when the distance grew by more than 250 ms since the last seek, or
                // when repcnt is negative, so small steps do not each cause a seek.
                if ((next - lastSeekOffset) > 250 || repcnt < 0) {
                    MusicUtils.seekTo((int) newpos, getPlayback());
                    lastSeekOffset = next;
                }

                //update the progress in the ui
                updateProgress();
            }
        }
    };

    /**
     * Same distance rule as the forward seek, applied backwards from the captured start position.
     */
    private final RepeatingImageButton.RepeatListener seekBackListener = new RepeatingImageButton.RepeatListener() {
        @Override
        public void onRepeat(long howlong, int repcnt) {
            // seek backward
            if (musicService != null) {
                if (repcnt == 0) {
                    // restart the seek from the current position
                    seekPosition = MusicUtils.getPosition(getPlayback());
                    lastSeekOffset = 0;
                    return;
                }
                long next;
                if (howlong < 5000) {
                    next = howlong * 10;
                } else {
                    next = 50000 + (howlong - 5000) * 40;
                }

                long newpos = seekPosition - next;
                // Going below 0 moves to the previous track and adds that new track's length, read
                // after the switch. Example: at 5 s, seeking back 20 s onto a 180 s track lands at
                // 165 s.
                if (newpos < 0) {
                    // The seek wraps around the beginning of the song,
                    // so go to the previous song and seek into its end region.
                    MusicUtils.previous(getPlayback());
                    long duration = MusicUtils.getDuration(getPlayback());
                    seekPosition += duration;
                    newpos += duration;
                }

                if ((next - lastSeekOffset) > 250 || repcnt < 0) {
                    MusicUtils.seekTo((int) newpos, getPlayback());
                    lastSeekOffset = next;
                }
                //update the progress in the ui
                updateProgress();
            }

        }
    };


    /**
     * Shows the lyrics, or the no-lyrics message for null or empty text. The queue is swapped out
     * for the lyrics view, and the playlist button loses its tint to match.
     */
    private final class LyricsLoaderCallbacks implements
            LoaderManager.LoaderCallbacks {
        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            return new LyricsLoader(PlayQueueActivity.this, PlayQueueActivity.this);
        }

        @Override
        public void onLoadFinished(Loader loader, Object result) {
            String lyrics = (String) result;
            if (lyrics == null || lyrics.isEmpty()) {
                lyricsView.setText(getString(R.string.no_embedded_lyrics_found));
            } else {
                lyricsView.setText(lyrics);
            }
            lyricsScrollView.setVisibility(View.VISIBLE);
            queueContainer.setVisibility(View.INVISIBLE);
            resetPlaylistButton(playlistButton);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }


    /**
     * Loader 40 follows the same pattern as the rating: created on first use, restarted later,
     * destroyed in onPause.
     */
    protected final void showLyrics() {
        if (getSupportLoaderManager().getLoader(40) == null)
            getSupportLoaderManager().initLoader(40, null,
                    new LyricsLoaderCallbacks());
        else
            getSupportLoaderManager().restartLoader(40, null,
                    new LyricsLoaderCallbacks());
    }

    /**
     * Fills the art pager with collection.entries and the list with collection.songs. An empty
     * queue clears both and stops playback. Afterwards both views move to the service's current
     * position when it is not negative.
     */
    private final class QueueLoaderCallbacks implements
            LoaderManager.LoaderCallbacks {
        @Override
        public Loader<SongCollection> onCreateLoader(int id, Bundle args) {
            return new SongListLoader(PlayQueueActivity.this, PlayQueueActivity.this);
        }

        @Override
        public void onLoadFinished(Loader loader, Object loadedData) {
            SongCollection collection = (SongCollection) loadedData;
            if (collection.songs == null
                    || collection.songs.isEmpty()) {
                if (queueAdapter != null)
                    queueAdapter.setItems(new ArrayList<Song>());
                if (albumPager.getAdapter() != null)
                    ((AlbumArtPagerAdapter)
                            albumPager.getAdapter()).setItems(new ArrayList<NameValue>());
                stopPlayback();
                return;
            }
            if (albumPager.getAdapter() == null)
                albumPager.setAdapter(
                        new AlbumArtPagerAdapter(PlayQueueActivity.this,
                                collection.entries, PlayQueueActivity.this));
            else ((AlbumArtPagerAdapter)
                    albumPager.getAdapter()).setItems(collection.entries);
            updateTrackCount();
            // Keeps three pages on each side of the current one alive in the pager.
            albumPager.setOffscreenPageLimit(3);

            if (queueAdapter != null)
                queueAdapter.setItems(collection.songs);
            if (MusicUtils.getQueuePosition(getPlayback()) >= 0 && queueAdapter != null) {
                PlayQueueActivity.this.setPagerPosition(MusicUtils.getQueuePosition(getPlayback()));
                queueRecyclerView.getLayoutManager().scrollToPosition(MusicUtils.getQueuePosition(getPlayback()));
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }

    /**
     * Treats INVISIBLE and GONE alike as hidden. Showing hides the lyrics, fades the queue in from
     * alpha 0 over 400 ms and tints the playlist button. Hiding fades out and sets INVISIBLE only
     * when the fade ends, so the fade stays visible.
     */
    private void toggleQueueView() {
        if (queueContainer.getVisibility() == View.INVISIBLE ||
                queueContainer.getVisibility() == View.GONE) {
            lyricsScrollView.setVisibility(View.INVISIBLE);
            queueContainer.setVisibility(View.VISIBLE);
            queueContainer.setAlpha(0);
            queueContainer.animate().alpha(1).setDuration(400).setListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    });

            setButtonIcon(playlistButton, R.drawable.btn_playlist,
                    new PorterDuffColorFilter(
                            DisplayState.getInstance().getAccentColor(),
                            PorterDuff.Mode.MULTIPLY));
        } else {
            resetPlaylistButton(playlistButton);
            queueContainer.animate().alpha(0).setDuration(400).setListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            queueContainer.setVisibility(View.INVISIBLE);
                        }
                    }
            );
        }
    }

    /**
     * The filter goes on the button, so it also applies to any icon set later until cleared.
     */
    @SuppressWarnings("deprecation")
    private void setButtonIcon(ImageButton button, int drawableId, PorterDuffColorFilter colorFilter) {
        Drawable icon = ContextCompat.getDrawable(this, drawableId);
        button.setColorFilter(colorFilter);
        button.setImageDrawable(icon);
    }

    /**
     * Play is requested with false, and any service error is swallowed. The buttons are then
     * redrawn from the service state either way.
     */
    private void togglePlayPause() {
        IMusicService service = getPlayback();
        if (service != null) {
            try {
                if (service.isPlaying()) {
                    service.pause();
                } else {
                    service.play(false);
                }
            } catch (Exception ex) {
            }
        }
        updatePlayPauseButtons();
    }

    public final void updatePlayPauseButtons() {
        if (MusicUtils.isPlaying(getPlayback())) {
            miniPlayButton.setImageResource(R.drawable.btn_pause_light);
            playButton.setImageResource(R.drawable.btn_pause_light);
        } else {
            miniPlayButton.setImageResource(R.drawable.btn_play_light);
            playButton.setImageResource(R.drawable.btn_play_light);
        }
    }

    private static void resetPlaylistButton(ImageButton playlistButton) {
        playlistButton.setImageResource(R.drawable.btn_playlist);
        playlistButton.clearColorFilter();
    }

    /**
     * An active timer opens the dialog for the running timer; otherwise the duration picker opens,
     * whose listener interface this activity implements in onDurationSet.
     */
    public final void showSleepTimer() {
        if (MusicUtils.isSleepTimerActive(getPlayback()))
            DialogUtils.showFragmentSafely(this, new SleepTimerDialog(), "Diag");
        else
            DialogUtils.showFragmentSafely(this, DurationPickerDialog.newInstance(), "Diag");
    }

    private void hideEmbeddedLyrics() {
        lyricsScrollView.setVisibility(View.INVISIBLE);
    }

    /**
     * The dark icon goes with the light theme and the light icon with the dark one. The filter is
     * cleared so an earlier accent tint does not linger.
     */
    private void setThemedIcon(ImageButton button, int darkId, int lightId) {
        if (!isDarkTheme()) {
            button.setImageResource(darkId);
        } else {
            button.setImageResource(lightId);
        }
        button.clearColorFilter();
    }

    /**
     * Mode 0 is not handled here because the artwork callbacks colour the mini player in that
     * mode.
     */
    public final void applyMiniPlayerColors() {
        int primaryColor = DisplayState.getInstance().getPrimaryColor();
        switch (miniBackgroundMode) {
            case 1:
                ThemeHelper.applyBackground(this, backgroundView, primaryColor);
                miniSongTitleView.setTextColor(ContextCompat.getColor(this, R.color.material_white));
                miniArtistView.setTextColor(ContextCompat.getColor(this, R.color.white));
                refreshTintColor();
                break;
            case 2:
                int color = ContextCompat.getColor(this,
                        isDarkTheme() ? R.color.material_black : R.color.material_white);
                backgroundView.setBackgroundColor(color);
                setTextColors(DisplayState.getInstance().getAccentColor(), miniSongTitleView, miniArtistView);
                applyNavigationBarColor(color);
                break;
        }
    }

    /**
     * Back first collapses an expanded or anchored player. An IllegalStateException from the
     * default handling is logged, and the activity finishes instead.
     */
    @Override
    public void onBackPressed() {
        if (slidingPanel != null &&
                (slidingPanel.getPanelState() == PanelState.EXPANDED || slidingPanel.getPanelState() == PanelState.ANCHORED)) {
            slidingPanel.setPanelState(PanelState.COLLAPSED);
            return;
        }

        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
            finish();
        }
    }

    /**
     * Builds the player menu from current state, with toggled labels for lyrics, rating and
     * favourite, and equalizer and sleep timer only when enabled. Each item id is its own string
     * resource id, which the click handler switches on.
     */
    public void showPlayViewPopup(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        if (lyricsScrollView.getVisibility() == View.INVISIBLE ||
                lyricsScrollView.getVisibility() == View.GONE)
            popup.getMenu().add(0, R.string.show_embedded_lyrics,
                    1, R.string.show_embedded_lyrics);
        else popup.getMenu().add(0, R.string.hide_embedded_lyrics, 1, R.string.hide_embedded_lyrics);

        if (ratingContainer.getVisibility() == View.INVISIBLE ||
                ratingContainer.getVisibility() == View.GONE)
            popup.getMenu().add(0, R.string.show_rating, 1, R.string.show_rating);
        else popup.getMenu().add(0, R.string.hide_rating, 1, R.string.hide_rating);

        if (!MusicUtils.isFavorite(getPlayback()))
            popup.getMenu().add(0, R.string.menu_add_to_favourite,
                    1, R.string.menu_add_to_favourite);
        else popup.getMenu().add(0, R.string.menu_remove_from_favourite,
                1, R.string.menu_remove_from_favourite);

        if (showEqualizer)
            popup.getMenu().add(0, R.string.equalizer, 1, R.string.equalizer);
        if (showSleepTimer)
            popup.getMenu().add(0, R.string.sleep_timer, 1, R.string.sleep_timer);
        popup.getMenu().add(0, R.string.share, 1, R.string.share);
        popup.getMenu().add(0, R.string.add_to_playlist, 1, R.string.add_to_playlist);
        popup.getMenu().add(0, R.string.search_youtube, 1, R.string.search_youtube);
        popup.getMenu().add(0, R.string.go_album, 1, R.string.go_album);
        popup.getMenu().add(0, R.string.go_artist, 1, R.string.go_artist);
        popup.getMenu().add(0, R.string.clear_queue, 1, R.string.clear_queue);
        popup.getMenu().add(0, R.string.save_queue, 1, R.string.save_queue);
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (musicService == null) {
                    Toaster.showMessageRes(PlayQueueActivity.this, R.string.no_songs_to_show_options, Toast.LENGTH_LONG);
                    return false;
                }
                switch (item.getItemId()) {
                    case R.string.show_embedded_lyrics:
                        showLyrics();
                        break;
                    case R.string.hide_embedded_lyrics:
                        hideEmbeddedLyrics();
                        break;
                    case R.string.show_rating:
                        loadRating();
                        break;
                    case R.string.hide_rating:
                        ratingContainer.setVisibility(View.INVISIBLE);
                        break;
                    case R.string.menu_add_to_favourite:
                        MusicUtils.toggleFavorite(getPlayback());
                        break;
                    case R.string.menu_remove_from_favourite:
                        MusicUtils.toggleFavorite(getPlayback());
                        break;
                    case R.string.equalizer:
                        ActivityLauncher.launchEqualizer(PlayQueueActivity.this);
                        break;
                    case R.string.sleep_timer:
                        showSleepTimer();
                        break;
                    case R.string.share:
                        shareSong();
                        break;
                    case R.string.add_to_playlist:
                        PlaylistDialogHelper
                                .showAddTrackToPlaylist(PlayQueueActivity.this, MusicUtils.getAudioId(getPlayback()));
                        break;
                    // Tries the YouTube app's search first; if starting it throws, a web search
                    // URL opens instead.
                    case R.string.search_youtube:
                        String query = MusicUtils.getTrackName(getPlayback());
                        try {
                            final Intent intent = new Intent(Intent.ACTION_SEARCH);
                            intent.setPackage("com.google.android.youtube");
                            intent.putExtra(SearchManager.QUERY, query);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ActivityLauncher.startActivitySafely(PlayQueueActivity.this, intent, R.string.no_app_found);
                        } catch (Exception e) {
                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse
                                    ("https://www.youtube.com/results?search_query=" + query));
                            ActivityLauncher.startActivitySafely(PlayQueueActivity.this, intent, R.string.no_app_found);
                        }
                        break;
                    case R.string.go_album:
                        openAlbum(MusicUtils.getAlbumId(getPlayback()), MusicUtils.getAlbumName(getPlayback()),
                                MusicUtils.getArtistName(getPlayback()));
                        break;
                    case R.string.go_artist:
                        openArtist(MusicUtils.getArtistId(getPlayback()), MusicUtils.getArtistName(getPlayback()));
                        break;
                    case R.string.clear_queue:
                        clearQueue();
                        break;
                    case R.string.save_queue:
                        // Offers the whole current queue to the add-to-playlist dialog.
                        PlaylistDialogHelper.showAddToPlaylist(PlayQueueActivity.this, MusicUtils.getQueue(getPlayback()));
                        break;
                }
                return false;
            }
        });
    }

    /**
     * On devices of one brand the menu key's down event is consumed, and onKeyUp opens the options
     * menu instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_MENU) && ("LGE".equalsIgnoreCase(Build.BRAND)))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Before Honeycomb any menu key release opens the options menu; later versions only do so for
     * the brand checked in onKeyDown.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!AppUtils.isHoneycomb()) {
            if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_MENU)) {
                openOptionsMenu();
                return true;
            }
        } else if ((keyCode == KeyEvent.KEYCODE_MENU) &&
                ("LGE".equalsIgnoreCase(Build.BRAND))) {
            openOptionsMenu();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Negative positions and the current page are ignored. The page listener is detached around
     * setCurrentItem, so a programmatic move cannot reach onPageScrollStateChanged and send a
     * position back to the service.
     */
    private void setPagerPosition(int position) {
        if (position >= 0 && position != albumPager.getCurrentItem()) {
            albumPager.removeOnPageChangeListener(this);
            albumPager.setCurrentItem(position);
            albumPager.addOnPageChangeListener(this);
        }
    }

    public final class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            hideEmbeddedLyrics();
            return true;
        }
    }

    /**
     * Uses recreate() from Honeycomb; earlier versions finish and start again with the same
     * intent.
     */
    private void recreateActivity() {
        if (AppUtils.isHoneycomb())
            recreate();
        else {
            Intent intent = getIntent();
            finish();
            ActivityLauncher.startActivitySafely(this, intent, R.string.no_app_found);
        }
    }

    /**
     * Display keys update views here, theme and tab keys recreate the activity, and library keys
     * are rebroadcast for other screens. Playback keys are forwarded to the service with their new
     * value through MusicUtils.applySetting. Unlisted keys are ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        AppSettings mSettings = AppSettings.getInstance(this);

        switch (key) {
            case "tinted_navigation_bar":
                refreshTintColor();
                break;

            case "tinted_status_bar":
                recreateActivity();
                break;

            case "base_theme":
                loadThemeMode();
                recreateActivity();
                break;

            case "show_seekbar_thumb":
                applySeekbarThumb();
                break;

            case "keep_screen_on":
                applyKeepScreenOn();
                break;

            case "prefer_embedded":
                // Broadcasting META_CHANGED makes this activity's own receiver refresh the track
                // info, which reloads the artwork with the new embedded-art choice.
                sendBroadcast(new Intent("MusicService.META_CHANGED"));
                break;

            case "background":
                refreshTheme();
                break;

            case "mini_background":
                miniBackgroundMode = mSettings.getMiniBackground();
                // Mode 0 takes its colours from the art, so the art is reloaded to get them.
                if (miniBackgroundMode == 0) {
                    updateAlbumArt();
                }
                applyMiniPlayerColors();
                break;

            case "show_top_rated":
                sendBroadcast(new Intent("Main1.UPDATE_PLAYLIST_INTENT"));
                break;

            case "choose_tab":
                recreateActivity();
                break;

            case "show_all_audio":
            case "use_muted_color":
                sendBroadcast(new Intent("player.refresh").putExtra("card", true));
                break;

            case "stop_after_each_song":
                MusicUtils.applySetting(getPlayback(), "stop_after_each_song", mSettings.isStopAfterEachSong());
                break;

            case "pause_on_scroll":
                sendBroadcast(new Intent("Main1.LIST_CHANGED").putExtra("scroll", true));
                break;

            case "letter_placeholder":
                ImageLoader.getInstance(this).setTextPlaceholder(mSettings.isLetterPlaceholder());
                break;

            case "single_tap":
            case "double_tap":
            case "top_to_bottom":
            case "bottom_to_top":
                updateGestureSettings();
                break;

            case "pause_on_phone_call":
                MusicUtils.applySetting(getPlayback(), "pause_on_phone_call", mSettings.isPauseOnPhoneCall());
                break;

            case "use_artist_image_playing_view":
                useArtistImage = mSettings.isUseArtistImagePlayingView();
                updateAlbumArt();
                loadQueue();
                break;

            case "use_artist_image_lock_screen":
                MusicUtils.applySetting(getPlayback(), "use_artist_image_lock_screen", mSettings.isUseArtistImageLockScreen());
                break;

            case "tint_notification":
                MusicUtils.applySetting(getPlayback(), "tint_notification", mSettings.isTintNotification());
                break;

            case "resume_after_phone_call":
                MusicUtils.applySetting(getPlayback(), "resume_after_phone_call", mSettings.isResumeAfterPhoneCall());
                break;

            case "ignore_other_apps":
                MusicUtils.applySetting(getPlayback(), "ignore_other_apps", mSettings.isIgnoreOtherApps());
                break;

            case "blur_album_art_lock_screen":
                MusicUtils.applySetting(getPlayback(), "blur_album_art_lock_screen", mSettings.isBlurAlbumArtLockScreen());
                break;

            case "blur_album_art_widget":
                MusicUtils.applySetting(getPlayback(), "blur_album_art_widget", mSettings.isBlurAlbumArtWidget());
                break;

            case "use_artist_image_widget":
                MusicUtils.applySetting(getPlayback(), "use_artist_image_widget", mSettings.isUseArtistImageWidget());
                break;

            case "show_volume_controls":
                updateVolumeControlsVisibility();
                break;

            case "show_eq":
                showEqualizer = mSettings.isShowEq();
                break;

            case "show_sleep_timer":
                showSleepTimer = mSettings.isShowSleepTimer();
                break;

            case "enable_lockscreen":
                MusicUtils.applySetting(getPlayback(), "enable_lockscreen", mSettings.isLockscreenEnabled());
                break;

            case "lock_screen_album_art":
                MusicUtils.applySetting(getPlayback(), "lock_screen_album_art", mSettings.isLockScreenAlbumArt());
                break;

            case "pause_on_disconnect":
                MusicUtils.applySetting(getPlayback(), "pause_on_disconnect", mSettings.isPauseOnDisconnect());
                break;

            case "obey_headset":
                MusicUtils.applySetting(getPlayback(), "obey_headset", mSettings.isObeyHeadset());
                break;

            case "pause_on_focus_lost":
                MusicUtils.applySetting(getPlayback(), "pause_on_focus_lost", mSettings.isPauseOnFocusLost());
                break;

            case "high_priority_mode":
                MusicUtils.applySetting(getPlayback(), "high_priority_mode",
                        mSettings.getBoolean2("high_priority_mode", true));
                break;

            case "resume_on_connect":
                MusicUtils.applySetting(getPlayback(), "resume_on_connect", mSettings.isResumeOnConnect());
                break;

            case "pause_on_bluetooth_disconnect":
                MusicUtils.applySetting(getPlayback(), "pause_on_bluetooth_disconnect",
                        mSettings.getBoolean2("pause_on_bluetooth_disconnect", true));
                break;

            case "flip_to_pause":
                MusicUtils.applySetting(getPlayback(), "flip_to_pause", mSettings.isFlipToPause());
                break;

            case "shake":
                MusicUtils.applySetting(getPlayback(), "shake", mSettings.isShakeEnabled());
                break;

            case "support_plugin":
                MusicUtils.applySetting(getPlayback(), "support_plugin", mSettings.isSupportPlugin());
                break;

            case "previous":
                MusicUtils.applySetting(getPlayback(), "previous", mSettings.isPrevious());
                break;

            case "cross_fade":
                MusicUtils.applySetting(getPlayback(), key, mSettings.isCrossFade());
                break;

            case "cross_fade_songs":
                MusicUtils.applySetting(getPlayback(), key, mSettings.isCrossFadeSongs());
                break;

            case "margin_album_art":
                applyHeaderMargin();
                break;

            case "album_art_below_toolbar":
                // The flag is updated before refreshTheme, which reads it through
                // applyHeaderMargin and the colour methods.
                albumArtBelowToolbar = mSettings.isAlbumArtBelowToolbar("ellipse");
                refreshTheme();
                break;

            case "play_random":
                // play_random is forwarded as true only in the pro version with the setting on.
                MusicUtils.applySetting(getPlayback(), key,
                        mSettings.isProVersion() && mSettings.getBoolean2("play_random", false));
                break;

            case "cross_fade_duration":
                MusicUtils.applySetting(getPlayback(), key, mSettings.getString2("cross_fade_duration", "1000"));
                break;

            case "single_press":
                MusicUtils.applySetting(getPlayback(), key, mSettings.getSinglePressSetting());
                break;

            case "triple_press":
                MusicUtils.applySetting(getPlayback(), key, mSettings.getTriplePressSetting());
                break;

            case "double_press":
                MusicUtils.applySetting(getPlayback(), key, mSettings.getDoublePressSetting());
                break;

            case "gapless":
                MusicUtils.applySetting(getPlayback(), key, mSettings.isGapless());
                break;

            case "show_extra_info":
                // Visibility is set first and the text second, so turning the info on fills it at
                // once.
                updateExtraInfoVisibility();
                updateBitrateInfo();
                break;

            case "hide_small_artist":
                sendAppBroadcast("refresh_artist");
                break;

            case "hide_short_tracks":
                sendAppBroadcast("refresh_track");
                break;

            case "hide_unknown_artist":
                sendAppBroadcast("refresh_artist");
                break;

            case "show_empty_genre":
                sendAppBroadcast("refresh_genre");
                break;

            case "show_total_tracks":
                MusicUtils.applySetting(getPlayback(), key, mSettings.isShowTotalTracks());
                break;

            case "service_timeout":
                MusicUtils.applySetting(getPlayback(), key, mSettings.getServiceTimeout());
                break;

            case "flip_threshold":
                MusicUtils.applySetting(getPlayback(), key, mSettings.getFlipThreshold());
                break;

            case "headset_connect_volume":
                MusicUtils.applySetting(getPlayback(), key, mSettings.getHeadsetConnectVolume());
                break;

            case "shake_threshold":
                MusicUtils.applySetting(getPlayback(), key, mSettings.getShakeThreshold());
                break;

            case "previous_track_button":
                MusicUtils.applySetting(getPlayback(), key, mSettings.isPreviousTrackButton());
                break;

            case "invert_notification":
                MusicUtils.applySetting(getPlayback(), key, mSettings.isInvertNotification());
                break;

            default:
                break;
        }
    }
}
