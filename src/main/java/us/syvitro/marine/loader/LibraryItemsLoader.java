/*
 * Builds the library screen's mixed list, in which plain strings act as section headers and the
 * items placed after each one belong to that section.
 */
package us.syvitro.marine.loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.ellipse.R;
import us.syvitro.loader.AsyncLoader;
import us.syvitro.marine.model.LibraryItem;
import us.syvitro.model.MediaCollection;
import us.syvitro.util.MediaQueries;

public final class LibraryItemsLoader extends AsyncLoader {

	public LibraryItemsLoader (Context context) {
		super(context);
	}

	@Override
	public final Object loadInBackground() {
		List<Object> list = new ArrayList<Object>(10);
		list.add("All Music");
		// Both fixed entries carry negative ids and song counts queried from the media store each
		// time the loader runs.
		list.add(new LibraryItem(-7L, "All Songs", MediaQueries.countSongs(getContext()), R.drawable.ic_library_music_white_24dp));
		list.add(new LibraryItem(-6L, "Folders", MediaQueries.countSongFolders(getContext()), R.drawable.icon_folderblue));
		final List<MediaCollection> playLists = MediaQueries.getPlaylistsWithSpecials(getContext(), "ellipse");
		// A null result skips the playlist header entirely, while an empty but non-null list still
		// adds the header with nothing under it.
		if (playLists != null) {
			list.add("PlayList");
			list.addAll(playLists);
		}
		return list;
	}

}
