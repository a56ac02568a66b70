/*
 * Runs four media queries with the same query string on a background thread and merges them into
 * one flat list. Each non-empty group is preceded by its localized section title. Songs, albums,
 * artists and playlists appear in that fixed order, and the list is wrapped in an ItemsPage
 * together with the song count.
 */
package us.syvitro.marine.loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.ellipse.R;
import us.syvitro.loader.AsyncLoader;
import us.syvitro.marine.model.ItemsPage;
import us.syvitro.model.TrackInfo;
import us.syvitro.model.ArtistInfo;
import us.syvitro.model.MediaCollection;
import us.syvitro.model.Song;
import us.syvitro.util.MediaQueries;

/**
 * {@link AsyncLoader} that fetches the search results for every media type
 */
public final class SearchResultsLoader extends AsyncLoader {

    /**
     * Name or prefix filter passed unchanged to every MediaQueries call below.
     */
    private String query;

    public SearchResultsLoader(final Context context, final String query) {
        super(context);
        this.query = query;
    }

    @Override
    public final Object loadInBackground() {
        // Section titles and media items share one list
        final ArrayList collections = new ArrayList();
        final List<Song> songs = MediaQueries.getSongsByTitlePrefix(getContext(), query);

        // Null and empty results are skipped alike, so a section title is never added without
        // items under it.
        if (songs != null && !songs.isEmpty()) {
            collections.add(getContext().getString(R.string.songs));
            collections.addAll(songs);
        }

        final List<TrackInfo> albums = MediaQueries.getAlbumsByName(getContext(), query);
        if (albums != null && !albums.isEmpty()) {
            collections.add(getContext().getString(R.string.albums));
            collections.addAll(albums);
        }

        final List<ArtistInfo> artists = MediaQueries.getArtistsByName(getContext(), query);
        if (artists != null && !artists.isEmpty()) {
            collections.add(getContext().getString(R.string.artists));
            collections.addAll(artists);
        }

        final List<MediaCollection> playlists = MediaQueries.getPlaylistsByName(getContext(), query);

        if (playlists != null && !playlists.isEmpty()) {
            collections.add(getContext().getString(R.string.playlists));
            collections.addAll(playlists);
        }

        // The count comes only from songs, e.g. 0 songs and 3 albums give a 4-element list (title
        // plus 3 albums) and a count of 0.
        return new ItemsPage(collections, songs != null ? songs.size() : 0);

    }
}
