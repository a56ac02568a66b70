/*
 * Asks PlaybackUtils for the rating through the music service interface given at construction, so
 * that service must still be usable when the load runs.
 */
package us.syvitro.marine.loader;

import android.content.Context;

import us.syvitro.loader.AsyncLoader;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.util.PlaybackUtils;

/**
 * Loader for the rating of the current track.
 */
public final class RatingLoader extends AsyncLoader {

	private IMusicService service;

	public RatingLoader (Context context, IMusicService service) {
		super(context);
		this.service = service;
	}

	@Override
	public final Object loadInBackground() {
		return PlaybackUtils.getRating(service);
	}

}
