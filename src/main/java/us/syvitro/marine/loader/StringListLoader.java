/*
 * Loads one of two stored string lists from AppSettings, chosen by the list type given at
 * construction.
 */
package us.syvitro.marine.loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.loader.AsyncLoader;
import us.syvitro.util.AppSettings;

public final class StringListLoader extends AsyncLoader {

	private int listType;

	public StringListLoader(final Context context, final int listType) {
		super(context);
		this.listType = listType;
	}

	@Override
	public final Object loadInBackground() {
		List<String> list = null;
		// Type 0 selects the ignored-song list, and every other value selects the excluded paths.
		if ( listType == 0 ) {
			AppSettings.getInstance(getContext());
			list = AppSettings.getIgnoredSongList(getContext());
		} else {
			AppSettings.getInstance(getContext());
			list = AppSettings.getExcludedPaths(getContext());
		}
		// A missing list becomes an empty one, so callers never receive null.
		if ( list == null ) {
			list = new ArrayList<String>(0);
		}
		return list;
	}
}
