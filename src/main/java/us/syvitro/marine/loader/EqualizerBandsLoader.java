/*
 * Fetches the stored equalizer band values from the EqualizerDatabase singleton off the main
 * thread and returns them as an int array.
 */
package us.syvitro.marine.loader;

import android.content.Context;

import us.syvitro.loader.AsyncLoader;
import us.syvitro.marine.audio.EqualizerDatabase;

public final class EqualizerBandsLoader extends AsyncLoader<int[]> {

	public EqualizerBandsLoader (Context context) {
		super(context);

	}

	@Override
	public final int[] loadInBackground() {
		 return EqualizerDatabase.getInstance(getContext())
                 .getEqualizerBands();
	}

}
