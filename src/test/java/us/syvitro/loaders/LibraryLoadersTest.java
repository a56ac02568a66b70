package us.syvitro.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.Loader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.syvitro.db.FavoritesDb;
import us.syvitro.model.MediaCollection;
import us.syvitro.model.Song;
import us.syvitro.model.TrackInfo;
import us.syvitro.testing.TestMusic;
import us.syvitro.util.MediaQueries;

/** The library loaders on the media store stand-in, over the three songs TestMusic makes. */
@RunWith(RobolectricTestRunner.class)
public class LibraryLoadersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private File dir;

    @Before
    public void scanLibrary() throws Exception {
        dir = new File(context.getFilesDir(), "Music");
        TestMusic.makeLibrary(dir);
        // Every count and index below assumes exactly these three songs.
        assertEquals(3, TestMusic.installMediaStore().scan(dir));
    }

    @Test
    public void albumsAreLoadedOnceAndDeliveredFromTheCache() throws Exception {
        // Null artist id and name: every album in the library.
        AlbumLoader loader = new AlbumLoader(context, null, null);
        final List<List<TrackInfo>> delivered = new ArrayList<>();
        // Each delivery is appended, so the test can count how many the loader made.
        loader.registerListener(0, new Loader.OnLoadCompleteListener<List<TrackInfo>>() {
            @Override
            public void onLoadComplete(Loader<List<TrackInfo>> l, List<TrackInfo> data) {
                delivered.add(data);
            }
        });
        loader.startLoading();
        // Up to 500 rounds of 10 ms sleep plus a main-looper idle give the background load time to
        // post its result.
        for (int i = 0; i < 500 && delivered.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, delivered.size());
        List<TrackInfo> albums = delivered.get(0);
        // Three songs fall into two albums. The first, Harbour Lights, carries 2 in its track
        // number, matching the two tracks TracksLoader returns for it below.
        assertEquals(2, albums.size());
        TrackInfo harbour = albums.get(0);
        assertEquals("Harbour Lights", harbour.getAlbum());
        assertEquals(2, harbour.getTrackNumber());

        // Started again, the loader hands out the same result without loading it anew.
        loader.stopLoading();
        // The restart delivers at once, with no looper idling, and assertSame shows it reuses the
        // earlier list object.
        loader.startLoading();
        assertEquals(2, delivered.size());
        assertSame(albums, delivered.get(1));

        // An artist page lists that artist's albums; an album opened there keeps that artist's tracks.
        long adaId = -1;
        for (Song song : MediaQueries.getAllSongs(context)) {
            // A song's artist id is kept as its "date modified".
            if (song.getTitle().equals("Morning")) adaId = song.getArtistId();
        }
        // Filtered to Ada Lane, only one of the two albums remains.
        List<TrackInfo> adaAlbums = new AlbumLoader(context, adaId, "Ada Lane").loadInBackground();
        assertEquals(1, adaAlbums.size());
        // The album entry's track id serves as the album id for TracksLoader.
        long harbourId = harbour.getTrackId();
        // With only the album id given, both Harbour Lights tracks come back. Adding Ada Lane's id
        // in the first and sixth places narrows them to Morning.
        assertEquals(2, new TracksLoader(context, null, harbourId, null, null, -1L, null).loadInBackground().size());
        List<Song> adaTracks = new TracksLoader(context, adaId, harbourId, null, null, adaId, null).loadInBackground();
        assertEquals(1, adaTracks.size());
        assertEquals("Morning", adaTracks.get(0).getTitle());
    }

    @Test
    public void playlistTracksAndTheAddTracksScreenReadThePlaylist() {
        ContentResolver resolver = context.getContentResolver();
        ContentValues name = new ContentValues();
        name.put("name", "Road Trip");
        long playlistId = ContentUris.parseId(resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, name));
        List<Song> all = MediaQueries.getAllSongs(context);
        // The songs at library indexes 2 and 0 get play_order 1 and 2, so the expected order
        // follows play_order, not library order.
        Song first = all.get(2);
        Song second = all.get(0);
        int order = 1;
        for (Song song : new Song[] {first, second}) {
            ContentValues member = new ContentValues();
            member.put("audio_id", song.getId());
            member.put("play_order", order++);
            resolver.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), member);
        }

        List<Song> tracks = new TracksLoader(context, null, null, playlistId, null, null, null).loadInBackground();
        assertEquals(2, tracks.size());
        assertEquals(first.getId(), tracks.get(0).getId());
        assertEquals(second.getId(), tracks.get(1).getId());

        List<Song> choices = new PlaylistTracksLoader(context, playlistId).loadInBackground();
        // The add-tracks screen lists all three library songs. Only the one not in the playlist,
        // index 1, is expected to be unselected.
        assertEquals(3, choices.size());
        for (Song song : choices) {
            assertEquals(song.getId() != all.get(1).getId(), song.isSelected());
        }

        MediaCollection roadTrip = null;
        for (MediaCollection collection : new PlaylistLoader(context, "ellipse").loadInBackground()) {
            if (collection.getCollectionId() == playlistId) roadTrip = collection;
        }
        assertNotNull(roadTrip);
        assertEquals("Road Trip", roadTrip.getTitle());
        // The count equals the two member rows inserted above.
        assertEquals(2, roadTrip.getCount());
    }

    @Test
    public void favouritesMostPlayedRecentlyPlayedAndTopRatedComeFromThePlayStats() throws Exception {
        List<Song> all = MediaQueries.getAllSongs(context);
        FavoritesDb db = FavoritesDb.getInstance(context);
        // Played once, twice and three times; the first one is a favourite, the last one rated.
        for (int i = 0; i < all.size(); i++) {
            Song song = all.get(i);
            for (int plays = 0; plays <= i; plays++) {
                db.setFavorite(song.getId(), song.getTitle(), song.getAlbumName(), song.getArtistName(),
                        song.getDuration(), song.getAlbumId(), i == 0, song.getArtistId(),
                        song.getArtworkPath(), true);
                // The 5 ms pause gives each play its own timeplayed, so "recently played" has a
                // strict order.
                Thread.sleep(5);
            }
        }
        Song last = all.get(2);
        // Only the last song gets a rating (4f).
        db.saveFavorite(last.getId(), last.getTitle(), last.getAlbumName(), last.getArtistName(),
                last.getDuration(), last.getAlbumId(), last.getArtistId(), last.getArtworkPath(), 4f);

        List<Song> favourites = new FavoritesLoader(context).loadInBackground();
        // Only song 0 was set as favourite.
        assertEquals(1, favourites.size());
        assertEquals(all.get(0).getId(), favourites.get(0).getId());

        // A limit of 0 is expected to return all three songs, led by song 2 with three plays. A
        // limit of 2 keeps the top two, with song 1 (two plays) second.
        List<Song> mostPlayed = new MostPlayedLoader(context, 0).loadInBackground();
        assertEquals(3, mostPlayed.size());
        assertEquals(all.get(2).getId(), mostPlayed.get(0).getId());
        List<Song> topTwo = new MostPlayedLoader(context, 2).loadInBackground();
        assertEquals(2, topTwo.size());
        assertEquals(all.get(1).getId(), topTwo.get(1).getId());

        // Song 2 was played last, so a limit of 1 gives just it.
        List<Song> recent = new AddedTracksLoader(context, 1).loadInBackground();
        assertEquals(1, recent.size());
        assertEquals(all.get(2).getId(), recent.get(0).getId());
        db.resetTimePlayed(all.get(2).getId());
        // Clearing song 2's play time leaves song 1, played after song 0, as the most recent.
        assertEquals(all.get(1).getId(), new AddedTracksLoader(context, 0).loadInBackground().get(0).getId());

        // Only the rated song is listed.
        List<Song> topRated = new UnknownTracksLoader(context).loadInBackground();
        assertEquals(1, topRated.size());
        assertEquals(last.getId(), topRated.get(0).getId());
    }

    @Test
    public void recentlyAddedListsTheNewestSongsFirst() {
        List<Song> all = MediaQueries.getAllSongs(context);
        Song newest = all.get(1);
        ContentValues added = new ContentValues();
        // date_added is in seconds, so this sets it 60 s after now and makes song 1 the newest.
        added.put("date_added", System.currentTimeMillis() / 1000 + 60);
        context.getContentResolver().update(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, newest.getId()), added, null, null);

        // All three songs come back, newest first.
        List<Song> history = new MediaCursors(context).loadInBackground();
        assertEquals(3, history.size());
        assertEquals(newest.getId(), history.get(0).getId());
        List<Song> section = new RecentlyAddedLoader(context).loadInBackground();
        assertEquals(newest.getId(), section.get(0).getId());
        // The recently added section holds at most five songs and, with three in the library, at
        // least one.
        assertTrue(section.size() <= 5);
        assertFalse(section.isEmpty());
    }
}
