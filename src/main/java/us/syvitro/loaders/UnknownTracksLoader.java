package us.syvitro.loaders;

import android.content.Context;

import java.util.List;

import us.syvitro.loader.AsyncLoader;
import us.syvitro.model.Song;
import us.syvitro.util.MediaQueries;

/**
 * Loader for the top rated songs (built-in list -5), highest rating first.
 */
public final class UnknownTracksLoader extends AsyncLoader<List<Song>> {

	public UnknownTracksLoader(Context context) {
		super(context);
	}

	@Override
	public final List<Song> loadInBackground() {
		return MediaQueries.getSongsByCategory(getContext(), -5L);
	}
}
