package us.syvitro.loaders;

import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import us.syvitro.loader.AsyncLoader;
import us.syvitro.model.Song;
import us.syvitro.util.MediaQueries;

/**
 * Loader for the add-tracks screen: every song, with the songs already in the playlist marked
 * selected. A null playlist id marks none.
 */
public final class PlaylistTracksLoader extends AsyncLoader<List<Song>> {

	private final Long playlistId;

	public PlaylistTracksLoader(Context context, Long playlistId) {
		super(context);
		this.playlistId = playlistId;
	}

	@Override
	public final List<Song> loadInBackground() {
		final List<Song> songs = MediaQueries.getAllSongs(getContext());
		if (playlistId == null) {
			return songs;
		}
		final long[] memberIds = MediaQueries.getSongIdsByCategory(getContext(), playlistId);
		if (memberIds == null || memberIds.length == 0) {
			return songs;
		}
		final Set<Long> members = new HashSet<Long>(memberIds.length);
		for (long id : memberIds) {
			members.add(id);
		}
		for (Song song : songs) {
			song.setSelected(members.contains(song.getId()));
		}
		return songs;
	}
}
