package us.syvitro.loaders;

import android.content.Context;

import java.util.List;

import us.syvitro.loader.AsyncLoader;
import us.syvitro.model.MediaCollection;
import us.syvitro.util.MediaQueries;

/**
 * Loader for the built-in lists of the given edition followed by the user playlists.
 */
public final class PlaylistLoader extends AsyncLoader<List<MediaCollection>> {

	private final String version;

	public PlaylistLoader(Context context, String version) {
		super(context);
		this.version = version;
	}

	@Override
	public final List<MediaCollection> loadInBackground() {
		return MediaQueries.getPlaylistsWithSpecials(getContext(), version);
	}
}
