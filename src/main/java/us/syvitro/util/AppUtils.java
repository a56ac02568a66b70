/*
 * Static helpers for Android platform version checks, ripple and state backgrounds, connectivity
 * checks, removable SD card access through the Storage Access Framework, stream copying and
 * lenient number parsing. The SD card path runs from getSdCardDocumentFile, which reads the saved
 * "external_sd_uri" tree URI, to findDocumentFile, which finds the card root with
 * getStorageRootFor and getExternalSdCardPaths and then walks the tree one name at a time.
 * copyDocumentToFile, createTempMusicFile and copyFileToDocument move bytes between such a
 * DocumentFile and a local file, all through copyStream. showSdCardPermissionDialog opens the
 * system tree picker with request code 100.
 */
package us.syvitro.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import us.syvitro.AppResources;

public final class AppUtils {
    public static float threshold = 300;

    /**
     * Creates a ripple drawable. On API 21 and above a mask matching the
     * bounds of the view is used for the ripple; on older platforms a state
     * list of colored drawables is created instead.
     *
     * @param color The ripple color
     * @return A ripple drawable, or a state list drawable on older platforms
     */
    public static Drawable createRippleDrawable(final int color) {
        Drawable rippleDrawable;
        // On API 21+ the ShapeDrawable is passed as the mask layer with null content, so the
        // ripple is clipped to the view's rectangular bounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorStateList csl = ColorStateList.valueOf(color);
            float[] outerRadius = {3, 3, 3, 3, 3, 3, 3, 3};
            RectShape rectShape = new RectShape();
            ShapeDrawable shapeDrawable = new ShapeDrawable(rectShape);
            shapeDrawable.getPaint().setColor(color);
            rippleDrawable = new RippleDrawable(csl, null, shapeDrawable);
        } else {
            // StateListDrawable uses the first state set that matches, so the color states are
            // added first and the empty catch-all comes last.
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(
                    new int[]{android.R.attr.state_pressed},
                    new ColorDrawable(color));
            stateListDrawable.addState(
                    new int[]{android.R.attr.state_focused},
                    new ColorDrawable(color));
            stateListDrawable.addState(
                    new int[]{android.R.attr.state_activated},
                    new ColorDrawable(color));
            // An empty state array matches every state, so any unpressed, unfocused and inactive
            // view gets the fully transparent color 0.
            stateListDrawable.addState(
                    new int[0],
                    new ColorDrawable(0));
            rippleDrawable = stateListDrawable;

        }
        return rippleDrawable;
    }

    public static final boolean isJellyBean() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
    }

    public static final boolean isGingerbread() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD);
    }

    public static final boolean isHoneycomb() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
    }

    public static final boolean isIceCreamSandwich() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }

    public static final boolean isJellyBeanMr2() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static final boolean isJellyBeanMr1() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isKitKat() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Masking keeps only the size bits, so both LARGE and XLARGE screens count as tablets.
     */
    public static final boolean isTablet(final Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static final boolean isLandscape(Context c) {
        return (c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Returns false for a null context or when no network is active. A Wi-Fi network counts
     * whenever it is connected or connecting. Mobile and other network types count only when
     * onlyWiFi is false.
     */
    public static final boolean isNetworkConnected(Context context, boolean isDownload) {
        boolean state = false;

        if (context == null) {
            return state;
        }

        // Downloads skip the Wi-Fi-only preference, and the preference defaults to true. Example:
        // isDownload false with the setting unset gives onlyWiFi true, so an active mobile network
        // returns false.
        final boolean onlyWiFi = !isDownload && AppSettings.getInstance(context).getBoolean2("only_on_wifi", true);

        ConnectivityManager conMan = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = conMan.getActiveNetworkInfo();
        if (ni != null) {
            if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                state = ni.isConnectedOrConnecting();
            } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                if (!onlyWiFi)
                    state = ni.isConnectedOrConnecting();
            } else {
                if (!onlyWiFi)
                    state = ni.isConnectedOrConnecting();
            }
        }
        Log.e("status", "state is" + state);
        return state;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String[] getExternalSdCardPaths(Context context) {
        List<String> paths = new ArrayList<String>();
        // getExternalFilesDirs lists one app directory per storage volume, and entries can be
        // null. The primary one, returned by getExternalFilesDir, is skipped so only secondary
        // volumes remain.
        for (File file : context.getExternalFilesDirs("external")) {
            if (file != null && !file.equals(context.getExternalFilesDir("external"))) {
                // The volume root is the text before "/Android/data". Example:
                // "/storage/ABCD-1234/Android/data/pkg/files/external" becomes
                // "/storage/ABCD-1234".
                int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (index < 0) {
                    Log.w("AmazeFileUtils", "Unexpected external file dir: " + file.getAbsolutePath());
                } else {
                    String path = file.getAbsolutePath().substring(0, index);
                    try {
                        path = new File(path).getCanonicalPath();
                    } catch (IOException e) {
                        // Keep non-canonical path.
                    }
                    paths.add(path);
                }
            }
        }
        // When no secondary volume is found, a fixed path is returned so callers always get at
        // least one candidate root.
        if (paths.isEmpty()) paths.add("/storage/sdcard1");
        return paths.toArray(new String[0]);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String getStorageRootFor(Context context, File storage) {
        if (storage == null) {
            return null;
        }
        // The first root that is a prefix of the file's canonical path wins. An IOException from
        // canonicalizing returns null at once instead of trying the rest.
        String[] sdCardPaths = getExternalSdCardPaths(context);
        for (int i = 0; i < sdCardPaths.length; ++i) {
            try {
                if (storage.getCanonicalPath().startsWith(sdCardPaths[i])) return sdCardPaths[i];
            } catch (final IOException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns null when the file is not on a known secondary volume, when no tree URI is saved,
     * when a path element has no matching child, or when canonicalizing fails.
     */
    private static DocumentFile findDocumentFile(Context context, File pathname, String externalSdUri) {
        String root = getStorageRootFor(context, pathname);
        if (root == null) {
            return null;
        }
        try {
            String path = pathname.getCanonicalPath();
            if (!path.contains(root)) {
                return null;
            }
            // Skips the root and the separator after it. Math.min keeps the index in range when
            // the path is exactly the root. Example: root "/storage/X" and path
            // "/storage/X/Music/a.mp3" give "Music/a.mp3", which splits into ["Music", "a.mp3"].
            String remainingPath = path.substring(Math.min(root.length() + 1, path.length()));

            if (externalSdUri == null) return null;
            // The walk starts at the tree the user granted, so the saved URI must point at the
            // card root for relative names to line up.
            DocumentFile root_f = DocumentFile.fromTreeUri(context, Uri.parse(externalSdUri));
            String[] pathElements = remainingPath.split("\\/");
            for (String pathElement : pathElements) {
                // Each path element must equal getName() of one entry from listFiles() to descend a level. Any
                // element without a match returns null, so a partial path is never returned.
                DocumentFile[] files = root_f.listFiles();
                root_f = null;
                for (DocumentFile file : files) {
                    if (pathElement.equals(file.getName())) {
                        root_f = file;
                        break;
                    }
                }
                if (root_f == null) {
                    return null;
                }
            }
            return root_f;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads the tree URI stored under "external_sd_uri" (null when unset, which makes the lookup
     * return null).
     */
    public static DocumentFile getSdCardDocumentFile(Context context, File file) {
        return findDocumentFile
            (
                context,
                file,
                AppSettings.getInstance(context).getString2("external_sd_uri", null)
            );
    }

    public static boolean copyDocumentToFile(Context context, DocumentFile file, File toFile) throws IOException {
        // Both sides must be readable and writable before anything is opened. Otherwise the method
        // returns false without touching toFile.
        if (context == null || file == null || toFile == null ||
                !file.canRead() || !file.canWrite() || !toFile.canRead() || !toFile.canWrite()) {
            return false;
        }
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            // The output is opened first, so toFile is already truncated if the input cannot be
            // opened and false is returned.
            outputStream = new FileOutputStream(toFile);
            inputStream = context.getContentResolver().openInputStream(file.getUri());
            if (inputStream == null) {
                return false;
            }
            copyStream(inputStream, outputStream);
            return true;
        } catch (Throwable ignored) {
            return false;
        } finally {
            if (outputStream != null) try {
                outputStream.close();
            } catch (IOException ignored) {
            }
            if (inputStream != null) try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The name is fixed, so each call deletes and replaces the file from the previous call.
     * Example: extension "mp3" gives "<cacheDir>/tempMusicFile.mp3". Returns null if the cache
     * directory is missing or not writable, or if the old file cannot be deleted.
     */
    public static File createTempMusicFile(Context context, String extension) {
        if (context == null || extension == null) return null;
        File cacheDir = context.getCacheDir();
        if (cacheDir == null || !cacheDir.canWrite()) return null;
        File file = new File(cacheDir.getAbsolutePath() + File.separator + "tempMusicFile." + extension);
        if (file.exists() && !file.delete()) return null;
        try {
            return file.createNewFile() ? file : null;
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Replaces destFile with the contents of sourceFile and then deletes sourceFile, which makes
     * this a move. The new document keeps the old MIME type and name and is created in the same
     * parent.
     */
    public static boolean copyFileToDocument(Context context, File sourceFile, DocumentFile destFile) {
        if (context == null || sourceFile == null || destFile == null ||
                !sourceFile.canRead() || !sourceFile.canWrite() || !destFile.canRead() || !destFile.canWrite())
            return false;
        OutputStream outputStream = null;
        InputStream inputStream;
        try {
            DocumentFile parent = destFile.getParentFile();
            String mime = destFile.getType();
            String name = destFile.getName();
            // Type and name are read before the delete below, because they are needed to recreate
            // the document afterwards.
            if (!parent.isDirectory()) return false;
            if (destFile.exists() && !destFile.delete()) return false;
            outputStream = context.getContentResolver().openOutputStream
                    (parent.createFile(mime, name).getUri());
            inputStream = new FileInputStream(sourceFile);
            copyStream(inputStream, outputStream);
        } catch (Throwable ignored) {
            if (outputStream != null) try {
                outputStream.close();
            } catch (Throwable closeError) {
            }
            return false;
        }
        try {
            // The source is deleted only after a full copy. The delete result is ignored, so true
            // can be returned while the source still exists.
            inputStream.close();
            sourceFile.delete();
        } catch (Throwable ignored) {}
        if (outputStream != null) try {
            outputStream.close();
        } catch (Throwable ignored) {
        }
        return true;
    }

    /**
     * A read or write error is logged and thrown, so the caller reports the copy as failed.
     */
    private static void copyStream(final InputStream inputStream, final OutputStream outputStream) throws IOException {
        // Starting len at 0 lets the loop run at least once. It stops only when read returns -1,
        // and a read of 0 bytes writes nothing and continues.
        int len = 0;
        // The data moves through an 8 KB buffer, so memory use stays the same for any stream
        // length.
        byte[] buf = new byte[8192];
        while (len != -1) {
            try {
                len = inputStream.read(buf, 0, buf.length);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
            if (len != -1)
                try {
                    outputStream.write(buf, 0, len);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
        }
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimension, so the method then
        // returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Returns 1000 when the text is null or not a valid int. Example: "250" gives 250, and "2.5"
     * gives 1000.
     */
    public static int parseDuration(String duration) {
        int dur = 1000;
        try {
            dur = Integer.parseInt(duration);
            Log.e("dur", String.valueOf(dur));
        } catch (NumberFormatException ignored) {
        }
        return dur;
    }

    /**
     * Same as the one-argument form, but the caller supplies the fallback cdur.
     */
    public static int parseDuration(String duration, final int cdur) {
        int dur = cdur;
        try {
            dur = Integer.parseInt(duration);
            Log.e("dur", String.valueOf(dur));
        } catch (NumberFormatException ignored) {
        }
        return dur;
    }

    /**
     * Falls back to 0 for null or unparsable text.
     */
    public static long parseLongDuration(String duration) {
        long dur = 0L;
        try {
            dur = Long.parseLong(duration);
            Log.e("dur", String.valueOf(dur));
        } catch (NumberFormatException ignored) {
        }
        return dur;
    }

    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * An exception thrown while sending is printed and swallowed, so the caller continues either
     * way.
     */
    public static void sendBroadcastSafely(Context context, Intent intent) {
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void showSdCardPermissionDialog(final AppCompatActivity activity,
                                                  final String intentPathRoot) {
        // ACTION_OPEN_DOCUMENT_TREE exists only from API 21, so nothing is shown on older
        // platforms.
        if(!AppUtils.isLollipop()) return;
        final Fragment fragment = null;
        DialogUtils.ActionCallback onUserSelectsSdCardCallback = new DialogUtils.ActionCallback() {
            @Override
            public void onAction() {
                // A failure to start the picker, for example when no activity handles the intent,
                // is printed rather than thrown.
                try {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    if (fragment != null) {
                        fragment.startActivityForResult(intent, 100);
                    } else {
                        activity.startActivityForResult(intent, 100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // No dialog is built for a finishing activity, because showing a window on it could fail.
        if (activity.isFinishing()) return;

        com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(activity);
        builder.title(AppResources.DialogStrings.sd_card_access_title);
        // intentPathRoot is filled into the message's format argument.
        builder.content(activity.getString(AppResources.DialogStrings.sd_card_access_message, intentPathRoot));
        builder.positiveText(AppResources.DialogStrings.sd_card_access_positive);
        builder.negativeText(AppResources.DialogStrings.sd_card_access_negative);
        builder.onPositive(new DialogUtils.ActionButtonCallback(onUserSelectsSdCardCallback));
        builder.onNegative(new DialogUtils.ActionButtonCallback(onUserSelectsSdCardCallback));
        DialogUtils.showDialogSafely(activity, builder.build());
    }
}
