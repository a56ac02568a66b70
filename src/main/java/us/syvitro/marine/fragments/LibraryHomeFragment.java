/*
 * Shows the music library home list. A support loader with id 597 produces a mixed list of
 * objects, which fills a SearchListAdapter that is created on the first non-empty result and
 * updated after that. Row clicks are handled by the item's runtime type: LibraryItem and String
 * rows swap in an AdFragment, and MediaCollection rows open a track screen or a popup of playlist
 * actions. A broadcast receiver registered in setupScrollBar reloads or redraws the list when
 * playback or playlist broadcasts arrive. onDestroyView destroys the loader, unregisters that
 * receiver and drops the adapter.
 */
package us.syvitro.marine.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import java.util.List;

import us.syvitro.ellipse.R;
import us.syvitro.listeners.EditModeListener;
import us.syvitro.marine.activities.BrowseTrackActivity;
import us.syvitro.marine.activities.PlaylistTrackActivity;
import us.syvitro.marine.adapter.SearchListAdapter;
import us.syvitro.marine.loader.LibraryItemsLoader;
import us.syvitro.marine.model.LibraryItem;
import us.syvitro.marine.utils.ActivityLauncher;
import us.syvitro.marine.helpers.MusicUtils;
import us.syvitro.marine.utils.PlaylistDialogHelper;
import us.syvitro.model.MediaCollection;
import us.syvitro.viewholder.ClickableViewHolder;
import us.syvitro.util.DialogUtils;
import us.syvitro.util.DisplayState;
import us.syvitro.util.FragmentUtils;
import us.syvitro.util.MediaQueries;
import us.syvitro.util.StoragePermissionHelper;
import us.syvitro.utils.permissions.Permission;

public class LibraryHomeFragment extends MusicServiceFragment implements LoaderManager.LoaderCallbacks<List<Object>>, EditModeListener, ClickableViewHolder.ClickListener {

    /**
     * Replaced with a fresh instance in setupScrollBar, so the receiver unregistered in
     * onDestroyView is the last one registered.
     */
    private BroadcastReceiver receiver = new MusicBroadcastReceiver();
    /**
     * Stays null until the first non-empty load and is reset to null in onDestroyView, so every
     * use outside onItemClick and onOptionClick checks for null first.
     */
    private SearchListAdapter adapter;

    /**
     * Empty hook that is called after each fragment swap in the click handlers; subclasses may
     * override it.
     */
    protected void refreshContent() {
    }

    @Override
    public void onLoadFinished(Loader<List<Object>> loader, List<Object> data) {
        // A null or empty result clears the rows already shown but keeps the adapter. If no
        // adapter exists yet, none is created, and the list has no adapter at all.
        if (data == null || data.size() == 0) {
            if (adapter != null) {
                adapter.clear();
            }
            return;
        }
        // Only the first non-empty result builds and attaches the adapter; later results reuse it
        // through setItems.
        if (adapter == null) {
            adapter = new SearchListAdapter(activity, data, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(data);
        }
    }

    /**
     * Nothing is cleared on reset; the adapter keeps its rows until onDestroyView.
     */
    @Override
    public void onLoaderReset(Loader<List<Object>> loader) {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recyclerview_new_main, container, false);
        // With lightTheme true the background is material_black; otherwise it is md_white_1000.
        rootView.setBackgroundColor(ContextCompat.getColor(rootView.getContext(), DisplayState.getInstance().lightTheme ? R.color.material_black : R.color.md_white_1000));
        recyclerView = (RecyclerView) rootView.findViewById(R.id.songslist);
        // setupScrollBar dereferences the activity, so it is skipped while detached; in that case
        // no receiver is registered and no layout manager is set.
        if (getActivity() != null) {
            setupScrollBar();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without write storage permission the loader never starts and the list stays empty. The
        // id 597 must match the one used by restartLoader and destroyLoader.
        if (StoragePermissionHelper.hasPermission(activity, Permission.WRITE_EXTERNAL_STORAGE)) {
            activity.getSupportLoaderManager().initLoader(597, null, this);
        }
    }

    @Override
    protected final void setupScrollBar() {
        // Caches the activity in the shared field that the loader, click and receiver code all
        // use.
        activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle(R.string.library);
        setHasOptionsMenu(true);
        receiver = new MusicBroadcastReceiver();
        // These action strings must match those compared in MusicBroadcastReceiver.onReceive, or
        // the broadcasts are received but ignored.
        final IntentFilter f = new IntentFilter();
        f.addAction("MusicService.META_CHANGED_RECENT");
        f.addAction("Main1.UPDATE_PLAYLIST_INTENT");
        f.addAction("Main1.UPDATE_APP_DB_PLAYLIST_INTENT");
        f.addAction("MusicService.REFRESH");
        f.addAction("player.refresh");
        f.addAction("Main1.LIST_CHANGED");
        activity.registerReceiver(receiver, f);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Links the list's scrolling to this fragment; a Main1.LIST_CHANGED broadcast attaches it
        // again.
        attachScrollListener(recyclerView, activity, this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The loader is destroyed and the receiver unregistered before super, so no later
        // broadcast can restart the loader for a view that is gone. Nulling the adapter makes the
        // next view build a fresh one on its first load.
        activity.getSupportLoaderManager().destroyLoader(597);
        activity.unregisterReceiver(receiver);
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Nothing is inflated here; this only hides an up item that another menu has already
        // added.
        if (menu.findItem(R.id.up) != null) {
            menu.findItem(R.id.up).setVisible(false);
        }
    }

    @Override
    public Loader<List<Object>> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored, because 597 is the only loader this fragment uses.
        return new LibraryItemsLoader(activity);
    }

    public static void clearState() {
    }

    /**
     * Pauses image loading while the list scrolls.
     */
    @Override
    public final void pauseAdapter() {
        // Before the first non-empty load there is no adapter, so this is a no-op.
        if (adapter == null)
            return;
        adapter.setLoading(true);
    }

    /**
     * Resumes image loading once the list is idle.
     */
    @Override
    public final void resumeAdapter() {
        if (adapter == null)
            return;
        adapter.setLoading(false);
    }

    @Override
    public final void onItemClick(int position) {
        // The adapter is not null-checked here, because clicks come from rows the adapter bound
        // with this fragment as listener.
        final Object item = adapter.getItem(position);
        if (item instanceof LibraryItem) {
            final String name = ((LibraryItem) item).getName();
            // Names other than these two do nothing. "All Songs" opens AdFragment.newInstance(0)
            // and "Folders" opens AdFragment.newInstance(6).
            switch (name) {
                case "All Songs":
                    FragmentUtils.replaceFragment(activity, AdFragment.newInstance(0));
                    refreshContent();
                    break;
                case "Folders":
                    FragmentUtils.replaceFragment(activity, AdFragment.newInstance(6));
                    refreshContent();
                    break;
            }
        } else if (item instanceof MediaCollection) {
            final MediaCollection mediaCollection = (MediaCollection) item;
            final Intent intent;
            // A negative collection id, such as -3, opens BrowseTrackActivity, while an id such as
            // 12 opens PlaylistTrackActivity. Both get the same three extras.
            if (mediaCollection.getCollectionId() < 0) {
                intent = new Intent(activity, BrowseTrackActivity.class);
            } else {
                intent = new Intent(activity, PlaylistTrackActivity.class);
            }
            intent.putExtra("playlist_id", mediaCollection.getCollectionId());
            intent.putExtra("playlist", mediaCollection.getTitle());
            intent.putExtra("no_of_songs", mediaCollection.getCount());
            // If no activity can handle the intent, the no_app_found string is passed as the
            // message.
            ActivityLauncher.startActivitySafely(activity, intent, R.string.no_app_found);
        } else if (item instanceof String) {
            final String name = (String) item;
            // "All Music" opens an AdFragment with no arguments, "PlayList" opens
            // AdFragment.newInstance(4), and any other text is ignored.
            switch (name) {
                case "All Music":
                    FragmentUtils.replaceFragment(activity, new AdFragment());
                    refreshContent();
                    break;
                case "PlayList":
                    FragmentUtils.replaceFragment(activity, AdFragment.newInstance(4));
                    refreshContent();
                    break;
            }
        }
    }

    @Override
    public final void onOptionClick(View v, int position) {
        final Object item = adapter.getItem(position);
        // On String rows the more button repeats the navigation of onItemClick; it does nothing
        // for other row types.
        if (v.getId() == R.id.more_button) {
            if (item instanceof String) {
                final String name = (String) item;
                switch (name) {
                    case "All Music":
                        FragmentUtils.replaceFragment(activity, new AdFragment());
                        refreshContent();
                        break;
                    case "PlayList":
                        FragmentUtils.replaceFragment(activity, AdFragment.newInstance(4));
                        refreshContent();
                        break;
                }
            }
        } else if (v.getId() == R.id.optionbutton) {
            if (item instanceof String) {
                // Every String row's option button opens the new-playlist dialog, whatever its
                // text.
                DialogUtils.showDialogSafely(activity, PlaylistDialogHelper.createNewPlaylistDialog(activity));
            } else if (item instanceof MediaCollection) {
                final MediaCollection collection = (MediaCollection) item;
                final PopupMenu menu = new PopupMenu(activity, v);
                // Negative ids get playlist_fragment_menu2 and all other ids get
                // playlist_fragment_menu, so the two menus may offer different actions.
                if (collection.getCollectionId() < 0) {
                    menu.inflate(R.menu.playlist_fragment_menu2);
                } else {
                    menu.inflate(R.menu.playlist_fragment_menu);
                }
                // The click listener is attached only when showPopupSafely reports that the popup
                // was shown.
                if (DialogUtils.showPopupSafely(activity, menu)) {
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.rename_playlist:
                                    DialogUtils.showDialogSafely(activity, PlaylistDialogHelper.renamePlaylistDialog(activity, collection.getCollectionId(), collection.getTitle()));
                                    return true;
                                case R.id.delete_playlist_name:
                                    DialogUtils.showDialogSafely(activity, PlaylistDialogHelper.deletePlaylistDialog(activity, collection.getCollectionId(), collection.getTitle()));
                                    return true;
                                case R.id.add_to_playlist:
                                    PlaylistDialogHelper.addToPlaylistDialog(activity, collection.getCollectionId());
                                    return true;
                                case R.id.play: {
                                    // Song ids are looked up by the collection id. A null result
                                    // skips playback, but the click is still consumed by returning
                                    // true.
                                    final long[] songs = MediaQueries.getSongIdsByCategory(activity, collection.getCollectionId());
                                    if (songs != null) {
                                        MusicUtils.executeAction(getMusicService(), songs, MusicUtils.PLAY_NOW, 0);
                                    }
                                    return true;
                                }
                                case R.id.shuffle_all: {
                                    final long[] songs = MediaQueries.getSongIdsByCategory(activity, collection.getCollectionId());
                                    if (songs != null) {
                                        MusicUtils.executeAction(getMusicService(), songs, MusicUtils.SHUFFLE, 0);
                                    }
                                    return true;
                                }
                                case R.id.play_next: {
                                    final long[] songs = MediaQueries.getSongIdsByCategory(activity, collection.getCollectionId());
                                    if (songs != null) {
                                        // The last argument differs by action: PLAY_NOW and
                                        // SHUFFLE pass 0, PLAY_NEXT passes 1 and ADD_TO_QUEUE
                                        // passes 2.
                                        MusicUtils.executeAction(getMusicService(), songs, MusicUtils.PLAY_NEXT, 1);
                                    }
                                    return true;
                                }
                                case R.id.add_to_queue: {
                                    final long[] songs = MediaQueries.getSongIdsByCategory(activity, collection.getCollectionId());
                                    if (songs != null) {
                                        MusicUtils.executeAction(getMusicService(), songs, MusicUtils.ADD_TO_QUEUE, 2);
                                    }
                                    return true;
                                }
                            }
                            // Unmatched menu ids return false, so the click is not consumed.
                            return false;
                        }
                    });
                }
            }
        }
    }

    /**
     * An inner class, so it can reach the fragment's activity, adapter and recyclerView directly.
     */
    private final class MusicBroadcastReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            final String what = intent.getAction();
            // Defaults to -1 when absent and is only used in the log line.
            final long id = intent.getLongExtra("id", -1);
            if (what == null) {
                return;
            }
            Log.d("A", "Received intent for action " + intent.getAction() + " for id: " + id);
            // Four actions restart the loader so onLoadFinished receives fresh data.
            // player.refresh only redraws the current rows, and Main1.LIST_CHANGED reattaches the
            // scroll listener.
            if ("Main1.UPDATE_PLAYLIST_INTENT".equals(what)) {
                activity.getSupportLoaderManager().restartLoader(597, null, LibraryHomeFragment.this);
            } else if ("MusicService.META_CHANGED_RECENT".equals(what)) {
                activity.getSupportLoaderManager().restartLoader(597, null, LibraryHomeFragment.this);
            } else if ("Main1.UPDATE_APP_DB_PLAYLIST_INTENT".equals(what)) {
                activity.getSupportLoaderManager().restartLoader(597, null, LibraryHomeFragment.this);
            } else if ("player.refresh".equals(what)) {
                // There is no adapter before the first non-empty load, so nothing is redrawn then.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("MusicService.REFRESH".equals(what)) {
                activity.getSupportLoaderManager().restartLoader(597, null, LibraryHomeFragment.this);
            } else if ("Main1.LIST_CHANGED".equals(what)) {
                attachScrollListener(recyclerView, activity, LibraryHomeFragment.this);
            }
        }
    }
}
