/*
 * Lets the user view and rewrite the tags and album art of one song, chosen by the "id" long
 * extra. onCreate starts loader 1, a SongTagLoader, and its NowPlaying result fills the text
 * fields and the artwork preview. Picking, downloading, removing or resetting art only changes
 * albumArtAction, fileUri, downloadedArtPath and the preview. Saving restarts loader 2 through
 * SaveTagsLoaderCallbacks, which packs the fields into a TrackInfo and hands it to a TagWriteTask
 * together with that art state and the song. Saving needs the pro setting and, on Lollipop and
 * later, a stored external SD card URI, which the tree picker result in onActivityResult can
 * record.
 */
package us.syvitro.marine.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.lang.ref.WeakReference;

import org.jaudiotagger.tag.TagOptionSingleton;

import us.syvitro.PurchaseDialog;
import us.syvitro.ellipse.R;
import us.syvitro.marine.utils.ThemeHelper;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.loader.SongTagLoader;
import us.syvitro.marine.loader.TagWriteTask;
import us.syvitro.marine.model.NowPlaying;
import us.syvitro.marine.model.TrackInfo;
import us.syvitro.model.Song;
import us.syvitro.util.AppUtils;
import us.syvitro.util.ArtworkLoader;
import us.syvitro.util.ArtworkUrlBuilder;
import us.syvitro.util.DialogUtils;
import us.syvitro.util.DisplayState;
import us.syvitro.util.AppSettings;
import us.syvitro.util.Toaster;

/**
 * Allows users to edit metadata of a song, fetch album art etc.
 */
public class EditInfoActivity extends BaseMusicActivity implements LoaderManager.LoaderCallbacks<NowPlaying>, View.OnClickListener {

	private EditText titleField;
	private EditText artistField;
	private EditText albumField;
	private EditText albumArtistField;
	private EditText genreField;
	private EditText producerField;
	private EditText yearField;
	private EditText trackField;
	private EditText trackTotalField;
	private EditText commentsField;
	private EditText lyricsField;
	private AppCompatButton pasteButton, searchLyricsButton;
	ImageView albumArtView;

	/**
	 * When a flag is false, the matching field is passed to TagWriteTask as null instead of its
	 * text; comments and lyrics have no flag and are always sent.
	 */
	private boolean saveTitle = true;
	private boolean saveArtist = true;
	private boolean saveAlbum = true;
	private boolean saveAlbumArtist = true;
	private boolean saveGenre = true;
	private boolean saveProducer = true;
	private boolean saveYear = true;
	private boolean saveTrack = true;
	private boolean saveTrackTotal = true;

	/**
	 * Read from the "id" extra in onCreate, keeping 0 when the extra is absent, and passed to
	 * SongTagLoader.
	 */
	private Long songId = 0L;
	/**
	 * Last loaded song; a loader result without a song keeps the previous one. The art, search and
	 * save actions check it for null before using it.
	 */
	Song song;

	// 0 nothing, 1 picked image, 2 downloaded image, 3 removed art, 4 reset art
	int albumArtAction = 0;
	/**
	 * Sources for art actions 1 and 2; each art action that sets one of these clears the other.
	 */
	Uri fileUri;
	String downloadedArtPath;

	@Override
	public void onLoaderReset(Loader<NowPlaying> nowPlayingLoader) {}

	@Override
	public void onLoadFinished(Loader<NowPlaying> nowPlayingLoader, NowPlaying nowPlaying) {
		// A null result leaves the screen as it is, and a result without a song falls back to the
		// song kept from an earlier load, if any.
		if (nowPlaying != null) {
			if (nowPlaying.getSong() != null) {
				song = nowPlaying.getSong();
			}
			if (song != null) {
				loadAlbumArt();

				TrackInfo trackInfo = nowPlaying.getTrack();
				if (trackInfo != null) {
					// Each field reads the TrackInfo member of its own tag (SongTagLoader fills
					// them, TagWriteTask writes the same members back).
					setFieldText(trackInfo.getTitle(), titleField);
					setFieldText(trackInfo.getArtist(), artistField);
					setFieldText(trackInfo.getAlbum(), albumField);
					setFieldText(trackInfo.getAlbumArtist(), albumArtistField);
					setFieldText(trackInfo.getGenre(), genreField);
					setFieldText(trackInfo.getProducer(), producerField);
					setFieldText(trackInfo.getYear(), yearField);
					setFieldText(trackInfo.getTrack(), trackField);
					setFieldText(trackInfo.getTrackTotal(), trackTotalField);
					setFieldText(trackInfo.getComment(), commentsField);
					setFieldText(trackInfo.getLyrics(), lyricsField);
				}
				if ((song != null) && (getSupportActionBar() != null)) {
					getSupportActionBar().setTitle(song.getTitle());
				}
			} else {
				// With no song at all, the ImageLoader setting decides between a text drawable and
				// the plain placeholder resource.
				if (ImageLoader.getInstance(this).getTextPlaceholder()) {
					// No song was found, so the placeholder shows its default letter.
					albumArtView.setImageDrawable(ImageLoader.getInstance(this).getTextDrawable(null));
				} else {
					albumArtView.setImageResource(ImageLoader.getInstance(this).placeholderResource(16));
				}
			}
		}
	}

	@Override public void onCreate(Bundle savedInstances) {
		super.onCreate(savedInstances);
		setContentView(R.layout.activity_edit_tags);
		setUpToolbar();
		applyDefaultActionBar();
        ThemeHelper.applyTheme(this, getSupportActionBar(), findViewById(R.id.background));
		applyPrimaryColor(DisplayState.getInstance().getPrimaryColor());

		// Sets the jaudiotagger Android option before this method starts any loader.
		TagOptionSingleton.getInstance().setAndroid(true);

		// 0 stays the id when the intent carries no "id" extra.
		songId = getIntent().getLongExtra("id", songId);

		albumArtView = (ImageView) findViewById(R.id.albumart);
		titleField = (EditText) findViewById(R.id.edit_title_field);
		artistField = (EditText) findViewById(R.id.edit_artist_field);
		albumField = (EditText) findViewById(R.id.edit_album_field);
		albumArtistField = (EditText) findViewById(R.id.edit_album_artist_field);
		genreField = (EditText) findViewById(R.id.edit_genre_field);
		producerField = (EditText) findViewById(R.id.edit_producer_field);
		yearField = (EditText) findViewById(R.id.edit_year_field);
		trackField = (EditText) findViewById(R.id.edit_track_field);
		trackTotalField = (EditText) findViewById(R.id.edit_track_total_field);
		commentsField = (EditText) findViewById(R.id.edit_comments_field);
		lyricsField = (EditText) findViewById(R.id.edit_lyrics_field);
		pasteButton = (AppCompatButton) findViewById(R.id.btn_paste);
		searchLyricsButton = (AppCompatButton) findViewById(R.id.btn_search_lyrics);

		ViewCompat.setBackgroundTintList(pasteButton, ColorStateList.valueOf(DisplayState.getInstance().getSecondaryColor()));
		ViewCompat.setBackgroundTintList(searchLyricsButton, ColorStateList.valueOf(DisplayState.getInstance().getSecondaryColor()));

		pasteButton.setOnClickListener(this);
		searchLyricsButton.setOnClickListener(this);
		albumArtView.setOnClickListener(this);

		// Started only after every view is bound, because onLoadFinished writes into the fields
		// and albumArtView; initLoader reuses an existing loader with id 1, so a recreated
		// activity gets the result again instead of loading anew.
		getSupportLoaderManager().initLoader(1, null, this);
	}

	/**
	 * Searches the web for the album art using album name and song title
	 */
	public final void searchAlbumArtOnline() {
		if (song == null)
			return;
		// For example, album "Abbey Road" and title "Something" give the query "Abbey Road
		// Something".
		String query = song.getAlbumName() + " " + song.getTitle();
		startWebSearch(query);
	}

	/**
	 * Loads full artwork for one song off the main thread while a non-cancelable progress dialog
	 * is shown, then passes the bitmap, or null, to the callback. The activity is held weakly, so
	 * once it is gone doInBackground returns null instead of loading.
	 */
	private static final class ImageFetchTask extends AsyncTask {

		private ResultCallback<Bitmap> callback;
		private MaterialDialog loadingDialog;
		private WeakReference<Activity> activityRef;

		private ImageFetchTask(Activity activity, ResultCallback<Bitmap> callback) {
			this.callback = callback;
			this.activityRef = new WeakReference<Activity>(activity);
		}

		@Override protected final Object doInBackground(Object[] params) {
			// Only the first element of the Song array is used; onClick passes exactly one song.
			Song[] songs = (Song[]) params;
			if (activityRef.get() != null)
				return ArtworkLoader.getInstance().loadArtwork(activityRef.get(),
						ArtworkUrlBuilder.buildArtistArtworkUrl(songs[0].getFilePath(), songs[0].getAlbumName(), songs[0].getArtistName()), true);

			return null;
		}

		@Override protected final void onPostExecute(Object o) {
			Bitmap result = (Bitmap) o;
			super.onPostExecute(result);
			// The callback runs before the dialog is dismissed, and it also receives null when
			// loading failed or the activity was gone.
			if (callback != null) {
				callback.onResult(result);
			}
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}

		@Override protected final void onPreExecute() {
			super.onPreExecute();
			if (activityRef.get() != null) {
				loadingDialog = new MaterialDialog.Builder(activityRef.get())
						.title(R.string.please_wait)
						.content(R.string.fetching_image)
						.progress(true, 0)
						.cancelable(false)
						.canceledOnTouchOutside(false)
						.build();
			}

            DialogUtils.showDialogSafely(activityRef.get(), loadingDialog);
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent albumImageIntent) {
		super.onActivityResult(requestCode, resultCode, albumImageIntent);

		// Cancelled pickers and results without an Intent are ignored for every request code.
		if (resultCode != RESULT_OK)
			return;

		if (albumImageIntent == null)
			return;

		// Request 2 comes from the gallery picker in onClick, and request 1 is handled the same
		// way; the image is loaded without Picasso's memory cache, so a changed image at the same
		// URI is not shown from a stale cached copy.
		if (requestCode == 1 || requestCode == 2) {
			fileUri = albumImageIntent.getData();
			if (null != fileUri) {
				Toaster.showMessage(this, fileUri.toString(), Toast.LENGTH_LONG);
				albumArtView.clearColorFilter();
				ImageLoader.getInstance(this).getPicasso()
						.load(fileUri.toString())
						.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
						.into(albumArtView, new Callback() {
							// The action becomes 1 only after the image has loaded; on error
							// fileUri stays set while albumArtAction keeps its previous value.
							@Override public void onSuccess() {
								downloadedArtPath = null;
								albumArtAction = 1;
							}

							@Override public void onError() {
							}
						});
			}
		}

		// Result of the storage access framework tree picker
		if (requestCode == 100) {
			Uri uri = albumImageIntent.getData();
			if (uri == null) {
				return;
			}
			// Keeps only the read and write grant bits from the result flags, the bits
			// takePersistableUriPermission takes.
			final int takeFlags = albumImageIntent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			try {
				getContentResolver().takePersistableUriPermission(uri, takeFlags);
				final String docId = uri.getLastPathSegment();
				String id = docId;
				if (docId == null) {
					id = "";
				}

				Log.e("URI", id);

				// Java drops trailing empty parts: "primary:" gives one part, is treated as the
				// root and is stored as the external SD URI, while "primary:Music" gives two
				// parts, so the user is told no root was chosen and id becomes "Music". A null
				// segment becomes "" and also counts as one part.
				String[] split = id.split(":");
				if (split.length == 1) {
					id = "";
					AppSettings.getInstance(this).setExternalSdUri(uri);
				} else {
					Toast.makeText(this, R.string.error_root_directory_not_selected, Toast.LENGTH_LONG).show();
					id = split[1];
				}

				System.out.println(id);
			} catch (SecurityException s) {
				s.printStackTrace();
			}
		}
	}

	@Override public boolean onCreateOptionsMenu(Menu optionsMenu) {
		MenuInflater menuInflater = getMenuInflater();
		if (!"ellipse".equalsIgnoreCase("musicplayer")) {
			menuInflater.inflate(R.menu.edit_tags, optionsMenu);
		}
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				super.onBackPressed();
				return true;
			case R.id.save:
				// Without the pro setting, only the purchase dialog is shown; with it, Lollipop
				// and later also need an "external_sd_uri" setting, or the SD card permission
				// dialog is shown for song.getArtworkPath() or a generic label.
				if (!AppSettings.getInstance(this).isProVersion()) {
					PurchaseDialog.showPurchaseDialog(this);
				} else {
					if (AppUtils.isLollipop() && AppSettings.getInstance(this).getString2("external_sd_uri", null) == null) {
						AppUtils.showSdCardPermissionDialog(this, song != null ? song.getArtworkPath() : "External Sdcard");
					} else {
						// restartLoader discards any earlier save loader, so each tap builds a new
						// TrackInfo from the current fields and runs a new TagWriteTask.
						getSupportLoaderManager().restartLoader(2, null, new SaveTagsLoaderCallbacks());
					}
				}
				return true;
		}
		return false;
	}

	/**
	 * Writes the edited tags and reports the result.
	 */
	private final class SaveTagsLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {

		/**
		 * Built and shown in onCreateLoader and dismissed in onLoadFinished, so onLoadFinished
		 * depends on onCreateLoader having run on this same instance.
		 */
		private ProgressDialog progressDialog;

		@Override public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
			progressDialog.dismiss();
			// On success, the file at song.getArtworkPath() goes to the media scanner broadcast;
			// on failure, KitKat devices get an explanatory dialog and others get a short toast.
			if (result) {
				Toaster.showMessageRes(EditInfoActivity.this, R.string.changes_saved, Toast.LENGTH_SHORT);
				Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				scanFileIntent.setData(Uri.fromFile(new File(EditInfoActivity.this.song.getArtworkPath())));
				sendBroadcast(scanFileIntent);
			} else {
				if (AppUtils.isKitKat()) {
					MaterialDialog.Builder alertBuilder = new MaterialDialog.Builder(EditInfoActivity.this);
					alertBuilder.title(R.string.unable_to_edit_song_tags);
					String errorMsg = getString(R.string.kitkat_edit_tag_error_msg);
					alertBuilder.content(errorMsg);
					alertBuilder.iconRes(getApplicationInfo().icon)
							.negativeText(R.string.ok)
							.cancelable(false);
                    DialogUtils.showDialogSafely(EditInfoActivity.this, alertBuilder.build());
				} else {
					Toaster.showMessageRes(EditInfoActivity.this, R.string.unable_to_edit_song_tags, Toast.LENGTH_SHORT);
				}
			}
		}

		@Override public void onLoaderReset(Loader<Boolean> loader) {}

		@Override public Loader<Boolean> onCreateLoader(int id, Bundle args) {
			progressDialog = new ProgressDialog(EditInfoActivity.this);
			progressDialog.setTitle(R.string.saving_track_info);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(true);

			TrackInfo trackInfo = new TrackInfo();
			// Each text has its single quotes doubled, so O'Brien becomes O''Brien; a field whose
			// save flag is off is passed as null.
			trackInfo.setTitle(saveTitle ? titleField.getText().toString().replace("'", "''") : null);
			trackInfo.setArtist(saveArtist ? artistField.getText().toString().replace("'", "''") : null);
			trackInfo.setAlbum(saveAlbum ? albumField.getText().toString().replace("'", "''") : null);
			trackInfo.setAlbumArtist(saveAlbumArtist ? albumArtistField.getText().toString().replace("'", "''") : null);
			trackInfo.setGenre(saveGenre ? genreField.getText().toString().replace("'", "''") : null);
			trackInfo.setProducer(saveProducer ? producerField.getText().toString().replace("'", "''") : null);
			trackInfo.setTrack(saveTrack ? trackField.getText().toString().replace("'", "''") : null);
			trackInfo.setTrackTotal(saveTrackTotal ? trackTotalField.getText().toString().replace("'", "''") : null);
			trackInfo.setYear(saveYear ? yearField.getText().toString().replace("'", "''") : null);
			trackInfo.setComment(commentsField.getText().toString().replace("'", "''"));
			trackInfo.setLyrics(lyricsField.getText().toString().replace("'", "''"));

			// With a null title, the message is the prefix followed by " .".
			String message = getString(R.string.saving_song_info_for) + " " + (trackInfo.getTitle() != null ? trackInfo.getTitle() : "") + ".";
			progressDialog.setMessage(message);

			progressDialog.show();

			// The art action and its source are read at this moment, so art changes made after the
			// save tap are not part of this write.
			return new TagWriteTask(EditInfoActivity.this, trackInfo, albumArtAction, song, downloadedArtPath, fileUri);
		}
	}

	/**
	 * Shows the song's artwork, with a placeholder while loading, and leaves the placeholder when
	 * loading fails. song must be non-null, since onPrepareLoad reads its title.
	 */
	final void loadAlbumArt() {
		albumArtView.clearColorFilter();
		String url = ArtworkUrlBuilder.buildSongArtworkUrl(false, song);
		final Target target = new Target() {
			@Override public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
				albumArtView.setImageBitmap(bitmap);
			}

			@Override public final void onBitmapFailed(Drawable drawable) {

			}

			@Override public final void onPrepareLoad(Drawable drawable) {
				if (ImageLoader.getInstance(EditInfoActivity.this).getTextPlaceholder()) {
					albumArtView.setImageDrawable(ImageLoader.getInstance(EditInfoActivity.this).getTextDrawable(song.getTitle()));
				} else {
					albumArtView.setImageResource(
							ImageLoader.getInstance(EditInfoActivity.this).placeholderResource(16));
				}
			}
		};

		// Picasso keeps only a weak reference to a Target, so storing it as the view's tag keeps
		// it reachable until the load completes.
		albumArtView.setTag(target);
		ImageLoader.getInstance(this).loadIntoTarget(target, url);

	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Copies only the first clip item's text into the lyrics field; an empty clipboard or
			// a first item without text leaves the field unchanged.
			case R.id.btn_paste:
				ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboardManager != null) {
					ClipData clipData = clipboardManager.getPrimaryClip();
					if (clipData != null && clipData.getItemCount() > 0) {
						ClipData.Item item = clipData.getItemAt(0);
						if (item.getText() != null) {
							lyricsField.setText(item.getText());
						}
					}
				}
				break;
			case R.id.btn_search_lyrics:
				if (song != null) {
					// For example, artist "Adele" and title "Hello" give the query "Adele Hello
					// Lyrics".
					String query = song.getArtistName() + " " + song.getTitle() + " Lyrics";
					startWebSearch(query);
				}
				break;
			case R.id.albumart:
				AppSettings.getInstance(this).getBoolean2("proversion", false);
				if (!true) {
					PurchaseDialog.showPurchaseDialog(this);
					return;
				}
				if (song != null) {
					// List positions: 0 web search, 1 gallery pick whose result arrives in
					// onActivityResult with code 2, 2 download, 3 remove, 4 reset.
					final MaterialDialog dialog = new MaterialDialog.Builder(this)
							.title(song.getTitle())
							.items(R.array.albumartsource)
							.itemsCallback(new MaterialDialog.ListCallback() {
								@Override public final void onSelection(MaterialDialog dialog, View itemView, int pos, CharSequence text) {
									switch (pos) {
										case 0:
											searchAlbumArtOnline();
											break;
										case 1:
											try {
												Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
												startActivityForResult(intent, 2);
											} catch (final ActivityNotFoundException e) {
												com.crashlytics.android.Crashlytics.logException(e);
												Toaster.showMessage(EditInfoActivity.this, getString(R.string.no_image_picker_found), Toast.LENGTH_LONG);
											}
											break;
										case 2:
											if (song != null) {
                                                new ImageFetchTask(EditInfoActivity.this, new ResultCallback<Bitmap>() { // get full sized album art
                                                    @Override public void onResult(Bitmap bitmap) {
                                                        if (bitmap != null) {
                                                            albumArtView.clearColorFilter();
                                                            albumArtView.setImageBitmap(bitmap);
                                                            // The path of ArtworkLoader's cache file for the
                                                            // song's album id becomes the source for action 2.
                                                            downloadedArtPath = ArtworkLoader.getInstance().getCacheFile(EditInfoActivity.this, song.getAlbumId()).getAbsolutePath();
                                                            fileUri = null;
                                                            albumArtAction = 2;
                                                        } else {
                                                            Toaster.showMessageRes(EditInfoActivity.this, R.string.no_image_found, Toast.LENGTH_LONG);
                                                        }
                                                    }
                                                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Song[]{song});// fetch and set it
                                            }
											break;
										case 3:
											albumArtAction = 3;
											// Removal shows a tinted placeholder and drops both
											// pending art sources.
											albumArtView.setColorFilter(new PorterDuffColorFilter(DisplayState.getInstance().getSecondaryColor(), PorterDuff.Mode.MULTIPLY));
											albumArtView.setImageResource(ImageLoader.getInstance(EditInfoActivity.this).placeholderResource(1));
											fileUri = null;
											downloadedArtPath = null;
											break;
										case 4:
											albumArtAction = 4;

											// Reset drops cached copies of any picked or
											// downloaded image, deletes the downloaded file,
											// invalidates the song's artwork URL and then reloads
											// art from the song.
											if (fileUri != null) {
												ImageLoader.getInstance(EditInfoActivity.this).invalidateImage(fileUri.toString());
												fileUri = null;
											}

											if (downloadedArtPath != null) {
												ImageLoader.getInstance(EditInfoActivity.this).invalidateImage("file:///" + downloadedArtPath);
												new File(downloadedArtPath).delete();
												downloadedArtPath = null;
											}
											ImageLoader.getInstance(EditInfoActivity.this).invalidateImage(ArtworkUrlBuilder.buildSongArtworkUrl(
													AppSettings.getInstance(EditInfoActivity.this).isPreferEmbedded(), song));

											loadAlbumArt();
											break;

										default:
											break;
									}
								}
							}).build();

                    DialogUtils.showDialogSafely(this, dialog);
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Called for loader 1, the only loader that uses this activity as its callbacks; the save
	 * loader has its own callbacks.
	 */
	@Override public Loader<NowPlaying> onCreateLoader(int id, Bundle args) {
		return new SongTagLoader(this, songId);
	}

	/**
	 * Null or empty tag values are shown as the unknown string, so saving without editing writes
	 * that text back into the tag.
	 */
	private static void setFieldText(final String info, final EditText target) {
		if (info == null || info.equalsIgnoreCase("") || info.equalsIgnoreCase(null))
			target.setText(R.string.unknown);
		else
			target.setText(info);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Opens a web search for the query; when no app can handle it, the exception is logged to
	 * Crashlytics and a no-browser toast is shown.
	 */
	private void startWebSearch(String query) {
		try {
			Intent searchIntent = new Intent(Intent.ACTION_WEB_SEARCH);
			searchIntent.putExtra(SearchManager.QUERY, query);
			startActivity(searchIntent);
		} catch (ActivityNotFoundException e) {
			com.crashlytics.android.Crashlytics.logException(e);
			Toaster.showMessageRes(EditInfoActivity.this, R.string.no_browser_found, Toast.LENGTH_LONG);
		}
	}

	/**
	 * Single-method callback through which ImageFetchTask delivers its bitmap from onPostExecute
	 * on the main thread.
	 */
	public interface ResultCallback<T> {
		void onResult(T result);
	}
}
