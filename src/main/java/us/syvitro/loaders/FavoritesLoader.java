package us.syvitro.loaders;

import android.content.Context;

import java.util.List;

import us.syvitro.loader.AsyncLoader;
import us.syvitro.model.Song;
import us.syvitro.util.MediaQueries;

/**
 * Loader for the favourite songs (built-in list -1), most played first.
 */
public final class FavoritesLoader extends AsyncLoader<List<Song>> {

	public FavoritesLoader(Context context) {
		super(context);
	}

	@Override
	public final List<Song> loadInBackground() {
		return MediaQueries.getSongsByCategory(getContext(), -1L);
	}
}
