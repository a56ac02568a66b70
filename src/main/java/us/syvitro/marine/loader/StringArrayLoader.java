/*
 * Loads the equalizer preset names from the EqualizerDatabase singleton on the loader thread,
 * passing the context along for the lookup.
 */
package us.syvitro.marine.loader;

import android.content.Context;

import us.syvitro.loader.AsyncLoader;
import us.syvitro.marine.audio.EqualizerDatabase;

public final class StringArrayLoader extends AsyncLoader<String[]> {

	public StringArrayLoader (Context context) {
		super(context);

	}

	@Override
	public final String[] loadInBackground() {
		return EqualizerDatabase.getInstance(getContext())
				.getPresetNames(getContext());
	}

}
