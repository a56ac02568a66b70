/*
 * Builds the starting directory from the path stored in AppSettings, then asks MediaQueries for
 * the song folders under it on the loader's background thread.
 */
package us.syvitro.loaders;

import android.content.Context;

import java.io.File;
import java.util.List;

import us.syvitro.loader.AsyncLoader;
import us.syvitro.model.SortableEntry;
import us.syvitro.util.MediaQueries;
import us.syvitro.util.AppSettings;

/**
 * Loader for the music folders, starting from the stored initial directory.
 */
public final class FolderLoader extends AsyncLoader<List<SortableEntry>> {

	public FolderLoader(Context context) {
		super(context);
	}

	@Override
	public final List<SortableEntry> loadInBackground() {
		// The stored path is wrapped as given, with no existence check here.
		final File baseDir = new File(AppSettings.getInitialDir(getContext()));
		return MediaQueries.listSongFolders(baseDir, getContext());
	}
}
