/*
 * Listens for headset plug broadcasts while this started service is alive and starts MusicService
 * playback when a headset is plugged in. The one receiver instance is registered in onCreate and
 * unregistered in onDestroy, so listening lasts exactly as long as the service does. Binding is
 * not supported.
 */
package us.syvitro.marine.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

public class HeadphoneService extends Service {
    /**
     * One shared instance, because unregisterReceiver in onDestroy must receive the same object
     * that onCreate registered.
     */
    private HeadphoneReceiver headphoneReceiver = new HeadphoneReceiver();

    @Override
    public void onDestroy() {
        unregisterReceiver(headphoneReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after killing it, which resumes
        // listening for plug events.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        IntentFilter headphoneIntentFilter = new IntentFilter();
        headphoneIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current headset
        // state right away; if a headset is already in, playback starts at service creation.
        registerReceiver(headphoneReceiver, headphoneIntentFilter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service.
        return null;
    }

    /*
    This BroadcastReceiver registers whether headphones are plugged in/out and init playback
     */
    private final class HeadphoneReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (intent == null) {
                return;
            }
            final String action = intent.getAction();
            // The "id" extra falls back to -1 when absent and is used only in the log line.
            final long id = intent.getLongExtra("id", -1);
            Log.d("Headphoneservice", "Received intent for action " + intent.getAction() + " for " +
                    "id: " + id);

            if ((action != null) && action.equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG)) {
                // The "state" extra is 1 for plugged and 0 for unplugged; -1 when missing, which
                // falls to the default branch.
                switch (intent.getIntExtra("state", -1)) {
                    case 1:
                        Log.d("Headphoneservice", "Headset is plugged");
                        // Unplugging does nothing here; only a plug-in sends the PLAY action to
                        // MusicService through an explicit intent.
                        Intent i = new Intent(context, MusicService.class);
                        i.setAction("MusicService.PLAY");
                        context.startService(i);
                        break;
                    case 0:
                        Log.d("Headphoneservice", "Headset is unplugged");
                        break;
                    default:
                        Log.d("Headphoneservice", "I have no idea what the headset state is");
                        break;
                }
            }
        }
    }
}
