package us.syvitro.marine.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import us.syvitro.marine.image.ImageLoader;

/**
 * Pins a launcher shortcut that reopens the current album, artist, playlist, genre or folder
 * screen.
 */
public final class HomeScreenShortcut {

    /**
     * Picasso keeps only a weak reference to a target, so the pending one is held here until its
     * artwork arrives.
     */
    private static Target pendingTarget;

    private HomeScreenShortcut() {
    }

    /**
     * The shortcut starts the activity again with the extras it was opened with. Its id is the
     * content type and id, so pinning the same item twice updates one shortcut. The icon is the
     * artwork at artworkUrl, or the app icon when the artwork can't be loaded.
     */
    public static void create(final Activity activity, final String label, String artworkUrl,
                              Long id, String mimeType) {
        final Context context = activity.getApplicationContext();
        final Intent intent = new Intent(context, activity.getClass());
        intent.setAction(Intent.ACTION_VIEW);
        if (activity.getIntent().getExtras() != null) {
            intent.putExtras(activity.getIntent().getExtras());
        }
        final String shortcutId = mimeType + "/" + id;
        pendingTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                pin(context, shortcutId, label, intent, IconCompat.createWithBitmap(bitmap));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                pin(context, shortcutId, label, intent,
                        IconCompat.createWithResource(context, context.getApplicationInfo().icon));
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        ImageLoader.getInstance(context).getPicasso().load(artworkUrl).into(pendingTarget);
    }

    private static void pin(Context context, String shortcutId, String label, Intent intent, IconCompat icon) {
        pendingTarget = null;
        final ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, shortcutId)
                .setShortLabel(label)
                .setIntent(intent)
                .setIcon(icon)
                .build();
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }
}
