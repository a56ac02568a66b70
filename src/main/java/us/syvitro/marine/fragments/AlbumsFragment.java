/*
 * Shows the device's albums in a RecyclerView, fed by an AlbumLoader on the host activity's
 * LoaderManager; onLoadFinished either shows the empty text or pushes the list into one shared
 * AlbumAdapter. Taps open an album's tracks, or toggle selection while a SelectionActionCallback
 * is active, and that callback's menu queues, adds to a playlist or deletes songs. Options-menu
 * choices write sort and layout values to AppSettings and then restart the loader or rebuild the
 * layout manager and adapter. The activity field doubles as a per-view setup flag: setupScrollBar
 * fills it, registers the broadcast receiver and starts the loader, and onDestroyView undoes all
 * three and sets it back to null.
 */
package us.syvitro.marine.fragments;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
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
import us.syvitro.listeners.AlbumClickListener;
import us.syvitro.listeners.EditModeListener;
import us.syvitro.listeners.ItemClickListener;
import us.syvitro.loaders.AlbumLoader;
import us.syvitro.marine.audio.SelectionActionCallback;
import us.syvitro.marine.adapter.AlbumAdapter;
import us.syvitro.marine.adapter.SpacingItemDecoration;
import us.syvitro.marine.activities.BrowseAlbumActivity;
import us.syvitro.marine.activities.BrowseTrackActivity;
import us.syvitro.marine.activities.MainActivity;
import us.syvitro.marine.activities.PlayQueueActivity;
import us.syvitro.marine.utils.ActivityLauncher;
import us.syvitro.marine.helpers.MusicUtils;
import us.syvitro.marine.utils.PlaylistDialogHelper;
import us.syvitro.model.TrackInfo;
import us.syvitro.util.DialogUtils;
import us.syvitro.util.MediaQueries;
import us.syvitro.util.StoragePermissionHelper;
import us.syvitro.util.AppSettings;
import us.syvitro.util.Toaster;
import us.syvitro.utils.permissions.Permission;

/**
 * Serves as its own loader callback, click listener and edit-mode listener, so the adapter is
 * built with this passed twice.
 */
public class AlbumsFragment extends MusicServiceFragment
        implements LoaderManager.LoaderCallbacks,
        AlbumClickListener, EditModeListener, ItemClickListener {

    /**
     * The loader lives in the activity's LoaderManager rather than the fragment's, and init,
     * restart and destroy all address it by this one id.
     */
    private static final int LOADER_ID = 1;

    /**
     * Stays null until the first non-empty load or a layout change, which is why nearly every
     * handler checks it first.
     */
    private AlbumAdapter adapter;
    /**
     * Non-null only while a selection is in progress, and onItemClick uses it to choose between
     * toggling an item and opening the album.
     */
    private SelectionActionCallback actionMode;

    /**
     * One instance per fragment, reused for each register and unregister pair across view
     * recreations.
     */
    private AudioPlayerReceiver receiver = new AudioPlayerReceiver();

    /**
     * The unchecked cast relies on onCreateLoader returning an AlbumLoader. A null or empty result
     * clears the adapter but leaves it attached, so the next non-empty load reuses it through
     * setAlbums.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {

        List<TrackInfo> albums = (List<TrackInfo>) data;
        if (albums == null || albums.isEmpty()) {
            TextView emptyView = rootView.findViewById(R.id.empty);
            emptyView.setText(activity.getString(R.string.empty_music));
            emptyView.setVisibility(View.VISIBLE);

            if (adapter != null)
                adapter.clearAlbums();
            return;
        }

        // Hides the empty text because an earlier empty load may have shown it.
        rootView.findViewById(R.id.empty).setVisibility(View.GONE);
        if (adapter == null) {
            adapter = new AlbumAdapter(activity, albums, this, this);
        } else {
            adapter.setAlbums(albums);
        }

        // The adapter is attached only once, and later loads just swap its data.
        if (recyclerView.getAdapter() == null)
            recyclerView.setAdapter(adapter);

        // A full refresh is needed because the new list can change in both length and order, for
        // example after a sort change.
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses attachToRoot false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = rootView.findViewById(R.id.songslist);

        // When the fragment is not yet attached, setupScrollBar is left to onActivityCreated.
        if(getActivity() != null)
            setupScrollBar();

        return rootView;
    }

    /**
     * Each call inflates nothing but wires a RecyclerView that onCreateView has just created, so
     * the spacing decoration and the receiver are added once per view. Without write-storage
     * permission no loader is started, and the list stays empty until restartLoader or sortBy
     * runs.
     */
    @Override
    protected void setupScrollBar() {
        // This runs once per view. onActivityCreated calls setupScrollBar only while activity is null, and
        // onDestroyView sets it back to null so the next view runs setupScrollBar again.
        activity = (AppCompatActivity) getActivity();

        if (StoragePermissionHelper.hasPermission(activity, Permission.WRITE_EXTERNAL_STORAGE)) {
            // initLoader reuses an existing loader with this id and redelivers its last result, or
            // creates a new one through onCreateLoader.
            activity.getSupportLoaderManager().initLoader(LOADER_ID, null, this);
        }
        setHasOptionsMenu(true);
        // updateLayoutManager reads the activity field, so it must run after the assignment above.
        updateLayoutManager();
        super.setupScrollBar();

        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.space)));

        attachScrollListener(recyclerView, activity, this);


        // These three action strings must match the ones compared in
        // AudioPlayerReceiver.onReceive.
        IntentFilter receiverFilter = new IntentFilter("player.refresh");
        receiverFilter.addAction("MusicService.REFRESH");
        receiverFilter.addAction("Main1.LIST_CHANGED");

        // This registration is on the activity, not the fragment, and onDestroyView undoes it. Any
        // extra setupScrollBar call without a matching onDestroyView would register the receiver twice.
        activity.registerReceiver(receiver, receiverFilter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity == null) setupScrollBar();
    }

    @Override
    public void onDestroyView() {
        // Destroys the loader because it lives on the activity and would outlive this view.
        // Setting activity to null afterwards lets the next view run setupScrollBar again.
        activity.getSupportLoaderManager().destroyLoader(LOADER_ID);
        activity.unregisterReceiver(receiver);
        activity = null;
        Log.e("destroy", "called");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(int position) {
        if(adapter == null)
            return;

        if (actionMode != null) {
            TrackInfo album = adapter.getAlbum(position);
            album.setSelected(!album.isSelected());
            adapter.notifyItemChanged(position);
            actionMode.updateTitle(activity, adapter.getSelectedCount());
        } else {
            TrackInfo album = adapter.getAlbum(position);

            Intent intent = new Intent(activity, BrowseTrackActivity.class);
            // The value from getTrackId is what is passed as album_id.
            intent.putExtra("album_id", album.getTrackId());
            intent.putExtra("album", album.getAlbum());
            intent.putExtra("artist",
                    album.getArtist());

            ActivityLauncher.startActivitySafely(activity, intent);
        }
    }

    @Override
    public void onSelectionChanged(int position) {
        if(adapter == null)
            return;

        adapter.getAlbum(position).setSelected(true);
        adapter.notifyItemChanged(position);

        if (actionMode == null) {
            actionMode =
                    new SelectionActionCallback(new SelectionActionCallback.ActionModeListener() {
                        @Override
                        public boolean onMenuItemClicked(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.string.play_next:
                                case R.string.add_to_queue:
                                    if(adapter != null) {
                                        PlayQueueActivity activity = (PlayQueueActivity) AlbumsFragment.this.activity;
                                        int selCount = adapter.getSelectedCount();
                                        List<TrackInfo> items = adapter.getAlbums();
                                        // With nothing selected a toast is shown and nothing is
                                        // queued.
                                        if (selCount == 0) {
                                            Toaster.showMessage(activity, activity.getString(R.string.select_one_album), Toast.LENGTH_LONG);
                                        } else {
                                            long songIds[] = MediaQueries.getSongIdsForAlbums(activity, items);
                                            if (songIds != null)
                                                MusicUtils.playSongs(activity.getPlayback(), songIds,
                                                        (menuItem.getItemId() == R.string.add_to_queue) ? MusicUtils.ADD_TO_QUEUE : MusicUtils.PLAY_NEXT,
                                                        (menuItem.getItemId() == R.string.add_to_queue) ? 2 : 1);
                                        }
                                    }

                                    // Runs whether or not anything was queued. That leads to
                                    // onSelectionFinished, which deselects everything and clears
                                    // actionMode.
                                    finishActionMode();
                                    return true;
                                case R.string.add_to_playlist: {
                                    if (adapter != null) {
                                        PlayQueueActivity activity = (PlayQueueActivity) AlbumsFragment.this.activity;
                                        long[] songIds = MediaQueries.getSongIdsForAlbums(activity, adapter.getAlbums());
                                        PlaylistDialogHelper.showForSongs(activity, songIds);
                                    }
                                    finishActionMode();
                                    return true;
                                }
                                // Keeps the mode open and sets the title to the total item count.
                                case R.string.select_all:
                                    adapter.selectAll();
                                    if (actionMode != null) actionMode.updateTitle(activity, adapter.getItemCount());
                                    return true;
                                case R.string.add_to_blacklist:
                                    return true;
                                case R.string.delete:
                                    if(adapter != null) {
                                        PlayQueueActivity ac = (PlayQueueActivity) activity;
                                        int selCount = adapter.getSelectedCount();
                                        List<TrackInfo> items = adapter.getAlbums();
                                        if (selCount == 0) {
                                            Toaster.showMessage(ac, ac.getString(R.string.select_one_album), Toast.LENGTH_LONG);
                                        } else {
                                            long songIds[] = MediaQueries.getSongIdsForAlbums(ac, items);
                                            if (songIds != null) {
                                                MusicUtils.deleteTracks(ac.getPlayback(), ac, songIds);
                                            }
                                        }
                                    }
                                    finishActionMode();
                                    return true;
                            }
                            return false;
                        }

                        @Override
                        public void onSelectionFinished() {
                            if (adapter != null) adapter.deselectAll();
                            actionMode = null;
                        }
                    });
        }

        // Runs on every selection change, including the first one that created the mode.
        actionMode.updateSelection(activity, adapter.getSelectedCount());
    }

    /**
     * Throws away the current result and loads again. It dereferences activity, so it works only
     * while a view exists.
     */
    public void restartLoader() {
        activity.getSupportLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * MusicService.REFRESH reloads the albums, player.refresh restyles the adapter and scroll bar,
     * and Main1.LIST_CHANGED reattaches the scroll listener. Only the first comparison is
     * case-sensitive.
     */
    private final class AudioPlayerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            Log.d("BrowseAlbums", "AudioPlayerBroadCastReceiver.onReceive action=" + action);
            if ("MusicService.REFRESH".equals(action))
                restartLoader();
            else if ("player.refresh".equalsIgnoreCase(action)) {
                if(adapter != null)
                    adapter.refreshLayout(context);
                updateScrollBarColors();
            } else if ("Main1.LIST_CHANGED".equalsIgnoreCase(action))
                AlbumsFragment.this.attachScrollListener(recyclerView, activity,
                        AlbumsFragment.this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.album_sort_by, menu);
        if ((!"ellipse".equalsIgnoreCase("pluto"))) {
            inflater.inflate(R.menu.views_as1, menu);
            inflater.inflate(R.menu.no_of_columns, menu);
        }
        if(menu.findItem(R.id.up) != null)
            menu.findItem(R.id.up).setVisible(false);
    }

    @Override
    public Loader<List<TrackInfo>> onCreateLoader(int id, Bundle args) {
        return new AlbumLoader(activity, null, null);
    }

    /**
     * Does nothing when no selection is active.
     */
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finishSelection();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (adapter != null)
            adapter.clearAlbums();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_sort_by_az:
                sortBy("album_key");
                return true;
            case R.id.menu_sort_by_za:
                sortBy("album_key DESC");
                return true;
            case R.id.menu_sort_by_artist:
                sortBy("artist");
                return true;
            case R.id.menu_sort_by_artist_za:
                sortBy("artist DESC");
                return true;
            case R.id.menu_sort_by_year:
                sortBy("minyear DESC");
                return true;
            case R.id.menu_sort_by_number_of_songs:
                sortBy("numsongs DESC");
                return true;
            case R.id.menu_view_as_simple:
                AppSettings.getInstance(activity).putInt("album_layout", 0);
                rebuildAdapter();
                return true;
            case R.id.menu_view_as_grid:
                AppSettings.getInstance(activity).putInt("album_layout", 1);
                rebuildAdapter();
                return true;
            case R.id.menu_view_as_grid_palette:
                AppSettings.getInstance(activity).putInt("album_layout", 2);
                rebuildAdapter();
                return true;
            case R.id.menu_view_as_grid_cards:
                AppSettings.getInstance(activity).putInt("album_layout", 3);
                rebuildAdapter();
                return true;
            case R.id.menu_view_as_stag_grid_palette:
                AppSettings.getInstance(activity).putInt("album_layout", 4);
                rebuildAdapter();
                return true;
            case R.id.menu_view_as_stag_grid_cards:
                AppSettings.getInstance(activity).putInt("album_layout", 5);
                rebuildAdapter();
                return true;
            case R.id.menu_two_columns:
                AppSettings.getInstance(activity).putInt("album_count", 2);
                rebuildAdapter();
                return true;
            case R.id.menu_three_columns:
                AppSettings.getInstance(activity).putInt("album_count", 3);
                rebuildAdapter();
                return true;
            case R.id.menu_four_columns:
                AppSettings.getInstance(activity).putInt("album_count", 4);
                rebuildAdapter();
                return true;
            case R.id.menu_five_columns:
                AppSettings.getInstance(activity).putInt("album_count", 5);
                rebuildAdapter();
                return true;
            case R.id.menu_six_columns:
                AppSettings.getInstance(activity).putInt("album_count", 6);
                rebuildAdapter();
                return true;
            case R.id.menu_seven_columns:
                AppSettings.getInstance(activity).putInt("album_count", 7);
                rebuildAdapter();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Applies the stored layout, then attaches a new adapter over the current album list. With no
     * adapter yet it starts from an empty list, which a later onLoadFinished fills through
     * setAlbums.
     */
    private void rebuildAdapter() {
        updateLayoutManager();
        if(adapter == null) {
            adapter = new AlbumAdapter(activity, new ArrayList<TrackInfo>(), this, this);
            if(recyclerView.getAdapter() != null)
                recyclerView.setAdapter(null);
            recyclerView.setAdapter(adapter);
        } else {
            List<TrackInfo> infos = adapter.getAlbums();
            adapter = new AlbumAdapter(activity, infos, this, this);
            if(recyclerView.getAdapter() != null)
                recyclerView.setAdapter(null);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Makes a three-way choice on album_layout: a linear list when isItemHidden is true, a grid
     * when isItemShown is true, and otherwise a vertical staggered grid. Both grids take their
     * span count from album_count through getDisplayMode.
     */
    private void updateLayoutManager() {
        if(AppSettings.getInstance(activity).isItemHidden("album_layout")) {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        } else if(AppSettings.getInstance(activity).isItemShown("album_layout")) {
            recyclerView.setLayoutManager(new GridLayoutManager(activity,
                    AppSettings.getInstance(activity).getDisplayMode(activity, "album_count")));
        } else {
            recyclerView.setLayoutManager( new StaggeredGridLayoutManager(
                    AppSettings.getInstance(activity).getDisplayMode(activity, "album_count"),
                    StaggeredGridLayoutManager.VERTICAL));
        }
    }

    /**
     * Uses restartLoader rather than initLoader, because initLoader would hand back the existing
     * loader and its old result.
     */
    private void sortBy(String sortingOrder) {
        AppSettings.getInstance(
                activity).putString("album_sort_order", sortingOrder);
        activity.getSupportLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    @Override
    public void onOptionClick(View anchor, final TrackInfo album) {
        final PopupMenu popupMenu = new PopupMenu(activity, anchor);
        popupMenu.inflate(R.menu.album_fragment_menu);
        if (!DialogUtils.showPopupSafely(activity, popupMenu)) {
            return;
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.play: {
                        long[] songIds = MediaQueries.getSongIdsByAlbumId(
                                activity, album.getTrackId());
                        if (songIds != null) {
                            // The modes pair with ints as PLAY_NOW with 0, SHUFFLE with 0,
                            // PLAY_NEXT with 1 and ADD_TO_QUEUE with 2.
                            MusicUtils.playSongs(getMusicService(), songIds, MusicUtils.PLAY_NOW,
                                    0);
                        }
                    }
                    return true;
                    case R.id.shuffle_all: {
                        long[] songIds = MediaQueries.getSongIdsByAlbumId(
                                activity, album.getTrackId());
                        if (songIds != null) {
                            MusicUtils.playSongs(getMusicService(), songIds, MusicUtils.SHUFFLE,
                                    0);
                        }
                    }
                    return true;
                    case R.id.play_next: {
                        long[] songIds = MediaQueries.getSongIdsByAlbumId(
                                activity, album.getTrackId());
                        if (songIds != null) {
                            MusicUtils.playSongs(getMusicService(), songIds, MusicUtils.PLAY_NEXT,
                                    1);
                        }
                    }
                    return true;
                    case R.id.add_to_queue: {
                        long[] songIds = MediaQueries.getSongIdsByAlbumId(
                                activity, album.getTrackId());
                        if (songIds != null) {
                            MusicUtils.playSongs(getMusicService(), songIds, MusicUtils.ADD_TO_QUEUE,
                                    2);
                        }
                    }
                    return true;
                    case R.id.add_to_playlist: {
                        PlaylistDialogHelper.showForAlbum(activity, album.getTrackId());
                    }
                    return true;
                    case R.id.delete: {
                        // Asks for confirmation under the album title. Only POSITIVE deletes and
                        // shows the toast, and every other button does nothing.
                        DialogUtils.showConfirmDialog(activity,
                                album.getAlbum(),
                                new DialogUtils.ResultCallback() {
                                    @Override
                                    public void onResult(DialogAction action) {
                                        switch (action) {
                                            case POSITIVE: {
                                                long[] ids = MediaQueries.getSongIdsByAlbum(activity,
                                                        album.getTrackId());
                                                MusicUtils.deleteTracks(getMusicService(), activity, ids);
                                                Toaster.showMessage(activity, activity.getString(R.string.delete_tracks_success, album.getAlbum()), Toast.LENGTH_SHORT);
                                                break;
                                            }
                                            default:
                                                break;
                                        }
                                    }
                                });
                    }
                    return true;
                    case R.id.go_artist: {
                        // The artist id is looked up from the artist name through
                        // MainActivity.getArtistId, and the name is also passed along.
                        Intent intent = new Intent(activity, BrowseAlbumActivity.class);

                        intent.putExtra("artist_id",
                                MainActivity.getArtistId(activity, album.getArtist()));
                        intent.putExtra("artist", album.getArtist());

                        ActivityLauncher.startActivitySafely(activity, intent, R.string.no_app_found);
                    }
                    return true;
                    case R.string.share:
                        return true;

                    case R.id.action_search: {
                        // Sends a media search with artist and album as separate extras, an audio
                        // focus and a combined query. For artist "A" and album "B" the query is "A
                        // B", and the chooser title is formatted with "A".
                        Intent i = new Intent();
                        String action = MediaStore.INTENT_ACTION_MEDIA_SEARCH;
                        i.setAction(action);
                        String[] album1 = new String[]{
                                album.getArtist(),
                                album.getAlbum()
                        };
                        String focus = "audio/*";
                        String query = album1[0] + " " + album1[1];
                        i.putExtra(MediaStore.EXTRA_MEDIA_ARTIST, album1[0]);
                        i.putExtra(MediaStore.EXTRA_MEDIA_ALBUM, album1[1]);
                        i.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, focus);
                        String mediasearch = getString(R.string.mediasearch, album1[0]);
                        i.putExtra(SearchManager.QUERY, query);
                        startActivity(Intent.createChooser(i, mediasearch));
                    }
                    return true;
                    default:
                        // Returns false so the popup does not treat the unknown click as handled.
                        Log.e("BrowseAlbums", "Unknown menu item pressed");
                        return false;
                }
            }
        });
    }

    @Override
    public void resumeAdapter() {
        if (adapter != null) {
            adapter.resumeLoading();
        }
    }

    @Override
    public void pauseAdapter() {
        // Mirrors resumeAdapter, with the same null check.
        if (adapter != null) {
            adapter.pauseLoading();
        }
    }
}
