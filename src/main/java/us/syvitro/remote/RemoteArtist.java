package us.syvitro.remote;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * An artist as the online artwork service knows it.
 */
public final class RemoteArtist extends ArtworkSource {

	private final String artistId;

	private RemoteArtist(JSONObject artist, String requested) {
		super(artist);
		// The service's own spelling of the name identifies the artist in album lookups.
		this.artistId = artist.optString("name", requested);
	}

	/**
	 * Looks the artist up under exactly this id (the name the service lists it under). Null
	 * when the service doesn't know it or can't be reached.
	 */
	public static RemoteArtist fromId(Context context, String artistId) {
		if (TextUtils.isEmpty(artistId)) {
			return null;
		}
		final JSONObject artist = query(context, "artist.getinfo", "artist", "artist", artistId);
		return artist == null ? null : new RemoteArtist(artist, artistId);
	}

	/**
	 * Like fromId, but lets the service correct the spelling of the name.
	 */
	public static RemoteArtist fromName(Context context, String name) {
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		final JSONObject artist = query(context, "artist.getinfo", "artist", "artist", name, "autocorrect", "1");
		return artist == null ? null : new RemoteArtist(artist, name);
	}

	public String getArtistId() {
		return artistId;
	}
}
