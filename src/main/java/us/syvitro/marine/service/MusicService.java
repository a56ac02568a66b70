/*
 * Plays a queue of media-store track ids as a long-lived Android service. Activities reach it
 * through the ServiceStub binder, and the notification, widgets, Bluetooth, focus and sensor
 * listeners reach it through receivers, callbacks and handler tasks. PlayQueue holds the ids and
 * the current index. openCurrent looks up the current id's media-store row, fills the track fields
 * and prepares the MediaPlayer, and play, pause, next, prev and the completion handler move along
 * the queue from there. A second MediaPlayer may be chained for gapless playback, or kept as the
 * outgoing half of a cross-fade. Each change ends in notifyChange, which broadcasts it, refreshes
 * widgets, media session, notification and scrobblers, and rebuilds the gapless and cross-fade
 * plans after queue or mode changes. When nothing plays and no client is bound, an idle task saves
 * the state and stops the service.
 */
package us.syvitro.marine.service;

import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import java.lang.ref.WeakReference;

import us.syvitro.db.AlbumHistoryDb;
import us.syvitro.db.FavoritesDb;
import us.syvitro.marine.audio.EqualizerController;
import us.syvitro.marine.audio.NotificationHelper;
import us.syvitro.marine.broadcast.AslfmsBroadcast;
import us.syvitro.marine.broadcast.ScrobblerBroadcast;
import us.syvitro.marine.widgets.AppWidgetExtraLargeAlternate;
import us.syvitro.marine.widgets.AppWidgetLarge;
import us.syvitro.marine.widgets.AppWidgetLargeAlternate;
import us.syvitro.marine.widgets.AppWidgetSmall;
import us.syvitro.model.Song;
import us.syvitro.util.ArtworkLoader;
import us.syvitro.util.AppSettings;

/**
 * Plays the queue with a MediaPlayer, keeps the queue and modes across restarts, and tells the
 * UI, widgets, notification, media session and scrobblers about every change.
 * All work runs on the main thread, including calls through the binder (local binding only).
 */
public class MusicService extends Service {

    private static final String TAG = "MusicService";

    /** Repeat modes: off, all, current track. Shuffle modes: off, on. */
    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_ALL = 1;
    /**
     * cycleRepeat steps through these with (mode + 1) % 3, so they must stay 0, 1 and 2 in this
     * order.
     */
    public static final int REPEAT_CURRENT = 2;
    public static final int SHUFFLE_NONE = 0;
    public static final int SHUFFLE_NORMAL = 1;

    /** Action codes of the (ids, action, position) helpers: play now, play next, add last, shuffle. */
    public static final int ACTION_NOW = 0;
    /**
     * enqueue checks only for ACTION_NEXT; every other value, ACTION_NOW and ACTION_LAST included,
     * appends at the end of the queue.
     */
    public static final int ACTION_NEXT = 1;
    public static final int ACTION_LAST = 2;
    public static final int ACTION_SHUFFLE = 3;

    /** The queue, modes and seek position live in this preferences file. */
    private static final String STATE_PREFS = "Service";

    /**
     * Holds the track ids, the current index and the shuffle order. Structural changes here (open,
     * enqueue, move, remove, clear, shuffle) are followed by notifyChange(QUEUE_CHANGED) and
     * saveQueue(true), so the preferences file and the gapless plan follow the queue.
     */
    private final PlayQueue queue = new PlayQueue();
    /**
     * Every delayed task (sleep timer, idle stop, cross-fade start and fade steps) is posted here,
     * so it runs on the same thread as the receivers and the binder calls; onDestroy drops all of
     * them with one removeCallbacksAndMessages(null).
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the service only through a weak reference; see ServiceStub.
     */
    private final ServiceStub binder = new ServiceStub(this);

    /**
     * The current player object is replaced, not just reset, on a gapless handoff or a cross-fade,
     * and a new PlayerListener is attached each time, so nothing outside should keep a reference
     * to it.
     */
    private MediaPlayer player;
    /** Gapless: the queue's next track, prepared and chained to player; -1 id when none. */
    private MediaPlayer nextPlayer;
    /**
     * Lets onTrackCompleted check that the chained player still holds the track the queue moved to
     * before handing over to it.
     */
    private long nextPlayerId = -1;
    /**
     * True only after a successful prepare() in openCurrent, or after a gapless handoff; position,
     * duration, seek, pause and the volume changes check it before touching the player.
     */
    private boolean prepared;
    /**
     * Kept by the service itself and not read back from MediaPlayer, so completion, errors and
     * handoffs must each set it by hand.
     */
    private boolean playing;
    /**
     * Full playback level in 0..1, clamped by setVolume. Ducking and cross-fade scale from this
     * value and later restore it.
     */
    private float volume = 1.0f;
    private int repeatMode = REPEAT_NONE;
    private int shuffleMode = SHUFFLE_NONE;

    // Current track, filled by openCurrent
    private long audioId = -1;
    private String trackName;
    private String artistName;
    private String albumName;
    private String path;
    private long albumId = -1;
    private long artistId = -1;
    private long trackDuration;
    /**
     * Built by loadTrack for the media session; getCurrentTrack hides it whenever audioId is
     * negative.
     */
    private Song currentSong;
    /**
     * Whether recordPlay has run for the current opening. openCurrent clears it, so one opening
     * counts once, however often it is paused and resumed.
     */
    private boolean counted;

    boolean storageAvailable = true;
    /**
     * Media volume id from readStorageId; saveQueue writes it as "cardid" and reloadQueue hands it
     * to queue.restoreState.
     */
    int storageId = -1;

    private SharedPreferences statePrefs;
    private AudioManager audioManager;
    /**
     * Set only when a transient focus loss paused playback. AUDIOFOCUS_GAIN resumes only then, and
     * play clears it, so a manual resume is not resumed a second time.
     */
    private boolean pausedForFocusLoss;
    private final FocusListener focusListener = new FocusListener();

    private NotificationHelper notificationHelper;
    /**
     * Lets showNotification keep updating a notification that is already up while paused, without
     * creating a new one for a paused track.
     */
    private boolean notificationShown;
    private final SessionController sessionController = new MediaSessionManager();
    /**
     * The MediaButtonIntentReceiver component, passed to every media-session update and to
     * activate/deactivate.
     */
    private ComponentName mediaButtonReceiver;
    private EqualizerController effects;

    private BroadcastReceiver storageReceiver;
    private final CommandReceiver commandReceiver = new CommandReceiver();
    private final WidgetReceiver widgetReceiver = new WidgetReceiver();
    private final BluetoothReceiver bluetoothReceiver = new BluetoothReceiver();
    /**
     * An instance of the manifest receiver, registered at runtime for AUDIO_BECOMING_NOISY only.
     */
    private final MediaButtonIntentReceiver noisyReceiver = new MediaButtonIntentReceiver();

    /**
     * Raised by onBind and onRebind. onUnbind resets it to zero because the system calls onUnbind
     * only once the last client has gone.
     */
    private int bindCount;
    /**
     * stopSelf(lastStartId) stops the service only if no newer start request has arrived since
     * this id.
     */
    private int lastStartId;

    // Sleep timer: elapsed-realtime end, 0 when off
    private long sleepTimerEnd;
    /**
     * Armed by startSleepTimer with finishTrack; when the timer fires while playing, it becomes
     * stopAfterCurrent.
     */
    private boolean stopAtTrackEnd;
    /**
     * The timer has already fired during a track. onTrackCompleted then pauses at that track's end
     * instead of moving on.
     */
    private boolean stopAfterCurrent;
    private final Runnable sleepRunnable = new SleepTimerTask();
    private final Runnable idleStopRunnable = new IdleStopTask();

    // Settings the service applies itself (read at start, updated through applySetting)
    private boolean stopAfterEachSong;
    private boolean pauseOnFocusLost = true;
    private boolean pauseOnPhoneCall = true;
    private boolean resumeAfterPhoneCall = true;
    private boolean ignoreOtherApps;
    private boolean supportPlugin = true;
    private boolean enableLockscreen = true;
    private boolean showTotalTracks = true;
    private boolean previousRestarts;
    private boolean playRandom;
    private boolean pauseOnBluetoothDisconnect = true;
    private boolean gapless;
    private boolean crossFadeSongs;
    /**
     * Cross-fade length in milliseconds; applySetting falls back to 1000 when the string value
     * does not parse.
     */
    private int crossFadeMs = 1000;
    /** Cross-fade between songs: the outgoing player while it fades out, and when the fade began. */
    private MediaPlayer fadingPlayer;
    /**
     * uptimeMillis at the start of the running fade; fadeStep measures progress from it.
     */
    private long fadeStart;
    private final Runnable crossFadeRunnable = new CrossFadeTask();
    private final Runnable fadeStepRunnable = new FadeStepTask();
    private boolean flipToPause;
    /**
     * Minimum drop in the accelerometer's z reading, from last face-up to face-down, that
     * FlipListener counts as a flip.
     */
    private float flipThreshold = 10f;
    private SensorManager sensorManager;
    private final FlipListener flipListener = new FlipListener();
    /**
     * Idle delay before the service stops itself; scheduleIdleStop treats anything below 1 as 1
     * minute.
     */
    private int serviceTimeoutMinutes = 1;

    /** Widgets call back with the loaded artwork (null when there is none). */
    public interface ArtworkCallback {
        void onArtworkLoaded(Bitmap bitmap);
    }

    /**
     * The order of these steps matters. Settings load before updateFlipListener (which reads
     * flipToPause) and before reloadQueue (which plays nothing, but reads modes). The player and
     * effects exist before reloadQueue, because it calls openCurrent. storageId is read before
     * reloadQueue, which passes it to restoreState.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        statePrefs = getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mediaButtonReceiver = new ComponentName(this, MediaButtonIntentReceiver.class);
        loadSettings();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        updateFlipListener();

        player = new MediaPlayer();
        // MediaPlayer holds a partial wake lock while it plays, so playback goes on with the
        // screen off; each new player below gets the same mode.
        player.setWakeMode(this, android.os.PowerManager.PARTIAL_WAKE_LOCK);
        // One listener serves both completion and error; each player that later becomes current
        // gets its own new instance.
        PlayerListener listener = new PlayerListener();
        player.setOnCompletionListener(listener);
        player.setOnErrorListener(listener);

        effects = new EqualizerController(this);
        // Effects follow the audio session id of the player; openCurrent and the gapless handoff
        // apply them again for each new player or source.
        effects.applyEffects(player.getAudioSessionId());
        notificationHelper = new NotificationHelper(this);

        // Only these three actions arrive by broadcast; the other MusicService.* commands come
        // through onStartCommand or the media session.
        IntentFilter commands = new IntentFilter();
        commands.addAction("MusicService.TOGGLEPLAYPAUSE");
        commands.addAction("MusicService.NEXT");
        commands.addAction("MusicService.PREV");
        registerReceiver(commandReceiver, commands);

        IntentFilter widgets = new IntentFilter();
        widgets.addAction("MusicService.CMDAPPWIDUPDATE_SMALL");
        widgets.addAction("MusicService.CMDAPPWIDUPDATE_LARGE");
        widgets.addAction("MusicService.CMDAPPWIDUPDATE_LARGE_ALTERNATE");
        widgets.addAction("MusicService.CMDAPPWIDUPDATE_EXTRA_LARGE_ALTERNATE");
        registerReceiver(widgetReceiver, widgets);

        // The "file" data scheme is needed because media mount and eject broadcasts carry the
        // volume's file: URI; without it, this filter would match none of them.
        storageReceiver = new StorageReceiver(this);
        IntentFilter storage = new IntentFilter();
        storage.addAction(Intent.ACTION_MEDIA_EJECT);
        storage.addAction(Intent.ACTION_MEDIA_MOUNTED);
        storage.addDataScheme("file");
        registerReceiver(storageReceiver, storage);

        // A device's ACL disconnect and the A2DP profile's state change are both listened to;
        // BluetoothReceiver checks EXTRA_STATE for the latter.
        IntentFilter bluetooth = new IntentFilter();
        bluetooth.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        bluetooth.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(bluetoothReceiver, bluetooth);
        // Android 8+ no longer delivers this implicit broadcast to the manifest's receiver.
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        storageId = readStorageId();
        reloadQueue();

        // The headset settings screen starts HeadphoneService; this keeps it running after a restart.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("start_on_connect", false)) {
            // startService can throw when the app may not start a background service; the failure
            // is only logged and the player starts anyway.
            try {
                startService(new Intent(this, HeadphoneService.class));
            } catch (Exception e) {
                Log.w(TAG, "HeadphoneService not started", e);
            }
        }
        // A service that starts with nothing to play, and with no client bound, stops itself after
        // the timeout.
        scheduleIdleStop();
    }

    private void loadSettings() {
        // A snapshot taken once; later changes arrive one key at a time through applySetting.
        AppSettings settings = AppSettings.getInstance(this);
        stopAfterEachSong = settings.isStopAfterEachSong();
        pauseOnFocusLost = settings.isPauseOnFocusLost();
        pauseOnPhoneCall = settings.isPauseOnPhoneCall();
        resumeAfterPhoneCall = settings.isResumeAfterPhoneCall();
        ignoreOtherApps = settings.isIgnoreOtherApps();
        supportPlugin = settings.isSupportPlugin();
        enableLockscreen = settings.isLockscreenEnabled();
        showTotalTracks = settings.isShowTotalTracks();
        previousRestarts = settings.isPrevious();
        serviceTimeoutMinutes = settings.getServiceTimeout();
        // play_random counts only when isProVersion is true as well.
        playRandom = settings.isProVersion() && settings.getBoolean2("play_random", false);
        pauseOnBluetoothDisconnect = settings.getBoolean2("pause_on_bluetooth_disconnect", true);
        gapless = settings.isGapless();
        flipToPause = settings.isFlipToPause();
        crossFadeSongs = settings.isCrossFadeSongs();
        crossFadeMs = settings.getCrossFadeDuration();
        flipThreshold = settings.getFlipThreshold();
    }

    /**
     * While any client is bound, the idle stop is cancelled; scheduleIdleStop will not post it
     * again until bindCount is back at zero.
     */
    @Override
    public IBinder onBind(Intent intent) {
        bindCount++;
        handler.removeCallbacks(idleStopRunnable);
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        bindCount++;
        handler.removeCallbacks(idleStopRunnable);
    }

    /**
     * Returning true asks the system to call onRebind, not onBind, when a client binds again. The
     * queue is saved here, because an unbound, paused service may soon stop itself.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        bindCount = 0;
        saveQueue(true);
        scheduleIdleStop();
        return true;
    }

    /**
     * START_STICKY lets the system restart the service after a kill, with a null intent, which is
     * why the intent is checked before use.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        handler.removeCallbacks(idleStopRunnable);
        if (intent != null) {
            handleCommand(intent.getAction());
            // Intents from a media-button press arrive through the wakeful receiver.
            // completeWakefulIntent releases that receiver's wake lock once the command has run.
            if (intent.getBooleanExtra("frommediabutton", false)) {
                MediaButtonIntentReceiver.completeWakefulIntent(intent);
            }
        }
        // Posts the idle stop again only if the command left the service paused and unbound.
        scheduleIdleStop();
        return START_STICKY;
    }

    /** Runs one MusicService.* command, from a start intent or a broadcast. */
    final void handleCommand(String action) {
        // A start with no action (for example a sticky restart) runs no command.
        if (action == null) {
            return;
        }
        switch (action) {
            case "MusicService.TOGGLEPLAYPAUSE":
                if (isPlaying()) {
                    pause();
                } else {
                    play(false);
                }
                break;
            case "MusicService.PLAY":
                play(false);
                break;
            case "MusicService.PAUSE":
                pause();
                break;
            // Unlike stop(), this keeps the track prepared and only rewinds it, then drops the
            // foreground notification. seek(0) still runs when pause returned early because
            // nothing was playing.
            case "MusicService.STOP":
                pause();
                seek(0);
                notificationHelper.stopForegroundNotification();
                notificationShown = false;
                break;
            case "MusicService.NEXT":
                next();
                break;
            case "MusicService.PREV":
                prev();
                break;
            case "MusicService.SHUFFLE":
                toggleShuffle();
                break;
            case "MusicService.REPEAT":
                cycleRepeat();
                break;
            default:
                break;
        }
    }

    /**
     * Order matters here. The queue is saved first, while position() can still read the prepared
     * player. Handler tasks are dropped before any player is released, so no fade step or
     * cross-fade touches a released player. releaseNext runs before player.release because it
     * unchains through player.
     */
    @Override
    public void onDestroy() {
        saveQueue(true);
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(commandReceiver);
        unregisterReceiver(widgetReceiver);
        unregisterReceiver(storageReceiver);
        unregisterReceiver(bluetoothReceiver);
        unregisterReceiver(noisyReceiver);
        if (sensorManager != null) {
            sensorManager.unregisterListener(flipListener);
        }
        if (playing) {
            scrobble(false);
        }
        playing = false;
        audioManager.abandonAudioFocus(focusListener);
        effects.releaseAll();
        sessionController.release();
        notificationHelper.stopForegroundNotification();
        endFade();
        releaseNext();
        player.release();
        super.onDestroy();
    }

    // ---------------------------------------------------------------------------------------
    // Queue persistence

    private void saveQueue(boolean full) {
        // A full save writes the queue, card id and modes; a partial one writes only the current
        // index. Both write seekpos, which is 0 when nothing is prepared.
        SharedPreferences.Editor editor = statePrefs.edit();
        if (full) {
            if (queue.size() > 0) {
                queue.saveState(editor);
            } else {
                // With an empty queue the keys are removed, so a later reloadQueue finds nothing
                // to restore.
                editor.remove("queue").remove("length").remove("curpos");
            }
            editor.putInt("cardid", storageId);
            editor.putInt("repeatmode", repeatMode);
            editor.putInt("shufflemode", shuffleMode);
        } else {
            editor.putInt("curpos", queue.getCurrentIndex());
        }
        editor.putLong("seekpos", prepared ? position() : 0);
        // apply() writes in the background, so a call on every pause or track change does not wait
        // on disk.
        editor.apply();
    }

    private void reloadQueue() {
        // Restores only when restoreState reports more than 1 and the queue ended up non-empty;
        // otherwise modes and track stay as they were.
        int restored = queue.restoreState(statePrefs, storageId);
        if (restored > 1 && queue.size() > 0) {
            repeatMode = statePrefs.getInt("repeatmode", REPEAT_NONE);
            shuffleMode = statePrefs.getInt("shufflemode", SHUFFLE_NONE);
            // Out-of-range saved modes fall back to off: a stored repeat mode of 5 becomes
            // REPEAT_NONE, and any shuffle value other than 1 becomes SHUFFLE_NONE.
            if (repeatMode < REPEAT_NONE || repeatMode > REPEAT_CURRENT) {
                repeatMode = REPEAT_NONE;
            }
            if (shuffleMode != SHUFFLE_NORMAL) {
                shuffleMode = SHUFFLE_NONE;
            }
            queue.getCurrentIndex();
            long seekPos = statePrefs.getLong("seekpos", 0);
            // Opens at the saved seek position without starting; openCurrent ignores a position
            // beyond the track's length.
            openCurrent((int) seekPos, false);
        }
    }

    /** Media volume id of the external card; -1 when the media provider does not report one. */
    int readStorageId() {
        Cursor cursor = null;
        try {
            // Reads the first column of the first row; a missing cursor, an empty result or any
            // exception leaves the -1 below.
            cursor = getContentResolver().query(Uri.parse("content://media/external/fs_id"),
                    null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.d(TAG, "no storage id", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /** The card is going away: keep the queue and release the open file. */
    void handleStorageEject() {
        // Saved first, while the player is still prepared, so seekpos holds the real position.
        saveQueue(true);
        boolean wasPlaying = playing;
        // Releases the open file but keeps the track fields; scrobble runs after stop has cleared
        // playing, so scrobblers receive a paused state.
        stop(true, false);
        if (wasPlaying) {
            scrobble(false);
        }
    }

    static void onExternalStorageEjected(MusicService service) {
        // Both events go out so listeners redraw after an eject.
        service.notifyChange("MusicService.QUEUE_CHANGED");
        service.notifyChange("MusicService.META_CHANGED");
    }

    static void onExternalStorageMounted(MusicService service) {
        // Reloads what handleStorageEject saved, then tells listeners, and sends REFRESH as well.
        service.reloadQueue();
        service.notifyChange("MusicService.QUEUE_CHANGED");
        service.notifyChange("MusicService.META_CHANGED");
        service.sendBroadcast(new Intent("MusicService.REFRESH"));
    }

    // ---------------------------------------------------------------------------------------
    // Opening and playing

    /**
     * Loads the queue's current track into the player without starting it (unless start is set)
     * and seeks to seekMs. Does nothing but clear the track on an empty queue.
     */
    void openCurrent(int seekMs, boolean start) {
        // An empty queue or no current index clears the track and still sends META_CHANGED, so the
        // UI shows no track.
        if (queue.size() == 0 || queue.getCurrentIndex() < 0) {
            clearTrack();
            notifyChange("MusicService.META_CHANGED");
            return;
        }
        long id = queue.getCurrentTrack();
        // Fills the track fields first, because the data source below depends on path and audioId.
        loadTrack(id);
        // reset() puts the player back into its idle state, the only state in which MediaPlayer
        // accepts setDataSource.
        player.reset();
        prepared = false;
        counted = false;
        if (path != null || audioId >= 0) {
            try {
                // A non-empty file path is opened directly; otherwise the track's content URI is
                // built from its media-store id.
                if (path != null && path.length() > 0) {
                    player.setDataSource(path);
                } else {
                    player.setDataSource(this, ContentUris.withAppendedId(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId));
                }
                // prepare() is synchronous, so duration and seeking are usable as soon as it
                // returns.
                player.prepare();
                prepared = true;
                // The new source gets the service volume and the current effects for its audio
                // session.
                player.setVolume(volume, volume);
                effects.applyEffects(player.getAudioSessionId());
                // Only a position strictly inside the track is used: a saved 250000 ms on a 200000
                // ms track plays from the start.
                if (seekMs > 0 && seekMs < player.getDuration()) {
                    player.seekTo(seekMs);
                }
                // Builds the gapless chain for whatever now follows the newly prepared track.
                prepareNext();
            } catch (Exception e) {
                Log.w(TAG, "cannot open " + path, e);
                player.reset();
                prepared = false;
            }
        }
        // Sent even when the open failed, so listeners show the new title.
        notifyChange("MusicService.META_CHANGED");
        if (start) {
            play(false);
        }
    }

    private long[] allSongIds() {
        Cursor cursor = null;
        try {
            // Every media row with is_music non-zero, in the provider's order; no cursor or any
            // exception gives an empty array.
            cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_id"}, "is_music != 0", null, null);
            if (cursor == null) {
                return new long[0];
            }
            long[] ids = new long[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                ids[i] = cursor.getLong(0);
            }
            return ids;
        } catch (Exception e) {
            return new long[0];
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void clearTrack() {
        // The -1 ids and null strings are what getCurrentTrack, recordPlay, toggleFavorite and
        // showNotification check for.
        audioId = -1;
        trackName = null;
        artistName = null;
        albumName = null;
        path = null;
        albumId = -1;
        artistId = -1;
        trackDuration = 0;
        currentSong = null;
    }

    private void loadTrack(long id) {
        // Clearing first means a missing media row leaves only audioId set with a null title;
        // recordPlay and toggleFavorite then skip the track.
        clearTrack();
        audioId = id;
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_id", "title", "artist", "artist_id", "album", "album_id", "_data", "duration"},
                    "_id = ?", new String[]{String.valueOf(id)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                trackName = cursor.getString(1);
                artistName = cursor.getString(2);
                artistId = cursor.getLong(3);
                albumName = cursor.getString(4);
                albumId = cursor.getLong(5);
                path = cursor.getString(6);
                trackDuration = cursor.getLong(7);
            }
        } catch (Exception e) {
            Log.w(TAG, "no media row for " + id, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Only what the media session shows: title, artist, album and the real duration.
        currentSong = new Song(id, trackName, artistName, albumName, (int) albumId, albumId, null,
                artistId, null, path, (int) trackDuration);
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Starts or resumes the current track; fromStart plays it from its beginning.
     */
    public void play(boolean fromStart) {
        // On an empty queue, play does nothing unless play_random is on. Then it loads the whole
        // library, turns shuffle on and opens the first track.
        if (queue.size() == 0) {
            if (!playRandom) {
                return;
            }
            long[] all = allSongIds();
            if (all.length == 0) {
                return;
            }
            // The queue gets its own copy of the array.
            queue.setTracksAndResetPosition(all.clone());
            queue.setShuffle(false, SHUFFLE_NORMAL);
            shuffleMode = SHUFFLE_NORMAL;
            notifyChange("MusicService.QUEUE_CHANGED");
            openCurrent(0, false);
        }
        // An unprepared player, for example after onError reset it, gets one more open from the
        // start; if that also fails, nothing starts.
        if (!prepared) {
            openCurrent(0, false);
            if (!prepared) {
                return;
            }
        }
        // Focus is requested on each start unless other apps are ignored; the result of the
        // request is not checked.
        if (!ignoreOtherApps) {
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        if (fromStart) {
            player.seekTo(0);
        }
        player.start();
        handler.removeCallbacks(idleStopRunnable);
        boolean wasPlaying = playing;
        playing = true;
        pausedForFocusLoss = false;
        // Counts the play only on the first start after openCurrent, not on each resume.
        if (!counted) {
            counted = true;
            recordPlay();
        }
        // PLAYSTATE_CHANGED goes out only on the change from paused to playing; a repeated play
        // still refreshes the notification and the cross-fade timer.
        if (!wasPlaying) {
            notifyChange("MusicService.PLAYSTATE_CHANGED");
        }
        showNotification();
        // Reschedules the cross-fade from the current position, since the remaining time may have
        // changed while paused.
        scheduleCrossFade();
    }

    public void pause() {
        if (!playing) {
            return;
        }
        // Cancels a pending cross-fade and ends a running one, so the outgoing player is released
        // and the current one plays at full volume on resume.
        handler.removeCallbacks(crossFadeRunnable);
        endFade();
        if (prepared) {
            player.pause();
        }
        playing = false;
        notifyChange("MusicService.PLAYSTATE_CHANGED");
        showNotification();
        // A partial save records the index and the paused position.
        saveQueue(false);
        scheduleIdleStop();
    }

    /**
     * Stops the player. goToIdle also ends the playing state and drops the notification;
     * clearMeta forgets the current track.
     */
    public void stop(boolean goToIdle, boolean clearMeta) {
        // A pending or running cross-fade ends first, and the gapless chain is undone before the
        // reset, because releaseNext unchains through player.
        handler.removeCallbacks(crossFadeRunnable);
        endFade();
        releaseNext();
        if (prepared) {
            player.reset();
        }
        prepared = false;
        if (goToIdle) {
            boolean wasPlaying = playing;
            playing = false;
            notificationHelper.stopForegroundNotification();
            notificationShown = false;
            if (wasPlaying) {
                notifyChange("MusicService.PLAYSTATE_CHANGED");
            }
            scheduleIdleStop();
        } else {
            // Without goToIdle, playing is cleared silently: no PLAYSTATE_CHANGED, and the
            // notification is left as it was.
            playing = false;
        }
        if (clearMeta) {
            clearTrack();
            notifyChange("MusicService.META_CHANGED");
        }
    }

    public void next() {
        if (queue.size() == 0) {
            return;
        }
        // Moves on and always starts playback, even if the player was paused.
        queue.advanceAndWrap();
        openCurrent(0, true);
    }

    public void prev() {
        if (queue.size() == 0) {
            return;
        }
        // With previousRestarts on, a track more than 3 seconds in is rewound: at 4200 ms prev
        // seeks to 0, at 2000 ms it goes to the previous track.
        if (previousRestarts && prepared && position() > 3000) {
            seek(0);
            return;
        }
        queue.previous();
        openCurrent(0, true);
    }

    /** A track ended by itself: move on by the repeat mode, or stop at the end of the queue. */
    private void onTrackCompleted() {
        // Sleep timer end. The chained gapless player may already be running, so it is released,
        // the flags and timer are cleared, and the track is rewound and paused; playing is still
        // true here, so pause() takes effect.
        if (stopAtTrackEnd || stopAfterCurrent) {
            releaseNext();
            stopAtTrackEnd = false;
            stopAfterCurrent = false;
            sleepTimerEnd = 0;
            player.seekTo(0);
            pause();
            return;
        }
        // Repeat current loops the same player and counts each loop as a new play.
        if (repeatMode == REPEAT_CURRENT) {
            player.seekTo(0);
            player.start();
            recordPlay();
            return;
        }
        queue.next();
        if (!queue.advanceForMode(repeatMode)) {
            // End of the queue: stay on the last track, stopped.
            playing = false;
            openCurrent(0, false);
            notifyChange("MusicService.PLAYSTATE_CHANGED");
            showNotification();
            scheduleIdleStop();
            return;
        }
        if (nextPlayer != null && nextPlayerId == queue.getCurrentTrack()) {
            // Gapless: the chained player already holds (and on a device already plays) this track.
            MediaPlayer done = player;
            // The chained player becomes current and gets fresh listeners, and the finished player
            // is released only after the swap.
            player = nextPlayer;
            nextPlayer = null;
            nextPlayerId = -1;
            PlayerListener listener = new PlayerListener();
            player.setOnCompletionListener(listener);
            player.setOnErrorListener(listener);
            done.release();
            loadTrack(queue.getCurrentTrack());
            // The chained player was prepared in prepareNext, so no new prepare is needed; its
            // effects are applied for its session id.
            prepared = true;
            effects.applyEffects(player.getAudioSessionId());
            // setNextMediaPlayer normally starts it already; start() covers the case where it has
            // not begun.
            if (!player.isPlaying()) {
                player.start();
            }
            counted = true;
            recordPlay();
            notifyChange("MusicService.META_CHANGED");
            // Chains the track after this one, so the following change is gapless as well.
            prepareNext();
            return;
        }
        // Without a matching chain, the next track is opened and started unless
        // stop_after_each_song is on. In that case openCurrent leaves it loaded, and playing,
        // still true from the finished track, is cleared below.
        openCurrent(0, !stopAfterEachSong);
        if (stopAfterEachSong) {
            playing = false;
            notifyChange("MusicService.PLAYSTATE_CHANGED");
            showNotification();
        }
    }

    /**
     * With gapless on, prepares the track that follows the current one (by the repeat mode) in a
     * second player and hands it to MediaPlayer.setNextMediaPlayer, so it starts without a gap.
     */
    private void prepareNext() {
        // The old chain is always dropped first, so each early return below leaves no chain and a
        // stale track never plays.
        releaseNext();
        // No chain when gapless is off, nothing is prepared, stop_after_each_song is on, or
        // repeat-current replays the same track.
        if (!gapless || !prepared || stopAfterEachSong || repeatMode == REPEAT_CURRENT) {
            return;
        }
        // A negative id means no track follows, for example at the end of a queue with repeat off.
        long id = queue.getNextTrack(repeatMode);
        if (id < 0) {
            return;
        }
        // Only the file path is needed here; the lookup mirrors loadTrack's.
        String nextPath = null;
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_data"}, "_id = ?", new String[]{String.valueOf(id)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                nextPath = cursor.getString(0);
            }
        } catch (Exception e) {
            Log.w(TAG, "no media row for " + id, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        MediaPlayer next = new MediaPlayer();
        try {
            next.setWakeMode(this, android.os.PowerManager.PARTIAL_WAKE_LOCK);
            if (nextPath != null && nextPath.length() > 0) {
                next.setDataSource(nextPath);
            } else {
                next.setDataSource(this, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
            }
            next.prepare();
            next.setVolume(volume, volume);
            // From here, MediaPlayer starts next the moment player completes.
            player.setNextMediaPlayer(next);
            nextPlayer = next;
            nextPlayerId = id;
        } catch (Exception e) {
            Log.w(TAG, "next track not prepared", e);
            next.release();
        }
    }

    private void releaseNext() {
        // Unchains from player before releasing, so player does not hand over to a released
        // object; an unchain failure is logged and the release still happens.
        if (nextPlayer == null) {
            return;
        }
        try {
            player.setNextMediaPlayer(null);
        } catch (Exception e) {
            Log.d(TAG, "next player not unchained", e);
        }
        nextPlayer.release();
        nextPlayer = null;
        nextPlayerId = -1;
    }

    /**
     * Cross-fade between songs: the next song starts the configured time before the current one
     * ends, in a fresh player, and the two volumes ramp over that time.
     */
    private void scheduleCrossFade() {
        // Only one cross-fade start is ever pending; each call replaces it.
        handler.removeCallbacks(crossFadeRunnable);
        if (!crossFadeSongs || !playing || !prepared || crossFadeMs <= 0 || repeatMode == REPEAT_CURRENT
                || stopAfterEachSong) {
            return;
        }
        // Example: duration 200000, position 150000 and crossFadeMs 5000 give a wait of 45000 ms.
        // Inside the last crossFadeMs the wait is not positive, so nothing is posted and the track
        // ends normally.
        long wait = duration() - position() - crossFadeMs;
        if (wait > 0) {
            handler.postDelayed(crossFadeRunnable, wait);
        }
    }

    private void startCrossFade() {
        // Checked again at run time, since the state may have changed during the wait.
        if (!playing || stopAtTrackEnd || stopAfterCurrent || stopAfterEachSong
                || queue.getNextTrack(repeatMode) < 0) {
            return;
        }
        endFade();
        releaseNext();
        // The outgoing player keeps playing with its listeners removed, so its completion cannot
        // run onTrackCompleted and advance the queue a second time.
        fadingPlayer = player;
        fadingPlayer.setOnCompletionListener(null);
        fadingPlayer.setOnErrorListener(null);
        // The incoming track gets a new player, with the same wake mode and a new listener;
        // openCurrent then prepares it and starts it.
        player = new MediaPlayer();
        player.setWakeMode(this, android.os.PowerManager.PARTIAL_WAKE_LOCK);
        PlayerListener listener = new PlayerListener();
        player.setOnCompletionListener(listener);
        player.setOnErrorListener(listener);
        // Advances the queue the same way onTrackCompleted does.
        queue.next();
        queue.advanceForMode(repeatMode);
        openCurrent(0, true);
        // The fade clock starts after openCurrent, so the time spent preparing is not part of the
        // fade.
        fadeStart = SystemClock.uptimeMillis();
        fadeStep();
    }

    private void fadeStep() {
        // Fraction of the fade done, capped at 1. Example: crossFadeMs 2000 and 500 ms elapsed
        // give f = 0.25, so the outgoing player plays at 0.75 × volume and the incoming one at
        // 0.25 × volume.
        float f = Math.min(1f, (SystemClock.uptimeMillis() - fadeStart) / (float) crossFadeMs);
        if (fadingPlayer != null) {
            fadingPlayer.setVolume(volume * (1 - f), volume * (1 - f));
        }
        if (prepared) {
            player.setVolume(volume * f, volume * f);
        }
        if (f >= 1f) {
            endFade();
        } else {
            // Steps every 100 ms until the fade completes.
            handler.postDelayed(fadeStepRunnable, 100);
        }
    }

    /** Ends a running cross-fade: the outgoing player goes and the current one is at full volume. */
    private void endFade() {
        // The full volume is restored only when a fade was actually running.
        handler.removeCallbacks(fadeStepRunnable);
        if (fadingPlayer != null) {
            fadingPlayer.release();
            fadingPlayer = null;
            if (prepared) {
                player.setVolume(volume, volume);
            }
        }
    }

    public long position() {
        // 0 when nothing is prepared or the player throws.
        if (prepared) {
            try {
                return player.getCurrentPosition();
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    public long duration() {
        // Falls back to the media-store duration when nothing is prepared or the player throws.
        if (prepared) {
            try {
                return player.getDuration();
            } catch (Exception e) {
                return trackDuration;
            }
        }
        return trackDuration;
    }

    public long seek(long pos) {
        // Returns 0 without seeking when nothing is prepared.
        if (!prepared) {
            return 0;
        }
        // Clamped into [0, duration]: -500 gives 0, and 999999 on a 200000 ms track gives 200000.
        long target = pos < 0 ? 0 : Math.min(pos, duration());
        player.seekTo((int) target);
        // The remaining time changed, so the cross-fade start is moved.
        scheduleCrossFade();
        notifyChange("MusicService.POSITION_CHANGED");
        return target;
    }

    // ---------------------------------------------------------------------------------------
    // Queue

    /** Replaces the queue and plays from position (a negative one picks a random track). */
    public void open(long[] list, int position) {
        // A null or empty list leaves the queue as it is.
        if (list == null || list.length == 0) {
            return;
        }
        long oldId = audioId;
        // An identical list with shuffle off keeps the existing queue and only moves its position.
        boolean same = shuffleMode == SHUFFLE_NONE && sameQueue(list);
        int pos = position;
        if (pos < 0 || pos >= list.length) {
            // Out-of-range positions: a negative one picks a random index, one past the end
            // becomes 0. With 5 tracks, -1 gives 0..4 and 7 gives 0.
            pos = pos < 0 ? new java.util.Random().nextInt(list.length) : 0;
        }
        if (!same) {
            // The queue gets its own copy of the caller's array.
            queue.setTracks(list.clone());
        }
        queue.setPosition(pos);
        if (!same) {
            if (shuffleMode == SHUFFLE_NORMAL) {
                // Shuffle stays on: the chosen track keeps its place and the rest are mixed.
                queue.setShuffle(true, SHUFFLE_NORMAL);
            }
            notifyChange("MusicService.QUEUE_CHANGED");
        }
        saveQueue(true);
        // Same queue, same track and already prepared (for example tapping the song that is
        // already loaded): resume instead of reopening from the start.
        if (same && oldId == queue.getCurrentTrack() && prepared) {
            play(false);
            return;
        }
        openCurrent(0, true);
    }

    private boolean sameQueue(long[] list) {
        // Element-by-element comparison in queue order; a different length is never the same
        // queue.
        if (list.length != queue.size()) {
            return false;
        }
        long[] current = queue.getTracks();
        for (int i = 0; i < list.length; i++) {
            if (current[i] != list[i]) {
                return false;
            }
        }
        return true;
    }

    /** Plays all of list in shuffled order. */
    public void shuffleAll(long[] list) {
        // A null or empty list leaves the queue as it is.
        if (list == null || list.length == 0) {
            return;
        }
        queue.setTracksAndResetPosition(list.clone());
        // Shuffle is forced on, so MODE_CHANGED goes out too, and play starts at position 0 of the
        // new order.
        queue.setShuffle(false, SHUFFLE_NORMAL);
        shuffleMode = SHUFFLE_NORMAL;
        queue.setPosition(0);
        notifyChange("MusicService.QUEUE_CHANGED");
        notifyChange("MusicService.MODE_CHANGED");
        saveQueue(true);
        openCurrent(0, true);
    }

    /** Adds list after the current track (ACTION_NEXT) or at the end (otherwise). */
    public void enqueue(long[] list, int action) {
        // A null or empty list leaves the queue as it is.
        if (list == null || list.length == 0) {
            return;
        }
        boolean wasEmpty = queue.size() == 0;
        // ACTION_NEXT inserts just after the current index; any other action, and any add to an
        // empty queue, passes Integer.MAX_VALUE as the position for the end.
        if (action == ACTION_NEXT && !wasEmpty) {
            queue.insertTracks(list.clone(), queue.getCurrentIndex() + 1, shuffleMode);
        } else {
            queue.insertTracks(list.clone(), Integer.MAX_VALUE, shuffleMode);
        }
        notifyChange("MusicService.QUEUE_CHANGED");
        saveQueue(true);
        // Adding to an empty queue also starts playback at its first track.
        if (wasEmpty) {
            queue.setPosition(0);
            openCurrent(0, true);
        }
    }

    public long[] getQueue() {
        return queue.getTracks();
    }

    public int getQueueSize() {
        return queue.size();
    }

    public int getQueuePosition() {
        return queue.getCurrentIndex();
    }

    public void setQueuePosition(int index) {
        // On an empty queue the call does nothing; otherwise the chosen index starts playing at
        // once.
        if (queue.size() == 0) {
            return;
        }
        queue.setPosition(index);
        openCurrent(0, true);
    }

    public int moveQueueItem(int from, int to) {
        // The queue decides and returns the resulting position; notify and save follow every move.
        int pos = queue.moveTrack(from, to);
        notifyChange("MusicService.QUEUE_CHANGED");
        saveQueue(true);
        return pos;
    }

    public int removeTrack(long id, boolean notify) {
        // The returned count n is the number of tracks removed. notify gates only the broadcast;
        // the save happens whenever something was removed.
        int n = queue.removeTrack(this, id, notify);
        if (n > 0) {
            if (notify) {
                notifyChange("MusicService.QUEUE_CHANGED");
            }
            saveQueue(true);
        }
        return n;
    }

    public int removeTracks(int first, int last) {
        // The range is handed to the queue; notify and save follow only when something was
        // removed.
        int n = queue.removeRange(this, first, last, true);
        if (n > 0) {
            notifyChange("MusicService.QUEUE_CHANGED");
            saveQueue(true);
        }
        return n;
    }

    public void clearQueue() {
        // Stops first with clearMeta, so no track, notification or playing state survives the
        // cleared queue.
        stop(true, true);
        queue.clear();
        notifyChange("MusicService.QUEUE_CHANGED");
        saveQueue(true);
    }

    public int getShuffleMode() {
        return shuffleMode;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    /** Off, all, current, off ... */
    public void cycleRepeat() {
        // Off, all, current, then back to off: 2 becomes (2 + 1) % 3 = 0. MODE_CHANGED rebuilds
        // the gapless chain, since the next track depends on the repeat mode.
        repeatMode = (repeatMode + 1) % 3;
        notifyChange("MusicService.MODE_CHANGED");
        saveQueue(true);
    }

    public void toggleShuffle() {
        // The queue reorders (or restores its order) to match, hence the QUEUE_CHANGED as well as
        // the MODE_CHANGED.
        shuffleMode = shuffleMode == SHUFFLE_NONE ? SHUFFLE_NORMAL : SHUFFLE_NONE;
        queue.setShuffle(true, shuffleMode);
        notifyChange("MusicService.MODE_CHANGED");
        notifyChange("MusicService.QUEUE_CHANGED");
        saveQueue(true);
    }

    // ---------------------------------------------------------------------------------------
    // Track data

    public long getAudioId() {
        return audioId;
    }

    public String getTrackName() {
        return trackName;
    }

    public String getArtistName() {
        return artistName;
    }

    public long getArtistId() {
        return artistId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getPath() {
        return path;
    }

    /** Media-store album-art URI of the current album, the artwork key's file field. */
    public String getArtworkId() {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId).toString();
    }

    /** The current track for the media session, null when nothing is loaded. */
    public Song getCurrentTrack() {
        return audioId < 0 ? null : currentSong;
    }

    public Bitmap getAlbumArt() {
        // Nothing loaded gives null. Embedded art is used only with a known path and the
        // prefer-embedded setting; any failure gives null.
        if (audioId < 0) {
            return null;
        }
        try {
            if (path != null && AppSettings.getInstance(this).isPreferEmbedded()) {
                return ArtworkLoader.loadEmbeddedArtwork(this, albumId, path);
            }
            return ArtworkLoader.getAlbumArt(this, albumId);
        } catch (Exception e) {
            return null;
        }
    }

    /** Loads the current artwork scaled to w x h; the callback always runs, with null on failure. */
    public void loadArtwork(int viewId, int w, int h, ArtworkCallback callback) {
        // Runs on the caller's thread before returning. Scaling happens only with art and positive
        // width and height; otherwise the art is passed back unscaled or null.
        Bitmap art = getAlbumArt();
        if (art != null && w > 0 && h > 0) {
            try {
                art = Bitmap.createScaledBitmap(art, w, h, true);
            } catch (Exception e) {
                art = null;
            }
        }
        callback.onArtworkLoaded(art);
    }

    // ---------------------------------------------------------------------------------------
    // Play statistics

    /** Counts a play of the current track and puts its album at the top of the history. */
    private void recordPlay() {
        // Tracks without a media row (null title) or nothing loaded are not counted.
        if (audioId < 0 || trackName == null) {
            return;
        }
        FavoritesDb favorites = FavoritesDb.getInstance(this);
        try {
            // Passes the current favourite status back unchanged, so counting a play does not flip
            // it.
            favorites.setFavorite(audioId, trackName, nullToEmpty(albumName), nullToEmpty(artistName),
                    duration(), albumId, favorites.isFavorite(audioId), artistId, nullToEmpty(path), true);
            writeAlbumHistory();
        } catch (Exception e) {
            Log.w(TAG, "play count not written", e);
        }
        // Sent even when the write failed, so listeners of recent items refresh.
        sendBroadcast(new Intent("MusicService.META_CHANGED_RECENT"));
    }

    private void writeAlbumHistory() {
        // A track without an album id writes no history.
        if (albumId < 0) {
            return;
        }
        int songCount = 0;
        String year = null;
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_id", "year"}, "album_id = ?", new String[]{String.valueOf(albumId)}, null);
            if (cursor != null) {
                // Song count is the number of media rows with this album id; the year comes from
                // the first of them.
                songCount = cursor.getCount();
                if (cursor.moveToFirst()) {
                    year = cursor.getString(1);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "album size unknown", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        SQLiteDatabase db = AlbumHistoryDb.getInstance(this).getWritableDatabase();
        // Delete and insert in one transaction keep exactly one row per album, carrying the latest
        // timeplayed. A failure here reaches recordPlay's catch.
        db.beginTransaction();
        try {
            db.delete("albumhistory", "albumid = ?", new String[]{String.valueOf(albumId)});
            ContentValues values = new ContentValues(7);
            values.put("albumid", albumId);
            values.put("itemname", nullToEmpty(albumName));
            values.put("artistname", nullToEmpty(artistName));
            values.put("albumsongcount", String.valueOf(songCount));
            values.put("path", nullToEmpty(path));
            values.put("albumyear", year);
            values.put("timeplayed", System.currentTimeMillis());
            db.insert("albumhistory", null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public boolean isFavorite() {
        return audioId >= 0 && FavoritesDb.getInstance(this).isFavorite(audioId);
    }

    public void toggleFavorite() {
        // Nothing loaded, or a track without a media row, cannot be marked.
        if (audioId < 0 || trackName == null) {
            return;
        }
        FavoritesDb favorites = FavoritesDb.getInstance(this);
        // Writes the negated current status, which toggles it.
        favorites.setFavorite(audioId, trackName, nullToEmpty(albumName), nullToEmpty(artistName),
                duration(), albumId, !favorites.isFavorite(audioId), artistId, nullToEmpty(path), false);
        sendBroadcast(new Intent("MusicService.META_CHANGED_RECENT"));
    }

    public void setRating(float rating) {
        // Nothing loaded, or a track without a media row, cannot be rated.
        if (audioId < 0 || trackName == null) {
            return;
        }
        FavoritesDb.getInstance(this).saveFavorite(audioId, trackName, nullToEmpty(albumName),
                nullToEmpty(artistName), duration(), albumId, artistId, nullToEmpty(path), rating);
    }

    public float getRating() {
        if (audioId < 0) {
            return 0f;
        }
        Cursor cursor = null;
        try {
            cursor = FavoritesDb.getInstance(this).getReadableDatabase().query("favourites",
                    new String[]{"rating"}, "songid = ?", new String[]{String.valueOf(audioId)},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The stored integer is divided by 10: 35 comes back as 3.5. A missing row,
                // nothing loaded or any failure gives 0.
                return cursor.getInt(0) / 10f;
            }
        } catch (Exception e) {
            Log.d(TAG, "no rating", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0f;
    }

    // ---------------------------------------------------------------------------------------
    // Sleep timer

    /** Stops playback after durationMs; with finishTrack the current track plays to its end first. */
    public void startSleepTimer(long durationMs, boolean finishTrack) {
        // A new timer replaces any earlier one, including one that was waiting for its track to
        // end.
        handler.removeCallbacks(sleepRunnable);
        // The end time is kept in elapsed realtime for getSleepTimerRemaining: a 30-minute timer
        // reports 1800000 ms at the start and counts down from there.
        sleepTimerEnd = SystemClock.elapsedRealtime() + durationMs;
        stopAfterCurrent = false;
        stopAtTrackEnd = finishTrack;
        handler.postDelayed(sleepRunnable, durationMs);
    }

    public void cancelSleepTimer() {
        handler.removeCallbacks(sleepRunnable);
        sleepTimerEnd = 0;
        stopAtTrackEnd = false;
        stopAfterCurrent = false;
    }

    public boolean isSleepTimerActive() {
        // Active while counting down, or after firing while it waits for the current track to end.
        return sleepTimerEnd != 0 || stopAfterCurrent;
    }

    public long getSleepTimerRemaining() {
        if (sleepTimerEnd == 0) {
            return 0;
        }
        // Never negative, even when the task runs late.
        return Math.max(0, sleepTimerEnd - SystemClock.elapsedRealtime());
    }

    private void onSleepTimerFired() {
        // With finishTrack and something playing, the timer hands over to onTrackCompleted instead
        // of pausing now.
        sleepTimerEnd = 0;
        if (stopAtTrackEnd && playing) {
            // onTrackCompleted pauses at the end of this track.
            stopAfterCurrent = true;
            stopAtTrackEnd = false;
            return;
        }
        // Otherwise playback pauses now and the foreground notification goes away.
        stopAtTrackEnd = false;
        pause();
        notificationHelper.stopForegroundNotification();
        notificationShown = false;
    }

    // ---------------------------------------------------------------------------------------
    // Effects

    public int getAudioSessionId() {
        // Belongs to the current player, so it can change after a gapless handoff or a cross-fade.
        return player.getAudioSessionId();
    }

    public void setEqualizerEnabled(boolean enabled) {
        // Each effect setter both stores the choice in the settings and applies it to the current
        // session.
        AppSettings.setEqualizerEnabled(this, enabled);
        effects.setEqualizer(getAudioSessionId(), enabled);
    }

    public boolean isEqualizerEnabled() {
        return effects.equalizerEnabled;
    }

    /** The equalizer band that holds milliHz, or -1 without an equalizer. */
    public int getBand(int milliHz) {
        try {
            if (effects.getEqualizer() != null) {
                return effects.getEqualizer().getBand(milliHz);
            }
        } catch (Exception e) {
            Log.d(TAG, "no band", e);
        }
        return -1;
    }

    public void setBandLevel(short band, int levelMb) {
        // The level is narrowed to short for the equalizer; a negative band, such as getBand's -1,
        // is ignored.
        if (effects.getEqualizer() != null && band >= 0) {
            effects.getEqualizer().setBandLevel(band, (short) levelMb);
        }
    }

    public void setReverbPreset(short preset) {
        if (effects.getReverb() != null) {
            effects.getReverb().setPreset(preset);
        }
    }

    public void setBassBoostStrength(int strength) {
        if (effects.getBassBoost() != null) {
            // The strength is narrowed to short; without a bass boost the call does nothing.
            effects.getBassBoost().setStrength((short) strength);
        }
    }

    public void setLoudnessGain(int gainMb) {
        if (effects.getLoudness() != null) {
            effects.getLoudness().setGain(gainMb);
        }
    }

    public void setVirtualizerStrength(short strength) {
        if (effects.getVirtualizer() != null) {
            effects.getVirtualizer().setStrength(strength);
        }
    }

    public void setVirtualizerEnabled(boolean enabled) {
        AppSettings.setVirtualizerEnabled(this, enabled);
        effects.setVirtualizer(getAudioSessionId(), enabled);
    }

    public void setReverbEnabled(boolean enabled) {
        AppSettings.setReverbEnabled(this, enabled);
        effects.setReverb(getAudioSessionId(), enabled);
    }

    public void setBassBoostEnabled(boolean enabled) {
        AppSettings.setBassBoostEnabled(this, enabled);
        effects.setBassBoost(getAudioSessionId(), enabled);
    }

    public void setLoudnessEnabled(boolean enabled) {
        AppSettings.setLoudnessEnhancerEnabled(this, enabled);
        effects.setLoudness(getAudioSessionId(), enabled);
    }

    public EqualizerController getEffects() {
        return effects;
    }

    public void setVolume(float v) {
        // Clamped into 0..1: 1.5 becomes 1.0 and -0.2 becomes 0. The chained gapless player gets
        // the same level, so the handoff keeps the volume.
        volume = Math.max(0f, Math.min(1f, v));
        player.setVolume(volume, volume);
        if (nextPlayer != null) {
            nextPlayer.setVolume(volume, volume);
        }
    }

    public float getVolume() {
        return volume;
    }

    // ---------------------------------------------------------------------------------------
    // Settings pushed by the UI

    public void applySetting(String key, Object value) {
        // A null key is ignored.
        if (key == null) {
            return;
        }
        // Any value that is not a Boolean reads as false for the boolean switches below.
        boolean flag = value instanceof Boolean && (Boolean) value;
        switch (key) {
            case "stop_after_each_song":
                stopAfterEachSong = flag;
                // Both settings decide whether a gapless chain is allowed, so it is rebuilt at
                // once.
                prepareNext();
                break;
            case "gapless":
                gapless = flag;
                prepareNext();
                break;
            case "pause_on_focus_lost":
                pauseOnFocusLost = flag;
                break;
            case "pause_on_phone_call":
                pauseOnPhoneCall = flag;
                break;
            case "resume_after_phone_call":
                resumeAfterPhoneCall = flag;
                break;
            case "ignore_other_apps":
                ignoreOtherApps = flag;
                // Turning ignore on gives up focus at once; focusListener also ignores focus
                // changes from then on.
                if (flag) {
                    audioManager.abandonAudioFocus(focusListener);
                }
                break;
            case "support_plugin":
                supportPlugin = flag;
                break;
            case "previous":
                previousRestarts = flag;
                break;
            case "play_random":
                playRandom = flag;
                break;
            case "show_total_tracks":
                showTotalTracks = flag;
                showNotification();
                break;
            case "enable_lockscreen":
                enableLockscreen = flag;
                // Turning the lock screen off deactivates the session; turning it on pushes the
                // current state again.
                if (!flag) {
                    sessionController.deactivate(this, mediaButtonReceiver);
                } else {
                    sessionController.updatePlaybackState(this, "MusicService.META_CHANGED", mediaButtonReceiver);
                }
                break;
            case "lock_screen_album_art":
            case "use_artist_image_lock_screen":
            case "blur_album_art_lock_screen":
                // Lock-screen artwork settings take effect only when the lock screen is on and a
                // track is loaded.
                if (enableLockscreen && getCurrentTrack() != null) {
                    updateMediaMetadata();
                }
                break;
            case "invert_notification":
            case "previous_track_button":
            case "tint_notification":
                // The notification helper rereads its settings before the notification is redrawn.
                notificationHelper.loadSettings(this);
                showNotification();
                break;
            case "use_artist_image_widget":
            case "blur_album_art_widget":
            case "theme_color_new":
            case "theme_color_position":
            case "accent_color":
            case "accent_color_position":
                updateWidgets("MusicService.META_CHANGED");
                break;
            case "service_timeout":
                // Accepts an Integer or a numeric String; an unparsable string keeps the old
                // timeout. The idle stop is rescheduled either way.
                if (value instanceof Integer) {
                    serviceTimeoutMinutes = (Integer) value;
                } else if (value instanceof String) {
                    try {
                        serviceTimeoutMinutes = Integer.parseInt((String) value);
                    } catch (NumberFormatException ignored) {
                    }
                }
                scheduleIdleStop();
                break;
            case "cross_fade_songs":
                crossFadeSongs = flag;
                scheduleCrossFade();
                break;
            case "cross_fade_duration":
                // Only a String value is read here; one that does not parse falls back to 1000 ms.
                if (value instanceof String) {
                    try {
                        crossFadeMs = Integer.parseInt((String) value);
                    } catch (NumberFormatException e) {
                        crossFadeMs = 1000;
                    }
                }
                scheduleCrossFade();
                break;
            case "flip_to_pause":
                flipToPause = flag;
                updateFlipListener();
                break;
            case "flip_threshold":
                // Only a Float value changes the threshold.
                if (value instanceof Float) {
                    flipThreshold = (Float) value;
                }
                break;
            case "pause_on_bluetooth_disconnect":
                pauseOnBluetoothDisconnect = flag;
                break;
            case "headset_connect_volume":
                // Applied at once as the player volume, clamped by setVolume.
                if (value instanceof Float) {
                    setVolume((Float) value);
                }
                break;
            default:
                // Not applied by this player: cross_fade (on its own), shake and high priority.
                // The headset press actions are read by MediaButtonIntentReceiver on each press.
                break;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Change notification

    /** Broadcasts what and updates widgets, media session, notification and scrobblers. */
    void notifyChange(String what) {
        Intent intent = new Intent(what);
        // Each broadcast carries the current track and play state, so a listener needs no binder
        // call to redraw.
        intent.putExtra("id", audioId);
        intent.putExtra("artist", artistName);
        intent.putExtra("album", albumName);
        intent.putExtra("track", trackName);
        intent.putExtra("playing", playing);
        if ("MusicService.MODE_CHANGED".equals(what)) {
            intent.putExtra("repeat_mode", repeatMode);
            intent.putExtra("shuffle_mode", shuffleMode);
        }
        sendBroadcast(intent);
        // The track after the current one may differ, so both the gapless chain and the cross-fade
        // start are rebuilt.
        if ("MusicService.QUEUE_CHANGED".equals(what) || "MusicService.MODE_CHANGED".equals(what)) {
            // The track after the current one may have changed.
            prepareNext();
            scheduleCrossFade();
        }

        if ("MusicService.META_CHANGED".equals(what) || "MusicService.PLAYSTATE_CHANGED".equals(what)) {
            if ("MusicService.META_CHANGED".equals(what)) {
                // A track change saves the current index and position.
                saveQueue(false);
            }
            if (audioId >= 0) {
                // On META_CHANGED scrobblers get a started state; on PLAYSTATE_CHANGED they get
                // resumed or paused.
                scrobble("MusicService.META_CHANGED".equals(what));
            }
        }
        updateWidgets(what);
        // The media session is updated only with the lock screen on; a failure there is logged and
        // does not stop the notification update.
        if (enableLockscreen) {
            try {
                sessionController.updatePlaybackState(this, what, mediaButtonReceiver);
            } catch (Exception e) {
                Log.w(TAG, "media session not updated", e);
            }
        }
        // Only META_CHANGED redraws here, and only a notification that is already up; the callers
        // that change play state call showNotification themselves.
        if ("MusicService.META_CHANGED".equals(what) && notificationShown) {
            showNotification();
        }
    }

    private void updateWidgets(String what) {
        // All four widget providers are updated inside one try; an exception is logged.
        try {
            AppWidgetSmall.getInstance().onPlaybackChanged(this, what);
            AppWidgetLarge.getInstance().onServiceEvent(this, what);
            AppWidgetLargeAlternate.getInstance().onPlaybackChanged(this, what);
            AppWidgetExtraLargeAlternate.getInstance().onServiceEvent(this, what);
        } catch (Exception e) {
            Log.w(TAG, "widgets not updated", e);
        }
    }

    private void scrobble(boolean trackChanged) {
        // Off when plugin support is disabled or nothing is loaded.
        if (!supportPlugin || audioId < 0) {
            return;
        }
        // Whole seconds, truncated: 245678 ms gives 245.
        int secs = (int) (duration() / 1000);
        ScrobblerBroadcast.sendMusicStatus(this, playing, artistName, albumName, trackName, secs);
        int state = playing ? (trackChanged ? AslfmsBroadcast.STATE_STARTED : AslfmsBroadcast.STATE_RESUMED)
                : AslfmsBroadcast.STATE_PAUSED;
        AslfmsBroadcast.sendPlayStateChanged(this, state, artistName, albumName, trackName, secs, getPackageName());
    }

    private void showNotification() {
        // Shows the notification while playing; while paused, it only updates one that is already
        // up.
        if (audioId < 0 || (!playing && !notificationShown)) {
            return;
        }
        notificationShown = true;
        // Album art is loaded on each call; the position label follows show_total_tracks.
        notificationHelper.showNotification(albumName, artistName, trackName, getAlbumArt(), playing,
                queue.getPositionLabel(showTotalTracks));
    }

    // ---------------------------------------------------------------------------------------
    // Media session hooks (called by MediaSessionManager)

    public void registerMediaButtonReceiver(ComponentName component) {
        // Media-button registration goes through AudioManager; a failure is only logged.
        try {
            audioManager.registerMediaButtonEventReceiver(component);
        } catch (Exception e) {
            Log.d(TAG, "media button receiver not registered", e);
        }
    }

    public void unregisterMediaButtonReceiver(ComponentName component) {
        try {
            audioManager.unregisterMediaButtonEventReceiver(component);
        } catch (Exception e) {
            Log.d(TAG, "media button receiver not unregistered", e);
        }
    }

    public void setUpMediaSession() {
        // The session's transport controls arrive at MediaSessionCallback.
        sessionController.activate(this, mediaButtonReceiver, new MediaSessionCallback());
    }

    public void updateMediaMetadata() {
        // Nothing is sent when no track is loaded.
        Song song = getCurrentTrack();
        if (song != null) {
            sessionController.updateMetadata(this, song);
        }
    }

    /** Listens to the accelerometer only while flip to pause is on. */
    private void updateFlipListener() {
        // Unregistering first keeps repeated calls from registering the listener twice.
        if (sensorManager == null) {
            return;
        }
        sensorManager.unregisterListener(flipListener);
        if (flipToPause) {
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accelerometer != null) {
                sensorManager.registerListener(flipListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Idle stop

    private void scheduleIdleStop() {
        // Posted only while paused and unbound. The timeout is at least 1 minute: 0 gives 60000 ms
        // and 5 gives 300000 ms.
        handler.removeCallbacks(idleStopRunnable);
        if (!playing && bindCount == 0) {
            handler.postDelayed(idleStopRunnable, Math.max(1, serviceTimeoutMinutes) * 60000L);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Nested types

    /** Media-session callbacks: transport controls from the lock screen, Bluetooth and Wear. */
    public final class MediaSessionCallback extends MediaSessionCompat.Callback {
        /**
         * Each callback maps onto the same methods the binder and the broadcasts use.
         */
        @Override
        public void onPlay() {
            play(false);
        }

        @Override
        public void onPause() {
            pause();
        }

        @Override
        public void onStop() {
            // Stops through the command, so the track stays loaded and rewound.
            handleCommand("MusicService.STOP");
        }

        @Override
        public void onSkipToNext() {
            next();
        }

        @Override
        public void onSkipToPrevious() {
            prev();
        }

        @Override
        public void onSeekTo(long pos) {
            seek(pos);
        }

        @Override
        public void onFastForward() {
            // Skips 10 seconds ahead; seek clamps the result to the track's duration.
            seek(position() + 10000);
        }

        @Override
        public void onPlayFromMediaId(String mediaId, android.os.Bundle extras) {
            try {
                // The media id is read as one media-store id, and the queue is replaced by that
                // single track.
                open(new long[]{Long.parseLong(mediaId)}, 0);
            } catch (NumberFormatException e) {
                Log.d(TAG, "bad media id " + mediaId);
            }
        }
    }

    /**
     * Flip to pause: the z axis reads about +9.8 face up and -9.8 face down, so a flip swings it by
     * about 20 (the top of the threshold slider). Playback pauses once the phone is face down and
     * z has dropped by more than the threshold since it was last face up.
     */
    private final class FlipListener implements SensorEventListener {
        /**
         * The last face-up z reading, or the face-down reading that last triggered a pause.
         */
        private float faceUpZ;

        @Override
        public void onSensorChanged(SensorEvent event) {
            float z = event.values[2];
            // Example with threshold 10: face up at 9.8, then flipped to -9.5, gives a drop of
            // 19.3, which is more than 10, so playback pauses. Any z at or above 0 rearms the
            // check.
            if (z >= 0) {
                faceUpZ = z;
            } else if (faceUpZ - z > flipThreshold) {
                // Staying face down does not count as another flip.
                faceUpZ = z;
                if (playing) {
                    pause();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    private final class CrossFadeTask implements Runnable {
        /**
         * Posted by scheduleCrossFade crossFadeMs before the end of the track.
         */
        @Override
        public void run() {
            startCrossFade();
        }
    }

    private final class FadeStepTask implements Runnable {
        /**
         * Posted by fadeStep every 100 ms until the fade is complete.
         */
        @Override
        public void run() {
            fadeStep();
        }
    }

    /** A Bluetooth device (or its A2DP audio link) went away: pause when the setting asks for it. */
    private final class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any device's ACL disconnect counts, as does an A2DP state change to disconnected;
            // the -1 default keeps other intents from matching on the state extra.
            boolean disconnected = BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())
                    || intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1) == BluetoothProfile.STATE_DISCONNECTED;
            if (disconnected && pauseOnBluetoothDisconnect && playing) {
                pause();
            }
        }
    }

    private final class PlayerListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        /**
         * A new instance is attached to each player that becomes current.
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
            onTrackCompleted();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.w(TAG, "player error " + what + "/" + extra);
            boolean wasPlaying = playing;
            releaseNext();
            player.reset();
            prepared = false;
            playing = false;
            if (wasPlaying) {
                notifyChange("MusicService.PLAYSTATE_CHANGED");
            }
            return true;
        }
    }

    private final class FocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int change) {
            // With ignore-other-apps on, focus changes change nothing, not even ducking.
            if (ignoreOtherApps) {
                return;
            }
            switch (change) {
                // A permanent loss pauses (if the setting allows) and clears the resume flag, so a
                // later gain does not start playback.
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (pauseOnFocusLost && playing) {
                        pause();
                    }
                    pausedForFocusLoss = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // A transient loss pauses only with pause-on-phone-call, and marks the pause
                    // for resuming on gain.
                    if (pauseOnPhoneCall && playing) {
                        pause();
                        pausedForFocusLoss = true;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Ducks to a fifth of the service volume: 0.5 becomes 0.1.
                    if (prepared) {
                        player.setVolume(volume * 0.2f, volume * 0.2f);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Gain restores the full volume, and resumes only a pause that a transient
                    // loss caused, with resume-after-phone-call on.
                    if (prepared) {
                        player.setVolume(volume, volume);
                    }
                    if (pausedForFocusLoss && resumeAfterPhoneCall) {
                        play(false);
                    }
                    pausedForFocusLoss = false;
                    break;
                default:
                    break;
            }
        }
    }

    /** Play/pause, next and previous from the notification buttons. */
    private final class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each of the three registered actions runs like the same start command.
            handleCommand(intent.getAction());
        }
    }

    /** A widget asks for its views (int[] "appWidgetIds", null for all). */
    private final class WidgetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The ids array, null included, is passed unchanged to the widget that asked.
            int[] ids = intent.getIntArrayExtra("appWidgetIds");
            if ("MusicService.CMDAPPWIDUPDATE_SMALL".equals(action)) {
                AppWidgetSmall.getInstance().refreshViews(MusicService.this, ids);
            } else if ("MusicService.CMDAPPWIDUPDATE_LARGE".equals(action)) {
                AppWidgetLarge.getInstance().updateViews(MusicService.this, ids);
            } else if ("MusicService.CMDAPPWIDUPDATE_LARGE_ALTERNATE".equals(action)) {
                AppWidgetLargeAlternate.getInstance().refreshViews(MusicService.this, ids);
            } else if ("MusicService.CMDAPPWIDUPDATE_EXTRA_LARGE_ALTERNATE".equals(action)) {
                AppWidgetExtraLargeAlternate.getInstance().updateViews(MusicService.this, ids);
            }
        }
    }

    private final class SleepTimerTask implements Runnable {
        @Override
        public void run() {
            // Posted by startSleepTimer after the chosen duration.
            onSleepTimerFired();
        }
    }

    private final class IdleStopTask implements Runnable {
        @Override
        public void run() {
            // Checked again at run time; when the service stops, the queue is saved first.
            if (!playing && bindCount == 0) {
                saveQueue(true);
                stopSelf(lastStartId);
            }
        }
    }

    /** The binder handed to activities; each call goes to the service. */
    private static final class ServiceStub extends IMusicService.MusicServiceStub {
        /**
         * A weak reference, so a binder still held by a client does not keep a destroyed service
         * alive.
         */
        private final WeakReference<MusicService> service;

        ServiceStub(MusicService s) {
            service = new WeakReference<MusicService>(s);
        }

        /**
         * Every call goes through here; once the service is gone, callers get a RemoteException.
         */
        private MusicService s() throws RemoteException {
            MusicService s = service.get();
            if (s == null) {
                throw new RemoteException("service gone");
            }
            return s;
        }

        @Override public void open(long[] list, int position) throws RemoteException { s().open(list, position); }
        @Override public void enqueue(long[] list, int action) throws RemoteException { s().enqueue(list, action); }
        @Override public void shuffleAll(long[] list) throws RemoteException { s().shuffleAll(list); }
        @Override public boolean isPlaying() throws RemoteException { return s().isPlaying(); }
        @Override public void play(boolean fromStart) throws RemoteException { s().play(fromStart); }
        @Override public void pause() throws RemoteException { s().pause(); }
        /**
         * A client's stop idles the player but keeps the track fields.
         */
        @Override public void stop() throws RemoteException { s().stop(true, false); }
        @Override public void next() throws RemoteException { s().next(); }
        @Override public void prev() throws RemoteException { s().prev(); }
        @Override public long position() throws RemoteException { return s().position(); }
        @Override public long duration() throws RemoteException { return s().duration(); }
        @Override public long seek(long position) throws RemoteException { return s().seek(position); }
        @Override public void setVolume(float volume) throws RemoteException { s().setVolume(volume); }
        @Override public float getVolume() throws RemoteException { return s().getVolume(); }
        @Override public long[] getQueue() throws RemoteException { return s().getQueue(); }
        @Override public int getQueueSize() throws RemoteException { return s().getQueueSize(); }
        @Override public int getQueuePosition() throws RemoteException { return s().getQueuePosition(); }
        @Override public void setQueuePosition(int index) throws RemoteException { s().setQueuePosition(index); }
        @Override public int moveQueueItem(int from, int to) throws RemoteException { return s().moveQueueItem(from, to); }
        @Override public int removeTrack(long id, boolean notify) throws RemoteException { return s().removeTrack(id, notify); }
        @Override public int removeTracks(int first, int last) throws RemoteException { return s().removeTracks(first, last); }
        @Override public void clearQueue() throws RemoteException { s().clearQueue(); }
        @Override public int getShuffleMode() throws RemoteException { return s().getShuffleMode(); }
        @Override public int getRepeatMode() throws RemoteException { return s().getRepeatMode(); }
        @Override public void cycleRepeat() throws RemoteException { s().cycleRepeat(); }
        @Override public void toggleShuffle() throws RemoteException { s().toggleShuffle(); }
        @Override public long getAudioId() throws RemoteException { return s().getAudioId(); }
        @Override public String getTrackName() throws RemoteException { return s().getTrackName(); }
        @Override public String getArtistName() throws RemoteException { return s().getArtistName(); }
        @Override public long getArtistId() throws RemoteException { return s().getArtistId(); }
        @Override public String getAlbumName() throws RemoteException { return s().getAlbumName(); }
        @Override public long getAlbumId() throws RemoteException { return s().getAlbumId(); }
        @Override public String getPath() throws RemoteException { return s().getPath(); }
        @Override public String getArtworkId() throws RemoteException { return s().getArtworkId(); }
        @Override public void toggleFavorite() throws RemoteException { s().toggleFavorite(); }
        @Override public boolean isFavorite() throws RemoteException { return s().isFavorite(); }
        @Override public void setRating(float rating) throws RemoteException { s().setRating(rating); }
        @Override public float getRating() throws RemoteException { return s().getRating(); }
        @Override public void startSleepTimer(long durationMs, boolean finishTrack) throws RemoteException { s().startSleepTimer(durationMs, finishTrack); }
        @Override public void cancelSleepTimer() throws RemoteException { s().cancelSleepTimer(); }
        @Override public boolean isSleepTimerActive() throws RemoteException { return s().isSleepTimerActive(); }
        @Override public long getSleepTimerRemaining() throws RemoteException { return s().getSleepTimerRemaining(); }
        @Override public void setBassBoostStrength(int strength) throws RemoteException { s().setBassBoostStrength(strength); }
        @Override public void setLoudnessGain(int gainMb) throws RemoteException { s().setLoudnessGain(gainMb); }
        @Override public void setVirtualizerStrength(short strength) throws RemoteException { s().setVirtualizerStrength(strength); }
        @Override public void setReverbEnabled(boolean enabled) throws RemoteException { s().setReverbEnabled(enabled); }
        @Override public void setBassBoostEnabled(boolean enabled) throws RemoteException { s().setBassBoostEnabled(enabled); }
        @Override public void setLoudnessEnabled(boolean enabled) throws RemoteException { s().setLoudnessEnabled(enabled); }
        @Override public void setVirtualizerEnabled(boolean enabled) throws RemoteException { s().setVirtualizerEnabled(enabled); }
        @Override public int getAudioSessionId() throws RemoteException { return s().getAudioSessionId(); }
        @Override public void setEqualizerEnabled(boolean enabled) throws RemoteException { s().setEqualizerEnabled(enabled); }
        @Override public boolean isEqualizerEnabled() throws RemoteException { return s().isEqualizerEnabled(); }
        @Override public int getBand(int milliHz) throws RemoteException { return s().getBand(milliHz); }
        @Override public void setBandLevel(short band, int levelMb) throws RemoteException { s().setBandLevel(band, levelMb); }
        @Override public void setReverbPreset(short preset) throws RemoteException { s().setReverbPreset(preset); }
        /**
         * The effect flags are read straight from the controller, not from the settings.
         */
        @Override public boolean isBassBoostEnabled() throws RemoteException { return s().getEffects().bassBoostEnabled; }
        @Override public boolean isLoudnessEnabled() throws RemoteException { return s().getEffects().loudnessEnabled; }
        @Override public boolean isVirtualizerEnabled() throws RemoteException { return s().getEffects().virtualizerEnabled; }
        @Override public boolean isReverbEnabled() throws RemoteException { return s().getEffects().reverbEnabled; }
        /**
         * All four typed setters pass their value boxed into applySetting, whose case decides how
         * to read it: applyIntSetting("service_timeout", 5) arrives as an Integer, and a boolean
         * as a Boolean.
         */
        @Override public void applyBooleanSetting(String key, boolean value) throws RemoteException { s().applySetting(key, value); }
        @Override public void applyStringSetting(String key, String value) throws RemoteException { s().applySetting(key, value); }
        @Override public void applyIntSetting(String key, int value) throws RemoteException { s().applySetting(key, value); }
        @Override public void applyFloatSetting(String key, float value) throws RemoteException { s().applySetting(key, value); }
    }
}
