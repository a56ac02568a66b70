package us.syvitro.loaders;

import android.content.Context;

import java.util.List;

import us.syvitro.loader.AsyncLoader;
import us.syvitro.model.Song;
import us.syvitro.util.MediaQueries;

/**
 * Loader for the songs of one album, artist, genre, playlist or folder, whichever id is given
 * first in that order. With nothing given it loads all songs.
 */
public final class TracksLoader extends AsyncLoader<List<Song>> {

	private final Long artistId;
	private final Long albumId;
	private final Long playlistId;
	private final Long genreId;
	private final Long trackArtistId;
	private final String folderPath;

	public TracksLoader(Context context, Long artistId, Long albumId, Long playlistId,
			Long genreId, Long trackArtistId, String folderPath) {
		super(context);
		this.artistId = artistId;
		this.albumId = albumId;
		this.playlistId = playlistId;
		this.genreId = genreId;
		this.trackArtistId = trackArtistId;
		this.folderPath = folderPath;
	}

	@Override
	public final List<Song> loadInBackground() {
		final Context context = getContext();
		if (albumId != null) {
			// An album opened from an artist page keeps only that artist's tracks. A negative
			// track artist id means none was passed.
			if (trackArtistId != null && trackArtistId >= 0) {
				return MediaQueries.getSongsByAlbumAndArtist(context, albumId, trackArtistId);
			}
			return MediaQueries.getSongsByAlbum(context, albumId);
		} else if (artistId != null) {
			return MediaQueries.getSongsByArtistId(context, artistId);
		} else if (genreId != null) {
			return MediaQueries.getSongsByGenreId(context, genreId);
		} else if (playlistId != null) {
			// Negative ids are the built-in lists, the others MediaStore playlists.
			return MediaQueries.getSongsByCategory(context, playlistId);
		} else if (folderPath != null) {
			return MediaQueries.getSongsByPathPrefix(context, folderPath);
		}
		return MediaQueries.getAllSongs(context);
	}
}
