package us.syvitro.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import us.syvitro.model.Song;
import us.syvitro.model.TrackInfo;
import us.syvitro.remote.ArtworkSource;
import us.syvitro.remote.ImageSize;
import us.syvitro.remote.RemoteAlbum;
import us.syvitro.remote.RemoteArtist;
import us.syvitro.storage.StorageUtils;

/**
 * Loader for album artworks
 */
public final class ArtworkLoader {

	private static ArtworkLoader sInstance;

	/**
	 * Created on first call and reused afterwards.
	 */
	public static ArtworkLoader getInstance() {
		if (sInstance == null)
			sInstance = new ArtworkLoader();
		return sInstance;
	}

	/**
	 * Null yields 2 and an unparsable string yields 0. No caller's switch has a case for 0, so
	 * such keys load nothing.
	 */
	private static int parseIntOrDefault(String s) {
		if (s == null)
			return 2;
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Null and unparsable input both yield 0.
	 */
	private static long parseLongOrDefault(String s) {
		if (s == null)
			return 0;
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Uses the same "[type]_[id]" naming as loadArtwork and downloadImage for type 2. For example,
	 * songId 42 gives "2_42".
	 */
	public static File getCacheFile(Context context, long songId) {
		return new File(StorageUtils.getAppDirectory(context, "PlayerImagesCaches"), "2_" + songId);
	}

	public static Bitmap getBitmap(Context context, String path) {
		return loadArtwork(context, path, false);
	}

	/**
	 * Matches on the leading type digit of "[type]_[id]" names, so this removes the type 2 (album)
	 * files. Returns how many were deleted.
	 */
	public int deleteAlbumCacheFiles(Context context) {
		return deleteMatchingFiles(context, new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				return filename != null && filename.startsWith("2");
			}

		});
	}

	/**
	 * Removes the type 3 files, which are the ones the artist image lookup writes.
	 */
	public int deleteArtistCacheFiles(Context context) {
		return deleteMatchingFiles(context, new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				return filename != null && filename.startsWith("3");
			}

		});
	}

	public int deleteAllCacheFiles(Context context) {
		return deleteMatchingFiles(context, new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				return true;
			}

		});
	}

	/**
	 * Counts only files actually deleted. A missing directory or a failed listing gives 0.
	 */
	private static int deleteMatchingFiles(Context context, FilenameFilter filter) {
		int count = 0;
		File dir = StorageUtils.getAppDirectory(context, "PlayerImagesCaches");
		if (dir.exists()) {
			File[] files = dir.listFiles(filter);
			if (files != null) {
				for (int i = files.length - 1; i >= 0; i--) {
					if (files[i].delete())
						count++;
				}
			}
		}
		return count;
	}

	/**
	 * @param path The artwork key, split by ';' into its type, id and lookup names
	 * @param allowDownload True to allow remotely downloading the artwork if it is not cached
	 * @return The artwork, or null if it could not be loaded
	 */
	public static Bitmap loadArtwork(Context context, String path, boolean allowDownload) {
		Bitmap bitmap = null;

		// Example: "x;2;uri;A;B" gives the type "2" at index 1, the id source at index 2 and the
		// lookup names at indexes 3 and 4. Type 3 reads only index 3.
		String[] split = path.split(";");

		File dir = StorageUtils.getAppDirectory(context, "PlayerImagesCaches");

		// The id part of the cache name comes from the URI at index 2.
		String songId = MediaQueries.getIdFromUriString(split[2]);

		// Cached files are named [type]_[id]
		final File cacheFile = new File(dir, split[1] + "_" + songId);

		// Try to load a previously-cached file
		if (cacheFile.exists()) {
			// A cached file that fails to decode falls through to the remote lookup instead of
			// returning null.
			bitmap = decodeBitmap(cacheFile.toString());

			if (bitmap != null) {
				return bitmap;
			}
		}

		// The network is tried only after a cache miss, and allowDownload is passed into the
		// connectivity check.
		if (AppUtils.isNetworkConnected(context, allowDownload)) {
			// Try to fetch the album art online
			String url;
			// Types 1 and 2 pass both names and type 3 passes only the first. Type 1 gets null,
			// since fetchRemoteArtworkUrl handles only types 2 and 3.
			switch (parseIntOrDefault(split[1])) {
				case 1:
					url = fetchRemoteArtworkUrl(context, split[3], split[4], parseIntOrDefault(split[1]));
					break;
				case 2:
					url = fetchRemoteArtworkUrl(context, split[3], split[4], parseIntOrDefault(split[1]));
					break;
				case 3:
					url = fetchRemoteArtworkUrl(context, split[3], null, parseIntOrDefault(split[1]));
					break;
				default:
					url = null;
					break;
			}

			if (url != null) {
				Log.v("url", url);
				// The download is written straight to the cache file, so a success here is also
				// found by the cache check on the next call.
				final File result = downloadImage(context, url, songId, split[1]);
				if (result != null) {
					bitmap = decodeBitmap(result.toString());
					if (bitmap != null)
						return bitmap;
				}
			}
		}

		return null;
	}

	/**
	 * Tries sizes from largest to smallest and returns the first URL present, or null if there is
	 * none.
	 */
	private static String getBestImageUrl(ArtworkSource source) {
		final ImageSize[] sizes = {
						ImageSize.EXTRALARGE, ImageSize.LARGE, ImageSize.MEDIUM, ImageSize.SMALL, ImageSize.UNKNOWN
		};

		for (ImageSize size : sizes) {
			final String url = source.getUrl(size);
			if (url != null) {
				return url;
			}
		}

		return null;
	}

	/**
	 * @param type The type of remote artwork to download
	 * @return The URL of the artwork, or null if none was found
	 */
	private static String fetchRemoteArtworkUrl(Context context, String album, String artist, int type) {
		String url = null;

		switch (type) {

			case 2:
				if (!TextUtils.isEmpty(album) && !TextUtils.isEmpty(artist)) {

					if (AppSettings.getInstance(context).getBoolean2("download_missing_artwork", true)) {

						// The first name resolves the remote artist, and the second name selects
						// the album within that artist.
						final RemoteArtist art = RemoteArtist.fromId(context, album);
						if (art != null) {
							final RemoteAlbum alb = RemoteAlbum.find(context, art.getArtistId(), artist);
							if (alb != null) {
								url = getBestImageUrl(alb);
							}
						}
					}
				}
				break;
			case 3:

				if (!TextUtils.isEmpty(album)) {

					if (AppSettings.getInstance(context).getBoolean2("download_missing_artist_images", true)) {
						final RemoteArtist art = RemoteArtist.fromName(context, album);
						if (art != null) {
							url = getBestImageUrl(art);
						}
					}

				}
				break;

		}

		return url;
	}

	/**
	 * Calculate a valid inSampleSize for use in
	 * {@link android.graphics.BitmapFactory.Options#inSampleSize}
	 * which uses the minimum amount of memory without giving up too much quality.
	 *
	 * @param options This should be the options passed to
	 *            {@link BitmapFactory#decodeStream(java.io.InputStream, android.graphics.Rect, android.graphics.BitmapFactory.Options)}
	 * @return A new sample size used to scale down the bitmap
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// An image within both bounds keeps a sample size of 1.
		if (height > reqHeight || width > reqWidth) {

			if (width > height) {
				// Scales by the shorter side. Example: 3000x2000 against 1024x1024 gives
				// round(2000/1024) = 2.
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}

			// This offers some additional logic in case the image has a strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might still
			// end up being too large to fit into memory, so this will take that
			// into account.
			final float totalPixels = width * height;
			// The cap is twice the requested area, which is 2,097,152 pixels for 1024x1024. Here
			// 6,000,000 / (2*2) = 1,500,000 is below the cap, so the size stays 2.
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}

	/**
	 * Downloads the image at the given URL into the cache directory
	 */
	private static File downloadImage(Context context, String downloadUrl, String songId, String type) {
		HttpURLConnection urlConnection = null;
		BufferedOutputStream outStream = null;
		InputStream in = null;

		File exDir = StorageUtils.getAppDirectory(context, "PlayerImagesCaches");

		// Creates the cache directory on first download. mkdir creates only the last level.
		if (!exDir.exists()) {
			exDir.mkdir();
		}

		try {
			// This is the "[type]_[id]" name that loadArtwork and the cache readers look for.
			File path = new File(exDir, type + "_" + songId);
			Log.v("filepath", path.getPath() + "  " + path.getName());

			URL url = new URL(downloadUrl);

			urlConnection = (HttpURLConnection) url.openConnection();

			// Any status other than 200 writes nothing and returns null.
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = new BufferedInputStream(urlConnection.getInputStream(), 1024);

				// FileOutputStream creates or truncates the file, so a new download replaces an
				// older cached copy.
				outStream = new BufferedOutputStream(new FileOutputStream(path), 1024);

				// Copy the response into the cache file
				int ch;
				while ((ch = in.read()) != -1) {
					outStream.write(ch);
				}

				// The finally block closes the output stream before the caller decodes the file,
				// which flushes the buffered bytes.
				return path;
			}
		} catch (IOException e) {
			// IO failures are logged and reported as null.
			e.printStackTrace();
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

		return null;
	}

	/**
	 * Decodes a sampled-down bitmap from the given file
	 */
	private static Bitmap decodeSampledBitmap(String file, int width, int height) {
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the dimensions and allocates no pixels. The sample size
			// cannot be chosen without it.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file, o);

			// Find the correct scale value
			o.inSampleSize = calculateInSampleSize(o, width, height);
			// This must be reset, or the second decode would also return no bitmap.
			o.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(file, o);

		} catch (OutOfMemoryError e) {
			// An out-of-memory error is reported as null.
			e.printStackTrace();
		}
		return null;
	}

	private static Bitmap decodeBitmap(String file) {
		// The sample size is rounded, so results can exceed 1024. For example, 3000x2000 at size 2
		// decodes to 1500x1000.
		return decodeSampledBitmap(file, 1024, 1024);
	}

	/**
	 * Loads a bitmap for a "custom:" artwork key
	 *
	 * @return A {@link Bitmap} representing the image contained. <strong>This can be null</strong>
	 */
	public static Bitmap loadCustomArtwork(Context context, String url) {
		// Keys without the "custom:" prefix return null.
		if (url.startsWith("custom:")) {
			// Index 0 is "custom:" and index 1 is the type, matching the layout ArtworkUrlBuilder
			// produces.
			final String[] split = url.split(";");

			final ArtworkLoader loader = ArtworkLoader.getInstance();
			// Collage edge of 200dp. At densityDpi 480 this is 600 px.
			final int dem = (int) loader.dpToPx(context, 200);
			switch (parseIntOrDefault(split[1])) {
				case 1:
					// A sixth field holds the artwork path. String.split drops trailing empty
					// fields, so without a path only five remain and index 2 is loaded as a URI
					// instead.
					if (split.length > 5) {
						// Index 2 is parsed as the album id used for the media store fallback.
						return loader.loadEmbeddedArtwork(context, parseLongOrDefault(split[2]), split[5]);
					} else {
						return loader.loadBitmapFromUri(context, split[2]);
					}
				case 2:
					return loader.loadBitmapFromUri(context, split[2]);
				case 3:
					if (split.length > 2) {
						// Index 2 is the artist id whose albums form the collage.
						return loader.createCollageForAlbum(parseLongOrDefault(split[2]), context, dem, dem);
					}
					break;
				case 4:
					if (split.length > 2) {
						// The playlist id is passed as -1, so the genre id is used whenever it is
						// positive.
						return loader.loadCollageById(parseLongOrDefault(split[2]), -1, context, dem, dem);
					}
					break;
				case 5:
					if (split.length > 2) {
						// The genre id is passed as -1, which routes the lookup to the playlist
						// id.
						return loader.loadCollageById(-1, parseLongOrDefault(split[2]), context, dem, dem);
					}
					break;
				case 6:
					final String prefix = split[2];
					if (prefix == null) {
						return null;
					}
					return loader.createCollageFromSongs(MediaQueries.getSongsByPathPrefix(context, prefix), context, dem, dem);
				case 7:
					final String path = split[2];
					Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path, 1);
					if (thumb == null) {
						thumb = ThumbnailUtils.createVideoThumbnail(path, 1);
					}
					return thumb;
				default:
					break;
			}
		}
		return null;
	}

	/**
	 * A positive genreId wins. Otherwise playlistId is used, so callers pass -1 for the unused
	 * one.
	 */
	public static Bitmap loadCollageById(long genreId, long playlistId, Context context, int widthPx, int heightpx) {
		final List<Song> songs = genreId > 0 ? MediaQueries.getSongsByGenreId(context, genreId) : MediaQueries.getSongsByCategory(context, playlistId);
		return createCollageFromSongs(songs, context, widthPx, heightpx);
	}

	private static Bitmap createCollageFromSongs(final List<Song> songs, final Context context, int widthPx, int heightpx) {
		if (songs == null) { return null; }

		final int length = songs.size();

		// Two or more songs build a collage. A single song uses getSongArtwork, and an empty list
		// gives null.
		if (length > 1) {
			Bitmap bitmap = null;

			// At most four tiles. count never exceeds the song count, so it stays within this
			// array.
			final int limit = length < 4 ? length : 4;
			int count = 0;
			final Bitmap[] artworks = new Bitmap[limit];
			long lastAlbumId = -1;
			long currentAlbumId = -1;

			// Grab the artworks and store them in an array
			for (Song song : songs) {
				// Consecutive songs with the same getAlbumId value give one tile, and that value
				// is used as the album id for the lookups.
				if (count < 4 && currentAlbumId != song.getAlbumId() && lastAlbumId != song.getAlbumId()) {
					lastAlbumId = song.getAlbumId();
					bitmap = null;
					// Cached art is decoded for a quarter of the target. For example, 600 gives
					// 150 px.
					int horWidth = widthPx / 4;
					int height = heightpx / 4;
					// The online preference decides whether the cache or the media store is tried
					// first.
					if (AppSettings.getInstance(context).isPreferOnline()) {
						bitmap = ArtworkLoader.getInstance().loadAlbumCachedBitmap(context, lastAlbumId, horWidth, height);
						if (bitmap == null) {
							bitmap = ArtworkLoader.getInstance().getAlbumArt(context, lastAlbumId);
						}
					} else {
						bitmap = ArtworkLoader.getInstance().getAlbumArt(context, lastAlbumId);
						if (bitmap == null) {
							bitmap = ArtworkLoader.getInstance().loadAlbumCachedBitmap(context, lastAlbumId, horWidth, height);
						}
					}
					if (bitmap != null) {
						currentAlbumId = song.getAlbumId();
						artworks[count] = bitmap;
						count++;
					}
				}
			}

			// With no tiles the result is null, since bitmap holds the last failed lookup. With
			// one tile, that tile is returned unscaled.
			switch (count) {
				case 1:
					return artworks[0];
				case 2:
					bitmap = stackBitmapsVertically(
						combineBitmapsHorizontally(artworks[0], artworks[1], widthPx, heightpx),
						combineBitmapsHorizontally(artworks[0], artworks[1], widthPx, heightpx),
						widthPx, heightpx);
					break;
				case 3:
					bitmap = stackBitmapsVertically(
						combineBitmapsHorizontally(artworks[0], artworks[1], widthPx, heightpx),
						combineBitmapsHorizontally(artworks[2], artworks[0], widthPx, heightpx),
						widthPx, heightpx);
					break;
				case 4:
					bitmap = stackBitmapsVertically(
						combineBitmapsHorizontally(artworks[0], artworks[1], widthPx, heightpx),
						combineBitmapsHorizontally(artworks[2], artworks[3], widthPx, heightpx),
						widthPx, heightpx);
					break;
			}

			return bitmap;
		} else if (songs.size() > 0) {
			final Song song = songs.get(0);
			return getSongArtwork(context, song.getAlbumId());
		}

		return null;
	}


	/**
	 * Gets the artwork for the given id, from the cache or the media store, in the order
	 * given by the online preference.
	 *
	 * @return A {@link Bitmap} containing the artwork. <strong>This can be null!</strong>
	 */
	public static Bitmap getSongArtwork(Context mContext, long songId) {
		// Same ordering as the collage: the online preference decides whether the type 2 cache or
		// the media store is tried first.
		Bitmap bitmap = null;
		if (AppSettings.getInstance(mContext).isPreferOnline()) {
			bitmap = getInstance().loadCachedBitmapById(mContext, 2, songId);
			if (bitmap == null) {

				bitmap = getInstance().getAlbumArt(mContext, songId);
			}
		} else {
			bitmap = getInstance().getAlbumArt(mContext, songId);
			if (bitmap == null) {
				bitmap = getInstance().loadCachedBitmapById(mContext, 2, songId);
			}
		}
		return bitmap;
	}

	/**
	 * Gets the cached artist image for the given artist ID
	 *
	 * @param artistId The ID of the artist
	 * @return A bitmap containing the artist image, or null if it couldn't be found
	 */
	public static Bitmap getArtistArtwork(Context context, long artistId) {
		// Reads only the type 3 cache, with no media store fallback.
		return ArtworkLoader.getInstance().loadCachedBitmapById(context, 3, artistId);
	}

	/**
	 * @return A {@link Bitmap} containing the cached image, or null if it couldn't be found
	 */
	private static Bitmap loadCachedBitmap(Context context, int type, String songId, int widthPx, int heightPx) {
		File dir = StorageUtils.getAppDirectory(context, "PlayerImagesCaches");

		final File cacheFile = new File(dir, type + "_" + songId);

		// Try to load a previously-cached file
		if (cacheFile.exists()) {
			// A missing or undecodable file returns null.
			final Bitmap bitmap = decodeSampledBitmap(cacheFile.toString(), widthPx, heightPx);

			if (bitmap != null) {
				return bitmap;
			}
		}
		return null;
	}

	private static Bitmap loadCachedBitmapById(Context context, int type, long songId) {
		return loadCachedBitmap(context, type, String.valueOf(songId), 1024, 1024);
	}

	private static Bitmap loadAlbumCachedBitmap(Context context, long albumId, int widthPx, int heightPx) {
		return loadCachedBitmap(context, 2, String.valueOf(albumId), widthPx, heightPx);
	}

	/** Loads the media store album art for the given album id */
	public static Bitmap getAlbumArt(Context context, long albumId) {
		// The URI pointing to the album cover
		final Uri artworkUri = Uri.parse(ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId).toString());
		// The album id becomes the last path segment of the media store album-art URI.
		return loadBitmapFromUri(context, artworkUri.toString());
	}

	/**
	 * Loads a bitmap from the given content URI.
	 *
	 * @param uri The URI to load.
	 * @return A bitmap with the given URI or null if it failed to load.
	 */
	private static Bitmap loadBitmapFromUri(Context context, String uri) {
		Bitmap art = null;

		if (uri == null) { return art; }

		final Uri artworkUri = Uri.parse(uri);
		Log.v("tag", artworkUri.toString());

		final ContentResolver resolver = context.getContentResolver();
		try {
			final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();
			// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves memory but
			// gives up alpha.
			final Bitmap.Config pic_config = Bitmap.Config.RGB_565;
			// These two options are set only when AppUtils.isMarshmallow() is false.
			if (!AppUtils.isMarshmallow()) {
				sBitmapOptions.inDither = false;
				sBitmapOptions.inPreferQualityOverSpeed = false;

			}
			sBitmapOptions.inPreferredConfig = pic_config;
			InputStream in = resolver.openInputStream(artworkUri);
			if (in != null) {
				art = BitmapFactory.decodeStream(in, null, sBitmapOptions);
				in.close();
				if (art != null) {
					// Check for the image config after decoding and get the right one
					if (art.getConfig() == null) {
						// A null config marks a format Bitmap cannot name. Copying yields a
						// mutable RGB_565 bitmap with a known config.
						art = art.copy(Bitmap.Config.RGB_565, true);
					}
				}
			}
		} catch (final Exception | OutOfMemoryError ignored) {
			// Any exception or out-of-memory error yields null instead of propagating.
			ignored.printStackTrace();
		}

		return art;
	}

	public static Bitmap createCollageForAlbum(long artistId, final Context context, int w, int h) {
		Bitmap bitmap = null;
		Log.v("urlrec", String.valueOf(artistId));
		final List<TrackInfo> songs = MediaQueries.getAlbumsByArtistId(context, artistId, null);

		if (songs == null) { return null; }

		final int length = songs.size();
		// Two or more albums build a collage of up to four tiles. A single album returns its art
		// directly, and an empty list gives null.
		if (length > 1) {
			final int limit = length < 4 ? length : 4;
			int count = 0;
			final Bitmap[] artworks = new Bitmap[limit];
			Bitmap art;
			// Grab the artworks and store them in an array
			for (TrackInfo song : songs) {
				// Albums without media store art add no tile, so count never exceeds the album
				// count or 4.
				if (count < 4) {
					art = getAlbumArt(context, song.getTrackId());
					if (art != null) {
						artworks[count] = art;
						count++;
					}
				}
			}

			switch (count) {
				case 1:
					return artworks[0];
				case 2:
					bitmap = stackBitmapsVertically(
						combineBitmapsHorizontally(artworks[0], artworks[1], w, h),
						combineBitmapsHorizontally(artworks[0], artworks[1], w, h),
						w, h);
					break;
				case 3:
					bitmap = stackBitmapsVertically(
						combineBitmapsHorizontally(artworks[0], artworks[1], w, h),
						combineBitmapsHorizontally(artworks[2], artworks[0], w, h),
						w, h);
					break;
				case 4:
					bitmap = stackBitmapsVertically(
						combineBitmapsHorizontally(artworks[0], artworks[1], w, h),
						combineBitmapsHorizontally(artworks[2], artworks[3], w, h),
						w, h);
					break;
			}

			return bitmap;
		} else if (songs.size() > 0) {
			final TrackInfo song = songs.get(0);
			return getAlbumArt(context, song.getTrackId());
		}

		return null;
	}

	public static float dpToPx(Context context, float dp) {
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Example: 200dp at densityDpi 480 gives 200 × 3 = 600 px.
		return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}


	private static Bitmap stackBitmapsVertically(Bitmap bmp1, Bitmap bmp2, int w, int h) {
		Bitmap finalBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(finalBitmap);
		// Each input is a full w×h row with its images in the top half. bmp2 is drawn at h/2 and
		// covers bmp1's blank lower half, so it must be drawn second.
		canvas.drawBitmap(bmp1, 0, 0, null);
		canvas.drawBitmap(bmp2, 0, h / 2, null);
		return finalBitmap;
	}

	private static Bitmap combineBitmapsHorizontally(Bitmap l, Bitmap r, int w, int h) {
		int dw = w / 2;
		int dh = h / 2;

		// Each tile is scaled to w/2 × h/2 without keeping the aspect ratio. For 600 this gives
		// 300x300 tiles at x 0 and x 300, leaving the lower half blank.
		Bitmap scaledBitmap1 = Bitmap.createScaledBitmap(l, dw, dh, false);
		Bitmap scaledBitmap2 = Bitmap.createScaledBitmap(r, dw, dh, false);

		Bitmap finalBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(finalBitmap);
		canvas.drawBitmap(scaledBitmap1, 0, 0, null);
		canvas.drawBitmap(scaledBitmap2, dw, 0, null);
		return finalBitmap;
	}

	/**
	 * Loads embedded album artwork from the specified file.
	 *
	 * @param audioFilePath The path of the file to load the artwork from
	 * @return A {@link Bitmap} containing the artwork, or the media store album art if the file
	 * has no embedded picture or it failed to load.
	 */
	public static Bitmap loadEmbeddedArtwork(Context context, long albumId, String audioFilePath) {
		try {
			final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			// A missing path, no embedded picture or any exception falls back to the media store
			// art for albumId.
			if (audioFilePath == null || audioFilePath.equalsIgnoreCase(""))
				return getAlbumArt(context, albumId);

			retriever.setDataSource(audioFilePath);
			byte[] rawArt = retriever.getEmbeddedPicture();
			retriever.release();

			// Embedded bytes are decoded at full size, without sampling.
			if (rawArt != null)
				return BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return getAlbumArt(context, albumId);
	}
}
