package us.syvitro.loaders;

import android.content.Context;

import java.util.List;

import us.syvitro.loader.AsyncLoader;
import us.syvitro.model.TrackInfo;
import us.syvitro.util.MediaQueries;

/**
 * Loader for the albums of the library, or of one artist when an artist id is given.
 */
public final class AlbumLoader extends AsyncLoader<List<TrackInfo>> {

	private final Long artistId;

	private final String artistName;

	public AlbumLoader(Context context, Long artistId, String artistName) {
		super(context);
		this.artistId = artistId;
		this.artistName = artistName;
	}

	@Override
	public final List<TrackInfo> loadInBackground() {
		if (artistId == null) {
			return MediaQueries.getAllAlbums(getContext());
		}
		// A negative id gives null, which the album strip treats as no albums.
		return MediaQueries.getAlbumsByArtistId(getContext(), artistId, artistName);
	}
}
