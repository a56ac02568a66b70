/*
 * Lets the user toggle songs in and out of one playlist. The playlist id comes from the launching
 * intent, a PlaylistTracksLoader supplies the songs, and each finished load wraps them in a fresh
 * SongListAdapter on the RecyclerView. A tap or long press flips a song's selected flag and, by
 * its new state, adds it to or removes it from the playlist through PlaylistDialogHelper, then
 * broadcasts Main1.UPDATE_PLAYLIST_TRACK. A receiver reloads the songs on MusicService.REFRESH and
 * refreshes adapter settings on MusicService.META_CHANGED. The search box filters whatever adapter
 * is current, and each row's popup menu offers playback and library actions.
 */
package us.syvitro.marine.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.ellipse.R;
import us.syvitro.listeners.TrackClickListener;
import us.syvitro.loaders.PlaylistTracksLoader;
import us.syvitro.marine.adapter.SongListAdapter;
import us.syvitro.marine.utils.DeviceUtils;
import us.syvitro.marine.utils.PlaylistDialogHelper;
import us.syvitro.marine.utils.ThemeHelper;
import us.syvitro.model.Song;
import us.syvitro.util.AppSettings;

public class AddTracksToPlaylistActivity extends
		BaseMusicServiceActivity implements
		LoaderManager.LoaderCallbacks<List<Song>>,
		TrackClickListener {
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired on this
	 * same instance.
	 */
	private BroadcastReceiver refreshReceiver;
	private RecyclerView songsList;
	/**
	 * Null when the launching intent gave -10 or lower, which includes an absent extra. Passed
	 * unchanged to the loader and to every add or remove call.
	 */
	private Long playlistId;

	/**
	 * Null until the first load finishes, then replaced by a new instance on every load. Listeners
	 * therefore read this field at call time instead of keeping a reference.
	 */
	private SongListAdapter adapter;

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onLoadFinished(Loader<List<Song>> loader,
			List<Song> tracks) {
		// A null or empty result still installs an adapter over an empty list, so the search box
		// and the click handlers see a non-null adapter after the first load.
		if (tracks == null || tracks.isEmpty()) {
			adapter = new SongListAdapter(this,
					new ArrayList<Song>(), getPlayback(), this);
			// set the adapter
			songsList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}else{
			
			adapter = new SongListAdapter(this,	tracks, getPlayback(), this);
			// set the adapter
			songsList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	@SuppressLint({ "InlinedApi", "NewApi" })
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_song_playlist);
		applyColors();
		initActionBar();
        ThemeHelper.applyTheme(this, getSupportActionBar(), findViewById(R.id.background));
        if(!DeviceUtils.isTransparentTheme()){
            if(isDarkTheme()) findViewById(R.id.background).setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            else findViewById(R.id.background).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        }
        applyDefaultStatusBarTint();
        getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.add_tracks);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_check);

		songsList = (RecyclerView) findViewById(R.id.songs_list);
		songsList.setLayoutManager(new LinearLayoutManager(this));
		songsList.addOnScrollListener(scrollListener);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// -10 is the fallback when the extra is missing. The check below maps -10 and anything
		// lower to a null id, while -9 and above, such as -1, are kept as real ids.
		long playlistId = getIntent().getLongExtra("playlist_id", -10L);
		if (playlistId < -9L) {
			this.playlistId = null;
		} else {
			this.playlistId = playlistId;
		}
		// Must run after playlistId is set, because onCreateLoader reads that field when the
		// loader is first created.
		getSupportLoaderManager().initLoader(loaderId, null, this);

		refreshReceiver = new RefreshReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("MusicService.REFRESH");
		filter.addAction("MusicService.META_CHANGED");
		registerReceiver(refreshReceiver, filter);
		
		EditText editText=(EditText) findViewById(R.id.edt_search);
		
		// Each keystroke filters the current adapter. Text typed before the first load finishes is
		// not applied, because the adapter is still null then.
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(adapter!=null){
					adapter.getFilter().filter(s);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * Toggles the song's selection and syncs the playlist to match: becoming selected adds the
	 * song, becoming unselected removes it. Returns false and does nothing while the adapter is
	 * null, and true otherwise.
	 */
	@Override
	public final boolean onItemLongClick(int trackPosition) {

		if (adapter == null) {
			return false;
		}
		Song track = adapter.getItem((int) trackPosition);
		// The flag is flipped before the row is redrawn, so the redrawn row already shows the new
		// state.
		track.setSelected(!track.isSelected());
		
		adapter.notifyItemChanged(	(int) trackPosition);

		if (track.isSelected()) {
			addTrackToPlaylist(track);// add a song to a playlist
		} else {
			removeTrackFromPlaylist(track);// remove a song from the playlist
		}

		return true;
	}

	private void removeTrackFromPlaylist(Song track) {
		PlaylistDialogHelper.removeTrack(this, track.getId(),
				playlistId);
		notifyPlaylistChanged();
		
	}

	private void addTrackToPlaylist(Song track) {
		long trackId = track.getId();
		// The single id goes into a one-element array because addTracks takes an array of ids.
		long[] tracks = new long[] { trackId };
		PlaylistDialogHelper.addTracks(this, tracks,
				playlistId);
		notifyPlaylistChanged();

	}

	private void notifyPlaylistChanged() {
		// Sent after every add and every remove, so any receiver of this action learns that the
		// playlist's tracks changed.
		sendBroadcast(new Intent("Main1.UPDATE_PLAYLIST_TRACK"));		
	}

	@Override
	protected void onResume() {
		super.onResume();
		ensurePlaybackConnection();
	}

	/**
	 * Restarts the loader so the playlist tracks are queried again.
	 */
	public final void reloadTracks() {
		// Restart the loaders to requery data.
		getSupportLoaderManager().restartLoader(loaderId, null, this);
	}

	/**
	 * One loader id is shared by initLoader in onCreate and restartLoader in reloadTracks, so a
	 * restart replaces the same loader instead of adding a second one.
	 */
	private int loaderId = 0;
	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// Do Nothing
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView,
				int newState) {
			// Image loading pauses while the list is dragging or settling and resumes once it
			// goes idle.
			if (newState == RecyclerView.SCROLL_STATE_DRAGGING
					|| newState == RecyclerView.SCROLL_STATE_SETTLING) {
				if (adapter != null) {
					adapter.pauseImageLoading();
				}
			} else {
				if (adapter != null) {
					adapter.resumeImageLoading();

				}
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public final void onItemMenuRequested(View anchor, final Song track,
			final int position) {
		PopupMenu popup = new PopupMenu(this, anchor);
		Menu menu = popup.getMenu();
		// Each item's id reuses the string resource id of its title, which lets the switch below
		// match on R.string values. All items share group 0 and order 1.
		menu.add(0, R.string.play, 1, R.string.play);
		menu.add(0, R.string.play_next, 1, R.string.play_next);
		menu.add(0, R.string.add_to_queue, 1,
				R.string.add_to_queue);
		menu.add(0, R.string.add_to_playlist, 1,
				R.string.add_to_playlist);
		menu.add(0, R.string.add_to_blacklist, 1,
				R.string.add_to_blacklist);
		menu.add(0, R.string.share, 1, R.string.share);
		menu.add(0, R.string.delete, 1, R.string.delete);
		menu.add(0, R.string.details, 1, R.string.details);
		menu.add(0, R.string.go_album, 1, R.string.go_album);
		menu.add(0, R.string.go_artist, 1, R.string.go_artist);
		menu.add(0, R.string.ringtone, 1, R.string.ringtone);
		menu.add(0, R.string.action_search, 1, R.string.action_search);
		popup.show();
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menu) {
				switch (menu.getItemId()) {
				case R.string.play:
					playSong(track);
					break;
				case R.string.play_next:
					// Play next and add to queue call queueSong the same way and differ only in
					// the two numeric arguments, which are passed through unchanged.
					queueSong(track, 1, 1);
					break;
				case R.string.add_to_queue:
					queueSong(track, 2, 2);
					break;
				case R.string.add_to_blacklist:
                    // add the item to blacklist
					AppSettings.getInstance(AddTracksToPlaylistActivity.this);
					// The third argument always evaluates to false, since the two literals differ.
					// The row is then removed from the adapter at the position passed in when the
					// menu was requested.
					AppSettings.ignoreSong(track, AddTracksToPlaylistActivity.this, "ellipse".equalsIgnoreCase("pluto"));
					adapter.removeItemAt(position);
					break;
				case R.string.add_to_playlist:
					addTrackToPlaylist(track);// add a track
					break;
				case R.string.share:
					shareSong(track);
					break;
				case R.string.delete:
					deleteSong(track);
					break;
				case R.string.details:
					editSongInfo(track);
					break;
				case R.string.go_album:
					browseAlbum(track);
					break;
				case R.string.go_artist:
					browseArtist(track);
					break;
				case R.string.ringtone:
					setAsRingtone(AddTracksToPlaylistActivity.this,
							track);
					break;
				case R.string.action_search:
					searchMedia(track);
					break;
				}

				// Returning false reports the click as not consumed by this listener.
				return false;
			}
		});

	}

	private final class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			String command = intent.getStringExtra("command");
			long id = intent.getLongExtra("id", -1);
			Log.d("A",
					"Received intent for action " + intent.getAction()
							+ " for id: " + id);

			// REFRESH is matched exactly and META_CHANGED without regard to case; any other action
			// is ignored.
			if ("MusicService.REFRESH".equals(action)) {
				// When a refresh event occurs, we refresh our data.
				reloadTracks();
			} else if ("MusicService.META_CHANGED"
					.equalsIgnoreCase(action)) {
				if (adapter != null) {
					// A metadata change only refreshes the adapter's settings from the current
					// playback and does not query the tracks again.
					adapter.refreshSettings(context, getPlayback());
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	/**
	 * The id and args parameters are ignored; the loader is built from the current playlistId,
	 * which may be null.
	 */
	@Override
	public Loader<List<Song>> onCreateLoader(int id,
			Bundle args) {
		return new PlaylistTracksLoader(this,playlistId);
	}

	@Override
	public void onLoaderReset(
			Loader<List<Song>> loader) {
		// Clears the rows when the loader's data is reset, so the adapter stops showing the old
		// list.
		if (adapter != null) {
			adapter.clear();
		}
	}

	/**
	 * Same toggle as onItemLongClick, without a result.
	 */
	@Override
	public final void onItemClick(int i) {
		if (adapter == null) {
			return;
		}
		Song track = adapter.getItem(i);
		track.setSelected(!track.isSelected());
		adapter.notifyItemChanged(i);

		if (track.isSelected()) {
			addTrackToPlaylist(track);
		} else {
			removeTrackFromPlaylist(track);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater();
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button, shown as a check mark, only finishes the activity. Every addition and
		// removal was already applied when its row was toggled.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}
}
