/*
 * Shows a list of songs from AddedTracksLoader (loader id 7) in a RecyclerView and lets the user
 * play, queue, select, delete or browse them. setupScrollBar does the one-time wiring: it caches
 * the activity, starts the loader, sets the layout manager and registers PlaybackReceiver.
 * onDestroyView undoes this and clears activity. Results reach the adapter through onLoadFinished,
 * and broadcasts either restart the loader or redraw only the rows affected by a track change.
 * Taps play or toggle the current song, long presses open a multi-select action mode, and each
 * row's menu button opens a popup whose actions mostly go through PlayQueueActivity.
 */
package us.syvitro.marine.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.db.FavoritesDb;
import us.syvitro.ellipse.R;
import us.syvitro.listeners.EditModeListener;
import us.syvitro.listeners.TrackClickListener;
import us.syvitro.loaders.AddedTracksLoader;
import us.syvitro.marine.adapter.SongListAdapter;
import us.syvitro.marine.audio.SelectionActionCallback;
import us.syvitro.marine.activities.PlayQueueActivity;
import us.syvitro.marine.helpers.MusicUtils;
import us.syvitro.marine.utils.PlaylistDialogHelper;
import us.syvitro.model.Song;
import us.syvitro.util.DialogUtils;
import us.syvitro.util.MediaQueries;
import us.syvitro.util.AppSettings;
import us.syvitro.util.Toaster;

public class RecentSongsFragment extends MusicServiceFragment implements
        LoaderManager.LoaderCallbacks<List<Song>>,
        EditModeListener, TrackClickListener {
    /**
     * Built lazily by onLoadFinished or rebuildAdapter, so every use outside those two methods
     * must allow for null.
     */
    private SongListAdapter songAdapter;
    /**
     * Non-null only while multi-selection is active; onItemClick and onItemLongClick branch on it,
     * and onSelectionFinished sets it back to null.
     */
    private SelectionActionCallback actionMode;
    /**
     * One instance for the fragment's life: it is registered in setupScrollBar and unregistered in
     * onDestroyView, so those two calls must stay paired.
     */
    private PlaybackReceiver playbackReceiver = new PlaybackReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup only runs here when the fragment is already attached. Otherwise onActivityCreated
        // runs it later.
        rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.songslist);
        if (getActivity() != null) {
            setupScrollBar();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Destroys loader 7 and unregisters the receiver so neither can call back into a view that
        // is gone. Clearing activity then lets onActivityCreated see that setup must run again.
        activity.getSupportLoaderManager().destroyLoader(7);
        activity.unregisterReceiver(playbackReceiver);
        activity = null;
        Log.e("destroy", "called");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected final void setupScrollBar() {
        // Every other method reads this cached activity. The loader, the receiver and the adapters
        // all depend on it being set here first.
        activity = (AppCompatActivity) getActivity();
        // initLoader reuses loader 7 if it already exists, and its result is delivered to
        // onLoadFinished.
        activity.getSupportLoaderManager().initLoader(7, null, this);
        setHasOptionsMenu(true);
        setupLayoutManager();

        super.setupScrollBar();
        // The scroll listener receives this fragment, presumably to call pauseAdapter and
        // resumeAdapter while scrolling.
        attachScrollListener(recyclerView, activity, this);

        // One filter holds all six actions that PlaybackReceiver.onReceive dispatches on.
        IntentFilter filter = new IntentFilter("Main1.UPDATE_APP_DB_PLAYLIST_INTENT");
        filter.addAction("MusicService.REFRESH");
        filter.addAction("player.refresh");
        filter.addAction("MusicService.META_CHANGED");
        filter.addAction("MusicService.META_CHANGED_RECENT");
        filter.addAction("Main1.LIST_CHANGED");
        activity.registerReceiver(playbackReceiver, filter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After onCreateView has run setup, activity is already non-null and setup is skipped.
        // This keeps the loader from being initialised twice and the receiver from being
        // registered twice.
        if (activity == null) {
            setupScrollBar();
        }
    }

    @Override
    public final void onItemClick(int position) {
        // In selection mode a tap toggles that row's checked state and retitles the action mode
        // with the new checked count, for example "2" after checking a second row.
        if (actionMode != null) {
            Song song = songAdapter.getItem(position);
            song.setSelected(!song.isSelected());
            songAdapter.notifyItemChanged(position);
            actionMode.updateTitle(activity, songAdapter.countChecked());
        } else {
            long id = songAdapter.getItemId(position);
            // Tapping the row of the current song does not restart it. If it is playing, the panel
            // just expands. Otherwise playback is toggled first and then the panel expands.
            if (MusicUtils.getCurrentSongId(getMusicService()) == id) {
                if (MusicUtils.isPlaying(getMusicService())) {
                    ((PlayQueueActivity) activity).expandPanel();
                } else {
                    MusicUtils.togglePlayback(getMusicService());
                    ((PlayQueueActivity) activity).expandPanel();
                }
            } else {
                // Any other row replaces playback with the whole displayed list, starting at the
                // tapped position.
                long[] ids = MediaQueries.getSongIdsOfList(songAdapter.getItems());
                MusicUtils.playSongs(getMusicService(), ids, MusicUtils.PLAY_NOW, position);
            }
        }
    }

    @Override
    public final boolean onItemLongClick(int position) {
        // Without an adapter there is no row to select, so the long press is declined.
        if (songAdapter == null) return false;
        songAdapter.getItem(position).setSelected(true);
        songAdapter.notifyItemChanged(position);
        // The action mode callback is created only on the first long press of a selection. Later
        // long presses only add rows and refresh the shown count.
        if (actionMode == null) {
            actionMode = new SelectionActionCallback(new SelectionActionCallback.ActionModeListener() {
                @Override
                public final boolean onMenuItemClicked(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.string.select_all:
                            songAdapter.selectAll();
                            if (actionMode != null) {
                                // After selectAll the title uses the full item count rather than
                                // countChecked.
                                actionMode.updateTitle(activity, songAdapter.getItemCount());
                            }
                            return true;
                        case R.string.play_next:
                            if (songAdapter != null) {
                                // These actions show a message instead of acting when nothing is
                                // checked. Whatever the outcome, the action mode is closed
                                // afterwards.
                                if (songAdapter.countChecked() == 0) {
                                    Toaster.showMessageRes(activity, R.string.select_one_song, Toast.LENGTH_LONG);
                                } else {
                                    // The ids come from getSongIdsForSongs over the adapter's item
                                    // list. A null result skips the call to the music service.
                                    long[] listToPlay = MediaQueries.getSongIdsForSongs(activity, songAdapter.getItems());
                                    if (listToPlay != null) {
                                        // PLAY_NEXT and the value 1 are passed to playSongs
                                        // unchanged.
                                        MusicUtils.playSongs(getMusicService(), listToPlay, MusicUtils.PLAY_NEXT, 1);
                                    }
                                }
                            }
                            if (actionMode != null) actionMode.finishSelection();
                            return true;
                        case R.string.add_to_queue:
                            if (songAdapter != null) {
                                if (songAdapter.countChecked() == 0) {
                                    Toaster.showMessageRes(activity, R.string.select_one_song, Toast.LENGTH_LONG);
                                } else {
                                    long[] array = MediaQueries.getSongIdsForSongs(activity, songAdapter.getItems());
                                    if (array != null) {
                                        // ADD_TO_QUEUE and the value 2 are passed to playSongs
                                        // unchanged.
                                        MusicUtils.playSongs(getMusicService(), array, MusicUtils.ADD_TO_QUEUE, 2);
                                    }
                                }
                            }
                            if (actionMode != null) actionMode.finishSelection();
                            return true;
                        case R.string.add_to_playlist:
                            if (songAdapter != null) {
                                // Unlike the other actions, this one has no empty-selection check
                                // before the playlist dialog opens.
                                long[] array = MediaQueries.getSongIdsForSongs(activity, songAdapter.getItems());
                                PlaylistDialogHelper.addToPlaylist(activity, array);
                            }
                            if (actionMode != null) actionMode.finishSelection();
                            return true;
                        case R.string.delete:
                            if (songAdapter != null) {
                                if (songAdapter.countChecked() == 0) {
                                    Toaster.showMessageRes(activity, R.string.select_one_song, Toast.LENGTH_LONG);
                                } else {
                                    long[] array = MediaQueries.getSongIdsForSongs(activity, songAdapter.getItems());
                                    if (array != null)
                                        MusicUtils.deleteSongs(getMusicService(), activity, array);
                                }
                            }
                            if (actionMode != null) {
                                actionMode.finishSelection();
                            }
                            return true;
                        case R.string.add_to_blacklist:
                            return true;
                        default:
                            return false;
                    }

                }

                @Override
                public final void onSelectionFinished() {
                    if (songAdapter != null) {
                        songAdapter.deselectAll();
                    }
                    actionMode = null;
                }
            });
        }
        actionMode.updateSelection(activity, songAdapter.countChecked());
        return false;
    }

    /**
     * Dispatches on the broadcast action string. The playlist-update, refresh and recent-metadata
     * actions reload the list. player.refresh reapplies adapter settings and scrollbar colours.
     * LIST_CHANGED reattaches the scroll listener. META_CHANGED redraws the rows of the old and
     * new current song.
     */
    private final class PlaybackReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d("BrowseTracks", "AudioPlayerBroadCastReceiver.onReceive action=" + action);
            if (action == null) return;
            if ("MusicService.REFRESH".equals(action)) {
                reloadSongs();
            } else if ("Main1.UPDATE_APP_DB_PLAYLIST_INTENT".equals(action)) {
                reloadSongs();
            } else if ("player.refresh".equalsIgnoreCase(action)) {
                if (songAdapter != null) {
                    songAdapter.refreshSettings(context, getMusicService());
                }
                updateScrollBarColors();
            } else if ("MusicService.META_CHANGED_RECENT".equals(action)) {
                reloadSongs();
            } else if ("Main1.LIST_CHANGED".equalsIgnoreCase(action)) {
                attachScrollListener(recyclerView, activity, RecentSongsFragment.this);
            } else if ("MusicService.META_CHANGED".equalsIgnoreCase(action)) {
                if (songAdapter == null) return;
                // The old id is read before setCurrentId overwrites it, so that the row losing the
                // highlight can also be redrawn.
                final long pastId = songAdapter.getCurrentId();
                songAdapter.setCurrentId(getMusicService());
                if (recyclerView.getLayoutManager() == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                // Only rows around the visible range that show the old or the new current song are redrawn.
                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The range is widened by three rows on each side and then clamped to the list.
                // For example, visible rows 10 to 20 in a 15-item list give start 7 and end 23,
                // and end is clamped to 14.
                int start = layoutManager.findFirstVisibleItemPosition() - 3;
                int end = layoutManager.findLastVisibleItemPosition() + 3;
                if (end >= layoutManager.getItemCount()) {
                    end = layoutManager.getItemCount() - 1;
                }
                if (start < 0) {
                    start = 0;
                }
                long id = MusicUtils.getCurrentSongId(getMusicService());
                // An empty list leaves end at -1 and is skipped.
                if (start > end || start < 0 || end < 0) {
                    return;
                }
                for (int i = start; i <= end; i++) {
                    try {
                        // Each row in the range is compared with both the new current id and
                        // pastId. Only matching rows are rebound, for example one or two rows
                        // instead of the whole list.
                        if (songAdapter.getItemId(i) == id || songAdapter.getItemId(i) == pastId) {
                            songAdapter.notifyItemChanged(i);
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        // If an index is out of bounds, the whole list is redrawn once and the
                        // loop stops.
                        songAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

    }

    /**
     * restartLoader throws away the previous result and loads again, and the new list arrives in
     * onLoadFinished. It dereferences activity, so it must only run between setupScrollBar and
     * onDestroyView, which is the span while the receiver is registered.
     */
    public final void reloadSongs() {
        activity.getSupportLoaderManager().restartLoader(7, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        if (!"ellipse".equalsIgnoreCase("pluto")) {
            inflater.inflate(R.menu.view_as, menu);
        }
        // The up item is hidden only when the inflated menu actually contains it.
        if (menu.findItem(R.id.up) != null) {
            menu.findItem(R.id.up).setVisible(false);
        }
    }

    @Override
    public final void onItemMenuRequested(View view, final Song song, final int position) {
        // Each popup item uses its string resource id both as its item id and as its title. The
        // click handler switches on those same ids.
        PopupMenu popupMenu = new PopupMenu(activity, view);
        Menu mPopup = popupMenu.getMenu();
        mPopup.add(0, R.string.play, Menu.FLAG_PERFORM_NO_CLOSE, R.string.play);
        mPopup.add(0, R.string.play_next, Menu.FLAG_PERFORM_NO_CLOSE, R.string.play_next);
        mPopup.add(0, R.string.add_to_queue, Menu.FLAG_PERFORM_NO_CLOSE, R.string.add_to_queue);
        mPopup.add(0, R.string.add_to_playlist, Menu.FLAG_PERFORM_NO_CLOSE, R.string.add_to_playlist);
        mPopup.add(0, R.string.remove_from_recent, Menu.FLAG_PERFORM_NO_CLOSE, R.string.remove_from_recent);
        mPopup.add(0, R.string.share, Menu.FLAG_PERFORM_NO_CLOSE, R.string.share);
        mPopup.add(0, R.string.delete, Menu.FLAG_PERFORM_NO_CLOSE, R.string.delete);
        mPopup.add(0, R.string.details, Menu.FLAG_PERFORM_NO_CLOSE, R.string.details);
        mPopup.add(0, R.string.go_album, Menu.FLAG_PERFORM_NO_CLOSE, R.string.go_album);
        mPopup.add(0, R.string.go_artist, Menu.FLAG_PERFORM_NO_CLOSE, R.string.go_artist);
        mPopup.add(0, R.string.ringtone, Menu.FLAG_PERFORM_NO_CLOSE, R.string.ringtone);
        mPopup.add(0, R.string.action_search, Menu.FLAG_PERFORM_NO_CLOSE, R.string.action_search);
        // If showPopupSafely returns false, the method returns before the click listener is
        // attached.
        if (!DialogUtils.showPopupSafely(activity, popupMenu)) return;
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.string.play:
                        ((PlayQueueActivity) activity).playSong(song);
                        break;
                    case R.string.play_next:
                        ((PlayQueueActivity) activity).queueSong(song, 1, MusicUtils.PLAY_NEXT);
                        break;
                    case R.string.add_to_queue:
                        ((PlayQueueActivity) activity).queueSong(song, 2, MusicUtils.ADD_TO_QUEUE);
                        break;
                    case R.string.add_to_playlist:
                        PlaylistDialogHelper.addToPlaylist(activity, song.getId());
                        break;
                    case R.string.delete:
                        ((PlayQueueActivity) activity).deleteSong(song);
                        break;
                    case R.string.share:
                        ((PlayQueueActivity) activity).shareSong(song);
                        break;
                    case R.string.remove_from_recent:
                        // Clears this song's played time in FavoritesDb and reloads the loader so
                        // the row drops out of the list. This is the only branch that returns
                        // true.
                        FavoritesDb.getInstance(getActivity()).resetTimePlayed(song.getId());
                        reloadSongs();
                        return true;
                    case R.string.go_album:
                        ((PlayQueueActivity) activity).browseAlbum(song);
                        break;
                    case R.string.go_artist:
                        ((PlayQueueActivity) activity).browseArtist(song);
                        break;
                    case R.string.details:
                        ((PlayQueueActivity) activity).editSongInfo(song);
                        break;
                    case R.string.ringtone:
                        ((PlayQueueActivity) activity).setAsRingtone(activity, song);
                        break;
                    case R.string.action_search:
                        ((PlayQueueActivity) activity).searchMedia(song);
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_view_as_simple:
                // The chosen layout is stored as 0 for simple or 1 for cards under "song_layout",
                // and then the adapter is rebuilt.
                AppSettings.getInstance(activity).putInt("song_layout", 0);
                rebuildAdapter();
                return true;
            case R.id.menu_view_as_cards:
                AppSettings.getInstance(activity).putInt("song_layout", 1);
                rebuildAdapter();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Resets the layout manager and then swaps in a new adapter. The new adapter starts empty if
     * none existed, or else takes the current items. Any attached adapter is set to null before
     * the new one is attached.
     */
    private void rebuildAdapter() {
        setupLayoutManager();
        if (songAdapter == null) {
            songAdapter = new SongListAdapter(activity, new ArrayList<Song>(), getMusicService(), this);
            if (recyclerView.getAdapter() != null) {
                recyclerView.setAdapter(null);
            }
            recyclerView.setAdapter(songAdapter);
        } else {
            final List<Song> items = songAdapter.getItems();
            songAdapter = new SongListAdapter(activity, items, getMusicService(), this);
            if (recyclerView.getAdapter() != null) {
                recyclerView.setAdapter(null);
            }
            recyclerView.setAdapter(songAdapter);
        }
    }

    @Override
    public final void pauseAdapter() {
        // Does nothing until onLoadFinished or rebuildAdapter has created the adapter.
        if (songAdapter != null) songAdapter.pauseImageLoading();
    }

    @Override
    public final void resumeAdapter() {
        if (songAdapter != null) songAdapter.resumeImageLoading();
    }

    @Override
    public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
        // Both the loader id and args are ignored, and an AddedTracksLoader with argument 0 is
        // always returned.
        return new AddedTracksLoader(activity, 0);
    }

    @Override
    public void onLoadFinished(Loader<List<Song>> loader, List<Song> data) {
        // A null or empty result shows the empty-recent text and clears any existing adapter. It
        // returns without touching the RecyclerView's adapter.
        if (data == null || data.isEmpty()) {
            TextView empty;
            empty = (TextView) rootView.findViewById(R.id.empty);
            empty.setText(activity.getString(R.string.empty_recent));
            empty.setVisibility(View.VISIBLE);
            if (songAdapter != null) songAdapter.clear();
            return;
        }
        TextView empty = (TextView) rootView.findViewById(R.id.empty);
        empty.setVisibility(View.GONE);
        // The first non-empty result creates the adapter from data, and later results replace its
        // items in place.
        if (songAdapter == null) {
            songAdapter = new SongListAdapter(activity, data, getMusicService(), this);
        } else {
            songAdapter.setItems(data);
        }
        // The adapter is attached only if the RecyclerView has none, so an adapter set by
        // rebuildAdapter is not replaced here.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(songAdapter);
        }
        songAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<List<Song>> loader) {
        // The loader's data is going away, so the adapter is emptied rather than left holding the
        // old list.
        if (songAdapter != null) songAdapter.clear();
    }

    private void setupLayoutManager() {
        // A new LinearLayoutManager is installed on every call. The META_CHANGED branch needs this
        // type to compute its visible range.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }

}
