/*
 * Shows the device's artists in a RecyclerView, fed by an ArtistLoader through the support
 * LoaderManager under loader id 2, and lets the user open an artist, act on one artist from a
 * popup, or select several for batch actions. setupScrollBar() does the one-time wiring: it sets
 * the `activity` field, starts the loader when write-storage permission is held, sets the layout
 * manager and item spacing, attaches the scroll listener and registers the broadcast receiver. It
 * runs from onCreateView() or from onActivityCreated(), whichever first has a host activity, and
 * onDestroyView() undoes the loader and receiver and clears `activity`. The options menu writes
 * the sort order, column count, layout style and album-artist mode to AppSettings, then either
 * restarts the loader or rebuilds the adapter and layout manager. While `actionModeHelper` is
 * non-null, an item click toggles that item's selection instead of opening BrowseAlbumActivity.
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
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.ellipse.R;
import us.syvitro.listeners.ArtistClickListener;
import us.syvitro.listeners.EditModeListener;
import us.syvitro.listeners.ItemClickListener;
import us.syvitro.loaders.ArtistLoader;
import us.syvitro.marine.adapter.ArtistAdapter;
import us.syvitro.marine.adapter.SpacingItemDecoration;
import us.syvitro.marine.activities.BrowseAlbumActivity;
import us.syvitro.marine.audio.SelectionActionCallback;
import us.syvitro.marine.utils.ActivityLauncher;
import us.syvitro.marine.helpers.MusicUtils;
import us.syvitro.marine.utils.PlaylistDialogHelper;
import us.syvitro.model.ArtistInfo;
import us.syvitro.util.DialogUtils;
import us.syvitro.util.MediaQueries;
import us.syvitro.util.AppSettings;
import us.syvitro.util.StoragePermissionHelper;
import us.syvitro.util.Toaster;
import us.syvitro.utils.permissions.Permission;

/**
 * The fragment is its own loader callback and its own artist, edit-mode and item click listener,
 * so the loader, the adapter and the scroll listener all call back into this one instance.
 */
public class ArtistsFragment extends MusicServiceFragment implements LoaderManager.LoaderCallbacks<List<ArtistInfo>>, ArtistClickListener, EditModeListener, ItemClickListener {
    /**
     * Stays null until the first non-empty load or the first resetAdapter(), which is why the
     * refresh, pause and resume paths check it for null.
     */
    private ArtistAdapter adapter;
    /**
     * Non-null only while a multi-selection is active: onSelectionChanged() creates it and its
     * onSelectionFinished() sets it back to null.
     */
    private SelectionActionCallback actionModeHelper;
    /**
     * Registered in setupScrollBar() and unregistered in onDestroyView(), so every view that runs setupScrollBar()
     * must also reach onDestroyView().
     */
    private RefreshReceiver refreshReceiver = new RefreshReceiver();

    /**
     * Reuses the existing adapter when there is one and attaches it only if the RecyclerView has
     * none yet. A null or empty result shows the empty-music text and clears the adapter's items,
     * but leaves the adapter attached.
     */
    @Override
    public void onLoadFinished(Loader<List<ArtistInfo>> loader, List<ArtistInfo> data) {
        if (data != null && !data.isEmpty()) {
            TextView empty = (TextView) rootView.findViewById(R.id.empty);
            empty.setVisibility(View.GONE);

            if (adapter == null) {
                adapter = new ArtistAdapter(activity, data, this, this);
            } else {
                adapter.setItems(data);
            }

            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(adapter);
            }

            // Runs in both the new-adapter and reused-adapter cases, so the list redraws after
            // setItems() as well as after the first attach.
            adapter.notifyDataSetChanged();
        } else {
            TextView empty = (TextView) rootView.findViewById(R.id.empty);
            empty.setText(activity.getString(R.string.empty_music));
            empty.setVisibility(View.VISIBLE);

            // With no adapter yet there is nothing to clear, and only the empty text is shown.
            if (adapter != null) {
                adapter.clearItems();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is added to the container by the
        // fragment manager, not here.
        rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.songslist);

        // setupScrollBar() needs the host activity. If none is attached yet, onActivityCreated() runs
        // setupScrollBar() once `activity` is still null.
        if (getActivity() != null) {
            setupScrollBar();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The loader is destroyed and the receiver unregistered before `activity` is cleared,
        // because both calls go through it. Loader id 2 must match initLoader, restartLoader()
        // and reload().
        activity.getSupportLoaderManager().destroyLoader(2);
        activity.unregisterReceiver(refreshReceiver);
        activity = null;
        super.onDestroyView();
    }

    @Override
    protected final void setupScrollBar() {
        // Every later use of `activity` in this class reads this field, so nothing that needs it
        // may run before this method.
        activity = (AppCompatActivity) getActivity();
        setHasOptionsMenu(true);
        // Without the permission no loader starts here. A later refresh broadcast can still start
        // one, because restartLoader() creates the loader if none exists.
        if (StoragePermissionHelper.hasPermission(activity, Permission.WRITE_EXTERNAL_STORAGE)) {
            activity.getSupportLoaderManager().initLoader(2, null,
                    this);
        }
        updateLayoutManager();
        super.setupScrollBar();
        // The spacing is R.dimen.space converted to pixels and applies to every layout style that
        // updateLayoutManager() picks.
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.space)));
        attachScrollListener(recyclerView, activity, this);
        // The receiver dispatches on these four actions. Two of them restart the loader, one
        // refreshes the adapter layout and scroll bar colours, and one re-attaches the scroll
        // listener.
        IntentFilter iF = new IntentFilter("player.refresh");
        iF.addAction("MusicService.REFRESH");
        iF.addAction("refresh_artist");
        iF.addAction("Main1.LIST_CHANGED");
        activity.registerReceiver(refreshReceiver, iF);
    }

    @Override
    @SuppressLint({"InlinedApi", "NewApi"})
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null `activity` means onCreateView() skipped setupScrollBar(). Otherwise setupScrollBar() has already
        // run, and running it again would add a second decoration and register the receiver twice.
        if (activity == null) {
            setupScrollBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * In selection mode a click flips the item's selected flag. Otherwise it passes the artist id,
     * name and list position to BrowseAlbumActivity, and startActivitySafely reports
     * R.string.no_app_found if the activity cannot be started.
     */
    @Override
    public final void onItemClick(int position) {
        if (actionModeHelper != null) {
            ArtistInfo song = adapter.getItem(position);
            song.setSelected(!song.isSelected());
            adapter.notifyItemChanged(position);
            // The title shows the number of selected items, so selecting a second artist turns the
            // count from 1 to 2.
            actionModeHelper.updateTitle(activity, adapter.getSelectedCount());
        } else {
            Intent intent = new Intent(activity, BrowseAlbumActivity.class);
            intent.putExtra("artist_id", adapter.getItem(position).getArtistId());
            intent.putExtra("artist", adapter.getItem(position).getArtistName());
            intent.putExtra("position", position);
            ActivityLauncher.startActivitySafely(activity, intent, R.string.no_app_found);
        }
    }

    /**
     * Unlike onItemClick(), this always sets the flag to true and never toggles it. The first call
     * builds the action-mode helper, so a first selection at position 3 marks item 3 and calls
     * updateSelection with a count of 1 when nothing else was selected.
     */
    @Override
    public final void onSelectionChanged(int position) {
        adapter.getItem(position).setSelected(true);
        adapter.notifyItemChanged(position);
        if (actionModeHelper == null) {
            actionModeHelper = new SelectionActionCallback(new SelectionActionCallback.ActionModeListener() {
                @Override
                public final void onSelectionFinished() {
                    if (adapter != null) {
                        adapter.deselectAll();
                    }
                    // Clearing the helper is what switches onItemClick() back from toggling
                    // selection to opening the artist.
                    actionModeHelper = null;
                }

                @Override
                public final boolean onMenuItemClicked(MenuItem menuItem) {
                    // Every handled batch action except select_all ends with finishActionMode().
                    // select_all returns true without finishing, so the user can keep adjusting
                    // the selection.
                    switch (menuItem.getItemId()) {
                        case R.string.delete:
                            if (adapter != null) {
                                // With nothing selected the toast is shown, but the action mode
                                // still ends at finishActionMode() below.
                                if (adapter.getSelectedCount() == 0) {
                                    Toaster.showMessageRes(activity, R.string.select_one_artist, Toast.LENGTH_LONG);
                                } else {
                                    long[] songs = MediaQueries.getSongIdsForArtists(activity, adapter.getItems());
                                    // A null id array skips the delete, and the action mode still
                                    // finishes.
                                    if (songs != null) {
                                        MusicUtils.deleteTracks(getMusicService(), activity, songs);
                                    }
                                }
                            }
                            finishActionMode();
                            return true;

                        case R.string.add_to_blacklist:
                            return true;

                        case R.string.add_to_queue:
                            if (adapter != null) {
                                if (adapter.getSelectedCount() == 0) {
                                    Toaster.showMessageRes(activity, R.string.select_one_artist, Toast.LENGTH_LONG);
                                } else {
                                    long[] songs = MediaQueries.getSongIdsForArtists(activity, adapter.getItems());
                                    if (songs != null) {
                                        // These are the same playTracks arguments the popup uses
                                        // for add_to_queue, and play_next below matches the popup's
                                        // play_next.
                                        MusicUtils.playTracks(getMusicService(), songs, MusicUtils.ADD_TO_QUEUE, 2);
                                    }
                                }
                            }
                            finishActionMode();
                            return true;

                        case R.string.play_next:
                            if (adapter != null) {
                                if (adapter.getSelectedCount() == 0) {
                                    Toaster.showMessageRes(activity, R.string.select_one_artist, Toast.LENGTH_LONG);
                                } else {
                                    long[] songs = MediaQueries.getSongIdsForArtists(activity, adapter.getItems());
                                    if (songs != null) {
                                        MusicUtils.playTracks(getMusicService(), songs, MusicUtils.PLAY_NEXT, 1);
                                    }
                                }
                            }
                            finishActionMode();
                            return true;

                        case R.string.select_all:
                            adapter.selectAll();
                            if (actionModeHelper != null) {
                                // After selectAll() every item is selected, so the total item
                                // count is used as the selected count.
                                actionModeHelper.updateTitle(activity, adapter.getItemCount());
                            }
                            return true;

                        case R.string.add_to_playlist:
                            PlaylistDialogHelper.showAddToPlaylist(activity, MediaQueries.getSongIdsForArtists(activity, adapter.getItems()));
                            finishActionMode();
                            return true;

                        // Ids not handled here return false to the action-mode callback.
                        default:
                            return false;
                    }
                }
            });
        }
        // Runs for both a newly created helper and an existing one, so the count stays current on
        // every selection.
        actionModeHelper.updateSelection(activity, adapter.getSelectedCount());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The sort menu is inflated on its own. An `up` item, if any of the inflated menus
        // contains one, is hidden.
        inflater.inflate(R.menu.artist_sort_by, menu);
        if (!"ellipse".equalsIgnoreCase("pluto")) {
            inflater.inflate(R.menu.views_as1, menu);
            inflater.inflate(R.menu.artist_view_mode, menu);
            inflater.inflate(R.menu.no_of_columns, menu);
        }
        if (menu.findItem(R.id.up) != null) {
            menu.findItem(R.id.up).setVisible(false);
        }
    }

    /**
     * Registered in setupScrollBar() for the four actions listed there. The first two are matched
     * exactly, and the other two with equalsIgnoreCase.
     */
    private final class RefreshReceiver extends BroadcastReceiver {
        private RefreshReceiver() {
            super();
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("MusicService.REFRESH".equals(action) || "refresh_artist".equals(action)) {
                restartLoader();
            } else if ("player.refresh".equalsIgnoreCase(action)) {
                if (adapter != null) {
                    // Only the adapter needs refreshing here. The scroll bar colours are updated
                    // even when no adapter exists yet.
                    adapter.refreshLayout(context);
                }
                updateScrollBarColors();
            } else if ("Main1.LIST_CHANGED".equalsIgnoreCase(action)) {
                // Re-attaches the scroll listener using the current `activity` field and this
                // fragment as listener.
                attachScrollListener(recyclerView, activity, ArtistsFragment.this);
            }
        }
    }

    /**
     * Uses the same loader id 2 as setupScrollBar() and reload(). The loader manager discards the
     * old loader's data, so onCreateLoader() builds a fresh ArtistLoader.
     */
    public final void restartLoader() {
        activity.getSupportLoaderManager().restartLoader(2, null, this);
    }

    @Override
    public Loader<List<ArtistInfo>> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored because this fragment only ever uses loader 2 with null
        // args.
        return new ArtistLoader(activity);
    }

    @Override
    public void onLoaderReset(Loader<List<ArtistInfo>> loader) {
        if (adapter != null) {
            adapter.clearItems();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sort entries store a sort string and reload. Column entries store artist_count 2 to 7,
        // and view entries store artist_layout 0 to 5, then rebuild the adapter. The album-artist
        // entries change the data set and reload.
        int id = item.getItemId();
        if (id == R.id.menu_sort_by_az) {
            // For example, A–Z stores "artist_key" and Z–A stores "artist_key DESC". Song and
            // album counts always sort descending.
            setSortOrder("artist_key");
            return true;
        } else if (id == R.id.menu_sort_by_za) {
            setSortOrder("artist_key DESC");
            return true;
        } else if (id == R.id.menu_sort_by_number_of_songs) {
            setSortOrder("number_of_tracks DESC");
            return true;
        } else if (id == R.id.menu_sort_by_number_of_albums) {
            setSortOrder("number_of_albums DESC");
            return true;
        } else if (id == R.id.menu_two_columns) {
            // Column changes only rebuild the layout and adapter from the items already loaded,
            // with no new query.
            AppSettings.getInstance(activity).putInt("artist_count", 2);
            resetAdapter();
            return true;
        } else if (id == R.id.menu_three_columns) {
            AppSettings.getInstance(activity).putInt("artist_count", 3);
            resetAdapter();
            return true;
        } else if (id == R.id.menu_four_columns) {
            AppSettings.getInstance(activity).putInt("artist_count", 4);
            resetAdapter();
            return true;
        } else if (id == R.id.menu_five_columns) {
            AppSettings.getInstance(activity).putInt("artist_count", 5);
            resetAdapter();
            return true;
        } else if (id == R.id.menu_six_columns) {
            AppSettings.getInstance(activity).putInt("artist_count", 6);
            resetAdapter();
            return true;
        } else if (id == R.id.menu_seven_columns) {
            AppSettings.getInstance(activity).putInt("artist_count", 7);
            resetAdapter();
            return true;
        } else if (id == R.id.menu_view_as_grid) {
            AppSettings.getInstance(activity).putInt("artist_layout", 1);
            resetAdapter();
            return true;
        } else if (id == R.id.menu_view_as_simple) {
            AppSettings.getInstance(activity).putInt("artist_layout", 0);
            resetAdapter();
            return true;
        } else if (id == R.id.menu_view_as_grid_palette) {
            AppSettings.getInstance(activity).putInt("artist_layout", 2);
            resetAdapter();
            return true;
        } else if (id == R.id.menu_view_as_grid_cards) {
            AppSettings.getInstance(activity).putInt("artist_layout", 3);
            resetAdapter();
            return true;
        } else if (id == R.id.menu_view_as_stag_grid_palette) {
            AppSettings.getInstance(activity).putInt("artist_layout", 4);
            resetAdapter();
            return true;
        } else if (id == R.id.menu_view_as_stag_grid_cards) {
            AppSettings.getInstance(activity).putInt("artist_layout", 5);
            resetAdapter();
            return true;
        } else if (id == R.id.menu_view_as_album_artist) {
            // Switching between album-artist and artist grouping changes what the loader returns,
            // so it reloads instead of calling resetAdapter().
            AppSettings.getInstance(activity).setAlbumArtist(true);
            reload();
            return true;
        } else if (id == R.id.menu_view_as_artist) {
            AppSettings.getInstance(activity).setAlbumArtist(false);
            reload();
            return true;
        } else {
            // Menu ids not listed above go to the base class.
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Applies the current layout manager and then builds a new adapter, detaching any attached
     * adapter before attaching the new one.
     */
    private void resetAdapter() {
        updateLayoutManager();
        if (adapter == null) {
            // With no adapter yet, the new one starts empty until onLoadFinished() fills it
            // through setItems().
            adapter = new ArtistAdapter(activity, new ArrayList<ArtistInfo>(), this, this);
            if (recyclerView.getAdapter() != null) {
                recyclerView.setAdapter(null);
            }
            recyclerView.setAdapter(adapter);
        } else {
            // The current items carry over, so the list keeps its artists and their selected flags
            // until the next load.
            List<ArtistInfo> items = adapter.getItems();
            adapter = new ArtistAdapter(activity, items, this, this);
            if (recyclerView.getAdapter() != null) {
                recyclerView.setAdapter(null);
            }
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Picks one of three managers from the stored settings: a linear list, a grid, or a vertical
     * staggered grid. The grid and staggered forms take their column count from getDisplayMode for
     * "artist_count".
     */
    private void updateLayoutManager() {
        if (AppSettings.getInstance(activity).isItemHidden("artist_layout")) {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        } else if (AppSettings.getInstance(activity).isItemShown("artist_layout")) {
            recyclerView.setLayoutManager(new GridLayoutManager(activity, AppSettings.getInstance(activity).getDisplayMode(activity, "artist_count")));
        } else {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(AppSettings.getInstance(activity).getDisplayMode(activity, "artist_count"), StaggeredGridLayoutManager.VERTICAL));
        }
    }

    /**
     * The sort string is stored before reload() restarts the loader.
     */
    private void setSortOrder(String sortOrder) {
        AppSettings.getInstance(activity).putString("artist_sort_order", sortOrder);
        reload();
    }

    /**
     * Does the same work as restartLoader(), but can only be called from inside this class.
     */
    private void reload() {
        activity.getSupportLoaderManager().restartLoader(2, null, this);
    }

    /**
     * Does nothing when no selection is active. Otherwise finishSelection() ends the mode, which
     * reaches onSelectionFinished() in the listener above.
     */
    public final void finishActionMode() {
        if (actionModeHelper != null) {
            actionModeHelper.finishSelection();
        }
    }

    /**
     * Builds a per-artist popup. If showPopupSafely reports failure, the method returns before the
     * listener is set, so that popup has no click handling.
     */
    @Override
    public final void onOptionClick(View anchor, final ArtistInfo artist) {
        PopupMenu popupMenu = new PopupMenu(activity, anchor);

        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.artist_fragment_menu, popupMenu.getMenu());

        if (!DialogUtils.showPopupSafely(activity, popupMenu)) {
            return;
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.add_to_playlist:
                        // Playlist addition works from the artist id, not from a prepared song
                        // list.
                        PlaylistDialogHelper.showAddArtistToPlaylist(activity, artist.getArtistId());
                        return true;

                    case R.id.add_to_queue: {
                        // Queue, play, play next and shuffle each look up the artist's song ids
                        // and do nothing if the lookup returns null. The final argument pairs with
                        // each mode as in the batch handlers: 2 for queue, 1 for play next, and 0
                        // for play now and shuffle.
                        long[] songs = MediaQueries.getSongIdsByArtistId(activity, artist.getArtistId());
                        if (songs != null) {
                            MusicUtils.playTracks(getMusicService(), songs, MusicUtils.ADD_TO_QUEUE, 2);
                        }
                        return true;
                    }

                    case R.id.delete:
                        // The tracks are only deleted and the success toast, formatted with the
                        // artist's name, only shown when the dialog returns POSITIVE. Any other
                        // dialog action does nothing.
                        DialogUtils.showConfirmDialog(activity, artist.getArtistName(), new DialogUtils.ResultCallback() {
                            @Override
                            public void onResult(DialogAction dialogAction) {
                                switch (dialogAction) {
                                    case POSITIVE: {
                                        long[] songs = MediaQueries.getSongIdsByArtist(activity, artist.getArtistId());
                                        MusicUtils.deleteTracks(getMusicService(), activity, songs);
                                        Toaster.showMessage(activity, activity.getString(R.string.delete_tracks_success, artist.getArtistName()), Toast.LENGTH_SHORT);
                                    }
                                    break;
                                }
                            }
                        });
                        return true;

                    case R.string.share:
                        return true;

                    case R.id.play: {
                        long[] songs = MediaQueries.getSongIdsByArtistId(activity, artist.getArtistId());
                        if (songs != null) {
                            MusicUtils.playTracks(getMusicService(), songs, MusicUtils.PLAY_NOW, 0);
                        }
                        return true;
                    }

                    case R.id.play_next: {
                        long[] songs = MediaQueries.getSongIdsByArtistId(activity, artist.getArtistId());
                        if (songs != null) {
                            MusicUtils.playTracks(getMusicService(), songs, MusicUtils.PLAY_NEXT, 1);
                        }
                        return true;
                    }

                    case R.id.shuffle_all: {
                        long[] songs = MediaQueries.getSongIdsByArtistId(activity, artist.getArtistId());
                        if (songs != null) {
                            MusicUtils.playTracks(getMusicService(), songs, MusicUtils.SHUFFLE, 0);
                        }
                        return true;
                    }

                    default:
                        // Unrecognized ids are logged under the tag "BrowseArtists" and returned
                        // as unhandled.
                        Log.e("BrowseArtists", "Unknown menu item pressed");
                        return false;
                }
            }
        });
    }

    /**
     * Before the first load creates the adapter, this and resumeAdapter() do nothing.
     */
    @Override
    public final void pauseAdapter() {
        // Before the first load creates the adapter, this and resumeAdapter() do nothing.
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
