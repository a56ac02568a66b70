package us.syvitro.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import us.syvitro.db.FavoritesDb;
import us.syvitro.model.ArtistInfo;
import us.syvitro.model.MediaCollection;
import us.syvitro.model.Playlist;
import us.syvitro.model.Song;
import us.syvitro.model.TrackInfo;
import us.syvitro.stubs.media.MediaStoreProvider;
import us.syvitro.testing.TestMusic;

/** The app's media queries over a scanned folder of three tagged songs. */
@RunWith(RobolectricTestRunner.class)
public class MediaQueriesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void scannedSongsAlbumsArtistsGenresAndAPlaylistReadBack() throws Exception {
        MediaStoreProvider store = TestMusic.installMediaStore();
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        File[] files = TestMusic.makeLibrary(dir);
        assertEquals(3, store.scan(dir));

        // songs in title order; this Song constructor keeps the file path in artworkPath and the
        // formatted duration in durationText
        List<Song> songs = MediaQueries.getAllSongs(context);
        assertEquals(3, songs.size());
        Song evening = songs.get(0);
        Song morning = songs.get(1);
        Song solo = songs.get(2);
        assertEquals("Evening", evening.getTitle());
        assertEquals("Ben Ortiz", evening.getArtistName());
        assertEquals("Harbour Lights", evening.getAlbumName());
        assertEquals(files[1].getAbsolutePath(), evening.getArtworkPath());
        assertEquals("0:03", evening.getDurationText());
        assertEquals("Morning", morning.getTitle());
        assertEquals("0:06", morning.getDurationText());
        assertEquals("Solo", solo.getTitle());
        assertEquals("Quiet Roads", solo.getAlbumName());

        List<TrackInfo> albums = MediaQueries.getAllAlbums(context);
        assertEquals(2, albums.size());
        TrackInfo harbour = albums.get(0);
        assertEquals("Harbour Lights", harbour.getAlbum());
        assertEquals("Ada Lane", harbour.getArtist());
        assertEquals(2, harbour.getTrackNumber());
        assertEquals("Quiet Roads", albums.get(1).getAlbum());
        assertEquals(1, albums.get(1).getTrackNumber());
        assertArrayEquals(new long[] {morning.getId(), evening.getId()},
                MediaQueries.getSongIdsByAlbum(context, harbour.getTrackId()));
        // the embedded cover of "Morning" is the album's art; "Quiet Roads" has none
        assertNotNull(ArtworkLoader.getAlbumArt(context, harbour.getTrackId()));
        assertNull(ArtworkLoader.getAlbumArt(context, albums.get(1).getTrackId()));

        // Ben Ortiz sings on two albums, but only "Quiet Roads" is his own album row
        List<ArtistInfo> artists = MediaQueries.getAllArtists(context);
        assertEquals(2, artists.size());
        assertEquals("Ada Lane", artists.get(0).getArtistName());
        assertEquals(1, artists.get(0).getAlbumCount());
        ArtistInfo ben = artists.get(1);
        assertEquals("Ben Ortiz", ben.getArtistName());
        assertEquals(1, ben.getAlbumCount());
        assertEquals(2, ben.getSongCount());
        assertEquals(2, MediaQueries.getAlbumsByArtistId(context, ben.getArtistId(), null).size());
        assertArrayEquals(new long[] {solo.getId(), evening.getId()},
                MediaQueries.getSongIdsByArtist(context, ben.getArtistId()));

        List<Playlist> genres = MediaQueries.getAllGenres(context);
        assertEquals(2, genres.size());
        assertEquals("Blues", genres.get(0).getTitle());
        assertEquals(1, genres.get(0).getSize());
        assertEquals("Jazz", genres.get(1).getTitle());
        assertEquals(2, genres.get(1).getSize());
        List<Song> jazz = MediaQueries.getSongsByGenreId(context, genres.get(1).getPlaylistId());
        assertEquals("Morning", jazz.get(0).getTitle());
        assertEquals("Solo", jazz.get(1).getTitle());

        // a playlist written as the app's playlist code writes it
        ContentResolver resolver = context.getContentResolver();
        ContentValues name = new ContentValues();
        name.put(MediaStore.Audio.Playlists.NAME, "Drive");
        long playlistId = ContentUris.parseId(resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, name));
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        long[] order = {solo.getId(), morning.getId(), evening.getId()};
        for (int i = 0; i < order.length; i++) {
            ContentValues member = new ContentValues();
            member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, order[i]);
            member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i);
            resolver.insert(members, member);
        }
        name.put(MediaStore.Audio.Playlists.NAME, "Night Drive");
        resolver.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, name,
                MediaStore.Audio.Playlists._ID + " = ?", new String[] {String.valueOf(playlistId)});
        List<MediaCollection> playlists = MediaQueries.getUserPlaylists(context);
        assertEquals(1, playlists.size());
        assertEquals("Night Drive", playlists.get(0).getTitle());
        assertEquals(3, playlists.get(0).getCount());

        MediaStore.Audio.Playlists.Members.moveItem(resolver, playlistId, 0, 2);
        List<Song> tracks = MediaQueries.getSongsByCategory(context, playlistId);
        assertEquals("Morning", tracks.get(0).getTitle());
        assertEquals("Evening", tracks.get(1).getTitle());
        assertEquals("Solo", tracks.get(2).getTitle());

        resolver.delete(members, MediaStore.Audio.Playlists.Members.AUDIO_ID + "=" + morning.getId(), null);
        assertArrayEquals(new long[] {evening.getId(), solo.getId()},
                MediaQueries.getSongIdsByCategory(context, playlistId));

        resolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Playlists._ID + " = ?", new String[] {String.valueOf(playlistId)});
        assertNull(MediaQueries.getUserPlaylists(context));
    }

    @Test
    public void hiddenSongsExcludedFoldersAndRatingsShapeTheIdLists() throws Exception {
        MediaStoreProvider store = TestMusic.installMediaStore();
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        File[] files = TestMusic.makeLibrary(dir);
        store.scan(dir);
        List<Song> songs = MediaQueries.getAllSongs(context);
        Song evening = songs.get(0);
        Song morning = songs.get(1);
        Song solo = songs.get(2);

        // a hidden song drops out of the id lists and leaves no id 0 behind
        AppSettings.ignoreSong(morning, Robolectric.setupActivity(Activity.class), false);
        long harbour = MediaQueries.getAllAlbums(context).get(0).getTrackId();
        assertArrayEquals(new long[] {evening.getId()}, MediaQueries.getSongIdsByAlbum(context, harbour));
        assertArrayEquals(new long[] {evening.getId(), solo.getId()},
                MediaQueries.getSongIdsByFileNamePrefix(context, dir.getPath()));

        // a song is found by its path while another folder is excluded
        AppSettings.excludePath(new File(dir, "Podcasts").getPath(), context);
        assertEquals("Solo", MediaQueries.getSongByPath(context, files[2].getAbsolutePath()).getTitle());

        // a rated song makes up the top rated collection
        FavoritesDb.getInstance(context).saveFavorite(solo.getId(), "Solo", "Quiet Roads", "Ben Ortiz",
                9000L, 1L, 1L, files[2].getAbsolutePath(), 3.5f);
        assertArrayEquals(new long[] {solo.getId()}, MediaQueries.getSongIdsByCategory(context, -5L));
    }
}
