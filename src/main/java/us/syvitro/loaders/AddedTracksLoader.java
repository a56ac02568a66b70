package us.syvitro.loaders;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.loader.AsyncLoader;
import us.syvitro.model.Song;
import us.syvitro.util.MediaQueries;

/**
 * Loader for the recently played songs (built-in list -4), last played first. A max of 0 or less
 * keeps every song, otherwise only the first max.
 */
public final class AddedTracksLoader extends AsyncLoader<List<Song>> {

	private final int max;

	public AddedTracksLoader(Context context, int max) {
		super(context);
		this.max = max;
	}

	@Override
	public final List<Song> loadInBackground() {
		final List<Song> songs = MediaQueries.getSongsByCategory(getContext(), -4L);
		if (max > 0 && songs.size() > max) {
			return new ArrayList<Song>(songs.subList(0, max));
		}
		return songs;
	}
}
