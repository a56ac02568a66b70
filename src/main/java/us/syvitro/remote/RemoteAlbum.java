package us.syvitro.remote;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * An album as the online artwork service knows it.
 */
public final class RemoteAlbum extends ArtworkSource {

	private RemoteAlbum(JSONObject album) {
		super(album);
	}

	/**
	 * Looks up the album of that title by the artist with the given service id (see
	 * RemoteArtist.getArtistId). Null when the service doesn't know it or can't be reached.
	 */
	public static RemoteAlbum find(Context context, String artistId, String albumName) {
		if (TextUtils.isEmpty(artistId) || TextUtils.isEmpty(albumName)) {
			return null;
		}
		final JSONObject album = query(context, "album.getinfo", "album", "artist", artistId, "album", albumName);
		return album == null ? null : new RemoteAlbum(album);
	}
}
