package us.syvitro.loaders;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.loader.AsyncLoader;
import us.syvitro.model.Song;
import us.syvitro.util.MediaQueries;

/**
 * Loader for the recently added section of the personalized page: the newest songs of the
 * library (the head of built-in list -2, which the section's button opens in full).
 */
public final class RecentlyAddedLoader extends AsyncLoader<List<Song>> {

	/**
	 * Rows shown in the section.
	 */
	private static final int MAX_SONGS = 5;

	public RecentlyAddedLoader(Context context) {
		super(context);
	}

	@Override
	public final List<Song> loadInBackground() {
		final List<Song> songs = MediaQueries.getSongsByCategory(getContext(), -2L);
		if (songs.size() > MAX_SONGS) {
			return new ArrayList<Song>(songs.subList(0, MAX_SONGS));
		}
		return songs;
	}
}
