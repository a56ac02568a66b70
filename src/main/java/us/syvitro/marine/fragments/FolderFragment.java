/*
 * Shows the folder entries produced by a FolderLoader in a RecyclerView and turns taps and
 * popup-menu choices into playback, queueing, playlist, exclusion and start-folder actions.
 * setupScrollBar attaches the fragment to its host activity: it stores the activity, starts loader
 * 4 only when storage permission is granted, and registers a receiver for refresh broadcasts.
 * onDestroyView undoes both and clears activity, so the next view setup repeats them. The loader
 * callbacks switch between the progress bar and the list and feed the adapter, which is created
 * lazily with a tinted folder icon and later refilled or rebuilt. Songs for a folder are looked up
 * by file-name prefix and handed to MusicUtils.dispatchSongs.
 */
package us.syvitro.marine.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.syvitro.listeners.FolderClickListener;
import us.syvitro.ellipse.R;
import us.syvitro.loaders.FolderLoader;
import us.syvitro.marine.activities.BrowseTrackActivity;
import us.syvitro.marine.adapter.FolderAdapter;
import us.syvitro.marine.utils.ActivityLauncher;
import us.syvitro.marine.helpers.MusicUtils;
import us.syvitro.marine.utils.PlaylistDialogHelper;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.model.SortableEntry;
import us.syvitro.util.DialogUtils;
import us.syvitro.util.DisplayState;
import us.syvitro.util.MediaQueries;
import us.syvitro.util.AppSettings;
import us.syvitro.util.StoragePermissionHelper;
import us.syvitro.util.Toaster;
import us.syvitro.utils.permissions.Permission;

@SuppressLint("SdCardPath")
public class FolderFragment extends MusicServiceFragment implements LoaderManager.LoaderCallbacks<List<SortableEntry>>,
        View.OnClickListener, FolderClickListener {

    /**
     * Loading indicator that onCreateLoader shows and that onLoadFinished and onLoaderReset hide
     * again.
     */
    private LinearLayout progressBar;
    /**
     * One receiver object: the same instance must reach registerReceiver in setupScrollBar and
     * unregisterReceiver in onDestroyView.
     */
    private BroadcastReceiver receiver = new FolderReceiver();
    /**
     * Starts empty and is replaced in setupScrollBar by the stored initial directory;
     * goToParentFolder walks it upward.
     */
    private String currentPath = "";
    /**
     * Stays null until onLoadFinished gets data or refreshAdapter runs, so the clear paths check
     * it for null first.
     */
    FolderAdapter adapter;

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader<List<SortableEntry>> loader, List<SortableEntry> data) {
        // Whatever the result, the spinner is hidden and the list shown again, which undoes what
        // onCreateLoader did.
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Null and empty results are treated alike: the empty-folder message appears and any
        // existing adapter is emptied rather than dropped.
        if (data == null || data.isEmpty()) {

            //No data to display
            TextView txtEmpty = (TextView) rootView.findViewById(R.id.empty);
            txtEmpty.setVisibility(View.VISIBLE);

            //Setting the txtEmpty in case no data exists
            txtEmpty.setText(activity.getString(R.string.empty_folder));

            //Clearing the adapter, as there is no data to show
            if (adapter != null) {
                adapter.clear();
            }

        } else {
            //The loading worked, we now have the data to display
            TextView txtEmpty = (TextView) rootView.findViewById(R.id.empty);
            txtEmpty.setVisibility(View.GONE);

            // The first successful load builds the adapter with a folder icon tinted by
            // multiplying it with the current secondary colour. Later loads only swap the item
            // list, so the adapter and its icon are kept.
            if (adapter == null) {

                Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.icon_folderblue);
                drawable.setColorFilter(new PorterDuffColorFilter(DisplayState.getInstance().getSecondaryColor(), PorterDuff.Mode.MULTIPLY));
                adapter = new FolderAdapter(activity, data, this, drawable);
            } else {
                adapter.setItems(data);
            }
            // The adapter is attached only once; on later loads it is already in place, and
            // notifyDataSetChanged alone redraws it.
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated before setupScrollBar runs, because that method reads rootView and
        // recyclerView.
        rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.songslist);

        // If the fragment is not attached yet, activity stays null and onActivityCreated performs
        // the setup instead.
        if (getActivity() != null) {
            setupScrollBar();
        }
        return rootView;
    }

    @Override
    protected final void setupScrollBar() {
        // Every later callback and the receiver use this stored activity; onDestroyView clears it
        // again.
        activity = (AppCompatActivity) getActivity();
        setHasOptionsMenu(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        super.setupScrollBar();
        AppSettings.getInstance(activity);
        currentPath = AppSettings.getInitialDir(activity);
        // progressBar must be assigned before initLoader, because initLoader can call
        // onCreateLoader at once, and that method shows the progress bar.
        progressBar = (LinearLayout) rootView.findViewById(R.id.linlaHeaderProgress);


        // Without write-storage permission no loader starts here, so the list stays empty until
        // reloadData or goToParentFolder restarts loader 4.
        if (StoragePermissionHelper.hasPermission(activity, Permission.WRITE_EXTERNAL_STORAGE))
            activity.getSupportLoaderManager().initLoader(4, null, this);

        // The receiver is registered even without permission, matching onDestroyView, which always
        // unregisters it.
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction("player.refresh");
        commandFilter.addAction("MusicService.REFRESH");
        commandFilter.addAction("Main1.LIST_CHANGED");
        activity.registerReceiver(receiver, commandFilter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-null activity means onCreateView already ran the setup; running it a second time
        // would register the receiver twice.
        if (activity == null) {
            setupScrollBar();
        }
    }

    public final void reloadData() {
        // restartLoader drops any running load for id 4 and starts a new one, so onCreateLoader
        // shows the progress bar again.
        activity.getSupportLoaderManager().restartLoader(4, null, this);
    }

    @Override
    public final void openFolder(int position) {
        // position is an adapter index. The entry's label is sent as the folder path, its name as
        // the folder title and its key as the count extra.
        SortableEntry sortableEntry = adapter.getItem(position);
        Intent intent = new Intent(activity, BrowseTrackActivity.class);
        intent.putExtra("folder_path", sortableEntry.getLabel());

        intent.putExtra("folder", sortableEntry.getName());
        intent.putExtra("count", sortableEntry.getKey());
        ActivityLauncher.startActivitySafely(activity, intent);
    }

    @Override
    public final void playFolder(String path, int action) {
        // With no matching songs the user gets a toast and nothing is dispatched; otherwise
        // playback starts from index 0 of the returned IDs.
        IMusicService service = getMusicService();
        long[] files = MediaQueries.getSongIdsByFileNamePrefix(activity, path);

        if (files == null || files.length == 0) {
            Toaster.showMessageRes(activity, R.string.no_audio_files_in_folder, Toast.LENGTH_LONG);
        } else {
            MusicUtils.dispatchSongs(service, files, action, 0);
        }

    }

    /**
     * All callers in this file pass equal pairs, (1,1) and (2,2). Only a null result is skipped,
     * so an empty array is still dispatched.
     */
    final void enqueueFolder(String path, int position, int action) {
        IMusicService service = getMusicService();
        long[] files = MediaQueries.getSongIdsByFileNamePrefix(activity, path);

        if (null != files) {
            MusicUtils.dispatchSongs(service, files, action, position);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        if (!"ellipse".equalsIgnoreCase("pluto")) {
            inflater.inflate(R.menu.view_as, menu);
        }

        // The up item from the inflated menu is hidden; going up stays reachable through onClick.
        if(menu.findItem(R.id.up)!=null)
        menu.findItem(R.id.up).setVisible(false);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every recognised item is consumed; unknown items fall back to the result from the
        // superclass.
        boolean r = true;
        switch (item.getItemId()) {

            case R.id.menu_view_as_cards:
                    // Layout value 1 selects cards and 0 the simple list. The value is written
                    // before refreshAdapter builds the new adapter.
                    AppSettings.getInstance(activity).putInt("folder_layout", 1);
                    refreshAdapter();

                break;
            case R.id.menu_view_as_simple:
                    AppSettings.getInstance(activity).putInt("folder_layout", 0);
                    refreshAdapter();
                break;
            case R.id.up:
                goToParentFolder();
                break;

            default:
                Log.e("BrowseActivity", "Menu item not recognized. FeatureId=" + item.getItemId());
                r = super.onOptionsItemSelected(item);
                break;

        }

        return r;
    }

    /**
     * Builds a new FolderAdapter each time, with a freshly tinted icon, and carries over the
     * current items, or an empty list if there was no adapter yet. The old adapter is detached
     * before the new one is attached.
     */
    private void refreshAdapter(){

        if (adapter == null) {

            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.icon_folderblue);
            drawable.setColorFilter(new PorterDuffColorFilter(DisplayState.getInstance().getSecondaryColor(), PorterDuff.Mode.MULTIPLY));

            adapter = new FolderAdapter(activity, new ArrayList<SortableEntry>(), this, drawable);
            if (recyclerView.getAdapter() != null)
                recyclerView.setAdapter(null);
            recyclerView.setAdapter(adapter);
        } else {
            List<SortableEntry> tmp = adapter.getItems();
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.icon_folderblue);
            drawable.setColorFilter(new PorterDuffColorFilter(DisplayState.getInstance().getSecondaryColor(), PorterDuff.Mode.MULTIPLY));
            adapter = new FolderAdapter(activity, tmp, this, drawable);
            if (recyclerView.getAdapter() != null)
                recyclerView.setAdapter(null);
            recyclerView.setAdapter(adapter);
        }
    }

    private void goToParentFolder() {

        try {
            // At the root, getParentFile returns null and the resulting NullPointerException is
            // caught, which leaves currentPath unchanged; I/O errors from getCanonicalPath are
            // handled the same way. Example: with no links involved, /sdcard/Music/Rock becomes
            // /sdcard/Music.
            currentPath = new File(currentPath).getParentFile().getCanonicalPath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (currentPath != null) {
            activity.getSupportLoaderManager().restartLoader(4, null, this);
        }
    }

    @Override
    public Loader<List<SortableEntry>> onCreateLoader(int i, Bundle bundle) {

        // Runs when initLoader finds no loader or when restartLoader replaces one. The list stays
        // hidden until onLoadFinished or onLoaderReset shows it again.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        return new FolderLoader(activity);
    }

    @Override
    public void onDestroyView() {
        // This mirrors setupScrollBar. unregisterReceiver throws if setupScrollBar never registered
        // the receiver.
        activity.getSupportLoaderManager().destroyLoader(4);
        activity.unregisterReceiver(receiver);
        // With activity cleared, onActivityCreated runs setupScrollBar again after the view is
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
    public void onLoaderReset(Loader<List<SortableEntry>> listLoader) {

        // Restores the list's visibility the same way onLoadFinished does, and empties the adapter
        // so it keeps no entries from the reset loader.
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        //Resetting the adapter data
        if (adapter != null) {
            adapter.clear();
        }

    }


    @Override
    public void onClick(View v) {
        // Any view that uses this fragment as its click listener moves the list one folder up.
        goToParentFolder();
    }


    private final class FolderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // MusicService.REFRESH reloads the folder list, while player.refresh only re-tints the
            // folder icon and the scroll bar with the current secondary colour and does not
            // reload.
            Log.d("BrowseActivity", "AudioPlayerBroadCastReceiver.onReceive action=" + intent.getAction());
            if ("MusicService.REFRESH".equals(intent.getAction())) {
                reloadData();
            } else if ("player.refresh".equals(intent.getAction())) {
                // On each broadcast a new drawable is tinted with the current secondary colour
                // and, when an adapter exists, handed to it.
                Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.icon_folderblue);
                drawable.setColorFilter(new PorterDuffColorFilter(DisplayState.getInstance().getSecondaryColor(), PorterDuff.Mode.MULTIPLY));
                if (adapter != null)
                    adapter.setDrawables(activity, drawable);
                updateScrollBarColors();
            }
        }

    }


    @Override
    public final void showFolderMenu(View v, final SortableEntry sortableEntry, final int pos) {

        final PopupMenu popupMenu = new PopupMenu(activity, v);
        // An entry whose getPosition() is 0 gets folder_fragment_menu and every other entry gets
        // folder_fragment_menu2; the click handler branches on the same test.
        if (sortableEntry.getPosition() == 0) {
            popupMenu.inflate(R.menu.folder_fragment_menu);
        } else {
            popupMenu.inflate(R.menu.folder_fragment_menu2);
        }

        // If the popup could not be shown, no listener is attached and the method ends.
        if (!DialogUtils.showPopupSafely(activity, popupMenu)) {
            return;
        }

        PopupMenu.OnMenuItemClickListener listener = new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean found = false;
                long[] songs;
                // For position-0 entries, songs are resolved once by label prefix. With no songs
                // only a toast appears, whatever item was chosen, and the branch always reports
                // the click as handled.
                if (sortableEntry.getPosition() == 0) {
                    songs = MediaQueries.getSongIdsByFileNamePrefix(activity, sortableEntry.getLabel());
                    if (songs == null || songs.length == 0) {
                        Toaster.showMessageRes(activity, R.string.no_audio_files_in_folder, Toast.LENGTH_LONG);
                    } else {

                        switch (item.getItemId()) {
                            case R.id.play:

                                playFolder(sortableEntry.getLabel(), MusicUtils.PLAY_NOW);
                                break;

                            case R.id.shuffle_all:
                                playFolder(sortableEntry.getLabel(), MusicUtils.SHUFFLE);
                                break;

                            case R.id.add_to_playlist:
                                // Uses the IDs already queried above instead of querying again.
                                PlaylistDialogHelper.addTracksDialog(activity, songs);
                                break;

                            case R.id.play_next:
                                enqueueFolder(sortableEntry.getLabel(), 1, MusicUtils.PLAY_NEXT);
                                break;

                            case R.id.add_to_queue:
                                enqueueFolder(sortableEntry.getLabel(), 2, MusicUtils.ADD_TO_QUEUE);
                                break;

                            case R.id.exclude_folder:

                                AppSettings.getInstance(activity);
                                // The path is excluded in the settings, the row at pos is removed
                                // from the adapter directly without a reload, and a broadcast
                                // announces the exclusion.
                                AppSettings.excludePath(sortableEntry.getLabel(), activity);
                                adapter.removeItem(pos);
                                activity.sendBroadcast(new Intent(".FOLDER_EXCLUDED"));
                                break;

                            case R.id.set_as_initial:

                                AppSettings.getInstance(activity);
                                // setupScrollBar reads this stored directory into currentPath the
                                // next time it runs.
                                AppSettings.setInitialDir(activity, sortableEntry.getLabel());
                                break;
                        }
                    }
                    found = true;
                }
                if (found) {
                    return true;
                }

                // Other entries must resolve by exact path to a song ID greater than 0. Otherwise
                // a toast is shown and the click still counts as handled.
                if (MediaQueries.getSongIdByPath(activity, sortableEntry.getLabel()) <= 0) {
                    Toaster.showMessageRes(activity, R.string.not_a_audio_file, Toast.LENGTH_LONG);
                    return true;
                }

                switch (item.getItemId()) {
                    case R.id.play:
                        playFolder(sortableEntry.getLabel(), MusicUtils.PLAY_NOW);
                        return true;

                    case R.id.shuffle_all:
                        playFolder(sortableEntry.getLabel(), MusicUtils.SHUFFLE);
                        return true;

                    case R.id.add_to_playlist:
                        // Here the IDs are queried again by prefix, and an empty result shows the
                        // not-an-audio-file toast instead of the empty-folder one.
                        songs = MediaQueries.getSongIdsByFileNamePrefix(activity, sortableEntry.getLabel());
                        if (songs == null || songs.length == 0) {
                            Toaster.showMessageRes(activity, R.string.not_a_audio_file, Toast.LENGTH_LONG);
                        } else {
                            PlaylistDialogHelper.addTracksDialog(activity, songs);
                        }
                        return true;

                    case R.id.play_next:
                        enqueueFolder(sortableEntry.getLabel(), 1, MusicUtils.PLAY_NEXT);
                        return true;

                    case R.id.add_to_queue:
                        enqueueFolder(sortableEntry.getLabel(), 2, MusicUtils.ADD_TO_QUEUE);
                        return true;

                    // Any other item returns false and is left unhandled.
                    default:
                        return false;
                }
            }
        };
        popupMenu.setOnMenuItemClickListener(listener);
    }
}
