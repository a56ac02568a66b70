/*
 * Fetches the stored sound-effect settings from the EqualizerDatabase singleton off the main
 * thread and returns them as an int array.
 */
package us.syvitro.marine.loader;

import android.content.Context;

import us.syvitro.loader.AsyncLoader;
import us.syvitro.marine.audio.EqualizerDatabase;

public final class SoundEffectsLoader extends AsyncLoader<int[]> {

	public SoundEffectsLoader (Context context) {
		super(context);

	}

	@Override
	public final int[] loadInBackground() {
		return EqualizerDatabase.getInstance(getContext())
                .getSoundEffects();
	}

}
