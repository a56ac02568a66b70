package us.syvitro.loaders;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.loader.AsyncLoader;
import us.syvitro.model.Song;
import us.syvitro.util.MediaQueries;

/**
 * Loader for the most played songs (built-in list -3), highest play count first. A max of 0 or
 * less keeps every song, otherwise only the first max.
 */
public final class MostPlayedLoader extends AsyncLoader<List<Song>> {

	private final int max;

	public MostPlayedLoader(Context context, int max) {
		super(context);
		this.max = max;
	}

	@Override
	public final List<Song> loadInBackground() {
		final List<Song> songs = MediaQueries.getSongsByCategory(getContext(), -3L);
		if (max > 0 && songs.size() > max) {
			return new ArrayList<Song>(songs.subList(0, max));
		}
		return songs;
	}
}
