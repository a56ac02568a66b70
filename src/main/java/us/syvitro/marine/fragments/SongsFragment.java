/*
 * Shows the song library in a RecyclerView and lets the user play, queue, edit, sort and
 * multi-select songs. setupScrollBar runs once per view (from onCreateView when already attached,
 * otherwise from onActivityCreated); it caches the activity, starts loader 0 when storage
 * permission is granted, and registers a broadcast receiver. Loader results arrive in
 * onLoadFinished, which fills or creates the adapter; broadcasts and sort choices restart the same
 * loader, and metadata broadcasts redraw only nearby rows. A long click starts an action mode
 * whose callback runs batch actions on the selection and clears it when the mode ends. The fields
 * activity, adapter and actionMode are shared by all these paths.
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
import android.support.v7.view.ActionMode;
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

import us.syvitro.ellipse.R;
import us.syvitro.listeners.EditModeListener;
import us.syvitro.listeners.TrackClickListener;
import us.syvitro.loaders.TracksLoader;
import us.syvitro.marine.activities.PlayQueueActivity;
import us.syvitro.marine.adapter.SongListAdapter;
import us.syvitro.marine.helpers.MusicUtils;
import us.syvitro.marine.utils.PlaylistDialogHelper;
import us.syvitro.model.Song;
import us.syvitro.util.DialogUtils;
import us.syvitro.util.MediaQueries;
import us.syvitro.utils.permissions.Permission;
import us.syvitro.util.AppSettings;
import us.syvitro.util.StoragePermissionHelper;
import us.syvitro.util.Toaster;

/**
 * Songs list fragment
 */
public class SongsFragment extends MusicServiceFragment implements
        LoaderManager.LoaderCallbacks<List<Song>>,
        EditModeListener, TrackClickListener {
    /**
     * Created on the first non-empty load or by rebuildAdapter and null until then, which is why
     * most callers check it before use.
     */
    private SongListAdapter adapter;
    /**
     * Non-null only while multi-select is active: set in onItemLongClick and cleared in
     * onDestroyActionMode.
     */
    private ActionMode actionMode;
    /**
     * One instance for the fragment's life, so the unregister in onDestroyView removes the same
     * object that setupScrollBar registered.
     */
    private PlaybackReceiver receiver = new PlaybackReceiver();

    /**
     * With data, hides the empty view and either builds the adapter (first load) or swaps its
     * items; with null or an empty list, shows the empty-library text and clears any existing
     * adapter.
     */
    @Override
    public void onLoadFinished(Loader<List<Song>> loader,
                               List<Song> data) {
        if (data != null && !data.isEmpty()) {
            rootView.findViewById(R.id.empty).setVisibility(View.GONE);
            if (adapter == null) {
                this.adapter = new SongListAdapter(activity, data, getMusicService(), SongsFragment.this);
            } else {
                adapter.setItems(data);
            }
            // Attached only when the list has no adapter, so later loads reuse the attached
            // adapter and rely on notifyDataSetChanged to redraw.
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        } else {
            TextView textView = (TextView) rootView.findViewById(R.id.empty);
            textView.setText(activity.getString(R.string.empty_music));
            textView.setVisibility(View.VISIBLE);
            // The adapter can still be null here when no non-empty result has arrived yet.
            if (adapter != null) {
                adapter.clear();
            }
        }
    }

    /**
     * Setup is called here only if the fragment already has an activity; otherwise activity stays
     * null and onActivityCreated performs it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        // For the main view container, we inflate the main fragment layout
        rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.songslist);
        if (getActivity() != null) setupScrollBar();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Destroying loader 0 stops further load callbacks from reaching rootView and recyclerView
        // after this view is gone.
        activity.getSupportLoaderManager().destroyLoader(0);
        activity.unregisterReceiver(receiver);
        // Clearing activity lets setupScrollBar run again when the view is recreated. The receiver is
        // unregistered first because setupScrollBar registered it on this same activity.
        activity = null;
        Log.e("destroy", "called");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Besides the scroll bar, this caches the host activity, starts the loader, enables the
     * options menu, sets the layout manager, attaches the scroll listener and registers the
     * receiver for six actions.
     */
    @Override
    protected final void setupScrollBar() {
        activity = (AppCompatActivity) getActivity();
        // Without the write-storage permission no loader is started, so onLoadFinished is not
        // called and the list stays empty until something restarts loader 0.
        if (StoragePermissionHelper.hasPermission(activity, Permission.WRITE_EXTERNAL_STORAGE)) {
            // initLoader reuses an existing loader with id 0 if there is one; the same id is used
            // by restartLoader and destroyLoader elsewhere in the class.
            activity.getSupportLoaderManager().initLoader(0, null, this);
        }
        this.setHasOptionsMenu(true);
        // A LinearLayoutManager is required by the META_CHANGED branch of the receiver, which
        // returns early for any other layout manager.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        super.setupScrollBar();
        attachScrollListener(recyclerView, activity, this);
        // These actions are the only ones the receiver handles; any action added here also needs a
        // branch in onReceive.
        IntentFilter filter = new IntentFilter("player.refresh");
        filter.addAction("MusicService.REFRESH");
        filter.addAction("MusicService.META_CHANGED");
        filter.addAction("refresh_track");
        filter.addAction("Main1.LIST_CHANGED");
        filter.addAction(".FOLDER_EXCLUDED");
        activity.registerReceiver(receiver, filter);
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // The null check keeps setup from running twice when onCreateView already performed it.
        if (activity == null) setupScrollBar();
    }

    /**
     * Finishing the mode triggers onDestroyActionMode, which deselects every song and nulls
     * actionMode.
     */
    public final void closeActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Finishes the mode when the count reaches zero; otherwise, for example with 3 checked songs,
     * sets the title from no_of_selected with 3.
     */
    public final void updateSelectionTitle() {
        int checked = adapter.countChecked();
        boolean hasChecked = checked > 0;
        if (!hasChecked && actionMode != null) {
            actionMode.finish();
        }
        if (actionMode != null) {
            actionMode.setTitle(activity.getResources().getString(R.string.no_of_selected, checked));
        }
    }

    /**
     * Builds a popup whose item ids are the same string resource ids used as titles, so the click
     * switch below matches on those R.string constants.
     */
    @Override
    public final void onItemMenuRequested(View v, final Song song, int pos) {
        PopupMenu popupMenu = new PopupMenu(activity, v);
        Menu popup = popupMenu.getMenu();
        popup.add(0, R.string.play, 1, R.string.play);
        popup.add(0, R.string.play_next, 1, R.string.play_next);
        popup.add(0, R.string.add_to_queue, 1, R.string.add_to_queue);
        popup.add(0, R.string.add_to_playlist, 1, R.string.add_to_playlist);
        popup.add(0, R.string.add_to_blacklist, 1, R.string.add_to_blacklist);
        popup.add(0, R.string.share, 1, R.string.share);
        popup.add(0, R.string.delete, 1, R.string.delete);
        popup.add(0, R.string.details, 1, R.string.details);
        popup.add(0, R.string.go_album, 1, R.string.go_album);
        popup.add(0, R.string.go_artist, 1, R.string.go_artist);
        popup.add(0, R.string.ringtone, 1, R.string.ringtone);
        popup.add(0, R.string.action_search, 1, R.string.action_search);
        // If the popup could not be shown, no click listener is attached.
        if (!DialogUtils.showPopupSafely(activity, popupMenu)) {
            return;
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // Every activity call in this switch casts to PlayQueueActivity, so the
                    // fragment must be hosted by that activity or the cast throws.
                    case R.string.play:
                        ((PlayQueueActivity) activity).playSong(song);
                        break;
                    case R.string.details:
                        ((PlayQueueActivity) activity).editSongInfo(song);
                        break;
                    case R.string.go_artist:
                        ((PlayQueueActivity) activity).browseArtist(song);
                        break;
                    case R.string.go_album:
                        ((PlayQueueActivity) activity).browseAlbum(song);
                        break;
                    case R.string.delete:
                        ((PlayQueueActivity) activity).deleteSong(song);
                        break;
                    case R.string.ringtone:
                        ((PlayQueueActivity) activity).setAsRingtone(activity, song);
                        break;
                    case R.string.add_to_playlist:
                        PlaylistDialogHelper.addToPlaylist(activity, song.getId());
                        break;
                    case R.string.share:
                        ((PlayQueueActivity) activity).shareSong(song);
                        break;
                    case R.string.add_to_queue:
                        ((PlayQueueActivity) activity).queueSong(song, 2, MusicUtils.ADD_TO_QUEUE);
                        break;
                    case R.string.play_next:
                        ((PlayQueueActivity) activity).queueSong(song, 1, MusicUtils.PLAY_NEXT);
                        break;
                    case R.string.add_to_blacklist:
                        AppSettings.getInstance(activity);
                        // The third argument compares two different literals and is therefore
                        // always false.
                        AppSettings.ignoreSong(song, activity, "ellipse".equalsIgnoreCase("pluto"));
                        // The song is removed from the adapter directly, without reloading from
                        // the loader.
                        adapter.removeItem(song);
                        break;
                    case R.string.action_search:
                        ((PlayQueueActivity) activity).searchMedia(song);
                        break;
                }
                // Returns false for every item, including the ones handled above.
                return false;
            }
        });
    }

    /**
     * restartLoader drops the current loader and builds a new one through onCreateLoader; its
     * result comes back through onLoadFinished.
     */
    public final void reloadLoader() {
        activity.getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.song_sort_by, menu);
        // The literal comparison is always false, so the negation is true and the view-as menu is
        // always inflated.
        if (!"ellipse".equalsIgnoreCase("pluto")) {
            menuInflater.inflate(R.menu.view_as, menu);
        }
        // The up item is hidden only when one of the inflated menus contains it.
        if (menu.findItem(R.id.up) != null) {
            menu.findItem(R.id.up).setVisible(false);
        }
    }

    @Override
    public Loader<List<Song>> onCreateLoader(int id, Bundle bundle) {
        // The id and bundle are ignored; every load builds the same TracksLoader with all optional
        // arguments null.
        return new TracksLoader(activity, null, null, null, null, null, null);
    }

    @Override
    public void onLoaderReset(Loader<List<Song>> loader) {
        // Clears the adapter because the loader's old data is no longer valid after a reset.
        if (adapter != null) adapter.clear();
    }

    /**
     * Replaces the adapter with a new instance over the current items, or an empty list when none
     * exists, detaches the old one and attaches the new one; onOptionsItemSelected calls this
     * right after saving song_layout.
     */
    private void rebuildAdapter() {
        if (adapter == null) {
            this.adapter = new SongListAdapter(activity, new ArrayList<Song>(), getMusicService(), SongsFragment.this);
            if (recyclerView.getAdapter() != null) {
                recyclerView.setAdapter(null);
            }
            recyclerView.setAdapter(adapter);
        } else {
            List<Song> s = adapter.getItems();
            this.adapter = new SongListAdapter(activity, s, getMusicService(), SongsFragment.this);
            if (recyclerView.getAdapter() != null) {
                recyclerView.setAdapter(null);
            }
            recyclerView.setAdapter(adapter);
        }
    }

    private void sortBy(String sortOrder) {
        // Saves the chosen order under song_sort_order, then restarts loader 0 so the list is
        // rebuilt, for example with "artist DESC" for artist Z to A.
        AppSettings.getInstance(activity).putString("song_sort_order", sortOrder);
        activity.getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_view_as_simple:
                AppSettings.getInstance(activity).putInt("song_layout", 0);
                rebuildAdapter();
                return true;

            case R.id.menu_view_as_cards:
                AppSettings.getInstance(activity).putInt("song_layout", 1);
                rebuildAdapter();
                return true;
            case R.id.menu_sort_by_az:
                sortBy("title_key");
                return true;
            case R.id.menu_sort_by_za:
                sortBy("title_key DESC");
                return true;
            case R.id.menu_sort_by_artist:
                sortBy("artist");
                return true;
            case R.id.menu_sort_by_artist_za:
                sortBy("artist DESC");
                return true;
            case R.id.menu_sort_by_album:
                sortBy("album");
                return true;
            case R.id.menu_sort_by_album_za:
                sortBy("album DESC");
                return true;
            // Year and duration sort only in descending order.
            case R.id.menu_sort_by_year:
                sortBy("year DESC");
                return true;
            case R.id.menu_sort_by_duration:
                sortBy("duration DESC");
                return true;
            case R.id.menu_sort_by_filename:
                sortBy("_data");
                return true;
            case R.id.menu_sort_by_default:
                // The default sort stores the same value as A to Z.
                sortBy("title_key");
                return true;
        }
        // Items not handled here go to the base class.
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Reacts to playback and library broadcasts. Registered in setupScrollBar and unregistered in
     * onDestroyView.
     */
    private final class PlaybackReceiver extends BroadcastReceiver {

        /**
         * Routes each registered action: library changes reload the loader, settings changes
         * refresh the adapter, track changes redraw affected rows, and list changes may reattach
         * the scroll listener.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            Log.d("BrowseActivity", "AudioPlayerBroadCastReceiver.onReceive action=" + intent.getAction());
            String action = intent.getAction();

            if ("MusicService.REFRESH".equals(action)
                    || "refresh_track".equals(action)) {
                reloadLoader();
            } else if (".FOLDER_EXCLUDED".equals(action)) {
                reloadLoader();
            } else if ("player.refresh".equalsIgnoreCase(action)) {
                // With the card extra set the list reloads fully; otherwise the adapter only
                // refreshes its settings. The scroll bar colours are updated in both cases.
                if (intent.getBooleanExtra("card", false)) {
                    reloadLoader();
                } else {
                    if (adapter != null) {
                        adapter.refreshSettings(context, getMusicService());

                    }
                }

                updateScrollBarColors();
            } else if ("MusicService.META_CHANGED"
                    .equalsIgnoreCase(action)) {
                // Without an adapter there are no rows to redraw.
                if (adapter == null) {
                    return;
                }
                // The previous id is read before setCurrentId so both the old and the new current
                // track rows can be redrawn.
                long previousId = adapter.getCurrentId();
                adapter.setCurrentId(getMusicService());
                if (recyclerView.getLayoutManager() == null
                        || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Refresh only the rows around the visible range that show the old or new track
                int first = linearLayoutManager.findFirstVisibleItemPosition() - 3;
                int last = linearLayoutManager.findLastVisibleItemPosition() + 3;

                // Clamps last to the final index; first is raised to 0 below when the widened
                // range starts above the top.
                if (last >= linearLayoutManager.getItemCount()) {
                    last = linearLayoutManager.getItemCount() - 1;
                }
                if (first < 0) {
                    first = 0;
                }
                long id = MusicUtils.getCurrentAudioId(getMusicService());
                // The guard also skips an empty list, where last becomes -1. For example, visible
                // rows 10 to 15 in a list of 14 give first 7 and last 13.
                if (first <= last && first >= 0 && last >= 0) {
                    for (int k = first; k <= last; k++) {
                        try {
                            // An out-of-bounds index falls back to redrawing the whole list and
                            // stops the loop; an IllegalStateException from notifying during
                            // layout or scrolling is ignored for that row.
                            if (adapter.getItemId(k) == id
                                    || adapter.getItemId(k) == previousId) {
                                try {
                                    adapter.notifyItemChanged(k);
                                } catch (IllegalStateException ignored) {
                                }
                            }
                        } catch (ArrayIndexOutOfBoundsException outOfBounds) {
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            } else if ("Main1.LIST_CHANGED".equalsIgnoreCase(action)) {
                // Reattaches the scroll listener only when the broadcast carries scroll set to
                // true.
                if (intent.getBooleanExtra("scroll", false)) {
                    attachScrollListener(recyclerView, activity, SongsFragment.this);
                }
            }
        }
    }

    /**
     * During multi-select a tap toggles that song's selection; otherwise tapping the current track
     * resumes playback if needed and expands the panel, and tapping any other song plays the whole
     * list from that position.
     */
    @Override
    public final void onItemClick(int position) {
        if (actionMode != null) {
            // This branch does not check adapter, since actionMode only becomes non-null in
            // onItemLongClick, which already used the adapter.
            Song song = adapter.getItem(position);
            song.setSelected(!song.isSelected());
            adapter.notifyItemChanged(position);
            updateSelectionTitle();
        } else if (adapter != null) {
            long id = adapter.getItemId(position);
            if (MusicUtils.getCurrentAudioId(getMusicService()) == id) {
                if (MusicUtils.isPlaying(getMusicService())) {
                    ((PlayQueueActivity) activity).expandPanel();
                } else {
                    MusicUtils.play(getMusicService());
                    ((PlayQueueActivity) activity).expandPanel();
                }
            } else {
                // All item ids in list order are passed with the tapped position, so tapping row 4
                // plays the full list starting at index 4.
                long[] list = MediaQueries.getSongIdsOfList(adapter
                        .getItems());
                MusicUtils.playOrEnqueue(getMusicService(), list, MusicUtils.PLAY_NOW, position);
            }
        }

    }

    /**
     * Marks the song selected without toggling, starts the action mode if none is active, updates
     * the title, and returns true to consume the long click.
     */
    @Override
    public final boolean onItemLongClick(int position) {
        adapter.getItem(position).setSelected(true);
        adapter.notifyItemChanged(position);
        int checked = adapter.countChecked();
        boolean hasChecked = checked > 0;
        if (hasChecked && actionMode == null) {
            actionMode = activity.startSupportActionMode(new SelectionActionCallback());
        } else if (!hasChecked && actionMode != null) {
            actionMode.finish();
        }
        if (actionMode != null) {
            actionMode.setTitle(activity.getString(R.string.no_of_selected, checked));
        }
        return true;
    }

    /**
     * Handles batch actions on the selection; every action except select all closes the mode
     * afterwards, which also deselects every song.
     */
    private final class SelectionActionCallback implements ActionMode.Callback {

        @Override
        public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
            menu.add(0, R.string.add_to_queue, 0, R.string.add_to_queue).setIcon(R.drawable.ic_add_to_queue_white_24dp);
            menu.add(0, R.string.add_to_playlist, 1, R.string.add_to_playlist).setIcon(R.drawable.ic_playlist_add_white_24dp);
            menu.add(0, R.string.play_next, 1, R.string.play_next).setIcon(R.drawable.ic_queue_play_next_white_24dp);
            menu.add(0, R.string.delete, 1, R.string.delete).setIcon(R.drawable.ic_delete_white_24dp);
            menu.add(0, R.string.select_all, 1, R.string.select_all).setIcon(R.drawable.ic_select_all_white_24dp);
            return true;
        }

        @Override
        public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.string.add_to_playlist:
                    // The ids come from getSongIdsForSongs applied to all adapter items, as in the
                    // other batch actions.
                    long[] list = MediaQueries.getSongIdsForSongs(
                            activity, adapter.getItems());
                    PlaylistDialogHelper.addAllToPlaylist(activity, list);
                    closeActionMode();
                    return true;
                case R.string.delete:
                    if (adapter != null) {
                        // With nothing checked a toast is shown, and the mode is still closed
                        // below.
                        if (adapter.countChecked() == 0) {
                            Toaster.showMessageRes(activity, R.string.select_one_song, Toast.LENGTH_LONG);
                        } else {
                            long[] ids = MediaQueries.getSongIdsForSongs(
                                    activity, adapter.getItems());
                            // A null id array skips the deletion but still closes the mode.
                            if (ids != null) {
                                MusicUtils.deleteTracks(getMusicService(), activity, ids);
                            }
                        }
                    }
                    closeActionMode();
                    return true;
                case R.string.add_to_queue:
                    if (adapter != null) {
                        if (adapter.countChecked() == 0) {
                            Toaster.showMessageRes(activity, R.string.select_one_song, Toast.LENGTH_LONG);
                        } else {
                            long[] somelist = MediaQueries.getSongIdsForSongs(
                                    activity, adapter.getItems());
                            if (somelist != null) {
                                MusicUtils
                                        .playOrEnqueue(getMusicService(), somelist, MusicUtils.ADD_TO_QUEUE, 2);
                            }
                        }
                    }
                    closeActionMode();
                    return true;
                case R.string.play_next:
                    if (adapter != null) {
                        if (adapter.countChecked() == 0) {
                            Toaster.showMessageRes(activity, R.string.select_one_song, Toast.LENGTH_LONG);
                        } else {
                            long[] ids = MediaQueries.getSongIdsForSongs(
                                    activity, adapter.getItems());
                            if (ids != null) {
                                MusicUtils.playOrEnqueue(getMusicService(), ids, MusicUtils.PLAY_NEXT, 1);
                            }
                        }
                    }
                    closeActionMode();
                    return true;
                // Select all keeps the mode open and only refreshes the count in the title.
                case R.string.select_all:
                    adapter.selectAll();
                    updateSelectionTitle();
                    return true;
            }
            return false;
        }

        @Override
        public final void onDestroyActionMode(ActionMode mode) {
            if (adapter != null) {
                adapter.deselectAll();
            }
            // actionMode is cleared only when it is the mode being destroyed, so a newer mode is
            // not dropped.
            if (mode == actionMode) {
                actionMode = null;
            }
        }

        @Override
        public final boolean onPrepareActionMode(ActionMode mode,
                                                 Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }
    }

    @Override
    public final void pauseAdapter() {
        // Null-safe because the scroll listener can fire before the first load creates the
        // adapter.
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
}
