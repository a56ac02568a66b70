/*
 * Keeps a bound music service for its subclasses and turns a Song into user actions.
 * initPlaybackConnection binds through MusicUtils with this activity as the ServiceConnection.
 * onServiceConnected then fills musicService, which the play, queue and delete paths hand to
 * MusicUtils; a disconnect or onDestroy clears both fields. The other actions build intents or
 * confirmation dialogs from the song's fields and start them through ActivityLauncher.
 * onActivityResult stores a document-tree Uri the user granted, which the delete path checks
 * before deleting a file it cannot write.
 */
package us.syvitro.marine.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.Locale;

import us.syvitro.ellipse.R;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.service.PlaybackProvider;
import us.syvitro.marine.utils.ActivityLauncher;
import us.syvitro.marine.helpers.MusicUtils;
import us.syvitro.model.Song;
import us.syvitro.util.AppUtils;
import us.syvitro.util.DialogUtils;
import us.syvitro.util.MediaQueries;
import us.syvitro.util.AppSettings;
import us.syvitro.util.Toaster;

/**
 * Base activity that binds to the music service and offers common song actions.
 */
public abstract class BaseMusicServiceActivity extends BaseMusicActivity implements ServiceConnection, PlaybackProvider {

    /**
     * Handle returned by MusicUtils.bindPlayback; null means not bound, which
     * ensurePlaybackConnection and onDestroy both test.
     */
    protected MusicUtils.PlaybackConnection playbackConnection;
    /**
     * Null until onServiceConnected runs and again after a disconnect or destroy, so callers of
     * getPlayback must expect null.
     */
    protected IMusicService musicService;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Binding is asynchronous, so this is the first point where the wrapped service interface
        // is usable.
        musicService = IMusicService.MusicServiceStub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clearing the connection handle too lets a later ensurePlaybackConnection bind again
        // instead of keeping a dead handle.
        musicService = null;
        playbackConnection = null;
    }

    public final void initPlaybackConnection() {
        // Passes this activity both as the context and as the ServiceConnection that receives the
        // binder, along with the launching intent.
        playbackConnection = MusicUtils.bindPlayback(this, this, getIntent());
    }

    public void ensurePlaybackConnection() {
        // Binds only while no handle exists, so repeated calls do not stack bindings.
        if (playbackConnection == null) {
            initPlaybackConnection();
        }
    }

    @Override
    public final IMusicService getPlayback() {
        return musicService;
    }

    public final void playSong(Song song) {
        long[] songIds = MediaQueries.getSongIdsOfSong(song);
        // The song is resolved to an id array and played with 0 for both trailing arguments,
        // unlike queueSong, which passes the caller's action and position through.
        MusicUtils.playIds(musicService, songIds, 0, 0);
    }


    public final void queueSong(Song song, int position, int action) {
        long[] ids = MediaQueries.getSongIdsOfSong(song);
        MusicUtils.playIds(musicService, ids, action, position);
    }


    public final void shareSong(Song song) {
        // The song's artwork path is what the audio share option offers as the file.
        showShareOptions(song.getTitle(), song.getArtistName(), song.getArtworkPath());
    }

    public final void showShareOptions(final String trackName, final String artistName, final String path) {
        DialogUtils.showDialogSafely(this, new com.afollestad.materialdialogs.MaterialDialog.Builder(this).
                title(R.string.share)
                .items(R.array.share_options)
                .itemsCallback(new com.afollestad.materialdialogs.MaterialDialog.ListCallback() {
                    @Override
                    public final void onSelection(com.afollestad.materialdialogs.MaterialDialog dialog, android.view.View itemView, int which, CharSequence text) {
                        BaseMusicServiceActivity activity = BaseMusicServiceActivity.this;
                        // which is the index in the share_options array: 0 shares a text message,
                        // 1 shares the file, and any other index does nothing.
                        switch (which) {
                            case 0:
                                String heading = String.format("Name : %s", trackName);
                                String artist = String.format("Artist: %s", artistName);
                                // The link text is formatted with the app name and this package
                                // name.
                                String link = activity.getString(R.string.listening_via_music_player_link, activity.getString(R.string.app_name), activity.getPackageName());
                                String body = heading + "\n" + artist + "\n" + link;
                                Intent i = new Intent(Intent.ACTION_SEND);
                                i.setType("text/plain");
                                i.putExtra(Intent.EXTRA_TEXT, body);
                                ActivityLauncher.startActivitySafely(activity, Intent.createChooser(i, activity.getString(R.string.share_via)), R.string.no_app_found);
                                break;
                            case 1:
                                // With no path, the audio option closes without sharing anything.
                                if (path != null) {
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("audio/*");
                                    final Uri uri;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        uri = FileProvider.getUriForFile(activity, "us.syvitro.ellipse.provider", new File(path));
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    } else {
                                        uri = Uri.parse("file://" + path);
                                    }
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    ActivityLauncher.startActivitySafely(activity, Intent.createChooser(intent, activity.getString(R.string.share_via)), R.string.no_app_found);
                                }
                                break;
                        }


                    }
                }).build());
    }


    public final void editSongInfo(Song song) {
        long songId = song.getId();
        Intent intent = new Intent(this, EditInfoActivity.class).putExtra("id", songId);
        ActivityLauncher.startActivitySafely(this, intent, R.string.no_app_found);
    }

    public final void searchMedia(final Song song) {
        String query;
        String title;
        Intent intent = new Intent();
        intent.setAction(MediaStore.INTENT_ACTION_MEDIA_SEARCH);
        title = song.getTitle();
        // The free-text query joins artist and album with a space, so artist "A" and album "B"
        // give "A B"; the title travels separately in EXTRA_MEDIA_TITLE.
        query = song.getArtistName() + " " + song.getAlbumName();
        intent.putExtra(MediaStore.EXTRA_MEDIA_TITLE, song.getTitle());
        intent.putExtra(MediaStore.EXTRA_MEDIA_ARTIST, song.getArtistName());
        intent.putExtra(MediaStore.EXTRA_MEDIA_ALBUM, song.getAlbumName());
        intent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, "audio/*");
        String chooserTitle = getString(R.string.mediasearch, title);
        intent.putExtra(SearchManager.QUERY, query);
        ActivityLauncher.startActivitySafely(this, Intent.createChooser(intent, chooserTitle), R.string.no_app_found);
    }


    @TargetApi(Build.VERSION_CODES.M)
    public final void setAsRingtone(AppCompatActivity activity, Song song) {
        // From Android M, writing the system ringtone needs the write-settings grant. Without it
        // the user is sent to the grant screen and shown a message, no ringtone is set in this
        // call, and the action must be repeated afterwards.
        if (AppUtils.isMarshmallow() && !Settings.System.canWrite(activity)) {
            String packageName = activity.getPackageName();
            if (AppUtils.isMarshmallow()) {
                try {
                    // The package: Uri opens the settings page for this app itself; a failure to
                    // launch it is only printed.
                    activity.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + packageName)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Toaster.showMessageRes(activity, R.string.grant_write_setting_msg, Toast.LENGTH_LONG);
        } else {
            long id = song.getId();
            ContentResolver resolver = activity.getContentResolver();
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            try {
                ContentValues values = new ContentValues(2);
                // The row is flagged as both ringtone and alarm before the system setting is
                // pointed at it.
                values.put(MediaStore.Audio.Media.IS_RINGTONE, "1");
                values.put(MediaStore.Audio.Media.IS_ALARM, "1");
                resolver.update(uri, values, null, null);
                Settings.System.putString(resolver, Settings.System.RINGTONE, uri.toString());
                Toaster.showMessage(this, String.format(getResources().getString(R.string.set_ringtone_success), song.getTitle()), Toast.LENGTH_LONG);
            } catch (UnsupportedOperationException | IllegalArgumentException ignored) {
                Toaster.showMessageRes(this, R.string.error_setting_as_ringtone, Toast.LENGTH_LONG);
            }
        }
    }


    public final void browseArtist(Song song) {
        long artistId = song.getArtistId();
        String artistName = song.getArtistName();
        openArtist(artistId, artistName);
    }


    public final void openArtist(long artistId, String artistName) {
        Intent intent = new Intent(this, BrowseAlbumActivity.class);
        // BrowseAlbumActivity receives the artist under the extra keys artist_id and artist;
        // openArtist can also be called with values that did not come from a Song.
        intent.putExtra("artist_id", artistId);
        intent.putExtra("artist", artistName);
        ActivityLauncher.startActivitySafely(this, intent, R.string.no_app_found);
    }


    public final void browseAlbum(Song song){
        long albumId = song.getAlbumId();
        String albumName = song.getAlbumName();
        String artistName = song.getArtistName();
        openAlbum(albumId, albumName, artistName);
    }


    public final void openAlbum(long albumId, String albumName, String artistName) {
        Intent intent = new Intent(this, BrowseTrackActivity.class);
        // Album id, album name and artist name travel as album_id, album and artist.
        intent.putExtra("album_id", albumId);
        intent.putExtra("album", albumName);
        intent.putExtra("artist", artistName);
        ActivityLauncher.startActivitySafely(this, intent, R.string.no_app_found);
    }

    public final void deleteSong(final Song song){

        // A null song returns before any dialog is shown.
        if (song == null) {
            return;
        }
        // Wrapped in a one-element array because deleteIds takes a list of ids.
        final long[] songIds = {song.getId()};

        String summary = String.format(Locale.getDefault(),
                getResources().getString(R.string.delete_summary), song.getTitle());
        DialogUtils.showDialogSafely(this, new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                .title(R.string.confirm_delete)
                .content(summary)
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public final void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, DialogAction action) {
                        // Nothing is deleted until the user confirms; at that point a missing path
                        // is only logged, and the deletion is abandoned.
                        if (song.getArtworkPath() == null) {
                            Crashlytics.log("path is null somewhere issue is still there");
                            return;
                        }
                        // From Lollipop, a file that cannot be written directly needs a stored SD
                        // card tree Uri. If neither exists, the permission dialog is shown and
                        // deletion stops, so the user must confirm again once onActivityResult has
                        // stored the Uri.
                        if (AppUtils.isLollipop()) {
                            String sdCardPath = AppSettings.getInstance(BaseMusicServiceActivity.this).getString2("external_sd_uri", (String) null);
                            if ((sdCardPath == null) && !new File(song.getArtworkPath()).canWrite()) {
                                AppUtils.showSdCardPermissionDialog(BaseMusicServiceActivity.this, "External Sdcard");
                                return;
                            }
                        }
                        // getPlayback may still return null here if the service has not connected.
                        MusicUtils.deleteIds(getPlayback(), BaseMusicServiceActivity.this, songIds);
                    }
                }).build());
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only an activity that bound unbinds, and both fields are cleared so no service reference
        // outlives the activity.
        if (playbackConnection != null) {
            MusicUtils.unbindPlayback(this, playbackConnection);
            playbackConnection = null;
            musicService = null;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results are ignored, which leaves any previously stored SD card Uri
        // unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }
        if (requestCode == 100) {
            Uri treeUri = data.getData();
            // Persist access permissions.
            final int takeFlags = data.getFlags()
                    & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Only the read and write bits of the returned flags are kept, since those are the
            // grants being persisted; a SecurityException here skips storing the Uri.
            try {
                getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                String path;
                String lastSegment = treeUri.getLastPathSegment();
                // A null last segment becomes an empty string so the split below has a value to
                // work on.
                if (lastSegment == null) {
                    lastSegment = "";
                }
                Log.e("URI", lastSegment);

                // Splitting on the colon separates the volume from the folder inside it. Java
                // drops trailing empty strings, so a volume root such as "XXXX-XXXX:" yields one
                // segment and is stored. "XXXX-XXXX:Music" yields two segments, shows the error
                // and keeps "Music" as the path.
                String[] segments = lastSegment.split(":");
                if (segments.length == 1) {
                    path = "";
                    AppSettings.getInstance(this).setExternalSdUri(treeUri);
                } else {
                    Toast.makeText(this, R.string.error_root_directory_not_selected, Toast.LENGTH_LONG).show();
                    path = segments[1];
                }
                System.out.println(path);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }
}
