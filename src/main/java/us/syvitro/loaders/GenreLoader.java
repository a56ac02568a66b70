package us.syvitro.loaders;

import android.content.Context;

import java.util.List;

import us.syvitro.loader.AsyncLoader;
import us.syvitro.model.Playlist;
import us.syvitro.util.MediaQueries;

/**
 * Loader for the genres, each as a Playlist holding its member count.
 */
public final class GenreLoader extends AsyncLoader<List<Playlist>> {

	public GenreLoader(Context context) {
		super(context);
	}

	@Override
	public final List<Playlist> loadInBackground() {
		return MediaQueries.getAllGenres(getContext());
	}
}
