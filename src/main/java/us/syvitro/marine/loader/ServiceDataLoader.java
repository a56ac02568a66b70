package us.syvitro.marine.loader;

import android.content.Context;

import us.syvitro.loader.AsyncLoader;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.util.PlaybackUtils;

/**
 * Loader that turns the given playback service into its data snapshot.
 */
public final class ServiceDataLoader extends AsyncLoader {

	private IMusicService service;

	public ServiceDataLoader (Context context, IMusicService service) {
		super(context);
		this.service = service;
	}

	@Override
	public final Object loadInBackground() {
		// Uses the service reference held since construction. Nothing is cached here.
		return PlaybackUtils.buildServiceData(service);
	}

}
