/*
 * Turns audio-becoming-noisy broadcasts and media button key events into command intents for
 * MusicService, but only while the obey-headset setting is on. Transport keys send their command
 * on a fresh key down. Headset hook clicks are counted: each click restarts an 800 ms delayed
 * message 2 carrying the count, and the handler maps that count through the press settings.
 * Holding a play or toggle key posts message 1, which opens MainActivity. All state is static, so
 * it survives across the separate receiver instances created for each broadcast. A partial wake
 * lock is held while messages are queued.
 */
package us.syvitro.marine.service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.view.KeyEvent;

import us.syvitro.marine.activities.MainActivity;
import us.syvitro.util.AppSettings;

public class MediaButtonIntentReceiver extends WakefulBroadcastReceiver {

    /**
     * Created lazily in acquireWakeLockAndSend; released and set back to null by
     * releaseWakeLockIfIdle once no message 1 or 2 is pending.
     */
    private static PowerManager.WakeLock wakeLock;

    /**
     * Headset hook clicks in the current run; reset to 0 when a click comes 800 ms or more after
     * the previous one, and after the third click.
     */
    private static int clickCount;

    /**
     * Event time of the last headset hook click, in the KeyEvent uptime clock; 0 until the first
     * click, and the hold check skips that case.
     */
    private static long lastClickTime;

    /**
     * True from a fresh key down until the next key up, so a further down while true counts as the
     * key being held.
     */
    private static boolean keyDown;

    /**
     * Cleared on every fresh press and set once message 1 has opened the activity, so a single
     * hold opens it at most once.
     */
    private static boolean handled;

    /**
     * Static so that queued click messages outlive the receiver instance; msg.obj carries the
     * Context for each message.
     */
    private static Handler handler = new Handler() {
        @Override
        public final void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1:
                    // Key held down long enough: open the main screen
                    if (!handled) {
                        final Context context = (Context) msg.obj;
                        final Intent shortPress = new Intent();
                        shortPress.setClass(context, MainActivity.class);
                        // NEW_TASK is required to start an activity from a non-activity context;
                        // CLEAR_TOP brings an existing MainActivity to the front rather than
                        // stacking a new one.
                        shortPress.setFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(shortPress);
                        handled = true;
                    }
                    break;
                case 2:
                    // Headset hook clicks: by default one toggles playback, two skip forward,
                    // three skip back; the single/double/triple press settings pick another
                    // action (0 toggle, 1 next, 2 previous) for each count.
                    String command = null;
                    AppSettings settings = AppSettings.getInstance((Context) msg.obj);
                    // Any count or setting value that matches no case leaves command null, so
                    // nothing is sent.
                    int pressAction = -1;
                    switch (msg.arg1) {
                        case 1:
                            pressAction = settings.getSinglePressAction();
                            break;
                        case 2:
                            pressAction = settings.getDoublePressAction();
                            break;
                        case 3:
                            pressAction = settings.getTriplePressAction();
                            break;
                    }
                    switch (pressAction) {
                        case 0:
                            command = "MusicService.TOGGLEPLAYPAUSE";
                            break;
                        case 1:
                            command = "MusicService.NEXT";
                            break;
                        case 2:
                            command = "MusicService.PREV";
                            break;
                    }
                    if (command != null) {
                        sendCommand((Context) msg.obj, command);
                    }
                    break;
            }
            // Runs after each message; the wake lock is dropped only when neither message type is
            // still queued.
            releaseWakeLockIfIdle();
        }
    };

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String intentAction = intent.getAction();
        // With the setting off, every broadcast is ignored, including the noisy one.
        if (!AppSettings.getInstance(context).isObeyHeadset()) {
            return;
        }

        // Becoming noisy means audio is about to leave the headset, so playback pauses.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intentAction)) {
            sendCommand(context, "MusicService.PAUSE");
            return;
        }
        if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return;
            }

            int keycode = event.getKeyCode();
            int action = event.getAction();
            long eventTime = event.getEventTime();

            String command = null;
            switch (keycode) {
                // The hook key shares the toggle command so that it passes the null check below,
                // then takes the click-counting path.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    command = "MusicService.TOGGLEPLAYPAUSE";
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    command = "MusicService.STOP";
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    command = "MusicService.NEXT";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    command = "MusicService.PREV";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    command = "MusicService.PLAY";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    command = "MusicService.PAUSE";
                    break;
            }
            if (command != null) {
                // Only key down starts work; key up cancels any pending hold message and ends the
                // press.
                if (action == KeyEvent.ACTION_DOWN) {
                    if (keyDown) {
                        if ("MusicService.TOGGLEPLAYPAUSE".equals(command)
                                || "MusicService.PLAY".equals(command)) {
                            // Hold detection works from lastClickTime, which only hook clicks
                            // update. Example: last click at 5000, repeated down at 6200; the gap
                            // of 1200 exceeds 1000, so message 1 is posted with no delay.
                            if (lastClickTime != 0 && eventTime - lastClickTime > 1000) {
                                acquireWakeLockAndSend(context, handler.obtainMessage(1, context), 0);
                            }
                        }
                    } else if (event.getRepeatCount() == 0) {
                        if (keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
                            // Example: clicks at 1000, 1500 and 2000. The first posts count 1 due
                            // at 1800. The second replaces it with count 2 due at 2300. The third
                            // sends count 3 at once and resets the count. A lone click fires with
                            // count 1 after 800 ms.
                            if (eventTime - lastClickTime >= 800) {
                                clickCount = 0;
                            }
                            clickCount++;
                            // Drops the earlier pending count so that only the latest total is
                            // delivered.
                            handler.removeMessages(2);
                            Message msg = handler.obtainMessage(2, clickCount, 0, context);
                            long delay = clickCount < 3 ? 800 : 0;
                            if (clickCount >= 3) {
                                clickCount = 0;
                            }
                            lastClickTime = eventTime;
                            acquireWakeLockAndSend(context, msg, delay);
                        } else {
                            // Every key other than the hook sends its command straight away.
                            sendCommand(context, command);
                        }
                        handled = false;
                        keyDown = true;
                    }
                } else {
                    handler.removeMessages(1);
                    keyDown = false;
                }
                // Stops lower-priority receivers of an ordered broadcast from also acting on the
                // key.
                if (isOrderedBroadcast()) {
                    abortBroadcast();
                }
                // For non-hook keys nothing is queued, so any wake lock left over is released
                // here.
                releaseWakeLockIfIdle();
            }
        }
    }

    /**
     * Starts MusicService with the command as its action; startWakefulService holds a wake lock
     * until the service completes the wakeful intent.
     */
    private static void sendCommand(final Context context, final String command) {
        Intent i = new Intent(command);
        // Android 5+ only starts services from explicit intents.
        i.setClass(context, MusicService.class);
        i.putExtra("frommediabutton", true);
        startWakefulService(context, i);
    }

    private static void acquireWakeLockAndSend(final Context context, final Message msg, final long delay) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getApplicationContext()
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Apollo " +
                    "headset button");
            wakeLock.setReferenceCounted(false);
        }

        // The 10 second timeout drops the lock even if releaseWakeLockIfIdle never runs. Because
        // the lock is not reference counted, repeated acquires do not stack and one release frees
        // it.
        wakeLock.acquire(10000);
        handler.sendMessageDelayed(msg, delay);
    }

    private static void releaseWakeLockIfIdle() {
        if (!handler.hasMessages(1) && !handler.hasMessages(2)) {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }
}
