/*
 * Supplies the rows of a recently played list widget from the albumhistory table through a
 * RemoteViewsService. RecentItemsFactory keeps one cursor: onDataSetChanged reopens it with the
 * newest plays first, getCount and getViewAt read from it, and onDestroy closes it. Each row shows
 * the item and artist names and carries two fill-in intents keyed by the album id, one to open the
 * album's profile and one to play it.
 */
package us.syvitro.marine.widgets;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import us.syvitro.ellipse.R;
import us.syvitro.db.AlbumHistoryDb;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RecentWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The application context is passed so the factory holds no reference to the service
        // instance.
        return new RecentItemsFactory(this.getApplicationContext());
    }

    private static final class RecentItemsFactory implements RemoteViewsFactory {

        private final Context context;
        private final AlbumHistoryDb helper;
        private Cursor cursor;
        /**
         * Views built by the latest getViewAt call; replaced on every call.
         */
        private RemoteViews rowViews;
        private Target imageTarget;

        public RecentItemsFactory(Context context) {

            this.context = context;
            // Helper from AlbumHistoryDb.getInstance; its database is queried in onDataSetChanged.
            helper = AlbumHistoryDb.getInstance(context);
        }

        /**
         * Nothing is set up here; the cursor is opened in onDataSetChanged.
         */
        @Override
        public void onCreate() {
        }

        @Override
        public int getCount() {

            // A null, closed or empty cursor counts as zero rows, so the list shows nothing rather
            // than reading a dead cursor.
            return cursor == null || cursor.isClosed() || cursor.getCount() <= 0 ? 0
                    : cursor.getCount();
        }

        @Override
        public RemoteViews getViewAt(final int position) {

            // Needs the cursor opened by onDataSetChanged; position runs from 0 to getCount()-1 in
            // query order, so 0 is the most recently played album.
            cursor.moveToPosition(position);
            rowViews = new RemoteViews(context.getPackageName(),
                    R.layout.app_widget_recents_items);

            // getColumnIndexOrThrow throws IllegalArgumentException if the column is not in the
            // query's projection.
            final long albumId = cursor.getLong(cursor
                    .getColumnIndexOrThrow("albumid"));
            String itemName = cursor.getString(cursor
                    .getColumnIndexOrThrow("itemname"));
            String artistName = cursor.getString(cursor
                    .getColumnIndexOrThrow("artistname"));

            rowViews.setTextViewText(R.id.app_widget_recents_line_one, itemName);
            rowViews.setTextViewText(R.id.app_widget_recents_line_two, artistName);

            // Created but never run.
            final Runnable imageLoader = new Runnable() {
                @Override
                public void run() {
                    Picasso.with(context)
                            .load(ContentUris.withAppendedId(
                                    Uri.parse("content://media/external/audio/albumart"), albumId).toString())
                            .error(R.drawable.ic_album_white_48dp)
                            .placeholder(R.drawable.ic_album_white_48dp)
                            .into(imageTarget);

                }
            };

            imageTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap,
                                           Picasso.LoadedFrom from) {

                    if (bitmap != null) {
                        rowViews.setImageViewBitmap(
                                R.id.app_widget_recents_base_image, bitmap);
                    } else {
                        rowViews.setImageViewResource(
                                R.id.app_widget_recents_base_image,
                                R.drawable.ic_album_white_48dp);
                    }

                }

                @Override
                public void onBitmapFailed(Drawable drawable) {

                }

                @Override
                public void onPrepareLoad(Drawable drawable) {

                }
            };

            // Fill-in intents carry only extras, which Android merges into the pending-intent
            // template of the hosting collection view on click; tapping the row sends set_action
            // open_profile with id, name and artist_name.
            Intent intentProfile = new Intent();
            Bundle extrasProfile = new Bundle();
            extrasProfile.putLong("id", albumId);
            extrasProfile.putString("name", itemName);
            extrasProfile.putString("artist_name", artistName);
            extrasProfile.putString("set_action", "open_profile");
            intentProfile.putExtras(extrasProfile);

            rowViews.setOnClickFillInIntent(R.id.app_widget_recents_items,
                    intentProfile);

            Intent intentPlay = new Intent();
            Bundle extrasPlay = new Bundle();
            extrasPlay.putLong("id", albumId);
            extrasPlay.putString("set_action", "play_album");
            intentPlay.putExtras(extrasPlay);

            // The image has its own fill-in intent, so tapping it sends play_album with only the
            // album id instead of the row's profile intent.
            rowViews.setOnClickFillInIntent(R.id.app_widget_recents_base_image,
                    intentPlay);

            return rowViews;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the host show its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id; with hasStableIds false the host does not rely on
            // ids across reloads.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public void onDataSetChanged() {

            // The old cursor is closed before the new query, so each reload holds at most one open
            // cursor.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }

            SQLiteDatabase db = helper.getReadableDatabase();
            // Reads every history row with no selection or limit, newest timeplayed first; albumid
            // is selected twice, once under the alias id.
            cursor = db.query(
                    "albumhistory",
                    new String[]{"albumid as id",
                            "albumid", "itemname",
                            "artistname",
                            "albumsongcount",
                            "albumyear",
                            "timeplayed"}, null, null,
                    null, null, "timeplayed DESC");

        }

        @Override
        public void onDestroy() {
            // Closes the cursor when the factory is destroyed; getCount then reports zero because
            // the cursor is null.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }

        }
    }
}
