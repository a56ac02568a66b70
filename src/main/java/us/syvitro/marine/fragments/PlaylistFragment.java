/*
 * Lists the media collections from a PlaylistLoader in a RecyclerView, using a linear or grid
 * layout as the saved settings choose, and maps popup-menu choices to playback, queueing, renaming
 * and deleting. setupScrollBar attaches the fragment to its activity, registers a refresh receiver
 * and starts loader 5 when storage permission is granted. onDestroyView destroys the loader,
 * unregisters the receiver and clears activity, so the next view setup repeats the work. Update
 * broadcasts restart the loader. Options-menu choices save layout and column settings, then
 * rebuild the layout manager and the adapter. Collections with a negative ID get a different popup
 * menu and open BrowseTrackActivity instead of PlaylistTrackActivity.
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
import android.support.v7.widget.GridLayoutManager;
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

import java.util.ArrayList;
import java.util.List;

import us.syvitro.listeners.PlaylistListener;
import us.syvitro.ellipse.R;
import us.syvitro.loaders.PlaylistLoader;
import us.syvitro.marine.activities.BrowseTrackActivity;
import us.syvitro.marine.activities.PlaylistTrackActivity;
import us.syvitro.marine.adapter.PlaylistAdapter;
import us.syvitro.marine.utils.ActivityLauncher;
import us.syvitro.marine.helpers.MusicUtils;
import us.syvitro.marine.utils.PlaylistDialogHelper;
import us.syvitro.model.MediaCollection;
import us.syvitro.util.DialogUtils;
import us.syvitro.util.MediaQueries;
import us.syvitro.util.AppSettings;
import us.syvitro.util.StoragePermissionHelper;
import us.syvitro.utils.permissions.Permission;

public class PlaylistFragment extends MusicServiceFragment implements LoaderManager.LoaderCallbacks<List<MediaCollection>>,
        PlaylistListener {

    /**
     * setupScrollBar replaces this with a new instance each time it runs; the field must still
     * hold the registered instance when onDestroyView unregisters it.
     */
    private BroadcastReceiver receiver = new PlaylistReceiver();
    /**
     * Stays null until the first non-empty load or a layout change; openPlaylist and the clear
     * paths check for null.
     */
    private PlaylistAdapter adapter;

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader<List<MediaCollection>> loader, List<MediaCollection> data) {
        // A null or empty list shows the empty-music message and empties any existing adapter
        // instead of dropping it.
        if (data == null || data.isEmpty()) {
            //No data to display
            TextView txtEmpty = (TextView) rootView.findViewById(R.id.empty);
            txtEmpty.setText(activity.getString(R.string.empty_music));
            txtEmpty.setVisibility(View.VISIBLE);

            //Clearing the adapter, as there is no data to show
            if (adapter != null) {
                adapter.clearItems();
            }
        } else {
            //The loading worked, we now have the data to display
            TextView txtEmpty = (TextView) rootView.findViewById(R.id.empty);
            txtEmpty.setVisibility(View.GONE);

            // The first non-empty result creates the adapter; later results reuse it and only
            // replace its items.
            if (adapter == null) {
                adapter = new PlaylistAdapter(activity, data, this);
            } else {
                adapter.setItems(data);
            }

            // The adapter is attached only once; after that, notifyDataSetChanged is enough to
            // redraw.
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.songslist);

        // If the fragment is not attached yet, setup is left to onActivityCreated, which runs it
        // while activity is still null.
        if (getActivity() != null) {
            setupScrollBar();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // This undoes what setupScrollBar did. It needs setupScrollBar to have run, because
        // unregisterReceiver throws for a receiver that was never registered.
        activity.getSupportLoaderManager().destroyLoader(5);
        activity.unregisterReceiver(receiver);
        // Clearing activity makes onActivityCreated run setupScrollBar again when the view is
        // recreated.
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
        activity = (AppCompatActivity) getActivity();
        // The layout manager is chosen from the settings before the base setup runs.
        updateLayoutManager();
        super.setupScrollBar();
        setHasOptionsMenu(true);

        // A fresh receiver is created for each setup, so each registerReceiver call gets its own
        // instance, and onDestroyView unregisters that same one.
        receiver = new PlaylistReceiver();
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction("Main1.UPDATE_APP_DB_PLAYLIST_INTENT");
        commandFilter.addAction("Main1.UPDATE_PLAYLIST_INTENT");
        commandFilter.addAction("MusicService.REFRESH");
        commandFilter.addAction("player.refresh");
        commandFilter.addAction("Main1.LIST_CHANGED");
        activity.registerReceiver(receiver, commandFilter);

        // The loader starts only with write-storage permission. The receiver above is registered
        // either way, so later update broadcasts still reach reloadData, which restarts loader 5.
        if (StoragePermissionHelper.hasPermission(activity, Permission.WRITE_EXTERNAL_STORAGE))
            activity.getSupportLoaderManager().initLoader(5, null, this);

    }

    private void updateLayoutManager() {
        AppSettings settings2 = AppSettings.getInstance(activity);
        int count = settings2.getPlaylistLayout("ellipse");


        // Layout values 3 (grid cards) and 2 (grid palette) use a grid, matching
        // onOptionsItemSelected; 0, 1 and any other value use a vertical list. Example: after
        // choosing grid palette, 2 is stored and a GridLayoutManager is created.
        boolean isGrid = count == 3 || count == 2;

        if (!isGrid) {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        } else {
            // The span count comes from getDisplayMode with the playlist_count key, which is the
            // key the column menu items write.
            recyclerView.setLayoutManager(new GridLayoutManager(activity, AppSettings.getInstance(activity).getDisplayMode(activity, "playlist_count")));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-null activity means onCreateView already ran the setup; running it again would
        // register a second receiver.
        if (activity == null) {
            setupScrollBar();
        }
    }

    public final void reloadData() {
        // Restarting drops any running load, so the list shows the latest playlists.
        activity.getSupportLoaderManager().restartLoader(5, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!"ellipse".equalsIgnoreCase("pluto")) {
            if ("ellipse".equalsIgnoreCase("free")) {
                inflater.inflate(R.menu.view_as2, menu);
                inflater.inflate(R.menu.no_of_columns, menu);
            } else {
                inflater.inflate(R.menu.view_as, menu);
            }
        }

        // The create-playlist item is added after the view menu; the up item, if either menu
        // defines it, is hidden.
        inflater.inflate(R.menu.create_playlist, menu);
        if(menu.findItem(R.id.up)!=null)
            menu.findItem(R.id.up).setVisible(false);

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each layout or column item saves its value and then calls rebuildAdapter, which reads
        // the settings again, so the change shows at once. Unrecognised items return false without
        // reaching the superclass.
        switch (item.getItemId()) {
            case R.id.create_playlist:
                DialogUtils.showDialogSafely(activity, PlaylistDialogHelper.createDialog(activity));
                return true;

            case R.id.menu_view_as_cards:
                AppSettings.getInstance(activity).putInt("playlist_layout", 1);
                rebuildAdapter();
                return true;

            case R.id.menu_view_as_grid_cards:
                AppSettings.getInstance(activity).putInt("playlist_layout", 3);
                rebuildAdapter();
                return true;

            case R.id.menu_view_as_grid_palette:
                AppSettings.getInstance(activity).putInt("playlist_layout", 2);
                rebuildAdapter();
                return true;

            case R.id.menu_view_as_simple:
                AppSettings.getInstance(activity).putInt("playlist_layout", 0);
                rebuildAdapter();
                return true;

            case R.id.menu_two_columns:
                AppSettings.getInstance(activity).putInt("playlist_count", 2);
                rebuildAdapter();
                return true;

            case R.id.menu_three_columns:
                AppSettings.getInstance(activity).putInt("playlist_count", 3);
                rebuildAdapter();
                return true;

            case R.id.menu_four_columns:
                AppSettings.getInstance(activity).putInt("playlist_count", 4);
                rebuildAdapter();
                return true;

            case R.id.menu_five_columns:
                AppSettings.getInstance(activity).putInt("playlist_count", 5);
                rebuildAdapter();
                return true;

            case R.id.menu_six_columns:
                AppSettings.getInstance(activity).putInt("playlist_count", 6);
                rebuildAdapter();
                return true;

            case R.id.menu_seven_columns:
                AppSettings.getInstance(activity).putInt("playlist_count", 7);
                rebuildAdapter();
                return true;

            default:
                return false;
        }
    }

    /**
     * updateLayoutManager runs first, so a stored grid or list choice takes effect. Then a new
     * adapter is built over the current items, or an empty list, and swapped in after the old one
     * is detached.
     */
    private void rebuildAdapter() {
        updateLayoutManager();

        if (adapter == null) {
            adapter = new PlaylistAdapter(activity, new ArrayList<MediaCollection>(), this);
            if (recyclerView.getAdapter() != null)
                recyclerView.setAdapter(null);
            recyclerView.setAdapter(adapter);

        } else {
            List<MediaCollection> tmp = adapter.getItems();
            adapter = new PlaylistAdapter(activity, tmp, this);
            if (recyclerView.getAdapter() != null)
                recyclerView.setAdapter(null);
            recyclerView.setAdapter(adapter);

        }
    }

    @Override
    public Loader<List<MediaCollection>> onCreateLoader(int i, Bundle bundle) {
        // Passes the same literal key that updateLayoutManager hands to getPlaylistLayout.
        return new PlaylistLoader(activity, "ellipse");
    }

    @Override
    public void onLoaderReset(Loader<List<MediaCollection>> listLoader) {
        //Resetting the adapter data
        if (adapter != null) {
            // Empties the adapter so it no longer holds data from the reset loader.
            adapter.clearItems();
        }

    }

    private final class PlaylistReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The id extra defaults to -1 and is only logged. Every handled action leads to
            // reloadData, and player.refresh first refreshes the scroll bar colours.
            final String action = intent.getAction();
            final long desiredPlaylistId = intent.getLongExtra("id", -1);
            Log.d("A", "Received intent for action " + intent.getAction() + " for id: " + desiredPlaylistId);
            if ("Main1.UPDATE_PLAYLIST_INTENT".equals(action)) {
                reloadData();
            } else if ("Main1.UPDATE_APP_DB_PLAYLIST_INTENT".equals(action)) {
                reloadData();
            } else if ("player.refresh".equals(action)) {
                updateScrollBarColors();
                reloadData();
            } else if ("MusicService.REFRESH".equals(action)) {
                reloadData();
            }
        }
    }


    @Override
    public final void showPlaylistMenu(View v, final MediaCollection mediaCollection) {
        final PopupMenu popupMenu = new PopupMenu(activity, v);

        // Negative collection IDs get playlist_fragment_menu2 and all others
        // playlist_fragment_menu; openPlaylist uses the same test to choose the activity it opens.
        if (mediaCollection.getCollectionId() < 0) {
            popupMenu.inflate(R.menu.playlist_fragment_menu2);
        } else {
            popupMenu.inflate(R.menu.playlist_fragment_menu);
        }

        // If the popup cannot be shown, the listener is never attached.
        if (!DialogUtils.showPopupSafely(activity, popupMenu)) {
            return;
        }

        PopupMenu.OnMenuItemClickListener listener = new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.play:
                        // Song IDs for the collection are fetched fresh for each choice. A null
                        // result skips dispatch, but an empty array is still dispatched. Play and
                        // shuffle pass position 0, play_next passes 1 and add_to_queue passes 2.
                        long[] songs = MediaQueries.getSongIdsByCategoryId(activity, mediaCollection.getCollectionId());
                        if (songs != null)
                            MusicUtils.dispatchSongs(getMusicService(), songs, MusicUtils.PLAY_NOW, 0);
                        return true;

                    case R.id.shuffle_all:
                        songs = MediaQueries.getSongIdsByCategoryId(activity, mediaCollection.getCollectionId());
                        if (songs != null)
                            MusicUtils.dispatchSongs(getMusicService(), songs, MusicUtils.SHUFFLE, 0);
                        return true;

                    case R.id.add_to_playlist:
                        // Passes the collection ID, not a list of song IDs.
                        PlaylistDialogHelper.addToPlaylistDialog(activity, mediaCollection.getCollectionId());
                        return true;

                    case R.id.play_next:
                        songs = MediaQueries.getSongIdsByCategoryId(activity, mediaCollection.getCollectionId());
                        if (songs != null)
                            MusicUtils.dispatchSongs(getMusicService(), songs, MusicUtils.PLAY_NEXT, 1);
                        return true;

                    case R.id.add_to_queue:
                        songs = MediaQueries.getSongIdsByCategoryId(activity, mediaCollection.getCollectionId());
                        if (songs != null)
                            MusicUtils.dispatchSongs(getMusicService(), songs, MusicUtils.ADD_TO_QUEUE, 2);
                        return true;

                    case R.id.rename_playlist:
                        // The rename and delete dialogs each get both the collection ID and the
                        // title, and showDialogSafely displays them.
                        DialogUtils.showDialogSafely(activity, PlaylistDialogHelper.renameDialog(activity, mediaCollection.getCollectionId(), mediaCollection.getTitle()));
                        return true;

                    case R.id.delete_playlist_name:
                        DialogUtils.showDialogSafely(activity, PlaylistDialogHelper.deleteDialog(activity, mediaCollection.getCollectionId(), mediaCollection.getTitle()));
                        return true;

                    default:
                        return false;
                }
            }
        };
        popupMenu.setOnMenuItemClickListener(listener);
    }

    @Override
    public final void openPlaylist(int selectedPlaylistIndex) {

        // Without an adapter the tap is ignored; selectedPlaylistIndex is an adapter position.
        if (adapter != null) {
            MediaCollection mediaCollection = adapter.getItem(selectedPlaylistIndex);
            Intent intent;
            // Both activities receive the ID, the title and the song count as extras, and
            // R.string.no_app_found is passed to startActivitySafely.
            if (mediaCollection.getCollectionId() < 0) {
                intent = new Intent(activity, BrowseTrackActivity.class);
            } else {
                intent = new Intent(activity, PlaylistTrackActivity.class);
            }

            intent.putExtra("playlist_id", mediaCollection.getCollectionId());
            intent.putExtra("playlist", mediaCollection.getTitle());
            intent.putExtra("no_of_songs", mediaCollection.getCount());
            ActivityLauncher.startActivitySafely(activity, intent, R.string.no_app_found);
        }

    }
}
