/*
 * Robolectric tests of MusicService, bound and driven the way the activities drive it. Before each
 * test, setUp writes a small music library and scans it into the media store. It gives each file's
 * tag length to ShadowMediaPlayer so shadow players report those durations. It records the
 * service's broadcasts, then creates the service and binds it through MusicUtils.bindPlayback.
 * Tests call the service through its binder proxy and MusicUtils, advance the main looper's clock
 * to let songs play, and read state back, in places reaching private fields by reflection. Tests
 * that change preferences destroy the service and call startService() again so the new instance
 * reads them. Each test also feeds intents the service started back in through the controller.
 */
package us.syvitro.marine.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.app.Notification;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.widget.TextView;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowAppWidgetManager;

import us.syvitro.ellipse.R;
import us.syvitro.marine.audio.EqualizerController;
import us.syvitro.marine.widgets.AppWidgetExtraLargeAlternate;
import us.syvitro.marine.widgets.AppWidgetLarge;
import us.syvitro.marine.widgets.AppWidgetLargeAlternate;
import us.syvitro.marine.widgets.AppWidgetSmall;

import org.jaudiotagger.audio.AudioFileIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import us.syvitro.db.AlbumHistoryDb;
import us.syvitro.db.FavoritesDb;
import us.syvitro.marine.helpers.MusicUtils;
import us.syvitro.testing.TestMusic;

/**
 * The playback service bound the way the activities bind it (MusicUtils.bindPlayback), playing
 * songs scanned into the media store stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every recorded broadcast in arrival order; tests read its actions or clear it to look only
     * at what follows.
     */
    private final List<Intent> events = new ArrayList<>();
    /**
     * Registered in setUp before the service starts, so broadcasts sent while starting are kept
     * too, and unregistered in tearDown.
     */
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            events.add(intent);
        }
    };
    /**
     * Replaced by every startService call, so after a destroy and restart it points to the new
     * service instance.
     */
    private ServiceController<MusicService> controller;
    /**
     * Set only by the connection callback, which runs when the main looper is idled.
     */
    private IMusicService service;
    /** Ids and lengths (from the tags) of "Morning" and "Evening", the songs of "Harbour Lights". */
    private long morning;
    private long evening;
    private int morningMs;
    private int eveningMs;

    @Before
    public void setUp() throws Exception {
        // The same music folder under the app's files directory that the screen tests use.
        File dir = new File(app.getFilesDir(), "Music");
        File[] files = TestMusic.makeLibrary(dir);
        TestMusic.installMediaStore().scan(dir);
        // The player shadow learns each file's length from the file's own tags.
        int[] lengths = new int[files.length];
        for (int i = 0; i < files.length; i++) {
            // Jaudiotagger's track length is in whole seconds, so it is scaled to milliseconds: a
            // 3 s tag gives 3000. The MediaInfo's second argument is a preparation delay of 0.
            lengths[i] = AudioFileIO.read(files[i]).getAudioHeader().getTrackLength() * 1000;
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files[i].getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(lengths[i], 0));
        }
        // Index 0 is taken as Morning and 1 as Evening, so this depends on the order makeLibrary
        // returns its files.
        morningMs = lengths[0];
        eveningMs = lengths[1];
        morning = idOf(files[0]);
        evening = idOf(files[1]);
        IntentFilter filter = new IntentFilter();
        // All recorded actions share the "MusicService." prefix.
        for (String a : new String[]{"META_CHANGED", "PLAYSTATE_CHANGED", "QUEUE_CHANGED", "MODE_CHANGED",
                "META_CHANGED_RECENT"}) {
            filter.addAction("MusicService." + a);
        }
        app.registerReceiver(recorder, filter);
        startService();
    }

    @After
    public void tearDown() {
        app.unregisterReceiver(recorder);
    }

    /**
     * Finds the media store row by the file's absolute path and fails if the scan left none.
     */
    private long idOf(File f) {
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data = ?", new String[]{f.getAbsolutePath()}, null)) {
            assertTrue(c.moveToFirst());
            return c.getLong(0);
        }
    }

    /** Creates the service and binds to it through MusicUtils, as BaseMusicServiceActivity does. */
    private void startService() {
        // Only created here. onBind is called by hand and its binder handed to the shadow
        // application, so the bindService inside MusicUtils.bindPlayback connects to this
        // instance.
        controller = Robolectric.buildService(MusicService.class).create();
        IBinder binder = controller.get().onBind(new Intent(app, MusicService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), binder);
        // Cleared first, so the check below proves this bind connected and not an earlier one.
        service = null;
        MusicUtils.bindPlayback(app, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder b) {
                // Wraps the raw binder in the service's interface proxy, the same path a bound
                // activity takes.
                service = IMusicService.MusicServiceStub.asInterface(b);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        }, new Intent());
        // The connection callback is posted to the main looper and only runs on idle.
        idle();
        assertNotNull(service);
    }

    /**
     * Runs every task already due on the main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock forward by time and runs each task that falls due, so songs
     * advance, finish and trigger what follows. The name reflects this use.
     */
    private static void play(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private List<String> actions() {
        List<String> list = new ArrayList<>();
        for (Intent i : events) {
            list.add(i.getAction());
        }
        return list;
    }

    @Test
    public void playsTheQueueAndStopsOrWrapsAtItsEndByRepeatMode() throws Exception {
        // The last argument is the starting index: 0 starts Morning and, in later tests, 1 starts
        // Evening.
        MusicUtils.playSongs(service, new long[]{morning, evening}, 0, 0);
        idle();
        List<String> seen = actions();
        // The new track is announced before the play state changes.
        assertTrue(seen.indexOf("MusicService.META_CHANGED") < seen.indexOf("MusicService.PLAYSTATE_CHANGED"));
        assertTrue(service.isPlaying());
        assertEquals("Morning", service.getTrackName());
        // The duration comes from the length registered for Morning's file in setUp.
        assertEquals(morningMs, MusicUtils.getDuration(service));

        MusicUtils.next(service);
        assertEquals(evening, MusicUtils.getCurrentSongId(service));
        MusicUtils.previous(service);
        assertEquals(morning, MusicUtils.getCurrentSongId(service));

        // Repeat off: both songs play through, then playback stops on the last one.
        play(Duration.ofMillis(morningMs + eveningMs + 1000));
        assertFalse(service.isPlaying());
        assertEquals(1, service.getQueuePosition());

        // Repeat all: the end of the queue wraps to the first song and keeps playing.
        service.cycleRepeat();
        // One cycle from off turns on repeat all, as the MODE_CHANGED values in the next test show
        // (1). Playing again from Evening for its length plus half a second passes its end and
        // wraps to Morning.
        MusicUtils.play(service);
        play(Duration.ofMillis(eveningMs + 500));
        assertTrue(service.isPlaying());
        assertEquals(morning, service.getAudioId());

        // Each song that started playing was counted in favorites.db, its album in the history.
        // Morning: opened, back from Evening, after the wrap. Evening: skip, after Morning, replay.
        assertEquals(3, FavoritesDb.getInstance(app).getPlayCount(morning));
        assertEquals(3, FavoritesDb.getInstance(app).getPlayCount(evening));
        // Both songs belong to one album, so the history holds one row with a song count stored as
        // the text "2".
        SQLiteDatabase history = AlbumHistoryDb.getInstance(app).getReadableDatabase();
        try (Cursor c = history.query("albumhistory", new String[]{"itemname", "albumsongcount"},
                null, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Harbour Lights", c.getString(0));
            assertEquals("2", c.getString(1));
            assertEquals(1, c.getCount());
        }
        assertTrue(actions().contains("MusicService.META_CHANGED_RECENT"));
    }

    @Test
    public void repeatAndShuffleCycleAndTheQueueSurvivesARestart() throws Exception {
        // Starts on Evening, at index 1.
        MusicUtils.playSongs(service, new long[]{morning, evening}, 0, 1);
        idle();
        // Cleared so only the mode changes below are counted.
        events.clear();
        service.cycleRepeat();
        service.cycleRepeat();
        service.toggleShuffle();
        idle();
        List<int[]> modes = new ArrayList<>();
        for (Intent i : events) {
            if ("MusicService.MODE_CHANGED".equals(i.getAction())) {
                modes.add(new int[]{i.getIntExtra("repeat_mode", -1), i.getIntExtra("shuffle_mode", -1)});
            }
        }
        // Each call sends its own MODE_CHANGED with both modes: two repeat cycles give 1 then 2,
        // and shuffle then gives 1 with repeat staying at 2. -1 is a missing extra.
        assertEquals(3, modes.size());
        assertArrayEquals(new int[]{1, 0}, modes.get(0));
        assertArrayEquals(new int[]{2, 0}, modes.get(1));
        assertArrayEquals(new int[]{2, 1}, modes.get(2));
        // Shuffle keeps the playing song where it is.
        assertEquals(evening, service.getAudioId());
        // Shuffling leaves Evening at index 1.
        assertEquals(1, service.getQueuePosition());
        long[] queue = service.getQueue();

        // A new service instance restores the queue, position, playing song and both modes, but
        // does not resume playback.
        controller.destroy();
        startService();
        assertArrayEquals(queue, service.getQueue());
        assertEquals(1, service.getQueuePosition());
        assertEquals(evening, service.getAudioId());
        assertEquals(2, service.getRepeatMode());
        assertEquals(1, service.getShuffleMode());
        assertFalse(service.isPlaying());

        // Songs added while shuffle is on grow both orders without running past their arrays.
        for (long[] more : new long[][]{{morning}, {morning}, {morning, evening}}) {
            // Shuffle is still on, and the queue of 2 grows by 1, 1 and 2 to 6.
            service.enqueue(more, MusicService.ACTION_LAST);
        }
        assertEquals(6, service.getQueue().length);
    }

    @Test
    public void mediaButtonsReachTheServiceAndTheSleepTimerStopsPlayback() throws Exception {
        MusicUtils.playSongs(service, new long[]{morning, evening}, 0, 0);
        idle();
        // Repeat all, so the next song and the wrap stay available while the buttons are tested.
        service.cycleRepeat();
        // onReceive is called directly, without a broadcast.
        MediaButtonIntentReceiver buttons = new MediaButtonIntentReceiver();

        // One headset click: play/pause, started with an explicit intent.
        click(buttons);
        // A second lets the receiver settle a lone click as a single press, after which it starts
        // the service with the play/pause action.
        play(Duration.ofSeconds(1));
        deliverStartedCommand("MusicService.TOGGLEPLAYPAUSE");
        assertFalse(service.isPlaying());

        // Two quick clicks: next song.
        MusicUtils.play(service);
        // Two clicks 300 ms apart count as a double press, which by default means next.
        click(buttons);
        play(Duration.ofMillis(300));
        click(buttons);
        play(Duration.ofSeconds(1));
        deliverStartedCommand("MusicService.NEXT");
        assertEquals(evening, service.getAudioId());

        // Unplugging the headset pauses.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // The noisy broadcast reaches the running service, which answers by starting itself with a
        // pause command carrying the media button extra.
        idle();
        deliverStartedCommand("MusicService.PAUSE");
        assertFalse(service.isPlaying());
        MusicUtils.play(service);

        // The sleep timer pauses after its time...
        service.startSleepTimer(eveningMs / 2, false);
        // Trace: the timer is set for half of Evening's length. A quarter in, playback goes on.
        // Half a length later, three quarters in, the timer has fired, paused playback and cleared
        // itself.
        assertTrue(MusicUtils.isSleepTimerActive(service));
        play(Duration.ofMillis(eveningMs / 4));
        assertTrue(service.isPlaying());
        play(Duration.ofMillis(eveningMs / 2));
        assertFalse(service.isPlaying());
        assertFalse(MusicUtils.isSleepTimerActive(service));

        // ...or, asked to finish the song, at the end of the song.
        service.seek(0);
        // Restarting Evening from 0 sets up the finish-the-song case. The timer, a quarter long,
        // has fired by the half-way point, but playback goes on and the timer stays active.
        // Another full length passes Evening's end, and playback stops there on Evening instead of
        // wrapping to Morning under repeat all.
        idle();
        MusicUtils.play(service);
        service.startSleepTimer(eveningMs / 4, true);
        play(Duration.ofMillis(eveningMs / 2));
        assertTrue(service.isPlaying());
        assertTrue(MusicUtils.isSleepTimerActive(service));
        play(Duration.ofMillis(eveningMs));
        assertFalse(service.isPlaying());
        assertEquals(evening, service.getAudioId());
        assertFalse(MusicUtils.isSleepTimerActive(service));
    }

    @Test
    public void anEqualizerBandSetThroughMusicUtilsReachesTheController() throws Exception {
        // The equalizer is switched on and band 2 set to 400 through the binder. The level is then
        // read from the real service's EqualizerController, reached through controller.get().
        MusicUtils.setEqualizerEnabled(service, true);
        assertTrue(MusicUtils.isEqualizerEnabled(service));
        MusicUtils.setBandLevel(service, (short) 2, 400);
        EqualizerController effects = controller.get().getEffects();
        assertEquals(400, effects.getEqualizer().getBandLevel((short) 2));
        // The session id reported over the binder must match the one the service holds.
        assertEquals(MusicUtils.getAudioSession(service), controller.get().getAudioSessionId());
    }

    @Test
    public void notificationSessionAndWidgetsShowThePlayingTrack() throws Exception {
        MusicUtils.playSongs(service, new long[]{morning, evening}, 0, 0);
        idle();

        // The service went to the foreground with a notification, whose expanded RemoteViews are
        // inflated to read their texts.
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertNotNull(notification);
        View expanded = notification.bigContentView.apply(app, null);
        assertEquals("Morning", text(expanded, R.id.notification_expanded_base_line_one));
        assertEquals("Harbour Lights", text(expanded, R.id.notification_expanded_base_line_three));
        // The play/pause button's intent is limited to this app and reaches the service.
        PendingIntent toggle = PendingIntent.getBroadcast(app, 1, new Intent("MusicService.TOGGLEPLAYPAUSE")
                .setPackage(app.getPackageName()), PendingIntent.FLAG_NO_CREATE);
        // With FLAG_NO_CREATE, getBroadcast gives null unless a matching PendingIntent exists. A
        // match needs request code 1 and an equal intent, action and package included. Sending it
        // must pause playback.
        assertNotNull(toggle);
        toggle.send();
        idle();
        assertFalse(service.isPlaying());

        // Private fields are read by reflection: the session controller's MediaSessionCompat, then
        // the metadata held by that session's implementation.
        MediaSessionCompat session = (MediaSessionCompat) field(field(controller.get(), "sessionController"), "session");
        MediaMetadataCompat metadata = (MediaMetadataCompat) field(field(session, "mImpl"), "mMetadata");
        assertEquals("Morning", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("Ada Lane", metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        assertEquals(morningMs, metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        // A seek refreshes the session's playback state, which the lock screen's bar follows.
        play(Duration.ofSeconds(1));
        // After a second on the looper's clock, the seek must stamp the session's playback state
        // with the current elapsed time.
        service.seek(1500);
        assertEquals(SystemClock.elapsedRealtime(),
                session.getController().getPlaybackState().getLastPositionUpdateTime());

        // A widget placed now asks the running service (CMDAPPWIDUPDATE_*) and shows the track.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creating each widget runs its provider's update. The provider asks the running service,
        // and idling lets the service's reply fill each layout's first line with the title.
        int small = widgets.createWidget(AppWidgetSmall.class, R.layout.app_widget_small);
        int large = widgets.createWidget(AppWidgetLarge.class, R.layout.app_widget_large);
        int alternate = widgets.createWidget(AppWidgetLargeAlternate.class, R.layout.app_widget_large_alternate);
        int extra = widgets.createWidget(AppWidgetExtraLargeAlternate.class, R.layout.app_widget_extra_large_alternate);
        idle();
        assertEquals("Morning", text(widgets.getViewFor(small), R.id.app_widget_small_line_one));
        assertEquals("Morning", text(widgets.getViewFor(large), R.id.app_widget_large_line_one));
        assertEquals("Morning", text(widgets.getViewFor(alternate), R.id.app_widget_large_alternate_line_one));
        assertEquals("Morning", text(widgets.getViewFor(extra), R.id.app_widget_large_alternate_line_one));
    }

    private static String text(View root, int id) {
        // The view must exist and be a TextView, or this throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only one class's own fields, so the search climbs from the runtime
        // class through each superclass. setAccessible opens private fields, and a name found
        // nowhere ends in NoSuchFieldException.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException ignored) {
                // declared further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    @Test
    public void aHeadsetPlugStartsPlaybackThroughHeadphoneService() throws Exception {
        MusicUtils.playSongs(service, new long[]{morning, evening}, 0, 0);
        idle();
        MusicUtils.togglePlayback(service);
        assertFalse(service.isPlaying());
        // With start_on_connect the service keeps the headset listener running.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("start_on_connect", true).commit();
        // The flag is stored with commit() before a destroy and restart, so the new service reads
        // it. The loop below skips started services until the one for HeadphoneService.
        controller.destroy();
        startService();
        Intent listener = shadowOf(app).getNextStartedService();
        while (listener != null && !HeadphoneService.class.getName().equals(listener.getComponent().getClassName())) {
            listener = shadowOf(app).getNextStartedService();
        }
        assertNotNull(listener);

        // The headphone service is built from the recorded intent and started. The sticky headset
        // broadcast with state 1, plugged in, reaches its receiver, which must start the music
        // service with PLAY.
        Robolectric.buildService(HeadphoneService.class, listener).create().startCommand(0, 1);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        Intent play = shadowOf(app).getNextStartedService();
        // Started intents without an action are skipped to reach the play command.
        while (play != null && play.getAction() == null) {
            play = shadowOf(app).getNextStartedService();
        }
        assertEquals("MusicService.PLAY", play.getAction());
        // Feeding the command to the paused music service resumes the current song, Morning.
        controller.withIntent(play).startCommand(0, 2);
        assertTrue(service.isPlaying());
        assertEquals(morning, service.getAudioId());
    }

    @Test
    public void aConfiguredDoublePressRunsItsAction() throws Exception {
        // Double press set to "previous track" (2) instead of the default "next".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("double_press", "2").commit();
        // Starts on Evening so the previous-track action has somewhere to go.
        MusicUtils.playSongs(service, new long[]{morning, evening}, 0, 1);
        idle();
        assertEquals(evening, service.getAudioId());
        MediaButtonIntentReceiver buttons = new MediaButtonIntentReceiver();
        click(buttons);
        play(Duration.ofMillis(300));
        click(buttons);
        play(Duration.ofSeconds(1));
        deliverStartedCommand("MusicService.PREV");
        assertEquals(morning, service.getAudioId());
    }

    @Test
    public void aBluetoothDisconnectPausesOnlyWhenTheSettingIsOn() throws Exception {
        MusicUtils.playSongs(service, new long[]{morning, evening}, 0, 0);
        idle();
        // With the setting off, an ACL disconnect leaves playback running.
        MusicUtils.applySetting(service, "pause_on_bluetooth_disconnect", false);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        idle();
        assertTrue(service.isPlaying());

        // With it on, an A2DP state change to disconnected pauses.
        MusicUtils.applySetting(service, "pause_on_bluetooth_disconnect", true);
        app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        idle();
        assertFalse(service.isPlaying());
    }

    @Test
    public void flippingThePhoneFaceDownPausesPastTheThreshold() throws Exception {
        // The shadow sensor manager gets an accelerometer, and events sent below reach the
        // listeners registered with it.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        MusicUtils.playSongs(service, new long[]{morning, evening}, 0, 0);
        idle();
        MusicUtils.applySetting(service, "flip_threshold", 15f);
        MusicUtils.applySetting(service, "flip_to_pause", true);
        // Tipped over the edge: z drops by 12.8, under the threshold of 15.
        for (float z : new float[]{9.8f, -3f}) {
            // Each pair goes from face up to a second z value, and only a drop larger than the
            // threshold of 15 pauses.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0f, 0f, z}).build());
        }
        assertTrue(service.isPlaying());
        // Face up to face down: a drop of 19.6.
        for (float z : new float[]{9.8f, -9.8f}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0f, 0f, z}).build());
        }
        assertFalse(service.isPlaying());
    }

    @Test
    public void crossFadeStartsTheNextSongEarlyAndRampsBothVolumes() throws Exception {
        // A paid install (set here, among the tests) with the setting on; the service reads it on start.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("proversion", true)
                .putString("cross_fade_duration", "2000").putBoolean("cross_fade_songs", true).commit();
        // Restarted so the new service reads the preferences written just before; the cross-fade
        // length is the text "2000", in milliseconds.
        controller.destroy();
        startService();
        MusicUtils.playSongs(service, new long[]{morning, evening}, 0, 0);
        idle();
        // The service's private "player" field at this point is the player for Morning, kept to
        // watch it fade out.
        MediaPlayer outgoing = (MediaPlayer) field(controller.get(), "player");

        // Halfway through the last two seconds of Morning, Evening plays at half volume.
        play(Duration.ofMillis(morningMs - 1000));
        // The fade starts two seconds before Morning ends, so one second before the end it is half
        // done. The field now holds the player for Evening, and both volumes sit within 0.06 of
        // 0.5 while the outgoing player still runs.
        assertEquals(evening, service.getAudioId());
        assertTrue(service.isPlaying());
        MediaPlayer incoming = (MediaPlayer) field(controller.get(), "player");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(outgoing).getState());
        assertEquals(0.5f, shadowOf(incoming).getLeftVolume(), 0.06f);
        assertEquals(0.5f, shadowOf(outgoing).getLeftVolume(), 0.06f);

        // Another 1.5 s passes Morning's end: the old player has been released (END) and Evening
        // plays at full volume.
        play(Duration.ofMillis(1500));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(outgoing).getState());
        assertEquals(1f, shadowOf(incoming).getLeftVolume(), 0f);
        assertEquals(evening, service.getAudioId());
    }

    @Test
    public void gaplessPreparesTheNextSongAheadAndHandsOverToIt() throws Exception {
        List<MediaPlayer> created = new ArrayList<>();
        // Records every MediaPlayer created from here on. The listener is static on
        // ShadowMediaPlayer, so the finally block clears it to keep it from other tests.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
        try {
            MusicUtils.applySetting(service, "gapless", true);
            MusicUtils.playSongs(service, new long[]{morning, evening}, 0, 0);
            idle();
            // While Morning plays, Evening waits prepared in a second player.
            int count = created.size();
            // The most recently created player is the one prepared for Evening.
            MediaPlayer next = created.get(count - 1);
            assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(next).getState());

            // Past Morning's end, that same prepared player has started and plays Evening.
            play(Duration.ofMillis(morningMs + 500));
            assertTrue(service.isPlaying());
            assertEquals(evening, service.getAudioId());
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(next).getState());
            // Evening is the last song with repeat off, so no player waits after it.
            assertEquals(count, created.size());

            // Repeat all puts Morning after Evening; turning gapless off lets that player go.
            service.cycleRepeat();
            // With repeat all, Morning follows Evening, so one more player is created. Turning
            // gapless off releases that player, which ends in the END state.
            assertEquals(count + 1, created.size());
            MusicUtils.applySetting(service, "gapless", false);
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(created.get(count)).getState());
        } finally {
            ShadowMediaPlayer.setCreateListener(null);
        }
    }

    private void click(MediaButtonIntentReceiver receiver) {
        // Down and up share one timestamp and use the headset hook key, as one press of a wired
        // headset button would.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                    new KeyEvent(now, now, action, KeyEvent.KEYCODE_HEADSETHOOK, 0));
            receiver.onReceive(app, i);
        }
    }

    private void deliverStartedCommand(String action) {
        // Robolectric only records startService intents, so the next one with an action is taken
        // from the record, checked as a media-button command for MusicService, and run on the
        // current instance through the controller.
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && started.getAction() == null) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        assertEquals(action, started.getAction());
        assertEquals(new ComponentName(app, MusicService.class), started.getComponent());
        assertTrue(started.getBooleanExtra("frommediabutton", false));
        controller.withIntent(started).startCommand(0, 1);
    }
}
