/*
 * Reads the device's audio library through the Android MediaStore and the app's own favourites
 * database, and turns the rows into song id arrays and into lists of Song, TrackInfo, ArtistInfo,
 * MediaCollection, Playlist and SortableEntry. Most public getters are thin wrappers that pass one
 * filter to querySongIds, which returns ids, or to querySongs, which returns Song objects. Both
 * merge that filter with the user's AppSettings: hiding tracks under 45 seconds, excluded folders,
 * ignored paths and the music-only flag. MediaStore reads go through queryMedia, which returns
 * null instead of throwing, so callers check for null and fall back to a shared empty result.
 * Special categories use negative ids (-1 to -5), which getPlaylistsWithSpecials produces and
 * getSongIdsByCategory and getSongsByCategory read back.
 */
package us.syvitro.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import us.syvitro.R;
import us.syvitro.db.FavoritesDb;
import us.syvitro.model.ArtistInfo;
import us.syvitro.model.MediaCollection;
import us.syvitro.model.Playlist;
import us.syvitro.model.SortableEntry;
import us.syvitro.model.Song;
import us.syvitro.model.TrackInfo;
import us.syvitro.loaders.MediaCursors;
import us.syvitro.utils.permissions.Permission;

/**
 * Holds only static members and no mutable state apart from the shared empty results below.
 * Methods that return a Cursor (queryMedia, queryFavourites, queryTopRated, queryMostPlayed,
 * queryRecentlyPlayed) leave closing it to the caller.
 */
public final class MediaQueries {
    /**
     * A zero-length array has no slots to change, so this one instance is returned for every empty
     * id result instead of allocating a new array each time.
     */
    private static final long[] EMPTY_LONGS = new long[0];

    /**
     * These empty lists are single shared ArrayList instances handed back to every caller whose
     * query fails or has no cursor. A caller that adds to one would change what every later empty
     * result contains, so callers treat returned lists as read-only unless they are known to be
     * fresh.
     */
    private static final List<Song> EMPTY_SONGS;

    private static final List<TrackInfo> EMPTY_ALBUMS;

    private static final List<ArtistInfo> EMPTY_ARTISTS;

    private static final List<MediaCollection> EMPTY_PLAYLISTS;

    private static final List<Playlist> EMPTY_GENRES;

    static {
        // Capacity 0 keeps each shared empty list as small as possible, because nothing is meant
        // to be added to it.
        EMPTY_SONGS = new ArrayList<Song>(0);
        EMPTY_ALBUMS = new ArrayList<TrackInfo>(0);
        EMPTY_ARTISTS = new ArrayList<ArtistInfo>(0);
        EMPTY_PLAYLISTS = new ArrayList<MediaCollection>(0);
        EMPTY_GENRES = new ArrayList<Playlist>(0);
    }

    /**
     * Looks up one song in the external audio table by id and builds a Song with its duration
     * string and album art URI. It returns null when the query fails or finds no row.
     */
    public static Song getSong(Context context, Long songId) {
        String[] cols = new String[]{
                "_id", "_display_name", "duration", "artist", "title", "track", "_data",
                "date_added", "year", "album", "album_id", "_size", "mime_type",
                "artist_id"
        };
        String where = null;
        String[] paramArray = null;
        // With a null songId no selection is applied, so the whole audio table is queried and the
        // loop below leaves info set to the last row.
        if (songId != null) {
            paramArray = new String[]{songId.toString()};
            where = "_id = ?";
        }
        // queryMedia swallows provider errors and returns null, so this null check is the only
        // failure signal.
        Cursor cursor = queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, where, paramArray,
                null);
        if (cursor == null) {
            return null;
        }
        Song info = null;

        int idPos = cursor.getColumnIndex("_id");
        int artistPos = cursor.getColumnIndex("artist");

        int artistIdPos = cursor.getColumnIndex("artist_id");
        int titlePos = cursor.getColumnIndex("title");
        int trackPos = cursor.getColumnIndex("track");
        int durationPos = cursor.getColumnIndex("duration");
        int displayNamePos = cursor.getColumnIndex("_display_name");
        int dataPos = cursor.getColumnIndex("_data");
        int albumNamePos = cursor.getColumnIndex("album");
        int albumIdPos = cursor.getColumnIndex("album_id");
        int mimeTypePos = cursor.getColumnIndex("mime_type");
        int sizePos = cursor.getColumnIndex("_size");

        // Each row overwrites info, so the result is the last matching row. With an id selection
        // there is at most one row, because _id is unique.
        while (cursor.moveToNext()) {
            info = new Song(CursorUtils.getLongOrZero(cursor, idPos), CursorUtils.getStringOrEmpty(cursor, titlePos),
                    cursor.getString(artistPos), cursor.getString(albumNamePos),
                    CursorUtils.getIntOrZero(cursor, durationPos), CursorUtils.getLongOrZero(cursor, albumIdPos),
                    FormatUtils.formatDuration(CursorUtils.getIntOrZero(cursor, durationPos)),
                    CursorUtils.getLongOrZero(cursor, artistIdPos), cursor.getString(dataPos), ContentUris
                    .withAppendedId(Uri.parse("content://media/external/audio/albumart"),
                            CursorUtils.getLongOrZero(cursor, albumIdPos)).toString(),
                    CursorUtils.getIntOrZero(cursor, trackPos), cursor.getString(displayNamePos),
                    cursor.getString(mimeTypePos), cursor.getString(sizePos), cursor.getPosition());
        }
        cursor.close();
        return info;
    }

    /**
     * Returns the ids of every visible song, or null when the storage permission check fails. The
     * denial path shows a Toast, so the caller must be on a thread with a Looper, such as the main
     * thread.
     */
    public static long[] getAllSongIds(Context context) {
        if (StoragePermissionHelper.hasPermission(context, Permission.WRITE_EXTERNAL_STORAGE))
            return querySongIds(context, null, null, null, null, null, null, null);
        else {
            Toast.makeText(context, "Permission Denied,Please open the app and grant the permission", Toast.LENGTH_LONG).show();
            return null;
        }
    }

    /**
     * duration is in seconds and is split into hours, minutes and seconds. For example, 3725 gives
     * 1 h, 2 min, 5 s and picks the long format resource; 125 gives 0 h, 2 min, 5 s and picks the
     * short one. Hours, minutes and seconds are always passed to String.format in that order,
     * whichever format is chosen.
     */
    public static String formatDuration(Context context, long duration) {
        long hours = duration / 3600;
        long minutes = (duration - hours * 3600) / 60;
        long seconds = duration - (hours * 3600 + minutes * 60);
        String durationFormat = context.getResources().getString(
                hours == 0 ? R.string.durationformatshort : R.string.durationformatlong);
        return String.format(durationFormat, hours, minutes, seconds);
    }

    /**
     * The album filter goes to querySongIds, which also switches the sort to the album song order
     * from AppSettings.
     */
    public static long[] getSongIdsByAlbum(Context context, Long albumId) {
        return querySongIds(context, albumId, null, null, null, null, null, null);
    }

    /**
     * The string is not bound as an argument: querySongIds appends it verbatim to the selection as
     * SQL. Callers therefore pass a complete condition, such as the album_id IN clause built by
     * getSongIdsForAlbums.
     */
    private static long[] getSongIdsByPathPrefix(Context context, String pathPrefix) {
        return querySongIds(context, null, null, null, null, null, pathPrefix, null);
    }

    /**
     * Like the path prefix variant, the text is pasted into the selection as a raw SQL condition.
     * getSongIdsForArtists uses it to pass an artist_id IN clause.
     */
    private static long[] getSongIdsByTitlePrefix(Context context, String titlePrefix) {
        return querySongIds(context, null, null, null, null, null, null, titlePrefix);
    }

    /**
     * querySongIds checks path first, so this raw condition wins over every other filter.
     * getSongIdsForSongs passes an _id IN clause through here.
     */
    private static long[] getSongIdsByPath(Context context, String path) {
        return querySongIds(context, null, null, null, null, path, null, null);
    }

    /**
     * Maps a category id to song ids. -1 to -5 are the special lists, and every other non-null
     * value, including 0, is treated as a MediaStore playlist id. A null id returns null, not an
     * empty array.
     */
    public static long[] getSongIdsByCategory(Context context, Long categoryId) {
        if (categoryId == null) {
            return null;
        }
        // -1 favourites, -2 history, -3 most played, -4 recently played, -5 top rated; anything
        // else is a playlist id
        if (categoryId == -1L) {
            return getFavouriteSongIds(context);
        } else if (categoryId == -2L) {
            return getHistorySongIds(context);
        } else if (categoryId == -3L) {
            // A max of 0 makes queryMostPlayed add no LIMIT, so all rows with a play count above
            // zero are returned in descending play count.
            Cursor cursor = queryMostPlayed(context, 0);
            if (cursor != null) {
                long[] songs = readSongIds(cursor);
                cursor.close();
                return songs;
            } else {
                return EMPTY_LONGS;
            }
        } else if (categoryId == -4L) {
            Cursor cursor = queryRecentlyPlayed(context, 0);
            if (cursor != null) {
                long[] songs = readSongIds(cursor);
                cursor.close();
                return songs;
            } else {
                return EMPTY_LONGS;
            }
        } else if (categoryId == -5L) {
            // Unlike the two branches above, this one passes the cursor straight in, because
            // readSongIds itself maps a null cursor to the shared empty array.
            return readSongIds(queryTopRated(context, 0));
        } else {
            // Any id outside -1 to -5 is queried as playlist members, ordered by play_order, with
            // no short-track, folder or music-only selection.
            return querySongIds(context, null, null, categoryId, null, null, null, null);
        }
    }

    public static long[] getSongIdsByGenre(Context context, Long genreId) {
        return querySongIds(context, null, null, null, genreId, null, null, null);
    }

    public static long[] getSongIdsByArtist(Context context, Long artistId) {
        return querySongIds(context, null, artistId, null, null, null, null, null);
    }

    /**
     * Reads the songid column of a favourites-table cursor into an array sized to the row count,
     * and closes the cursor. The cursor must expose both songid and path, which queryFavourites,
     * queryMostPlayed, queryRecentlyPlayed and queryTopRated all select.
     */
    private static long[] readSongIds(Cursor cursor) {
        long[] songs;
        if (cursor != null) {
            songs = new long[cursor.getCount()];
            // The loop walks exactly getCount() rows from the first one, so each array slot lines
            // up with one row position.
            cursor.moveToFirst();
            int idPosition;
            int pathPosition;
            // A cursor without songid or path columns returns a fresh empty array. That early
            // return leaves the cursor open for the caller to close.
            try {
                idPosition = cursor.getColumnIndexOrThrow("songid");
                pathPosition = cursor.getColumnIndexOrThrow("path");
            } catch (Exception ex) {
                return new long[0];
            }
            for (int i = 0; i < songs.length; ++i) {
                String path = cursor.getString(pathPosition);
                // Rows whose file no longer exists are skipped, but the array is not compacted, so
                // their slot stays 0. For example, 3 rows with the middle file deleted give {id1,
                // 0, id3}.
                if (path == null || new File(path).exists()) {
                    songs[i] = cursor.getLong(idPosition);
                }
                cursor.moveToNext();
            }
            cursor.close();
        } else {
            songs = EMPTY_LONGS;
        }
        return songs;
    }

    /**
     * Ids of songs marked favourite, ordered by descending play count, with missing-file slots
     * left as 0 by readSongIds.
     */
    public static long[] getFavouriteSongIds(Context context) {
        final Cursor cursor = queryFavourites(context);
        if (cursor != null) {
            final long ret[] = readSongIds(cursor);
            cursor.close();
            return ret;
        }
        return EMPTY_LONGS;
    }

    /**
     * Takes column 0 of each row from MediaCursors.queryLibrary as the song id, in cursor order,
     * with no file existence check and no settings filters.
     */
    public static long[] getHistorySongIds(Context context) {
        final Cursor cursor = MediaCursors.queryLibrary(context);
        if (cursor != null) {
            final long[] ret = new long[cursor.getCount()];
            for (int i = 0; i < ret.length; i++) {
                cursor.moveToNext();
                ret[i] = cursor.getLong(0);
            }
            cursor.close();
            return ret;
        }
        return EMPTY_LONGS;
    }

    /**
     * Builds Song objects from the MediaCursors.queryLibrary cursor, dropping rows whose file is
     * gone. Columns 0 to 4 are read by position as id, name, artist, album and duration, so that
     * cursor's projection must keep that order.
     */
    private static List<Song> getHistorySongs(Context context) {
        final Cursor cursor = MediaCursors.queryLibrary(context);
        if (cursor == null) {
            return EMPTY_SONGS;
        }
        List<Song> songInfoList = new ArrayList<Song>(cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                // A null _data is kept rather than dropped, so only rows with a non-null path that
                // no longer exists on disk are filtered out.
                final String path = cursor.getString(cursor.getColumnIndex("_data"));
                if (path == null || new File(path).exists()) {
                    final long id = cursor.getLong(0);
                    final String name = cursor.getString(1);
                    final String artist = cursor.getString(2);
                    final String album = cursor.getString(3);
                    final int duration = cursor.getInt(4);
                    final long albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
                    final long artistId = cursor.getLong(cursor.getColumnIndex("artist_id"));
                    Song songInfo = new Song(id, name, artist, album, path, duration, albumId, artistId, 0, cursor.getPosition());
                    songInfo.setFilePath(ContentUris
                            .withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId)
                            .toString());
                    songInfoList.add(songInfo);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return songInfoList;
    }

    /**
     * Builds Song objects from the rating-ordered favourites rows, skipping rows whose file is
     * missing. Play count is passed as 0 here, even though the cursor has a playcount column.
     */
    private static List<Song> getTopRatedSongs(Context context) {
        final Cursor cursor = queryTopRated(context, 0);
        if (cursor != null) {
            List<Song> songInfoList = new ArrayList<Song>();
            if (cursor.moveToFirst()) {
                do {
                    final String path = cursor.getString(cursor.getColumnIndex("path"));
                    if (path == null || new File(path).exists()) {
                        final long id = cursor.getLong(0);
                        final String name = cursor.getString(cursor.getColumnIndex("songname"));
                        final String artist = cursor.getString(cursor.getColumnIndex("artistname"));
                        final String album = cursor.getString(cursor.getColumnIndex("albumname"));
                        final int duration = cursor.getInt(cursor.getColumnIndex("duration"));
                        final long albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
                        final long artistId = cursor.getLong(cursor.getColumnIndex("artist_id"));
                        Song songInfo = new Song(id, name, artist, album, path, duration, albumId, artistId, 0, cursor.getPosition());
                        songInfo.setFilePath(ContentUris
                                .withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId)
                                .toString());
                        songInfoList.add(songInfo);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            return songInfoList;
        } else {
            return EMPTY_SONGS;
        }
    }

    /**
     * Same row mapping as the most played and top rated readers, but over rows ordered by most
     * recent timeplayed. This is the only one of the three that uses getColumnIndexOrThrow for the
     * path column.
     */
    private static List<Song> getRecentlyPlayedSongs(Context context) {
        final Cursor cursor = queryRecentlyPlayed(context, 0);
        if (cursor != null) {
            List<Song> songInfoList = new ArrayList<Song>();
            if (cursor.moveToFirst()) {
                do {
                    // getColumnIndexOrThrow raises IllegalArgumentException if the projection ever
                    // drops path, instead of reading index -1.
                    final String path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
                    if (path == null || new File(path).exists()) {
                        final long id = cursor.getLong(0);
                        final String name = cursor.getString(cursor.getColumnIndex("songname"));
                        final String artist = cursor.getString(cursor.getColumnIndex("artistname"));
                        final String album = cursor.getString(cursor.getColumnIndex("albumname"));
                        final int duration = cursor.getInt(cursor.getColumnIndex("duration"));
                        final long albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
                        final long artistId = cursor.getLong(cursor.getColumnIndex("artist_id"));
                        Song songInfo = new Song(id, name, artist, album, path, duration, albumId, artistId, 0, cursor.getPosition());
                        songInfo.setArtworkPath(path);
                        songInfo.setFilePath(ContentUris
                                .withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId)
                                .toString());
                        songInfoList.add(songInfo);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            return songInfoList;
        } else {
            return EMPTY_SONGS;
        }
    }

    /**
     * Builds Song objects from rows with a play count above zero, highest count first, skipping
     * rows whose file is missing.
     */
    private static List<Song> getMostPlayedSongs(Context context) {
        final Cursor cursor = queryMostPlayed(context, 0);
        if (cursor != null) {
            List<Song> songInfoList = new ArrayList<Song>();
            if (cursor.moveToFirst()) {
                do {
                    final String path = cursor.getString(cursor.getColumnIndex("path"));
                    if (path == null || new File(path).exists()) {
                        final long id = cursor.getLong(0);
                        final String name = cursor.getString(cursor.getColumnIndex("songname"));
                        final String artist = cursor.getString(cursor.getColumnIndex("artistname"));
                        final String album = cursor.getString(cursor.getColumnIndex("albumname"));
                        final int duration = cursor.getInt(cursor.getColumnIndex("duration"));
                        final long albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
                        final long artistId = cursor.getLong(cursor.getColumnIndex("artist_id"));
                        Song songInfo = new Song(id, name, artist, album, path, duration, albumId, artistId, 0, cursor.getPosition());
                        songInfo.setFilePath(ContentUris
                                .withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId)
                                .toString());
                        songInfoList.add(songInfo);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            return songInfoList;
        } else {
            return EMPTY_SONGS;
        }
    }

    /**
     * Returns the MediaStore _id of the song whose _data equals path exactly, or 0 when path is
     * null, the query fails or nothing matches. listSongFolders relies on 0 meaning "not a song".
     */
    public static long getSongIdByPath(Context context, String path) {
        String selection = "_data = ?";
        String[] selectionArgs = {path};
        String[] projection = {BaseColumns._ID, "_data"};
        // The null check sits after the arrays are built but before the query, so a null path
        // never reaches the provider as a selection argument.
        if (path == null) {
            return 0;
        }
        Cursor cursor = queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection,
                selectionArgs, "title_key");
        if (cursor == null) {
            return 0;
        } else if (cursor.getCount() == 0) {
            cursor.close();
            return 0;
        } else {
            long songId = 0;
            cursor.moveToFirst();
            songId = cursor.getLong(cursor.getColumnIndex("_id"));
            cursor.close();
            return songId;
        }
    }

    /**
     * Counts visible songs with the same short-track, excluded-folder and music-only filters that
     * querySongIds applies, so the count matches the id lists.
     */
    public static int countSongs(Context context) {
        String where = null;
        final AppSettings settings = AppSettings.getInstance(context);
        if (settings.isHideShortTracks()) {
            where = "duration>= 45000";
        }
        // The returned patterns are bound as selection arguments below, so the number of '?'
        // placeholders built here must equal the array length.
        final String[] excludedPaths = AppSettings.buildExcludedArray(context, null, null);
        if (excludedPaths != null) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < excludedPaths.length; i++) {
                // One "_data NOT LIKE ?" per pattern, joined by AND. With two patterns the text is
                // "_data NOT LIKE ?  AND _data NOT LIKE ? " and the two array entries bind in
                // order.
                b.append("_data NOT LIKE ? ");
                if (i < excludedPaths.length - 1) {
                    b.append(" AND ");
                }
            }
            where = where == null ? b.toString() : where + " AND " + b.toString();
        }
        final String sortOrder = AppSettings.getInstance(context).getSongSortOrder();
        String[] cols = new String[]{
                BaseColumns._ID
        };
        // The short-track and music-only conditions contain no placeholders, so appending them
        // does not shift the binding of the excluded-path arguments.
        if (!AppSettings.getInstance(context).isShowAllAudio()) {
            where = where != null ? where + " AND " + "is_music=1" : "is_music=1";
        }

        final Cursor cursor = queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, where,
                excludedPaths, sortOrder);
        if (null == cursor) {
            return 0;
        }
        int numSongs = cursor.getCount();
        cursor.close();
        return numSongs;
    }

    /**
     * Central id query. It builds a selection from the settings filters plus at most one caller
     * filter, picks the matching content URI, then drops ignored paths. Branch order decides
     * precedence: path, album with artist, album, artist, playlist, genre, path prefix, then title
     * prefix. Only the first non-null filter is used.
     */
    private static long[] querySongIds(Context context, Long albumId, Long artistId, Long playListId, Long genreId, String path, String pathPrefix, String titlePrefix) {
        String selection = null;
        AppSettings.getInstance(context);
        // The ignore setting is one string and is tested with contains, so any path that occurs as
        // a substring of it is dropped. Null becomes "" so that contains never runs on null.
        String ignoredSongIds = AppSettings.getIgnoredSongIds(context);
        if (ignoredSongIds == null) {
            ignoredSongIds = "";
        }
        if (AppSettings.getInstance(context).isHideShortTracks()) {
            selection = "duration>= 45000";
        }
        String[] excludedPathsArgs = AppSettings.buildExcludedArray(context, null, null);
        if (excludedPathsArgs != null) {
            StringBuilder excludeWhere = new StringBuilder();
            for (int i = 0; i < excludedPathsArgs.length; i++) {
                excludeWhere.append("_data NOT LIKE ? ");
                if (i < excludedPathsArgs.length - 1) {
                    excludeWhere.append(" AND ");
                }
            }
            selection = selection == null ? excludeWhere.toString() : selection + " AND " + excludeWhere.toString();
        }
        String sortOrder = AppSettings.getInstance(context).getSongSortOrder();
        long[] ret = EMPTY_LONGS;
        String projectionSongs[] = {"_id", "_data"};
        String projectionPlaylistMembers[] = {"audio_id", "_data"};
        // path, pathPrefix and titlePrefix are SQL conditions pasted into the selection as they
        // are. They add no placeholders, so the excluded-path arguments still line up.
        if (path != null) {
            sortOrder = AppSettings.getInstance(context).getAlbumSongSortOrder();
            selection = selection != null ? selection + " AND " + path : path;
        } else if (albumId != null && artistId != null) {
            // The ids are Long values, so their toString output is plain digits and they can be
            // concatenated into the SQL without quoting.
            selection = selection != null ? selection + " AND album_id = " + albumId.toString() + " AND artist_id = " + artistId.toString() :
                    "album_id = " + albumId.toString() + " AND artist_id = " + artistId.toString();
        } else if (albumId != null) {
            selection = selection != null ? selection + " AND album_id = " + albumId.toString() : "album_id = " + albumId.toString();
            sortOrder = AppSettings.getInstance(context).getAlbumSongSortOrder();
        } else if (artistId != null) {
            selection = selection != null ? selection + " AND artist_id = " + artistId.toString() : "artist_id = " + artistId.toString();
            sortOrder = AppSettings.getInstance(context).getAlbumSongSortOrder();
        } else if (playListId != null) {
            // For playlists only the sort order is set; the selection built above is not sent,
            // because the playlist branch below passes a null selection.
            sortOrder = "play_order";
        } else if (genreId != null) {
            sortOrder = AppSettings.getInstance(context).getAlbumSongSortOrder();
        } else if (pathPrefix != null) {
            sortOrder = AppSettings.getInstance(context).getAlbumSongSortOrder();
            selection = selection != null ? selection + " AND " + pathPrefix : pathPrefix;
        } else if (titlePrefix != null) {
            sortOrder = AppSettings.getInstance(context).getAlbumSongSortOrder();
            selection = selection != null ? selection + " AND " + titlePrefix : titlePrefix;
        }
        if (!AppSettings.getInstance(context).isShowAllAudio()) {
            selection = selection != null ? selection + " AND " + "is_music=1" : "is_music=1";
        }
        Cursor cursor = null;
        // Playlist and genre members come from their own member URIs with a null selection and
        // null arguments, so the short-track, excluded-folder and music-only filters do not apply
        // to them; only the ignored-path check below does.
        if (playListId != null) {
            cursor = queryMedia(context, MediaStore.Audio.Playlists.Members.getContentUri("external", playListId),
                    projectionPlaylistMembers, null, null, sortOrder);
        } else if (genreId != null) {
            cursor = queryMedia(context, MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                    projectionSongs, null, null, sortOrder);
        } else {
            cursor = queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projectionSongs, selection,
                    excludedPathsArgs, sortOrder);
        }
        if (null == cursor) {
            return ret;
        }
        int idPosition = -1;
        if (playListId != null) {
            // Playlist member rows carry their own _id for the membership row, and the song's id
            // is in audio_id, so that column is read instead.
            idPosition = cursor.getColumnIndex("audio_id");
        } else {
            idPosition = cursor.getColumnIndex("_id");
        }
        int pathPosition = cursor.getColumnIndex("_data");
        long retValues[] = new long[cursor.getCount()];
        int index = 0;
        while (cursor.moveToNext()) {
            String data = cursor.getString(pathPosition);
            // A row with a null _data is always kept; otherwise the path must not appear anywhere
            // in the ignore string.
            if (data == null || !ignoredSongIds.contains(data)) {
                retValues[index++] = cursor.getLong(idPosition);
            }
        }
        cursor.close();
        // retValues was sized for every row, and index counts only the kept ones. For example, 5
        // rows with 2 ignored paths give a 3-element copy.
        return Arrays.copyOf(retValues, index);
    }

    /**
     * Copies each Song's id in list order. A null list gives null, and an empty list gives an
     * empty array.
     */
    public static long[] getSongIds(List<Song> songInfoList) {
        if (songInfoList == null) {
            return null;
        } else {
            long[] ret = new long[songInfoList.size()];
            int index = 0;
            for (Song info : songInfoList) {
                ret[index++] = info.getId();
            }
            return ret;
        }
    }

    /**
     * All songs visible under the current settings, in the song sort order from AppSettings.
     */
    public static List<Song> getAllSongs(Context context) {
        return querySongs(context, null, null, null, null, null, null, null, null);
    }


    public static List<Song> getSongsByAlbum(Context context, Long albumId) {
        return querySongs(context, albumId, null, null, null, null, null, null, null);
    }

    public static List<Song> getSongsByTitlePrefix(Context context, String titlePrefix) {
        return querySongs(context, null, null, null, null, null, null, null, titlePrefix);
    }

    public static List<Song> getSongsByAlbumAndArtist(Context context, Long albumId, Long artistId) {
        return querySongs(context, albumId, artistId, null, null, null, null, null, null);
    }

    /**
     * List form of the category lookup. -1 reads favourites inline, -2 to -5 use the private
     * readers, and only positive ids are treated as playlists. Null, 0 and other negative values
     * give the shared empty list, unlike getSongIdsByCategory, which sends 0 to the playlist
     * query.
     */
    public static List<Song> getSongsByCategory(Context context, Long categoryId) {
        if (categoryId == null) {
            return EMPTY_SONGS;
        }
        // -1 favourites, -2 history, -3 most played, -4 recently played, -5 top rated; positive ids are playlists
        if (categoryId == -1L) {
            final Cursor cursor = queryFavourites(context);
            if (cursor != null) {
                List<Song> songInfoList = new ArrayList<Song>();
                if (cursor.moveToFirst()) {
                    do {
                        final String path = cursor.getString(cursor.getColumnIndex("path"));
                        if (path == null || new File(path).exists()) {
                            // Favourite rows are read by column name because the favourites
                            // projection starts with the songid alias _id, so positional reads
                            // would not match the Song constructor's order.
                            final long id = cursor.getLong(cursor.getColumnIndexOrThrow("songid"));
                            final String name = cursor.getString(cursor.getColumnIndexOrThrow("songname"));
                            final String artist = cursor.getString(cursor.getColumnIndexOrThrow("artistname"));
                            final String album = cursor.getString(cursor.getColumnIndexOrThrow("albumname"));
                            final int duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
                            final long albumId = cursor.getInt(cursor.getColumnIndexOrThrow("album_id"));
                            final long artistId = cursor.getInt(cursor.getColumnIndexOrThrow("artist_id"));
                            final int playCount = cursor.getInt(cursor.getColumnIndexOrThrow("playcount"));
                            Song songInfo = new Song(id, name, artist, album, path, duration, albumId, artistId, playCount, cursor.getPosition());
                            songInfo.setFilePath(ContentUris
                                    .withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId)
                                    .toString());
                            songInfoList.add(songInfo);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                return songInfoList;
            } else {
                return EMPTY_SONGS;
            }
        } else if (categoryId == -2L) {
            return getHistorySongs(context);
        } else if (categoryId == -3L) {
            return getMostPlayedSongs(context);
        } else if (categoryId == -4L) {
            return getRecentlyPlayedSongs(context);
        } else if (categoryId == -5L) {
            return getTopRatedSongs(context);
        } else if (categoryId > 0) {
            // Positive ids are MediaStore playlist ids; querySongs orders them by the playlist
            // sort setting, which defaults to play_order.
            return querySongs(context, null, null, categoryId, null, null, null, null, null);
        }
        return EMPTY_SONGS;
    }

    public static List<Song> getSongsByGenreId(Context context, Long genreId) {
        return querySongs(context, null, null, null, genreId, null, null, null, null);
    }

    public static List<Song> getSongsByArtistId(Context context, Long artistId) {
        return querySongs(context, null, artistId, null, null, null, null, null, null);
    }

    public static List<Song> getSongsByPathPrefix(Context context, String pathPrefix) {
        return querySongs(context, null, null, null, null, null, null, pathPrefix, null);
    }

    /**
     * querySongs binds path last against "_data =?", so only an exact path match returns a Song;
     * otherwise the result is null.
     */
    public static Song getSongByPath(Context context, String path) {
        List<Song> songsListTemp = querySongs(context, null, null, null, null, path, null, null, null);
        if (songsListTemp != null && songsListTemp.size() > 0) {
            return songsListTemp.get(0);
        } else {
            return null;
        }
    }

    /**
     * Turns a content URI into a library Song in two queries. The URI itself is queried for its
     * display name, and the audio table is then searched for a _data ending in that name. When the
     * URI cannot be read, the whole URI string is used as the suffix. The first match is returned,
     * or null.
     */
    public static Song getSongFromUriString(Context context, String uriString) {
        Uri mediaUri = Uri.parse(uriString);
        Log.e("AudioPlayer", String.valueOf(mediaUri));
        String filePath = null;
        long size = 0;

        // A null projection asks the provider for all of its columns, so that DISPLAY_NAME and
        // SIZE are present whatever kind of URI this is.
        Cursor cursor = queryMedia(context, mediaUri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int filePathIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                filePath = cursor.getString(filePathIndex);
                size = cursor.getLong(sizeIndex);
                Log.e("AudioPlayer", filePath + " " + size);
            } else {
                // With no row or no cursor, the raw URI string becomes the match text, so the
                // suffix search below only succeeds if some _data ends with that exact string.
                filePath = uriString;
            }

            cursor.close();
        } else {
            filePath = uriString;
        }

        String[] cols = new String[]{
                "_id", "_display_name", "duration", "artist", "title", "track", "_data",
                "date_added", "year", "album", "album_id", "_size", "mime_type",
                "artist_id"
        };

        final String where = "_data LIKE ? ";

        // The leading % makes this a suffix match. For example, a display name of track.mp3
        // matches /storage/Music/track.mp3, and also any other path ending in that same file name.
        String[] paramArray = new String[]{"%" + filePath};

        Cursor cursor1 = queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, where, paramArray,
                null);

        if (cursor1 == null) {
            return null;
        }

        int idPos = cursor1.getColumnIndex("_id");
        int artistPos = cursor1.getColumnIndex("artist");

        int artistIdPos = cursor1.getColumnIndex("artist_id");
        int titlePos = cursor1.getColumnIndex("title");
        int trackPos = cursor1.getColumnIndex("track");
        int durationPos = cursor1.getColumnIndex("duration");
        int displayNamePos = cursor1.getColumnIndex("_display_name");
        int dataPos = cursor1.getColumnIndex("_data");
        int albumNamePos = cursor1.getColumnIndex("album");
        int albumIdPos = cursor1.getColumnIndex("album_id");
        int mimeTypePos = cursor1.getColumnIndex("mime_type");
        int sizePos = cursor1.getColumnIndex("_size");

        List<Song> songList = new ArrayList<Song>(cursor1.getCount());

        // The size from the first query is only logged here; matching relies on the name suffix
        // alone, and the first match in provider order is returned.
        while (cursor1.moveToNext()) {
            String path = CursorUtils.getStringOrEmpty(cursor1, dataPos);

            Log.e("AudioPlayer", cursor1.getString(sizePos) + " " + size);
            if (path != null) {
                Song songInfo = new Song(CursorUtils.getLongOrZero(cursor1, idPos),
                        cursor1.getString(titlePos),
                        cursor1.getString(artistPos),
                        cursor1.getString(albumNamePos),
                        cursor1.getInt(durationPos),
                        cursor1.getLong(albumIdPos),
                        FormatUtils.formatDuration(cursor1.getInt(durationPos)),
                        cursor1.getLong(artistIdPos),
                        path,
                        ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),
                                cursor1.getLong(albumIdPos)).toString(),
                        CursorUtils.getIntOrZero(cursor1, trackPos),
                        cursor1.getString(displayNamePos),
                        cursor1.getString(mimeTypePos),
                        cursor1.getString(sizePos),
                        cursor1.getPosition());
                songList.add(songInfo);
            }
        }
        cursor1.close();

        if (songList.size() > 0) {
            return songList.get(0);
        } else {
            return null;
        }
    }

    /**
     * mediaUri replaces the default external audio URI inside querySongs, while all the settings
     * filters still apply, so a song hidden by them gives null.
     */
    public static Song getSongByUri(Context context, Uri mediaUri) {
        List<Song> songsListTemp =
                querySongs(context, null, null, null, null, null, mediaUri, null, null);
        if (songsListTemp != null && songsListTemp.size() > 0) {
            return songsListTemp.get(0);
        } else
            return null;

    }

    /**
     * Central Song query. It mirrors querySongIds but returns full Song objects, accepts a custom
     * content URI, binds the prefixes as LIKE arguments instead of raw SQL, and keeps only direct
     * children of a path prefix. Filters are combined in this order: short tracks, excluded and
     * prefix patterns, then one id or path filter, then music-only. The '?' placeholders and the
     * argument array grow in the same order.
     */
    private static List<Song> querySongs(Context context, Long albumId, Long artistId, Long playListId, Long genreId, String path, Uri mediaUri, String pathPrefix, String titlePrefix) {

        String[] cols = new String[]{
                "_id", "_display_name", "duration", "artist", "title", "track", "_data",
                "date_added", "year", "album", "album_id", "_size", "mime_type",
                "artist_id"
        };

        AppSettings.getInstance(context);
        // As in querySongIds, a null ignore setting becomes "" so that the contains test in the
        // loop never runs on null.
        String ignoredSongIds = AppSettings.getIgnoredSongIds(context);
        if (ignoredSongIds == null) {
            ignoredSongIds = "";
        }

        String where = null;
        if (AppSettings.getInstance(context).isHideShortTracks()) {
            where = "duration>= 45000";
        }

        String sortOrder = AppSettings.getInstance(context).getSongSortOrder();

        // This array becomes the selection arguments for the default URI, so each entry must match
        // exactly one '?' added in the loop below.
        String[] excludedPaths = AppSettings.buildExcludedArray(context, pathPrefix, titlePrefix);

        if (excludedPaths != null) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < excludedPaths.length; i++) {
                // with a path prefix the last argument is the prefix itself, not an exclusion
                if (pathPrefix != null && i == excludedPaths.length - 1) {
                    b.append("_data LIKE ? ");
                } else {
                    b.append("_data NOT LIKE ? ");
                }

                if (i < excludedPaths.length - 1) {
                    b.append(" AND ");
                }
            }
            where = where == null ? b.toString() : where + " AND " + b.toString();
        } else if (pathPrefix != null) {
            // With no excluded array, the prefix alone becomes the only argument. For example,
            // /sdcard/Music becomes "/sdcard/Music%", which matches every path under that folder;
            // the loop below then narrows it to direct children.
            excludedPaths = new String[]{
                    pathPrefix + "%"
            };
            where = where != null ? where + " AND " + "_data LIKE ? " : "_data LIKE ? ";
            sortOrder = AppSettings.getInstance(context).getAlbumSongSortOrder();
        } else if (titlePrefix != null) {
            // The title prefix is bound as "prefix%" for a starts-with match, and results are
            // sorted alphabetically by title.
            excludedPaths = new String[]{
                    titlePrefix + "%"
            };
            where = where != null ? where + " AND " + "title LIKE ? " : "title LIKE ? ";
            sortOrder = "title";
        } else {
            excludedPaths = null;
        }
        final Uri uri;
        if (mediaUri == null) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = mediaUri;
        }
        // Album and artist ids are concatenated as digits rather than bound, so they add no
        // placeholder and do not disturb the argument array.
        if (albumId != null && artistId != null) {
            where = where != null ? where + " AND " + "album_id" + " = " + albumId.toString() + " AND " + "artist_id" +
                    " = " + artistId.toString() :
                    "album_id" + " = " + albumId.toString() + " AND " + "artist_id" +
                            " = " + artistId.toString();
            sortOrder = AppSettings.getInstance(context).getAlbumSongSortOrder();
        } else if (albumId != null) {
            where = where != null ? where + " AND " + "album_id" + " = " + albumId.toString() : "album_id" + " = " + albumId.toString();
            sortOrder = AppSettings.getInstance(context).getAlbumSongSortOrder();
        } else if (artistId != null) {
            where = where != null ? where + " AND " + "artist_id" + " = " + artistId.toString() : "artist_id" + " = " + artistId.toString();
            sortOrder = AppSettings.getInstance(context).getAlbumSongSortOrder();
        } else if (playListId != null) {
            // Playlist order comes from the playlist_song_sort_order setting and defaults to the
            // provider's play_order.
            sortOrder = AppSettings.getInstance(context).getString2("playlist_song_sort_order", "play_order");
        } else if (path != null) {
            where = where != null ? where + " AND " + "_data" + "=?" : "_data" + " =?";
            // For an exact path, the path is bound last, after any excluded paths, against
            // "_data =?".
            excludedPaths = excludedPaths == null ? new String[1] : Arrays.copyOf(excludedPaths, excludedPaths.length + 1);
            // For example, excluded patterns {"/a%", "/b%"} and path /x.mp3 give arguments {"/a%",
            // "/b%", "/x.mp3"}, matching the two NOT LIKE clauses and then "_data =?".
            excludedPaths[excludedPaths.length - 1] = path;
            sortOrder = "title_key";
        } else if (genreId != null) {
            sortOrder = AppSettings.getInstance(context).getAlbumSongSortOrder();
        }
        if (!AppSettings.getInstance(context).isShowAllAudio()) {
            where = where != null ? where + " AND " + "is_music=1" : "is_music=1";
        }
        Cursor cursor = null;
        if (playListId != null) {
            // The member projection adds audio_id, which holds the song's library id, ahead of the
            // usual song columns.
            cursor = queryMedia(context, MediaStore.Audio.Playlists.Members.getContentUri("external", playListId),
                    new String[]{
                            "_id", "audio_id", "_display_name", "duration", "artist", "title", "track", "_data",
                            "date_added", "year", "album", "album_id", "_size", "mime_type",
                            "artist_id"
                    }, null, null, sortOrder);
        } else if (genreId != null) {
            // Genre members are queried with no selection, so the settings filters built above do
            // not narrow genre results.
            cursor = queryMedia(context, MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                    cols, null, null, sortOrder);
        } else {
            cursor = queryMedia(context, uri, cols, where, excludedPaths, sortOrder);
        }
        if (null == cursor) {
            return EMPTY_SONGS;
        }

        int idPos = -1;
        if (playListId != null) {
            // Playlist rows are keyed by membership, so the song id is read from audio_id; every
            // other URI exposes the song id as _id.
            idPos = cursor.getColumnIndex("audio_id");
        } else {
            idPos = cursor.getColumnIndex("_id");
        }
        int artistPos = cursor.getColumnIndex("artist");

        int artistIdPos = cursor.getColumnIndex("artist_id");
        int titlePos = cursor.getColumnIndex("title");
        int trackPos = cursor.getColumnIndex("track");
        int durationPos = cursor.getColumnIndex("duration");
        int displayNamePos = cursor.getColumnIndex("_display_name");
        int dataPos = cursor.getColumnIndex("_data");
        int albumNamePos = cursor.getColumnIndex("album");
        int albumIdPos = cursor.getColumnIndex("album_id");
        int mimeTypePos = cursor.getColumnIndex("mime_type");
        int sizePos = cursor.getColumnIndex("_size");

        List<Song> songList = new ArrayList<Song>(cursor.getCount());

        while (cursor.moveToNext()) {
            // getStringOrEmpty supplies the path; a path found in the ignore string skips the row
            // before any Song is built.
            String path1 = CursorUtils.getStringOrEmpty(cursor, dataPos);
            if (path1 != null && ignoredSongIds.contains(path1)) {
                continue;
            }

            // only files directly inside the prefix folder
            if (pathPrefix != null && path1 != null && !path1.equalsIgnoreCase(pathPrefix + File.separatorChar + cursor.getString(displayNamePos))) {
                // Keeps only files sitting directly in the prefix folder, compared without regard
                // to case. With prefix /sdcard/Music, a.mp3 at /sdcard/Music/a.mp3 is kept, while
                // /sdcard/Music/Live/b.mp3 fails because the expected path would be
                // /sdcard/Music/b.mp3.
                continue;
            }
            // The row position is stored in the Song, so it reflects the cursor order even when
            // earlier rows were skipped.
            Song songInfo = new Song(CursorUtils.getLongOrZero(cursor, idPos),
                    cursor.getString(titlePos),
                    cursor.getString(artistPos),
                    cursor.getString(albumNamePos),
                    cursor.getInt(durationPos),
                    cursor.getLong(albumIdPos),
                    FormatUtils.formatDuration(cursor.getInt(durationPos)),
                    cursor.getLong(artistIdPos),
                    path1,
                    ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),
                            cursor.getLong(albumIdPos)).toString(),
                    CursorUtils.getIntOrZero(cursor, trackPos),
                    cursor.getString(displayNamePos),
                    cursor.getString(mimeTypePos),
                    cursor.getString(sizePos),
                    cursor.getPosition());
            songList.add(songInfo);

        }
        cursor.close();
        return songList;
    }


    /**
     * Albums in one of three modes: per artist through the artist-albums URI, by name substring,
     * or all albums. An optional artistName then filters by exact artist text. Each TrackInfo
     * receives the album id, artist, album title, the song count in its track number field and an
     * album art URI.
     */
    private static List<TrackInfo> queryAlbums(Context context, Long albumArtistId, String artistName, String albumName) {
        // The sort comes from the album_sort_order setting and defaults to album_key.
        String sortOrder = AppSettings.getInstance(context).getString2("album_sort_order", "album_key");
        String where = null;
        String[] columns = null;
        if (albumArtistId != null) {
            where = "artist_id" + " = ?";
            columns = new String[]{
                    albumArtistId.toString()
            };
        } else if (albumName != null) {
            where = "album" + " LIKE ?";
            columns = new String[]{
                    "%" + albumName + "%"
            };
        }

        String[] proj = new String[]{
                BaseColumns._ID, "artist", "album", "numsongs"
        };

        String[] projectionAlbumsArtists = new String[]{
                BaseColumns._ID, "artist", "album", "numsongs",
                "minyear", "numsongs_by_artist"
        };
        final Cursor cursor;
        // The per-artist URI already limits rows to that artist, so no selection or arguments are
        // sent on that branch.
        if (albumArtistId != null) {
            cursor = queryMedia(context, MediaStore.Audio.Artists.Albums.getContentUri("external", albumArtistId),
                    projectionAlbumsArtists, null, null, sortOrder);
        } else {
            cursor = queryMedia(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, proj, where, columns, sortOrder);
        }
        if (null == cursor) {
            return EMPTY_ALBUMS;
        }
        final int IdPos = cursor.getColumnIndex(BaseColumns._ID);
        final int artistPos = cursor.getColumnIndex("artist");
        final int albumPos = cursor.getColumnIndex("album");
        final int tracksPos = cursor.getColumnIndex("numsongs");
        final int yearPos = albumArtistId != null ? cursor.getColumnIndex("numsongs_by_artist") : 0;
        List<TrackInfo> li = new ArrayList<TrackInfo>(cursor.getCount());

        while (cursor.moveToNext()) {
            String artist = CursorUtils.getStringOrEmpty(cursor, artistPos);
            // A null or "<unknown>" artist (any case) is shown as "Unknown Artist". That replaced
            // text is also what artistName is compared against below.
            if (artist == null || artist.equalsIgnoreCase("<unknown>")) {
                artist = "Unknown Artist";
            }
            // artistName is matched with case-sensitive equals after the unknown-artist
            // substitution, so a null artistName keeps every album.
            if (artistName == null || artist.equals(artistName)) {
                TrackInfo albumInfo = new TrackInfo(CursorUtils.getLongOrZero(cursor, IdPos));
                albumInfo.setArtist(artist);
                albumInfo.setAlbum(CursorUtils.getStringOrEmpty(cursor, albumPos));
                albumInfo.setTrackNumber(CursorUtils.getIntOrZero(cursor, tracksPos));
                if (albumArtistId != null) {
                    albumInfo.setYear(CursorUtils.getIntOrZero(cursor, yearPos));
                }
                // The art URI is built from the album id held as the TrackInfo's track id, in the
                // same albumart form used for songs.
                albumInfo.setPath(ContentUris.withAppendedId(
                        Uri.parse("content://media/external/audio/albumart"), albumInfo.getTrackId()).toString());
                li.add(albumInfo);
            }
        }
        cursor.close();
        return li;
    }

    public static String getAlbumArtUriString(long albumId) {
        Uri sArtworkUri = Uri
                .parse("content://media/external/audio/albumart");
        Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);
        return albumArtUri.toString();

    }

    /**
     * Same URI as getAlbumArtUriString, returned as a Uri rather than a String.
     */
    public static Uri getAlbumArtUri(long albumId) {
        Uri sArtworkUri = Uri
                .parse("content://media/external/audio/albumart");

        return ContentUris.withAppendedId(sArtworkUri, albumId);

    }

    public static String getIdFromUriString(String uriString) {
        Uri uri = Uri.parse(uriString);
        long id = ContentUris.parseId(uri);
        return "" + id;
    }

    public static List<TrackInfo> getAllAlbums(Context context) {
        return queryAlbums(context, null, null, null);
    }

    /**
     * A null or negative artist id returns null, not an empty list, so callers must check for
     * null.
     */
    public static List<TrackInfo> getAlbumsByArtistId(Context context, Long artistId, String artistName) {
        if (artistId == null || artistId < 0) {
            return null;
        }
        return queryAlbums(context, artistId, artistName, null);
    }

    /**
     * The name is matched as a substring with LIKE %name%.
     */
    public static List<TrackInfo> getAlbumsByName(Context context, String albumName) {
        return queryAlbums(context, null, null, albumName);
    }


    /**
     * Artists from the artists table, optionally filtered by a LIKE %pattern% match on the name.
     * Columns are read by position, so the projection order (id, artist, album count, track count)
     * must match the getters below.
     */
    private static List<ArtistInfo> queryArtists(Context context, String pattern) {
        String[] cols = new String[]{
                BaseColumns._ID, "artist", "number_of_albums",
                "number_of_tracks"
        };
        String sortOrder = AppSettings.getInstance(context).getArtistSortOrder();
        String where = null;
        String[] columns = null;
        if (pattern != null) {
            where = "artist" + " LIKE ?";
            columns = new String[]{
                    "%" + pattern + "%"
            };
        }
        final Cursor userCursor = queryMedia(context, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, cols, where,
                columns, sortOrder);

        if (null == userCursor) {
            return EMPTY_ARTISTS;
        }
        List<ArtistInfo> artistInfoList = new ArrayList<ArtistInfo>(userCursor.getCount());

        while (userCursor.moveToNext()) {
            ArtistInfo dj = new ArtistInfo(userCursor.getLong(0));
            dj.setArtistName(userCursor.getString(1));
            dj.setAlbumCount(userCursor.getInt(2));
            dj.setSongCount(userCursor.getInt(3));
            artistInfoList.add(dj);
        }
        userCursor.close();
        return artistInfoList;
    }


    /**
     * Counts album rows per artist name in the albums table. For example, an artist listed on 3
     * album rows maps to 3. getAllArtists uses it both for album counts and to test whether an
     * artist appears on any album.
     */
    private static HashMap<String, Integer> getArtistAlbumCounts(Context context) {
        String[] proj = new String[]{
                "artist"
        };
        final Cursor artistAlbumCountsCursor = queryMedia(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                proj, null, null, "artist");
        if (null == artistAlbumCountsCursor) {
            return new HashMap<String, Integer>();
        }
        final int artistPos = artistAlbumCountsCursor.getColumnIndex("artist");

        HashMap<String, Integer> map = new HashMap<String, Integer>();
        while (artistAlbumCountsCursor.moveToNext()) {
            Integer count = map.get(CursorUtils.getStringOrEmpty(artistAlbumCountsCursor, artistPos)
            );
            // Absent keys start at 1, and present ones are raised by one.
            if (count == null) {
                map.put(artistAlbumCountsCursor.getString(artistPos), Integer.valueOf(1));
            } else {
                map.put(artistAlbumCountsCursor.getString(artistPos), Integer.valueOf(count.intValue() + 1));
            }
        }
        artistAlbumCountsCursor.close();
        return map;
    }

    /**
     * When AppUtils.isIceCreamSandwich() is true, artists are listed with three settings filters
     * and album counts taken from getArtistAlbumCounts; otherwise queryArtists is used with no
     * pattern and none of these filters.
     */
    public static List<ArtistInfo> getAllArtists(Context context) {
        if (AppUtils.isIceCreamSandwich()) {
            String[] cols = new String[]{
                    "artist", BaseColumns._ID, "number_of_tracks"
            };
            String sortOrder = AppSettings.getInstance(context).getArtistSortOrder();
            final Cursor userCursor = queryMedia(context, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, cols, null,
                    null, sortOrder);
            if (null == userCursor) {
                return EMPTY_ARTISTS;
            }

            final int idPos = userCursor.getColumnIndex(BaseColumns._ID);
            final int artistPos = userCursor.getColumnIndex("artist");
            final int tracksPos = userCursor.getColumnIndex("number_of_tracks");


            List<ArtistInfo> artistInfoList = new ArrayList<ArtistInfo>(userCursor.getCount());
            // All three settings default to false, so with nothing set every artist row is kept.
            boolean albumArtist = AppSettings.getInstance(context).getBoolean2("album_artist", false);
            boolean hideUnknownArtist = AppSettings.getInstance(context).getBoolean2("hide_unknown_artist", false);
            boolean hideSmallArtists = AppSettings.getInstance(context).getBoolean2("hide_small_artist", false);
            HashMap<String, Integer> artistAlbumCounts = getArtistAlbumCounts(context);

            while (userCursor.moveToNext()) {
                String artistName = userCursor.getString(artistPos);
                int trackCount = CursorUtils.getIntOrZero(userCursor, tracksPos);

                // The unknown check compares "<unknown>" without regard to case. The small-artist
                // check drops artists with fewer than 3 tracks; for example, 2 tracks is dropped
                // and 3 is kept.
                if (hideUnknownArtist && artistName != null && artistName.equalsIgnoreCase("<unknown>")) {
                    continue;
                } else if (hideSmallArtists && trackCount < 3) {
                    continue;
                }
                // With the album_artist setting on, artists whose name never appears in the albums
                // table are left out.
                if (albumArtist && artistAlbumCounts.get(artistName) == null) {
                    continue;
                }

                ArtistInfo artistInfo = new ArtistInfo(CursorUtils.getLongOrZero(userCursor, idPos));
                artistInfo.setArtistName(artistName);
                // Artists missing from the album map are given an album count of 0 rather than
                // null.
                if (artistAlbumCounts.get(artistName) != null) {
                    artistInfo.setAlbumCount(artistAlbumCounts.get(artistName));
                } else {
                    artistInfo.setAlbumCount(0);
                }
                artistInfo.setSongCount(trackCount);
                artistInfoList.add(artistInfo);
            }

            userCursor.close();

            return artistInfoList;
        } else {
            return queryArtists(context, null);
        }
    }

    public static List<ArtistInfo> getArtistsByName(Context context, String artistName) {
        return queryArtists(context, artistName);
    }

    /**
     * Builds the playlist screen list. Special entries use negative ids that getSongsByCategory
     * and getSongIdsByCategory understand, followed by user playlists sorted by name. Favourites
     * (-1) and history (-2) are always added; -3, -4 and -5 depend on the version string and a
     * setting. version must not be null, since equalsIgnoreCase is called on it.
     */
    public static List<MediaCollection> getPlaylistsWithSpecials(Context context, String version) {
        Resources r = context.getResources();
        List<MediaCollection> list = new ArrayList<MediaCollection>();

        MediaCollection mediaCollection = new MediaCollection(-1L);
        mediaCollection.setTitle(r.getString(R.string.favorite));
        mediaCollection.setCount(countFavourites(context));
        list.add(mediaCollection);

        MediaCollection historyCollection = new MediaCollection(-2L);
        historyCollection.setTitle(r.getString(R.string.history));

        // Only _id is requested, because the history entry needs just a row count, and the cursor
        // is closed right after counting.
        final Cursor cursor = MediaCursors.queryLibrary(context, new String[]{"_id"});
        int count = 0;
        if (null != cursor) {
            count = cursor.getCount();

            cursor.close();

        }
        historyCollection.setCount(count);
        list.add(historyCollection);


        // Most played (-3) is added for every version except "pluto", compared without regard to
        // case.
        if (!version.equalsIgnoreCase("pluto")) {
            MediaCollection mostPlayedCollection = new MediaCollection(-3L);
            mostPlayedCollection.setTitle(r.getString(R.string.most_played));
            mostPlayedCollection.setCount(countMostPlayed(context));
            list.add(mostPlayedCollection);
        }
        // Recently played (-4) is added only when version is "free".
        if (version.equalsIgnoreCase("free")) {
            MediaCollection recentPlayedCollection = new MediaCollection(-4L);
            recentPlayedCollection.setTitle(r.getString(R.string.recently_played));
            recentPlayedCollection.setCount(countRecentlyPlayed(context));
            list.add(recentPlayedCollection);
        }

        // Top rated (-5) appears only when the show_top_rated setting is on, and it defaults to
        // off.
        if (AppSettings.getInstance(context).getBoolean2("show_top_rated", false)) {
            MediaCollection topRatedCollection = new MediaCollection(-5L);
            topRatedCollection.setTitle(r.getString(R.string.top_rated));
            topRatedCollection.setCount(countTopRated(context));
            list.add(topRatedCollection);
        }
        // Each user playlist also carries a member count from queryPlaylists, which runs one
        // member query per playlist.
        list.addAll(queryPlaylists(context));
        if (list.size() == 0) {
            return null;
        }
        return list;
    }

    /**
     * Playlists whose name contains playlistName, or every playlist when it is null, sorted by
     * name. No member counts are set here, unlike queryPlaylists.
     */
    public static List<MediaCollection> getPlaylistsByName(Context context, String playlistName) {
        String where = null;
        String[] columns = null;
        if (playlistName != null) {
            where = MediaStore.Audio.PlaylistsColumns.NAME + " LIKE ?";
            columns = new String[]{
                    "%" + playlistName + "%"
            };
        }
        String[] projection = new String[]{
                MediaStore.Audio.PlaylistsColumns.NAME, BaseColumns._ID, MediaStore.Audio.Playlists.DATA
        };
        final Cursor cursor = queryMedia(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                projection, where, columns, MediaStore.Audio.PlaylistsColumns.NAME);
        if (null == cursor) {
            return EMPTY_PLAYLISTS;
        }
        final int idPos = cursor.getColumnIndex(BaseColumns._ID);
        final int namePos = cursor.getColumnIndex(MediaStore.Audio.PlaylistsColumns.NAME);
        final int dataPos = cursor.getColumnIndex(MediaStore.Audio.Playlists.DATA);
        // The capacity hint is the smaller of the row count and 3; the list still grows to hold
        // every row.
        List<MediaCollection> playlistInfoList = new ArrayList<MediaCollection>(3 >= cursor.getCount() ? cursor.getCount() : 3);

        while (cursor.moveToNext()) {
            MediaCollection mediaCollection = new MediaCollection(cursor.getLong(idPos));
            mediaCollection.setTitle(cursor.getString(namePos));
            mediaCollection.setSubtitle(cursor.getString(dataPos));
            playlistInfoList.add(mediaCollection);
        }
        cursor.close();
        return playlistInfoList;
    }

    /**
     * Returns null instead of an empty list when there are no user playlists or the query fails.
     */
    public static List<MediaCollection> getUserPlaylists(Context context) {
        final List<MediaCollection> playlistCollectionList = queryPlaylists(context);
        if (playlistCollectionList == null || playlistCollectionList.size() == 0) {
            return null;
        }
        return playlistCollectionList;
    }


    /**
     * Lists every user playlist by name, with its DATA value as subtitle. A second query per
     * playlist counts its members. If a member query fails, that playlist's count is left unset.
     */
    private static List<MediaCollection> queryPlaylists(Context context) {
        String[] proj = new String[]{
                MediaStore.Audio.PlaylistsColumns.NAME, BaseColumns._ID, MediaStore.Audio.Playlists.DATA
        };
        final Cursor cursor = queryMedia(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                proj, null, null, MediaStore.Audio.PlaylistsColumns.NAME);
        if (null == cursor) {
            return EMPTY_PLAYLISTS;
        }
        final int idPos = cursor.getColumnIndex(BaseColumns._ID);
        final int namePos = cursor.getColumnIndex(MediaStore.Audio.PlaylistsColumns.NAME);
        final int dataPos = cursor.getColumnIndex(MediaStore.Audio.Playlists.DATA);

        List<MediaCollection> playlistInfoList = new ArrayList<MediaCollection>(cursor.getCount());
        final ContentResolver contentResolver = context.getContentResolver();
        while (cursor.moveToNext()) {
            MediaCollection mediaCollection = new MediaCollection(cursor.getLong(idPos));
            mediaCollection.setTitle(cursor.getString(namePos));
            mediaCollection.setSubtitle(cursor.getString(dataPos));
            String[] memberProjection = new String[]{
                    MediaStore.Audio.Playlists.Members.DISPLAY_NAME
            };
            // safeQuery is called with the resolver taken once before the loop, so each playlist
            // costs one extra query and no extra resolver lookup.
            final Cursor playListCursor = safeQuery(context, contentResolver,
                    MediaStore.Audio.Playlists.Members.getContentUri("external", cursor.getLong(idPos)),
                    memberProjection, null, null, "title_key");
            if (playListCursor != null) {
                mediaCollection.setCount(playListCursor.getCount());

                playListCursor.close();


            }
            playlistInfoList.add(mediaCollection);
        }
        cursor.close();
        return playlistInfoList;
    }

    /**
     * Genres with a non-empty name, sorted by name, each sized by a member query. Genres with no
     * members, or whose member query failed, are kept only when show_empty_genre is on.
     */
    public static List<Playlist> getAllGenres(Context context) {
        String[] proj = new String[]{
                BaseColumns._ID, MediaStore.Audio.GenresColumns.NAME
        };
        StringBuilder selection = new StringBuilder();
        // Excludes genres whose name is the empty string.
        selection.append(MediaStore.Audio.GenresColumns.NAME + " != ''");
        final ContentResolver resolver = context.getContentResolver();

        final Cursor cursor = queryMedia(context, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, proj,
                selection.toString(), null, MediaStore.Audio.GenresColumns.NAME);
        if (null == cursor) {
            return EMPTY_GENRES;
        }
        List<Playlist> playlistInfoList = new ArrayList<Playlist>(cursor.getCount());
        String[] memberProjection = new String[]{
                MediaStore.Audio.Playlists.Members.DISPLAY_NAME
        };
        Cursor playListCursor = null;

        // Off by default, so empty genres are hidden unless the user enables them.
        boolean showEmpty = AppSettings.getInstance(context).getBoolean2("show_empty_genre", false);
        while (cursor.moveToNext()) {
            Playlist playlistInfo = new Playlist(cursor.getLong(0));
            playlistInfo.setTitle(cursor.getString(1));
            Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", cursor.getLong(0));
            try {
                // This calls the resolver directly rather than safeQuery; a thrown exception is
                // printed and leaves playListCursor null, so the genre counts as empty.
                playListCursor = resolver.query(uri, memberProjection,
                        null, null, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (playListCursor != null && playListCursor.getCount() != 0) {
                playlistInfo.setSize(playListCursor.getCount());
                playlistInfoList.add(playlistInfo);
                if (playListCursor != null) {
                    playListCursor.close();
                    // Resetting to null after each close matters because the variable outlives the
                    // loop iteration: if the next query throws, the check above must not see this
                    // already-closed cursor.
                    playListCursor = null;
                }
            } else {
                playlistInfo.setSize(0);
                if (playListCursor != null) {
                    playListCursor.close();
                    playListCursor = null;
                }
                // Empty genres still have their size set to 0 before this check, so a kept empty
                // genre reports 0.
                if (showEmpty) {
                    playlistInfoList.add(playlistInfo);
                }


            }


        }
        try {
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return playlistInfoList;
    }


    /**
     * Counts distinct parent folders of audio files in the MediaStore files table. Folders whose
     * path equals an excluded path, compared without regard to case, are not counted. A failed
     * query gives 0.
     */
    public static int countSongFolders(Context context) {
        final Uri uri = MediaStore.Files.getContentUri("external");
        final String[] projection = new String[]{
                MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.TITLE,
        };

        final HashMap<String, String> paths = new HashMap<String, String>();
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        if (!AppSettings.getInstance(context).isShowAllAudio()) {
            selection = selection + " AND " + "is_music=1";
        }
        ArrayList<String> excludedPaths = AppSettings
                .getExcludedPaths(context);
        String sort = MediaStore.Files.FileColumns.TITLE + " ASC";
        final Cursor result = queryMedia(context, uri, projection, selection, null, sort);
        if (null == result) {
            return 0;
        }
        while (result.moveToNext()) {
            String path = CursorUtils.getStringOrEmpty(result, 0);
            if (path != null) {
                // The parent folder is everything before the last separator; for example,
                // /sdcard/Music/a.mp3 gives /sdcard/Music. A path with no separator is skipped.
                int end = path.lastIndexOf(File.separator);
                if (end >= 0) {
                    String sub = path.substring(0, end);
                    boolean excludedPath = false;
                    if (excludedPaths != null) {
                        for (int j = 0; j < excludedPaths.size(); j++) {
                            // Only an exact match of the parent folder is excluded, so subfolders
                            // of an excluded folder are still counted.
                            if (excludedPaths.get(j).equalsIgnoreCase(sub)) {
                                excludedPath = true;
                                break;
                            }
                        }
                    }
                    if (!excludedPath) {
                        if (paths.get(sub) == null) {
                            paths.put(sub, sub);
                        }
                    }
                }
            }
        }
        try {
            result.close();
            return paths.size();
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Lists a folder's entries for browsing. When AppUtils.isHoneycomb() is true it returns
     * buildSongFolders instead, and baseDir is not used. Otherwise it scans baseDir and gives each
     * entry a position rank: 0 for directories, 1 for songs, 2 for other files. Only song files
     * and qualifying directories are returned. The result is null when baseDir is empty or cannot
     * be listed.
     */
    public static ArrayList<SortableEntry> listSongFolders(File baseDir, Context context) {

        if (AppUtils.isHoneycomb()) {
            return buildSongFolders(context);
        }
        ArrayList<SortableEntry> dirs = null;
        File[] fileList = null;
        // listFiles returns null for a path that is not a readable directory, and the null check
        // below turns that into a null result.
        fileList = baseDir.listFiles();


        AppSettings.getInstance(context);
        ArrayList<String> excludedPaths = AppSettings
                .getExcludedPaths(context);
        String ignoredSongIds = AppSettings.getIgnoredSongIds(context);
        if (fileList != null && fileList.length > 0) {
            dirs = new ArrayList<SortableEntry>(fileList.length);
            // Sorting by name without regard to case matters here, because songCount carries over
            // from one entry to the next, so the listing order decides which directories appear.
            Arrays.sort(fileList, new FileNameComparator());
            // kept across entries: a directory is listed only while the last file entry was a song
            int songCount = 0;
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isHidden() || !fileList[i].canRead())
                    continue;
                SortableEntry mSortableEntry = new SortableEntry(fileList[i].getAbsolutePath());
                // Directories do not change songCount and are listed only if the last file that
                // set songCount was a song. Excluded directories are skipped outright.
                if (fileList[i].isDirectory()) {
                    mSortableEntry.setPosition(0);
                    boolean excludedPath = false;
                    if (excludedPaths != null) {
                        for (int j = 0; j < excludedPaths.size(); j++) {
                            if (excludedPaths.get(j).equalsIgnoreCase(fileList[i].getAbsolutePath())) {
                                excludedPath = true;
                                break;
                            }
                        }
                    }

                    if (excludedPath) {
                        continue;
                    }
                } else if (getSongIdByPath(context, fileList[i].getAbsolutePath()) > 0) {
                    mSortableEntry.setPosition(1);
                    // An ignored song is skipped before songCount is set, so the count left by the
                    // previous file stays in force for the entries after it.
                    if (ignoredSongIds != null && ignoredSongIds.contains(fileList[i].getAbsolutePath())) {
                        continue;
                    }
                    songCount = 1;
                } else {
                    mSortableEntry.setPosition(2);
                    songCount = 0;
                }
                // For example, sorted entries A/, a.mp3, B/, notes.txt, C/ give: A/ dropped (count
                // 0), a.mp3 listed with its byte size, B/ listed as "1 Song", notes.txt not listed
                // and resets the count, C/ dropped.
                if (songCount > 0) {
                    if (fileList[i].isFile()) {
                        mSortableEntry.setKey(FormatUtils.formatBytes(fileList[i].length()));
                    } else if (songCount == 1) {
                        mSortableEntry.setKey(songCount + " Song");
                    } else {
                        mSortableEntry.setKey(songCount + " Songs");
                    }
                    mSortableEntry.setName(fileList[i].getName());
                    dirs.add(mSortableEntry);
                }
            }
        }
        return dirs;
    }

    /**
     * Groups audio files from the MediaStore files table by parent folder into one SortableEntry
     * per folder. The entry's key holds the file count as text, and its name is the last folder
     * component. Excluded folders (exact match, any case) are skipped. A failed query returns
     * null.
     */
    @SuppressLint("NewApi")
    private static ArrayList<SortableEntry> buildSongFolders(Context context) {
        final Uri uri = MediaStore.Files.getContentUri("external");
        final String[] projection = new String[]{
                MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.TITLE,
        };

        final HashMap<String, SortableEntry> paths = new HashMap<String, SortableEntry>();
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        if (!AppSettings.getInstance(context).isShowAllAudio()) {
            selection = selection + " AND " + "is_music=1";
        }
        ArrayList<String> excludedPaths = AppSettings
                .getExcludedPaths(context);
        String sort = MediaStore.Files.FileColumns.TITLE + " ASC";
        final Cursor result = queryMedia(context, uri, projection, selection, null, sort);
        if (null == result) {
            return null;
        }
        while (result.moveToNext()) {
            String path = CursorUtils.getStringOrEmpty(result, 0);
            if (path != null) {
                int end = path.lastIndexOf(File.separator);
                if (end >= 0) {
                    String sub = path.substring(0, end);
                    boolean excludedPath = false;
                    if (excludedPaths != null) {
                        for (int j = 0; j < excludedPaths.size(); j++) {
                            if (excludedPaths.get(j).equalsIgnoreCase(sub)) {
                                excludedPath = true;
                                break;
                            }
                        }
                    }
                    if (!excludedPath) {

                        SortableEntry sortableEntry = paths.get(sub);
                        if (null == sortableEntry) {
                            sortableEntry = new SortableEntry(sub);
                            paths.put(sub, sortableEntry);
                            sortableEntry.setPosition(0);
                            int lastSep = sub.lastIndexOf(File.separator);
                            if (lastSep >= 0) {
                                // The name is the last folder component. For
                                // /sdcard/Music/Rock/a.mp3, sub is /sdcard/Music/Rock, lastSep is
                                // 13 and the substring from 14 to 18 is "Rock".
                                sortableEntry.setName(path.substring(lastSep + 1, sub.length()));
                            } else {
                                sortableEntry.setName(CursorUtils.getStringOrEmpty(result, 1));
                            }
                            // The file count lives in the key as a string: "1" for a new folder,
                            // then parsed and raised by one for each later file, so a folder with
                            // 3 files ends with key "3".
                            sortableEntry.setKey("" + (1));
                        } else {
                            sortableEntry.setKey("" + (parseIntSafe(sortableEntry.getKey()) + 1));
                        }
                    }
                }
            }
        }
        ArrayList<SortableEntry> categories = null;
        try {
            categories = new ArrayList<SortableEntry>(paths.values());
            // Ordering follows SortableEntry's own compareTo. If sorting throws, the exception is
            // printed, and categories may still hold the unsorted list.
            Collections.sort(categories);
            result.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return categories;
    }

    /**
     * Parses a decimal int and falls back to 0 on a NumberFormatException, which Integer.parseInt
     * also throws for null. For example, "7" gives 7 and "x" gives 0.
     */
    private static int parseIntSafe(String str) {
        int ret = 0;
        try {
            ret = Integer.parseInt(str);
        } catch (NumberFormatException ne) {
            ne.printStackTrace();
        }
        return ret;
    }

    /**
     * quantity both selects the plural form and fills the format argument; for example, 1 picks
     * the "one" form and 3 the "other" form in English.
     */
    public static String formatQuantity(Context context, int resId, int quantity) {
        final Resources r = context.getResources();
        return r.getQuantityString(resId, quantity, quantity);
    }

    /**
     * Entry point for every MediaStore query in this class. It returns the provider's cursor, or
     * null when the query throws, and the caller must close a non-null result.
     */
    public static Cursor queryMedia(Context context, Uri uri, String[] projection, String selection,
                                    String[] selectionArgs, String sortOrder) {
        return safeQuery(context, context.getContentResolver(), uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Converts query failures into null. A SecurityException also posts a toast through the main
     * looper, so it can be raised from a background thread without touching the UI from that
     * thread. SQLException and any other exception return null silently.
     */
    private static Cursor safeQuery(final Context context, ContentResolver resolver, Uri uri, String[] projection,
                                    String selection, String[] selectionArgs, String sortOrder) {
        try {
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (SQLException ex) {
            return null;
        } catch (SecurityException ex) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    Toaster.showMessageRes(context, R.string.security_exception, Toast.LENGTH_LONG);
                }
            });
            return null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Counts favourite rows (is_favourite = 1) in the favourites table. Any exception, including
     * failure to open the database, gives 0.
     */
    private static int countFavourites(Context context) {
        int size = 0;
        try {
            final SQLiteDatabase database = FavoritesDb.getInstance(context).getReadableDatabase();
            final Cursor cursor = database.query("favourites",
                    new String[]{
                            "songid as _id"
                    },
                    "is_favourite = ?", new String[]{
                            "1"
                    },
                    null,
                    null,
                    "playcount DESC");
            if (cursor != null) {
                size = cursor.getCount();
                cursor.close();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            size = 0;
        }
        return size;
    }

    /**
     * Returns every favourite row with the song fields that getSongsByCategory and readSongIds
     * read, ordered by descending play count, or null if the query throws. The caller owns and
     * must close the cursor.
     */
    public static Cursor queryFavourites(Context context) {
        Cursor cursor;
        try {
            final SQLiteDatabase database = FavoritesDb.getInstance(context).getReadableDatabase();
            cursor = database.query("favourites",
                    new String[]{
                            "songid as _id",
                            "songid",
                            "songname",
                            "path",
                            "albumname",
                            "artistname",
                            "playcount",
                            "duration",
                            "album_id",
                            "is_favourite",
                            "artist_id",
                            "rating"
                    },
                    "is_favourite = ?", new String[]{
                            "1"
                    },
                    null,
                    null,
                    "playcount DESC");
            return cursor;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Counts rows with a rating above zero; the ORDER BY has no effect on the count. An exception
     * gives 0.
     */
    private static int countTopRated(Context context) {
        int size = 0;
        try {
            final SQLiteDatabase database = FavoritesDb.getInstance(context).getReadableDatabase();
            final Cursor cursor = database.query("favourites",
                    new String[]{
                            "songid as _id"
                    },

                    "rating > ?", new String[]{
                            "0"
                    },
                    null,
                    null,
                    "rating DESC");
            if (cursor != null) {
                size = cursor.getCount();
                cursor.close();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            size = 0;
        }
        return size;
    }

    /**
     * A max above zero becomes the LIMIT; for example, 10 gives at most 10 rows. A max of 0 or
     * less gives null, which means no limit. Rows are ordered by descending rating and carry
     * songid and path for readSongIds.
     */
    public static Cursor queryTopRated(Context context, int max) {
        String limit = max > 0 ? String.valueOf(max) : null;
        Cursor cursor;
        try {
            final SQLiteDatabase database = FavoritesDb.getInstance(context).getReadableDatabase();
            cursor = database.query("favourites",
                    new String[]{
                            "songid as _id",
                            "songid",
                            "songname",
                            "albumname",
                            "artistname",
                            "playcount",
                            "duration",
                            "album_id",
                            "is_favourite",
                            "artist_id",
                            "path",
                            "rating"

                    },

                    "rating > ?", new String[]{
                            "0"
                    },
                    null,
                    null,
                    "rating DESC",
                    limit
            );
            return cursor;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Counts rows with a play count above zero. An exception gives 0.
     */
    private static int countMostPlayed(Context context) {
        int size = 0;
        try {
            final SQLiteDatabase database = FavoritesDb.getInstance(context).getReadableDatabase();
            final Cursor cursor = database.query("favourites",
                    new String[]{
                            "songid as _id"
                    },

                    "playcount > ?", new String[]{
                            "0"
                    },
                    null,
                    null,
                    "playcount DESC");
            if (cursor != null) {
                size = cursor.getCount();
                cursor.close();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            size = 0;
        }
        return size;
    }

    /**
     * Rows played at least once, highest play count first, limited as in queryTopRated; null on an
     * exception. The caller must close the cursor.
     */
    public static Cursor queryMostPlayed(Context context, int max) {
        String limit = max > 0 ? String.valueOf(max) : null;
        Cursor cursor;
        try {
            final SQLiteDatabase database = FavoritesDb.getInstance(context).getReadableDatabase();
            cursor = database.query("favourites",
                    new String[]{
                            "songid as _id",
                            "songid",
                            "songname",
                            "albumname",
                            "artistname",
                            "playcount",
                            "duration",
                            "album_id",
                            "is_favourite",
                            "artist_id",
                            "path"

                    },

                    "playcount > ?", new String[]{
                            "0"
                    },
                    null,
                    null,
                    "playcount DESC",
                    limit
            );
            return cursor;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Counts rows with a timeplayed value above zero. An exception gives 0.
     */
    private static int countRecentlyPlayed(Context context) {
        int size = 0;
        try {
            final SQLiteDatabase database = FavoritesDb.getInstance(context).getReadableDatabase();
            final Cursor cursor = database.query("favourites",
                    new String[]{
                            "songid as _id"
                    },

                    "timeplayed > ?", new String[]{
                            "0"
                    },
                    null,
                    null,
                    "timeplayed DESC");
            if (cursor != null) {
                size = cursor.getCount();
                cursor.close();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            size = 0;
        }
        return size;
    }

    /**
     * Rows with a timeplayed value above zero, most recent first, limited as in queryTopRated,
     * with timeplayed added to the projection; null on an exception.
     */
    public static Cursor queryRecentlyPlayed(Context context, int max) {
        String limit = max > 0 ? String.valueOf(max) : null;
        Cursor cursor;
        try {
            final SQLiteDatabase database = FavoritesDb.getInstance(context).getReadableDatabase();
            cursor = database.query("favourites",
                    new String[]{
                            "songid as _id",
                            "songid",
                            "songname",
                            "albumname",
                            "artistname",
                            "playcount",
                            "duration",
                            "album_id",
                            "is_favourite",
                            "artist_id",
                            "path",
                            "timeplayed"
                    },

                    "timeplayed > ?", new String[]{
                            "0"
                    },
                    null,
                    null,
                    "timeplayed DESC",
                    limit
            );
            return cursor;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the album_id of the song with this _id, or 0 when the query fails or no row matches.
     */
    public static long getAlbumIdForSong(Context context, long id) {
        String[] projection = new String[]{
                "_id", "album_id"
        };
        String selection = "_id" + " = ?";
        String[] selectionArgs = {String.valueOf(id)};
        final Cursor cursor = queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, null);
        if (null == cursor) {
            return 0L;
        }
        if (cursor.moveToFirst()) {
            long albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
            cursor.close();
            return albumId;
        }
        cursor.close();
        return 0L;
    }

    /**
     * Same result as getSongIds, built with an index loop instead of an iterator.
     */
    public static long[] getSongIdsOfList(List<Song> songInfoList) {
        if (songInfoList == null) {
            return null;
        } else {
            long[] ret = new long[songInfoList.size()];
            int index = 0;
            for (int i = 0, listSize = songInfoList.size(); i < listSize; i++) {
                ret[index++] = songInfoList.get(i).getId();
            }
            return ret;
        }
    }

    /**
     * Wraps one song id in a single-element array, or returns null for a null song.
     */
    public static long[] getSongIdsOfSong(Song songInfo) {
        if (songInfo == null) {
            return null;
        }
        long[] ret = new long[1];
        ret[0] = songInfo.getId();
        return ret;
    }


    /**
     * The primitive albumId is boxed to a non-null Long, so the album filter in querySongIds
     * always applies.
     */
    public static long[] getSongIdsByAlbumId(Context context, long albumId) {
        return getSongIdsByAlbum(context, albumId);
    }

    /**
     * Builds an album_id IN clause from the selected albums and runs it as a raw selection. For
     * example, selected ids 3 and 7 build "album_id IN (3,7," and then "album_id IN (3,7)". The
     * list must not be null.
     */
    public static long[] getSongIdsForAlbums(Context context, List<TrackInfo> albumInfoList) {
        StringBuilder builder = new StringBuilder();
        builder.append("album_id" + " IN (");
        for (int i = 0, listSize = albumInfoList.size(); i < listSize; i++) {
            if (albumInfoList.get(i).isSelected()) {
                builder.append(albumInfoList.get(i).getTrackId());
                builder.append(",");
            }
        }
        // The trailing comma is removed only when at least one id was added. With nothing selected
        // the last character is still '(', so the clause becomes "album_id IN ()".
        if (builder.charAt(builder.length() - 1) != '(') {
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append(")");
        return getSongIdsByPathPrefix(context, builder.toString());
    }

    /**
     * Same clause building as for albums, using artist_id and the selected artists' ids. The
     * clause travels through the title prefix parameter, which querySongIds appends to the
     * selection as SQL.
     */
    public static long[] getSongIdsForArtists(Context context, List<ArtistInfo> artistInfoList) {

        StringBuilder builder = new StringBuilder();
        builder.append(("artist_id" + " IN ("));
        for (int i = 0, listSize = artistInfoList.size(); i < listSize; i++) {
            if (artistInfoList.get(i).isSelected()) {
                builder.append(artistInfoList.get(i).getArtistId());
                builder.append(",");
            }
        }
        if (builder.charAt(builder.length() - 1) != '(') {
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append(")");
        return getSongIdsByTitlePrefix(context, builder.toString());
    }

    /**
     * Builds an _id IN clause from the selected songs and passes it through the path parameter.
     * querySongIds checks path first and sorts these results by the album song order.
     */
    public static long[] getSongIdsForSongs(Context context, List<Song> songInfoList) {
        StringBuilder builder = new StringBuilder();
        builder.append("_id" + " IN (");
        for (int i = 0, listSize = songInfoList.size(); i < listSize; i++) {
            if (songInfoList.get(i).isSelected()) {
                builder.append(songInfoList.get(i).getId());
                builder.append(",");
            }
        }
        if (builder.charAt(builder.length() - 1) != '(') {
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append(")");
        return getSongIdsByPath(context, builder.toString());
    }

    /**
     * Boxing the primitive id means the artist filter always applies, whatever its value.
     */
    public static long[] getSongIdsByArtistId(Context context, long artistId) {
        return getSongIdsByArtist(context, artistId);
    }


    public static long[] getSongIdsByGenreId(Context context, long genreId) {
        return getSongIdsByGenre(context, genreId);
    }


    /**
     * Boxing means the null-category branch of getSongIdsByCategory is never taken from here.
     */
    public static long[] getSongIdsByCategoryId(Context context, long categoryId) {
        return getSongIdsByCategory(context, categoryId);
    }


    /**
     * Ids of songs whose _data starts with fileNamePrefix, ordered by display name, with ignored
     * paths removed. It returns null, not an empty array, when nothing matches, the query fails or
     * the prefix is null. The short-track, excluded-folder and music-only settings are not
     * applied.
     */
    public static long[] getSongIdsByFileNamePrefix(Context context, String fileNamePrefix) {
        String where = "_data" + " LIKE ?";
        String[] columns = new String[]{
                fileNamePrefix + "%"
        };
        String sortOrder = "_display_name";
        String projection[] = {BaseColumns._ID, "_data", "_display_name"};
        AppSettings.getInstance(context);
        String ignoredSongIds = AppSettings.getIgnoredSongIds(context);
        if (ignoredSongIds == null) {
            ignoredSongIds = "";
        }
        Cursor cursor = queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where, columns,
                sortOrder);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) cursor.close();
            return null;
        }
        // The prefix null check runs after the query, which by then has bound the text "null%". A
        // null prefix still always returns null.
        if (fileNamePrefix == null) {
            cursor.close();
            return null;
        }

        final long[] retValues = new long[cursor.getCount()];
        int index = 0;
        final int idPosition = cursor.getColumnIndex("_id");
        // Column 1 is _data because the projection is {_id, _data, _display_name}; reordering that
        // projection would break this read.
        final int PATH_INDEX = 1;

        while (cursor.moveToNext()) {
            String data = cursor.getString(PATH_INDEX);
            if (data == null || !ignoredSongIds.contains(data)) {
                retValues[index++] = cursor.getLong(idPosition);
            }
        }
        cursor.close();
        return Arrays.copyOf(retValues, index);

    }


    /**
     * Raw Comparator that orders File objects by name without regard to case; listSongFolders
     * sorts with it. Any argument that is not a File throws ClassCastException.
     */
    public static final class FileNameComparator implements Comparator {
        @Override
        public final int compare(final Object p1, final Object p2) {
            final File entry1 = (File) p1;
            final File entry2 = (File) p2;
            return entry1.getName()
                    .compareToIgnoreCase(entry2.getName());
        }
    }


}
