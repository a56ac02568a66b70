/*
 * Shows the device's music genres in a RecyclerView and lets the user open, play, shuffle or queue
 * a genre. Loader id 3 runs a GenreLoader, and onLoadFinished fills a GenreAdapter or shows the
 * empty text. setupScrollBar does the one-time wiring for each view: layout manager, spacing,
 * loader start, scroll listener and the RefreshReceiver, which onDestroyView undoes. The
 * "genre_layout" and "genre_count" settings choose the layout manager. The options menu writes
 * those settings and rebuilds the adapter. Broadcasts either restart the loader or restyle the
 * list.
 */
package us.syvitro.marine.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.ellipse.R;
import us.syvitro.listeners.EditModeListener;
import us.syvitro.listeners.GenreListener;
import us.syvitro.listeners.ItemClickListener;
import us.syvitro.loaders.GenreLoader;
import us.syvitro.marine.adapter.GenreAdapter;
import us.syvitro.marine.adapter.SpacingItemDecoration;
import us.syvitro.marine.activities.BrowseTrackActivity;
import us.syvitro.marine.utils.ActivityLauncher;
import us.syvitro.marine.helpers.MusicUtils;
import us.syvitro.marine.utils.PlaylistDialogHelper;
import us.syvitro.model.Playlist;
import us.syvitro.util.DialogUtils;
import us.syvitro.util.MediaQueries;
import us.syvitro.util.AppSettings;
import us.syvitro.util.StoragePermissionHelper;
import us.syvitro.utils.permissions.Permission;

public class GenreListFragment extends MusicServiceFragment implements
		LoaderManager.LoaderCallbacks<List<Playlist>>, GenreListener, EditModeListener, ItemClickListener {

	/**
	 * Stays null until the first non-empty load or a layout change from the menu, so every use
	 * checks for null.
	 */
	private GenreAdapter adapter;
	/**
	 * Registered in setupScrollBar and unregistered in onDestroyView, so each setup must be
	 * matched by one destroy or unregister will fail.
	 */
	private RefreshReceiver refreshReceiver = new RefreshReceiver();

	@Override
	public void onLoadFinished(Loader<List<Playlist>> loader, List<Playlist> data) {
		// A null or empty result hides nothing: it shows the empty message and clears any existing
		// adapter rather than dropping it.
		if (data != null && !data.isEmpty()) {
			rootView.findViewById(R.id.empty).setVisibility(View.GONE);
			// The adapter is created once and reused, so later reloads only swap its items.
			if (adapter == null) {
				adapter = new GenreAdapter(activity, data, this, this);
			} else {
				adapter.setItems(data);
			}
			// The adapter is attached only if none is set, which avoids resetting the list's
			// scroll position on each reload.
			if (recyclerView.getAdapter() == null) {
				recyclerView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		} else {
			final TextView t = (TextView) rootView.findViewById(R.id.empty);
			t.setText(activity.getString(R.string.empty_music));
			t.setVisibility(View.VISIBLE);
			if(adapter != null){
				adapter.clearItems();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.songslist);
		// Setup happens here when the fragment is already attached; onActivityCreated covers the
		// case where it is not.
		if (getActivity() != null)
			setupScrollBar();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Destroys the same loader id 3 that setupScrollBar may have started. This runs even when
		// storage permission was never granted.
		activity.getSupportLoaderManager().destroyLoader(3);
		this.activity.unregisterReceiver(refreshReceiver);
		// Clearing activity here is what makes onActivityCreated run setupScrollBar again when a
		// new view is created.
		this.activity = null;
		Log.e("destroy", "called");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected final void setupScrollBar() {
		// Every later use of activity, including settings lookups, depends on this assignment, so
		// it must come first.
		activity = (AppCompatActivity) this.getActivity();
		setHasOptionsMenu(true);
		// The layout manager must be set before the superclass scroll bar setup and before any
		// adapter is attached.
		updateLayoutManager();
		super.setupScrollBar();
		recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.space)));
		// Without write storage permission no loader starts, so the list stays empty until
		// reloadGenres is called.
		if (StoragePermissionHelper.hasPermission(activity, Permission.WRITE_EXTERNAL_STORAGE)) {
			activity.getSupportLoaderManager().initLoader(3, null, this);
		}
		attachScrollListener(recyclerView, activity, this);
		// Four actions are filtered here, and RefreshReceiver handles each one differently.
		IntentFilter filter = new IntentFilter("player.refresh");
		filter.addAction("MusicService.REFRESH");
		filter.addAction("refresh_genre");
		filter.addAction("Main1.LIST_CHANGED");
		this.activity.registerReceiver(refreshReceiver, filter);

	}

	@Override
	@SuppressLint({"InlinedApi", "NewApi"})
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A null activity means setupScrollBar did not run in onCreateView, or the fragment was
		// torn down before. This call keeps setup to once per view.
		if (this.activity == null)
			setupScrollBar();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public final void onItemClick(int position) {
		// Position indexes the adapter's current items, so it must come from a click on the
		// adapter being shown.
		final Playlist item = adapter.getItem(position);
		final Intent intent = new Intent(activity, BrowseTrackActivity.class);
		intent.putExtra("genre_id", item.getPlaylistId());
		intent.putExtra("genre", item.getTitle());
		intent.putExtra("no_of_songs", item.getSize());
		ActivityLauncher.startActivitySafely(activity, intent, R.string.no_app_found);
	}

	/**
	 * Restarting loader 3 drops any running load and delivers a fresh list to onLoadFinished.
	 */
	public final void reloadGenres() {
		activity.getSupportLoaderManager().restartLoader(3, null, this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Layout items store a style index from 0 to 5 in "genre_layout", and column items store 2
		// to 7 in "genre_count". Each then rebuilds so the change shows at once.
		switch (item.getItemId()) {
			case R.id.menu_view_as_simple:
				AppSettings.getInstance(activity).putInt(
						"genre_layout", 0);
				rebuildAdapter();
				return true;
			case R.id.menu_view_as_grid:
				AppSettings.getInstance(activity).putInt(
						"genre_layout", 1);
				rebuildAdapter();
				return true;
			case R.id.menu_view_as_grid_palette:
				AppSettings.getInstance(activity).putInt(
						"genre_layout", 2);
				rebuildAdapter();
				return true;
			case R.id.menu_view_as_grid_cards:
				AppSettings.getInstance(activity).putInt(
						"genre_layout", 3);
				rebuildAdapter();
				return true;
			case R.id.menu_view_as_stag_grid_palette:
				AppSettings.getInstance(activity).putInt(
						"genre_layout", 4);
				rebuildAdapter();
				return true;
			case R.id.menu_view_as_stag_grid_cards:
				AppSettings.getInstance(activity).putInt(
						"genre_layout", 5);
				rebuildAdapter();
				return true;
			case R.id.menu_two_columns:
				AppSettings.getInstance(activity).putInt(
						"genre_count", 2);
				rebuildAdapter();
				return true;
			case R.id.menu_three_columns:
				AppSettings.getInstance(activity).putInt(
						"genre_count", 3);
				rebuildAdapter();
				return true;
			case R.id.menu_four_columns:
				AppSettings.getInstance(activity).putInt(
						"genre_count", 4);
				rebuildAdapter();
				return true;
			case R.id.menu_five_columns:
				AppSettings.getInstance(activity).putInt(
						"genre_count", 5);
				rebuildAdapter();
				return true;
			case R.id.menu_six_columns:
				AppSettings.getInstance(activity).putInt(
						"genre_count", 6);
				rebuildAdapter();
				return true;
			case R.id.menu_seven_columns:
				AppSettings.getInstance(activity).putInt(
						"genre_count", 7);
				rebuildAdapter();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A layout change needs a new layout manager and a new adapter. An existing adapter's items
	 * are carried over, so no reload is needed.
	 */
	private void rebuildAdapter() {
		updateLayoutManager();
		if (adapter == null) {
			adapter = new GenreAdapter(activity,
					new ArrayList<Playlist>(), this, this);
			// Detaching first makes RecyclerView drop the old adapter's views before the new one
			// binds.
			if (recyclerView.getAdapter() != null)
				recyclerView.setAdapter(null);
			recyclerView.setAdapter(adapter);
		} else {
			final List<Playlist> recentItems = adapter.getItems();
			adapter = new GenreAdapter(activity,
					recentItems, this, this);
			if (recyclerView.getAdapter() != null)
				recyclerView.setAdapter(null);
			recyclerView.setAdapter(adapter);
		}
	}

	/**
	 * Two settings checks on "genre_layout" pick a linear list for the first and a fixed grid for
	 * the second. Otherwise a vertical staggered grid is used. Both grids take their span count
	 * from getDisplayMode for "genre_count".
	 */
	private void updateLayoutManager() {
		if (AppSettings.getInstance(activity).isItemHidden(
				"genre_layout")) {
			recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		} else if (AppSettings.getInstance(activity)
				.isItemShown("genre_layout")) {
			final GridLayoutManager lLayout = new GridLayoutManager(activity,
					AppSettings.getInstance(activity).getDisplayMode(activity,
							"genre_count"));
			recyclerView.setLayoutManager(lLayout);
		} else {
			final StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(
					AppSettings.getInstance(activity).getDisplayMode(activity,
							"genre_count"),
					StaggeredGridLayoutManager.VERTICAL);
			recyclerView.setLayoutManager(gridLayoutManager);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The two fixed strings differ, so both the view style and column count menus are always
		// inflated.
		if (!"ellipse".equalsIgnoreCase("pluto")) {
			inflater.inflate(R.menu.views_as1, menu);
			inflater.inflate(R.menu.no_of_columns, menu);
		}
		if (menu.findItem(R.id.up) != null) {
			menu.findItem(R.id.up).setVisible(false);
		}
	}

	@Override
	public Loader<List<Playlist>> onCreateLoader(int id, Bundle args) {
		// The loader id and args are ignored, since only loader 3 is created here.
		return new GenreLoader(activity);
	}

	@Override
	public void onLoaderReset(Loader<List<Playlist>> loader) {
		// Clearing rather than dropping the adapter keeps it attached, so the next onLoadFinished
		// can reuse it.
		if (adapter != null) {
			adapter.clearItems();
		}
	}

	@Override
	public final void onOptionClick(View view, final Playlist genre) {
		final PopupMenu menu = new PopupMenu(activity, view);
		menu.inflate(R.menu.genre_fragment_menu);
		// If the popup cannot be shown, no click listener is set.
		if (!DialogUtils.showPopupSafely(activity, menu)) {
			return;
		}
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public final boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.play:
						// Play, shuffle, play next and add to queue all fetch the genre's song ids
						// the same way. They differ only in the MusicUtils mode and the last
						// argument, and they skip playback when the lookup returns null.
						final long[] playlist = MediaQueries
								.getSongIdsByGenreId(activity,
										genre.getPlaylistId());
						if (playlist != null) {
							MusicUtils.playSongs(getMusicService(), playlist, MusicUtils.PLAY_NOW,
									0);
						}
						return true;
					case R.id.add_to_playlist:
						// Unlike the other actions, this one uses getSongIdsByGenre and passes the
						// result to the playlist dialog without a null check.
						final long[] playlistid = MediaQueries
								.getSongIdsByGenre(activity,
										genre.getPlaylistId());
						PlaylistDialogHelper.addToPlaylist(activity, playlistid);
						return true;
					case R.id.shuffle_all:
						final long[] playlisttoshuffle = MediaQueries
								.getSongIdsByGenreId(activity,
										genre.getPlaylistId());
						if (playlisttoshuffle != null) {
							MusicUtils.playSongs(getMusicService(), playlisttoshuffle,
									MusicUtils.SHUFFLE,
									0);
						}
						return true;
					case R.string.share:
						return true;
					case R.id.delete:
						return true;
					case R.id.play_next:
						final long[] playlistq = MediaQueries.getSongIdsByGenreId(activity, genre.getPlaylistId());
						if (playlistq != null) {
							MusicUtils.playSongs(getMusicService(), playlistq, MusicUtils.PLAY_NEXT,
									1);
						}
						return true;
					case R.id.add_to_queue:
						final long[] playlistq2 = MediaQueries
								.getSongIdsByGenreId(activity,
										genre.getPlaylistId());
						if (playlistq2 != null) {
							MusicUtils.playSongs(getMusicService(), playlistq2, MusicUtils.ADD_TO_QUEUE, 2);
						}
						return true;
				}
				// Any item id not listed above falls through here and is reported as not handled.
				Log.e("BrowseAlbums", "Unknown menu item pressed");
				return false;
			}
		});
	}

	@Override
	public final void onSelectionChanged(int position) {
	}

	@Override
	public final void pauseAdapter() {
		// Both image loading hooks do nothing until an adapter exists.
		if (adapter != null) {
			adapter.pauseImageLoading();
		}
	}

	@Override
	public final void resumeAdapter() {
		if (adapter != null) {
			adapter.resumeImageLoading();
		}
	}

	private final class RefreshReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Content changes reload the data. "player.refresh" only restyles the existing adapter
			// and scroll bar. "Main1.LIST_CHANGED" reattaches the scroll listener.
			if ("MusicService.REFRESH".equals(action) || "refresh_genre".equals(action)) {
				reloadGenres();
			} else if ("player.refresh".equalsIgnoreCase(action)) {
				if (adapter != null) {
					adapter.refreshLayout(context);
				}
				updateScrollBarColors();
			} else if ("Main1.LIST_CHANGED".equalsIgnoreCase(action)) {
				attachScrollListener(recyclerView, activity, GenreListFragment.this);
			}
		}
	}

}
