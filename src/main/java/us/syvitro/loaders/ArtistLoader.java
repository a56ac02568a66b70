/*
 * Loads the artist list off the main thread by handing the loader's context to
 * MediaQueries.getAllArtists and returning that list unchanged.
 */
package us.syvitro.loaders;

import android.content.Context;

import java.util.List;

import us.syvitro.loader.AsyncLoader;
import us.syvitro.model.ArtistInfo;
import us.syvitro.util.MediaQueries;

/**
 * Loader for all artists, filtered by the artist settings.
 */
public final class ArtistLoader extends AsyncLoader<List<ArtistInfo>> {

	public ArtistLoader(Context context) {
		super(context);
	}

	@Override
	public final List<ArtistInfo> loadInBackground() {
		return MediaQueries.getAllArtists(getContext());
	}
}
