package us.syvitro.remote;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.EnumMap;
import java.util.Map;

/**
 * An artist or album found by the online artwork service, with its image URLs by size.
 * <p>
 * The service answers GET {base}?method=artist.getinfo&artist=NAME or
 * method=album.getinfo&artist=NAME&album=TITLE (format=json) with
 * {"artist"|"album": {"name": ..., "image": [{"#text": url, "size": "small|...|extralarge"}]}},
 * or with {"error": code, "message": ...} when it knows no such item. Its base URL is the
 * "artwork_service_url" preference, else the "artwork.service.url" system property, else a
 * service on this device.
 */
public abstract class ArtworkSource {

	static final String PREF_SERVICE_URL = "artwork_service_url";

	static final String PROPERTY_SERVICE_URL = "artwork.service.url";

	static final String DEFAULT_SERVICE_URL = "http://127.0.0.1:8089/2.0/";

	private static final int TIMEOUT_MS = 10000;

	private final Map<ImageSize, String> urls = new EnumMap<ImageSize, String>(ImageSize.class);

	ArtworkSource(JSONObject item) {
		final JSONArray images = item.optJSONArray("image");
		if (images == null) {
			return;
		}
		for (int i = 0; i < images.length(); i++) {
			final JSONObject image = images.optJSONObject(i);
			if (image == null) {
				continue;
			}
			final String url = image.optString("#text", "");
			// Empty URLs mean the service has no image of that size.
			if (url.length() > 0) {
				urls.put(ImageSize.fromName(image.optString("size", "")), url);
			}
		}
	}

	/**
	 * Null when the service listed no image of that size.
	 */
	public String getUrl(ImageSize size) {
		return urls.get(size);
	}

	static String getServiceUrl(Context context) {
		String url = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_SERVICE_URL, null);
		if (TextUtils.isEmpty(url)) {
			url = System.getProperty(PROPERTY_SERVICE_URL, DEFAULT_SERVICE_URL);
		}
		return url;
	}

	/**
	 * Runs one service method with the given name/value parameter pairs and returns the object
	 * under resultKey. Null when the service can't be reached, answers with an error or has no
	 * such object.
	 */
	static JSONObject query(Context context, String method, String resultKey, String... params) {
		HttpURLConnection connection = null;
		try {
			final StringBuilder url = new StringBuilder(getServiceUrl(context));
			url.append(url.indexOf("?") < 0 ? '?' : '&').append("method=").append(encode(method));
			for (int i = 0; i + 1 < params.length; i += 2) {
				url.append('&').append(encode(params[i])).append('=').append(encode(params[i + 1]));
			}
			url.append("&format=json");
			connection = (HttpURLConnection) new URL(url.toString()).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			final JSONObject response = new JSONObject(read(connection.getInputStream()));
			if (response.has("error")) {
				return null;
			}
			return response.optJSONObject(resultKey);
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String encode(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value, "UTF-8");
	}

	private static String read(InputStream in) throws IOException {
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
