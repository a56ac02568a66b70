package us.syvitro.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Locations of the app's own files.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /**
     * Directory subDir inside the app's cache: on external storage while it is mounted,
     * otherwise in internal storage. The directory itself is not created here; its parent exists.
     */
    public static File getAppDirectory(Context context, String subDir) {
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalCacheDir();
        }
        if (base == null) {
            base = context.getCacheDir();
        }
        return new File(base, subDir);
    }
}
