/*
 * Reacts to external storage eject and mount broadcasts for one MusicService by writing its
 * storageAvailable and storageId fields directly and then calling its static ejected or mounted
 * hooks. Broadcasts with no action are ignored.
 */
package us.syvitro.marine.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

final class StorageReceiver extends BroadcastReceiver {

    final MusicService service;

    StorageReceiver(MusicService service) {
        super();
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (action.equals("android.intent.action.MEDIA_EJECT")) {
            service.handleStorageEject();
            try {
                // After an eject, storage still counts as available only when external storage is
                // emulated; if the check throws, it counts as unavailable.
                service.storageAvailable = Environment.isExternalStorageEmulated();
            } catch (Exception e) {
                service.storageAvailable = false;
            }
            MusicService.onExternalStorageEjected(service);
        } else if (action.equals("android.intent.action.MEDIA_MOUNTED")) {
            // The storage id is reread before storage is marked available and the service is
            // notified.
            service.storageId = service.readStorageId();
            service.storageAvailable = true;
            MusicService.onExternalStorageMounted(service);
        }
    }
}
