/*
 * Shows three short song lists on one screen (most played, recently added and recently played),
 * each filled by its own loader (ids 8, 9 and 10) and shown in its own RecyclerView.
 * setupScrollBar starts the loaders, sets the layouts and registers a broadcast receiver. It runs
 * from onCreateView, or from onActivityCreated when onCreateView could not run it. onDestroyView
 * undoes that work and clears this.activity. Each loader result builds or refills that list's
 * SongListAdapter, and an empty result hides that list's header and button. Broadcasts either
 * restart the most-played and recently-played loaders or redraw the rows of the old and new
 * current song, and row menus and taps reach the host through a cast to PlayQueueActivity.
 */
package us.syvitro.marine.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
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

import us.syvitro.db.FavoritesDb;
import us.syvitro.listeners.EditModeListener;
import us.syvitro.listeners.TrackClickListener;
import us.syvitro.ellipse.R;
import us.syvitro.loaders.AddedTracksLoader;
import us.syvitro.loaders.MostPlayedLoader;
import us.syvitro.loaders.RecentlyAddedLoader;
import us.syvitro.marine.activities.BrowseTrackActivity;
import us.syvitro.marine.activities.PlayQueueActivity;
import us.syvitro.marine.adapter.SongListAdapter;
import us.syvitro.marine.utils.ActivityLauncher;
import us.syvitro.marine.helpers.MusicUtils;
import us.syvitro.marine.utils.PlaylistDialogHelper;
import us.syvitro.model.Song;
import us.syvitro.util.DialogUtils;
import us.syvitro.util.DisplayState;
import us.syvitro.util.MediaQueries;
import us.syvitro.util.AppSettings;

/**
 * The fragment itself is the callbacks object for loader 8 and the click listener for the
 * most-played rows; loaders 9 and 10 use separate callback objects.
 */
public class PersonalizedFragment extends MusicServiceFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, EditModeListener, TrackClickListener {
    /**
     * Adapter of the most-played list. It is kept in a field because sorting, the layout switch
     * and broadcasts reach it directly, while the other two adapters are read back from their
     * RecyclerViews whenever they are needed.
     */
    private SongListAdapter adapter;
    /**
     * One receiver instance, registered in setupScrollBar and unregistered in onDestroyView, so
     * both calls refer to the same object.
     */
    private PlaybackReceiver receiver = new PlaybackReceiver();
    protected RecyclerView mostPlayedRecycler, recentRecycler, recentlyAddedRecycler;

    /**
     * Results of loader 8, the most-played list. A non-empty list creates the adapter on the first
     * load and swaps items into it on later loads.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        List list = (List) data;
        if (list != null && !list.isEmpty()) {
            if (this.adapter == null) {
                this.adapter = new SongListAdapter(this.activity, list, getMusicService(), this);
            } else {
                this.adapter.setItems(list);
            }
            // The negated test reads as: a view exists and the header is not yet VISIBLE. Only
            // then are the header and its button revealed.
            if (!(getView() == null || getView().findViewById(R.id.txt_most_played).getVisibility() == View.VISIBLE)) {
                getView().findViewById(R.id.txt_most_played).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.img_btn_most_played).setVisibility(View.VISIBLE);
            }
            // The adapter is attached only once; later loads reuse it through setItems and the
            // notify call below.
            if (this.mostPlayedRecycler.getAdapter() == null) {
                this.mostPlayedRecycler.setAdapter(this.adapter);
            }
            this.adapter.notifyDataSetChanged();
            this.mostPlayedRecycler.setLayoutManager(new LinearLayoutManager(this.activity));
            if (this.mostPlayedRecycler.getVisibility() != View.VISIBLE) {
                this.mostPlayedRecycler.setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
        // A null or empty result empties the adapter and hides the header and button, but the
        // RecyclerView keeps its current visibility.
        if (this.adapter != null) {
            this.adapter.clear();
        }
        if (getView() != null) {
            getView().findViewById(R.id.txt_most_played).setVisibility(View.GONE);
            getView().findViewById(R.id.img_btn_most_played).setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_personalized, container, false);
        this.mostPlayedRecycler = (RecyclerView) this.rootView.findViewById(R.id.recyclerview_most_played);
        this.recentRecycler = (RecyclerView) this.rootView.findViewById(R.id.recyclerview_recent);
        this.recentlyAddedRecycler = (RecyclerView) this.rootView.findViewById(R.id.recyclerview_recently_added);
        View button_most_played = this.rootView.findViewById(R.id.img_btn_most_played);
        button_most_played.setOnClickListener(this);
        View button_recently_added = this.rootView.findViewById(R.id.img_btn_recently_added);
        button_recently_added.setOnClickListener(this);
        View button_recently_played = this.rootView.findViewById(R.id.img_btn_recently_played);
        button_recently_played.setOnClickListener(this);
        // Exactly six views are passed because tintViews reads indices 0 to 5; applyThemeColors
        // then tints the same six views again.
        tintViews(DisplayState.getInstance().getSecondaryColor(), new View[]{button_most_played, button_recently_added, button_recently_played, this.rootView.findViewById(R.id.txt_most_played), this.rootView.findViewById(R.id.txt_recently_added), this.rootView.findViewById(R.id.txt_recently_played)});
        applyThemeColors();
        // When the fragment is not attached yet, getActivity is null and setupScrollBar is left
        // for onActivityCreated.
        if (getActivity() != null) {
            setupScrollBar();
        }
        return this.rootView;
    }

    /**
     * Re-tints the three header buttons and texts with the current secondary color. It does
     * nothing until onCreateView has set rootView.
     */
    public final void applyThemeColors() {
        if (this.rootView != null) {
            tintViews(DisplayState.getInstance().getSecondaryColor(), this.rootView.findViewById(R.id.img_btn_most_played), this.rootView.findViewById(R.id.img_btn_recently_added), this.rootView.findViewById(R.id.img_btn_recently_played), this.rootView.findViewById(R.id.txt_most_played), this.rootView.findViewById(R.id.txt_recently_added), this.rootView.findViewById(R.id.txt_recently_played));
        }
    }

    /**
     * Reads only indices 0 to 5, so callers must pass at least six views, and any extra views are
     * left untouched. AppCompatButton is tested first because it is also a TextView: buttons get a
     * background tint, other TextViews get a text color, and any other view is skipped.
     */
    private static void tintViews(int color, View... viewsToTint) {
        for (int i = 0; i < 6; i++) {
            View view = viewsToTint[i];
            if (view instanceof AppCompatButton) {
                ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            }
        }
    }

    @Override
    protected final void setupScrollBar() {
        // Caches the host activity. Every later use of this.activity in this class, including the
        // loader calls and registerReceiver below, depends on this assignment.
        this.activity = (AppCompatActivity) getActivity();
        setHasOptionsMenu(true);
        this.mostPlayedRecycler.setNestedScrollingEnabled(false);
        // initLoader reuses an existing loader with the same id and keeps its data rather than
        // querying again. So ids 8, 9 and 10 must stay distinct and must match the ids used by
        // destroyLoader, reloadLists and sortBy.
        this.activity.getSupportLoaderManager().initLoader(8, null, this);
        // Callbacks for loader 9, the recently-added list. The adapter is never stored in a field;
        // each callback fetches it back from recentlyAddedRecycler.
        this.activity.getSupportLoaderManager().initLoader(9, null, new LoaderManager.LoaderCallbacks() {
            @Override
            public final Loader<List<Song>> onCreateLoader(int id, Bundle args) {
                return new RecentlyAddedLoader(PersonalizedFragment.this.activity);
            }

            @Override
            public final void onLoadFinished(Loader loader, Object data) {
                List list = (List) data;
                if (list != null && !list.isEmpty()) {
                    // The first non-empty result creates and attaches the adapter; later results
                    // swap their items into the adapter that is already attached.
                    if (PersonalizedFragment.this.recentlyAddedRecycler.getAdapter() == null) {
                        SongListAdapter recentlyAddedAdapter = new SongListAdapter(PersonalizedFragment.this.activity, list, PersonalizedFragment.this.getMusicService(), new TrackClickListener() {
                            @Override
                            public final void onItemMenuRequested(View anchorMenu, Song song, int position) {
                                // Mode 0 is not negative, so the menu for recently-added rows has
                                // no remove item.
                                PersonalizedFragment.this.showSongMenu(anchorMenu, song, position, (SongListAdapter) PersonalizedFragment.this.recentlyAddedRecycler.getAdapter(), 0);
                            }

                            @Override
                            public final void onItemClick(int position) {
                                ((PlayQueueActivity) PersonalizedFragment.this.activity).playOrPauseSongs(position, ((SongListAdapter) PersonalizedFragment.this.recentlyAddedRecycler.getAdapter()).getItems(), PersonalizedFragment.this.recentlyAddedRecycler.getAdapter().getItemId(position));
                            }

                            @Override
                            public final boolean onItemLongClick(int position) {
                                return false;
                            }
                        });
                        PersonalizedFragment.this.recentlyAddedRecycler.setAdapter(recentlyAddedAdapter);
                        recentlyAddedAdapter.notifyDataSetChanged();
                        return;
                    }
                    ((SongListAdapter) PersonalizedFragment.this.recentlyAddedRecycler.getAdapter()).setItems(list);
                    PersonalizedFragment.this.recentlyAddedRecycler.getAdapter().notifyDataSetChanged();
                    return;
                }
                // An empty or null result hides this list's header and button and clears any rows
                // still shown.
                if (PersonalizedFragment.this.getView() != null) {
                    PersonalizedFragment.this.getView().findViewById(R.id.txt_recently_added).setVisibility(View.GONE);
                    PersonalizedFragment.this.getView().findViewById(R.id.img_btn_recently_added).setVisibility(View.GONE);
                }
                if (PersonalizedFragment.this.recentlyAddedRecycler.getAdapter() != null) {
                    ((SongListAdapter) PersonalizedFragment.this.recentlyAddedRecycler.getAdapter()).clear();
                }
            }

            @Override
            public final void onLoaderReset(Loader loader) {
            }
        });
        // Each call creates a new callbacks object; it holds no state and reads everything through
        // the outer fragment.
        this.activity.getSupportLoaderManager().initLoader(10, null, new RecentPlayedLoaderCallbacks());
        this.recentRecycler.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false));
        this.recentRecycler.setNestedScrollingEnabled(false);
        this.recentlyAddedRecycler.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false));
        this.recentlyAddedRecycler.setNestedScrollingEnabled(false);
        attachScrollListener(this.mostPlayedRecycler, this.activity, this);
        // The filter lists every action that PlaybackReceiver handles; an action left out here
        // never reaches onReceive.
        IntentFilter commandFilter = new IntentFilter("player.refresh");
        commandFilter.addAction("MusicService.REFRESH");
        commandFilter.addAction("Main1.UPDATE_APP_DB_PLAYLIST_INTENT");
        commandFilter.addAction("MusicService.META_CHANGED_RECENT");
        commandFilter.addAction("MusicService.META_CHANGED");
        commandFilter.addAction("Main1.LIST_CHANGED");
        commandFilter.addAction(".FOLDER_EXCLUDED");
        // Registered here and unregistered in onDestroyView; each setupScrollBar must be matched by
        // one onDestroyView, or the receiver is registered twice.
        this.activity.registerReceiver(this.receiver, commandFilter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // this.activity is set by setupScrollBar and cleared in onDestroyView, so this runs setupScrollBar
        // only when onCreateView did not.
        if (this.activity == null) {
            setupScrollBar();
        }
    }

    /**
     * Most-played rows use mode -3, which adds the remove item and makes it reset the song's play
     * count.
     */
    @Override
    public final void onItemMenuRequested(View anchorMenu, Song song, int position) {
        showSongMenu(anchorMenu, song, position, this.adapter, -3);
    }

    /**
     * Builds the row popup, giving each item an id equal to its string resource so the click
     * switch can match on it. A negative modeClick adds a remove item. With -3 it resets the play
     * count and drops the row from the given adapter. With -4 it resets the time played, drops the
     * row from the recently-played list and refreshes playlists. Any other negative mode reloads
     * the lists. Actions that need the host go through a cast to PlayQueueActivity.
     */
    private void showSongMenu(View anchorMenu, final Song song, final int position, final SongListAdapter adapter, final int modeClick) {
        PopupMenu menu = new PopupMenu(this.activity, anchorMenu);
        menu.getMenu().add(0, R.string.play, 1, R.string.play);
        menu.getMenu().add(0, R.string.play_next, 1, R.string.play_next);
        menu.getMenu().add(0, R.string.add_to_queue, 1, R.string.add_to_queue);
        menu.getMenu().add(0, R.string.add_to_playlist, 1, R.string.add_to_playlist);
        if (modeClick < 0) {
            menu.getMenu().add(0, R.string.remove_song, 1, R.string.remove_song);
        }
        menu.getMenu().add(0, R.string.add_to_blacklist, 1, R.string.add_to_blacklist);
        menu.getMenu().add(0, R.string.share, 1, R.string.share);
        menu.getMenu().add(0, R.string.delete, 1, R.string.delete);
        menu.getMenu().add(0, R.string.details, 1, R.string.details);
        menu.getMenu().add(0, R.string.go_album, 1, R.string.go_album);
        menu.getMenu().add(0, R.string.go_artist, 1, R.string.go_artist);
        menu.getMenu().add(0, R.string.ringtone, 1, R.string.ringtone);
        menu.getMenu().add(0, R.string.action_search, 1, R.string.action_search);
        // The click listener is attached only when showPopupSafely returns true.
        if (DialogUtils.showPopupSafely(this.activity, menu)) {
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public final boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.string.action_search:
                            ((PlayQueueActivity) PersonalizedFragment.this.activity).searchMedia(song);
                            break;
                        case R.string.add_to_blacklist:
                            AppSettings.getInstance(PersonalizedFragment.this.activity);
                            // Blacklisting stores the song through AppSettings and removes it from
                            // whichever adapter the menu was opened for, without restarting any
                            // loader.
                            AppSettings.ignoreSong(song, PersonalizedFragment.this.activity, "ellipse".equalsIgnoreCase("pluto"));
                            adapter.removeItem(song);
                            break;
                        case R.string.add_to_playlist:
                            PlaylistDialogHelper.showAddToPlaylistDialog(PersonalizedFragment.this.activity, song.getId());
                            break;
                        case R.string.add_to_queue:
                            ((PlayQueueActivity) PersonalizedFragment.this.activity).queueSong(song, 2, MusicUtils.ADD_TO_QUEUE);
                            break;
                        case R.string.delete:
                            ((PlayQueueActivity) PersonalizedFragment.this.activity).deleteSong(song);
                            break;
                        case R.string.details:
                            ((PlayQueueActivity) PersonalizedFragment.this.activity).editSongInfo(song);
                            break;
                        case R.string.go_album:
                            ((PlayQueueActivity) PersonalizedFragment.this.activity).browseAlbum(song);
                            break;
                        case R.string.go_artist:
                            ((PlayQueueActivity) PersonalizedFragment.this.activity).browseArtist(song);
                            break;
                        case R.string.play:
                            ((PlayQueueActivity) PersonalizedFragment.this.activity).playSong(song);
                            break;
                        case R.string.play_next:
                            ((PlayQueueActivity) PersonalizedFragment.this.activity).queueSong(song, 1, MusicUtils.PLAY_NEXT);
                            break;
                        case R.string.remove_song:
                            if (modeClick == -3) {
                                FavoritesDb.getInstance(PersonalizedFragment.this.getActivity()).resetPlayCount(song.getId());
                                adapter.removeItemAt(position);
                                break;
                            } else if (modeClick == -4) {
                                FavoritesDb.getInstance(PersonalizedFragment.this.getActivity()).resetTimePlayed(song.getId());
                                SongListAdapter s = (SongListAdapter) PersonalizedFragment.this.recentRecycler.getAdapter();
                                if (s != null) {
                                    s.removeItemAt(position);
                                }
                                PlaylistDialogHelper.refreshPlaylists(PersonalizedFragment.this.activity);
                                break;
                            }
                            PersonalizedFragment.this.reloadLists();
                            break;
                        case R.string.ringtone:
                            ((PlayQueueActivity) PersonalizedFragment.this.activity).setAsRingtone(PersonalizedFragment.this.activity, song);
                            break;
                        case R.string.share:
                            ((PlayQueueActivity) PersonalizedFragment.this.activity).shareSong(song);
                            break;
                    }
                    // Returns false for every item, whether or not the switch handled it.
                    return false;
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the registrations and loaders from setupScrollBar. this.activity is cleared only
        // after these calls, which still need it.
        this.activity.unregisterReceiver(this.receiver);
        this.activity.getSupportLoaderManager().destroyLoader(8);
        this.activity.getSupportLoaderManager().destroyLoader(9);
        this.activity.getSupportLoaderManager().destroyLoader(10);
        this.activity = null;
        Log.e("destroy", "called");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each header button opens BrowseTrackActivity with a negative playlist_id and a title.
        // The ids -3 and -4 are the same values showSongMenu uses as modes for most-played and
        // recently-played rows, and recently added uses -2.
        switch (v.getId()) {
            case R.id.img_btn_most_played:
                Intent intent_most_played = new Intent(this.activity, BrowseTrackActivity.class);
                intent_most_played.putExtra("playlist_id", -3L);
                intent_most_played.putExtra("playlist", this.activity.getString(R.string.playlist_most_played));
                ActivityLauncher.startActivitySafely(this.activity, intent_most_played, R.string.no_app_found);
                return;
            case R.id.img_btn_recently_added:
                Intent intent_recently_added = new Intent(this.activity, BrowseTrackActivity.class);
                intent_recently_added.putExtra("playlist_id", -2L);
                intent_recently_added.putExtra("playlist", this.activity.getString(R.string.playlist_last_added));
                ActivityLauncher.startActivitySafely(this.activity, intent_recently_added, R.string.no_app_found);
                return;
            case R.id.img_btn_recently_played:
                Intent intent_recently_played = new Intent(this.activity, BrowseTrackActivity.class);
                intent_recently_played.putExtra("playlist_id", -4L);
                intent_recently_played.putExtra("playlist", this.activity.getString(R.string.playlist_recently_played));
                ActivityLauncher.startActivitySafely(this.activity, intent_recently_played, R.string.no_app_found);
                return;
            default:
                return;
        }
    }

    private void refreshVisibleItems(RecyclerView recycler, SongListAdapter adapter1) {
        if (adapter1 == null) {
            return;
        }
        // The old current id is read before setCurrentId replaces it, so the loop below can redraw
        // both the row that stops being current and the row that becomes current.
        long previousId = adapter1.getCurrentId();
        adapter1.setCurrentId(getMusicService());
        // Only a LinearLayoutManager reports visible positions here. With any other manager, or
        // none, the current id is updated but no rows are redrawn.
        if (recycler.getLayoutManager() != null && (recycler.getLayoutManager() instanceof LinearLayoutManager)) {
            LinearLayoutManager vm = (LinearLayoutManager) recycler.getLayoutManager();
            int first = vm.findFirstVisibleItemPosition();
            // The redraw window runs three rows past the last visible one and is clamped to the
            // last index. For example, with rows 0 to 4 visible, last is 7, and with only 6 items
            // it drops to 5.
            int last = vm.findLastVisibleItemPosition() + 3;
            if (last >= vm.getItemCount()) {
                last = vm.getItemCount() - 1;
            }
            long currentSong = MusicUtils.getCurrentSongId(getMusicService());
            // On an empty list the layout manager reports no position (-1) and the item count is
            // 0, so last is -1 and the loop is skipped.
            if (first <= last && first >= 0 && last >= 0) {
                // Redraw the visible rows of the new and the previous current song
                for (int i = first; i <= last; i++) {
                    try {
                        if (adapter1.getItemId(i) == currentSong || adapter1.getItemId(i) == previousId) {
                            adapter1.notifyItemChanged(i);
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        adapter1.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    /**
     * restartLoader drops the old loader and its data and calls onCreateLoader again, so the
     * most-played and recently-played lists are queried anew. Loader 9, recently added, is not
     * restarted here. this.activity must be non-null when this is called.
     */
    public final void reloadLists() {
        this.activity.getSupportLoaderManager().restartLoader(8, null, this);
        this.activity.getSupportLoaderManager().restartLoader(10, null, new RecentPlayedLoaderCallbacks());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides the up item if the menu already contains one; this fragment inflates no menu items
        // of its own.
        if (menu.findItem(R.id.up) != null) {
            menu.findItem(R.id.up).setVisible(false);
        }
    }

    @Override
    public Loader<List<Song>> onCreateLoader(int i, Bundle bundle) {
        // Only loader 8 uses these callbacks, through setupScrollBar, reloadLists and sortBy.
        return new MostPlayedLoader(this.activity, 5);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each sort choice goes through sortBy, which stores a sort string and restarts loader 8,
        // so only the most-played list is reloaded.
        switch (item.getItemId()) {
            case R.id.menu_sort_by_album:
                sortBy("album");
                return true;
            case R.id.menu_sort_by_album_za:
                sortBy("album DESC");
                return true;
            case R.id.menu_sort_by_artist:
                sortBy("artist");
                return true;
            case R.id.menu_sort_by_artist_za:
                sortBy("artist DESC");
                return true;
            case R.id.menu_sort_by_az:
                sortBy("title_key");
                return true;
            case R.id.menu_sort_by_duration:
                sortBy("duration DESC");
                return true;
            case R.id.menu_sort_by_filename:
                sortBy("_data");
                return true;
            case R.id.menu_sort_by_year:
                sortBy("year DESC");
                return true;
            case R.id.menu_sort_by_za:
                sortBy("title_key DESC");
                return true;
            case R.id.menu_view_as_cards:
                // The layout switch stores song_layout, 1 for cards and 0 for simple, and then
                // rebuilds only the most-played adapter.
                AppSettings.getInstance(this.activity).putInt("song_layout", 1);
                rebuildAdapter();
                return true;
            case R.id.menu_view_as_simple:
                AppSettings.getInstance(this.activity).putInt("song_layout", 0);
                rebuildAdapter();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Replaces the most-played adapter with a new one holding the same items, or an empty list if
     * no adapter existed yet. The old adapter is detached from the RecyclerView before the new one
     * is set.
     */
    private void rebuildAdapter() {
        if (this.adapter == null) {
            this.adapter = new SongListAdapter(this.activity, new ArrayList<Song>(), getMusicService(), this);
            if (this.mostPlayedRecycler.getAdapter() != null) {
                this.mostPlayedRecycler.setAdapter(null);
            }
            this.mostPlayedRecycler.setAdapter(this.adapter);
            return;
        }
        List<Song> temp = this.adapter.getItems();
        this.adapter = new SongListAdapter(this.activity, temp, getMusicService(), this);
        if (this.mostPlayedRecycler.getAdapter() != null) {
            this.mostPlayedRecycler.setAdapter(null);
        }
        this.mostPlayedRecycler.setAdapter(this.adapter);
    }

    /**
     * Stores the chosen order under song_sort_order, then restarts loader 8 so the most-played
     * list loads again after the setting has changed.
     */
    private void sortBy(String s) {
        AppSettings.getInstance(this.activity).putString("song_sort_order", s);
        this.activity.getSupportLoaderManager().restartLoader(8, null, this);
    }

    /**
     * Tapping the current song never restarts it: if it is playing, only the panel expands; if it
     * is paused, it resumes and then the panel expands. Any other row plays the whole most-played
     * list from that position. For example, tapping row 2 of five songs sends all five ids and
     * starts playback at index 2.
     */
    @Override
    public final void onItemClick(int position) {
        if (this.adapter != null) {
            long selectedId = this.adapter.getItemId(position);
            if (MusicUtils.getCurrentSongId(getMusicService()) == selectedId) {
                if (MusicUtils.isPlaying(getMusicService())) {
                    ((PlayQueueActivity) this.activity).expandPanel();
                    return;
                }
                MusicUtils.play(getMusicService());
                ((PlayQueueActivity) this.activity).expandPanel();
                return;
            }
            MusicUtils.playSongs(getMusicService(), MediaQueries.getSongIdsOfList(this.adapter.getItems()), MusicUtils.PLAY_NOW, position);
        }
    }

    /**
     * Pauses image loading in the most-played adapter only; the other two lists are not affected,
     * and resumeAdapter below behaves the same way.
     */
    @Override
    public final void pauseAdapter() {
        if (this.adapter != null) {
            this.adapter.pauseImageLoading();
        }
    }

    @Override
    public final void resumeAdapter() {
        if (this.adapter != null) {
            this.adapter.resumeImageLoading();
        }
    }

    @Override
    public final boolean onItemLongClick(int pos) {
        return false;
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Callbacks for loader 10, the recently-played list, created anew in setupScrollBar and in
     * reloadLists. Its rows use mode -4, so their remove item resets the song's time played.
     */
    final class RecentPlayedLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        RecentPlayedLoaderCallbacks() {
        }

        @Override
        public final Loader<List<Song>> onCreateLoader(int id, Bundle args) {
            return new AddedTracksLoader(PersonalizedFragment.this.activity, 3);
        }

        /**
         * Both the create and the refill paths fall through to the check at the end, which reveals
         * the header again when the list has items.
         */
        @Override
        public final void onLoadFinished(Loader loader, Object data) {
            List list = (List) data;
            if (list == null || list.isEmpty()) {
                if (PersonalizedFragment.this.getView() != null) {
                    PersonalizedFragment.this.getView().findViewById(R.id.txt_recently_played).setVisibility(View.GONE);
                    PersonalizedFragment.this.getView().findViewById(R.id.img_btn_recently_played).setVisibility(View.GONE);
                }
                if (PersonalizedFragment.this.recentRecycler.getAdapter() != null) {
                    ((SongListAdapter) PersonalizedFragment.this.recentRecycler.getAdapter()).clear();
                }
            } else if (PersonalizedFragment.this.recentRecycler.getAdapter() == null) {
                SongListAdapter recentAdapter = new SongListAdapter(PersonalizedFragment.this.activity, list, PersonalizedFragment.this.getMusicService(), new TrackClickListener() {
                    @Override
                    public final void onItemMenuRequested(View anchorMenu, Song song, int position) {
                        PersonalizedFragment.this.showSongMenu(anchorMenu, song, position, (SongListAdapter) PersonalizedFragment.this.recentRecycler.getAdapter(), -4);
                    }

                    @Override
                    public final void onItemClick(int position) {
                        ((PlayQueueActivity) PersonalizedFragment.this.activity).playOrPauseSongs(position, ((SongListAdapter) PersonalizedFragment.this.recentRecycler.getAdapter()).getItems(), PersonalizedFragment.this.recentRecycler.getAdapter().getItemId(position));
                    }

                    @Override
                    public final boolean onItemLongClick(int position) {
                        return false;
                    }
                });
                PersonalizedFragment.this.recentRecycler.setAdapter(recentAdapter);
                recentAdapter.notifyDataSetChanged();
            } else {
                ((SongListAdapter) PersonalizedFragment.this.recentRecycler.getAdapter()).setItems(list);
                PersonalizedFragment.this.recentRecycler.getAdapter().notifyDataSetChanged();
            }
            // A list that has items again shows the header that an empty one hid.
            if (list != null && !list.isEmpty() && PersonalizedFragment.this.getView() != null) {
                PersonalizedFragment.this.getView().findViewById(R.id.txt_recently_played).setVisibility(View.VISIBLE);
                PersonalizedFragment.this.getView().findViewById(R.id.img_btn_recently_played).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public final void onLoaderReset(Loader loader) {
        }
    }

    /**
     * Sorts the registered broadcasts into three kinds of work: restarting loaders 8 and 10
     * through reloadLists, refreshing adapter settings, or redrawing the current-song rows.
     */
    private final class PlaybackReceiver extends BroadcastReceiver {
        private PlaybackReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            Log.d("BrowseActivity", "AudioPlayerBroadCastReceiver.onReceive action=" + intent.getAction());
            String action = intent.getAction();
            // Refresh, playlist-database, folder-exclusion and recent-play actions all lead to the
            // same reload of the most-played and recently-played lists.
            if ("MusicService.REFRESH".equals(action)) {
                PersonalizedFragment.this.reloadLists();
            } else if ("Main1.UPDATE_APP_DB_PLAYLIST_INTENT".equals(action)) {
                PersonalizedFragment.this.reloadLists();
            } else if (".FOLDER_EXCLUDED".equals(action)) {
                PersonalizedFragment.this.reloadLists();
            } else if ("MusicService.META_CHANGED_RECENT".equals(action)) {
                PersonalizedFragment.this.reloadLists();
            } else if ("player.refresh".equalsIgnoreCase(action)) {
                // player.refresh reloads the lists only when its card extra is true. Otherwise it
                // refreshes the most-played adapter's settings, and only if that adapter exists.
                if (intent.getBooleanExtra("card", false)) {
                    PersonalizedFragment.this.reloadLists();
                } else if (PersonalizedFragment.this.adapter != null) {
                    PersonalizedFragment.this.adapter.refreshSettings(context, PersonalizedFragment.this.getMusicService());
                }
            } else if ("MusicService.META_CHANGED".equalsIgnoreCase(action)) {
                // A metadata change redraws only the rows of the old and new current song, in each
                // of the three lists.
                PersonalizedFragment.this.refreshVisibleItems(PersonalizedFragment.this.mostPlayedRecycler, PersonalizedFragment.this.adapter);
                PersonalizedFragment.this.refreshVisibleItems(PersonalizedFragment.this.recentlyAddedRecycler, (SongListAdapter) PersonalizedFragment.this.recentlyAddedRecycler.getAdapter());
                PersonalizedFragment.this.refreshVisibleItems(PersonalizedFragment.this.recentRecycler, (SongListAdapter) PersonalizedFragment.this.recentRecycler.getAdapter());
            } else if ("Main1.LIST_CHANGED".equalsIgnoreCase(action) && intent.getBooleanExtra("scroll", false)) {
                PersonalizedFragment.this.attachScrollListener(PersonalizedFragment.this.mostPlayedRecycler, PersonalizedFragment.this.activity, PersonalizedFragment.this);
            }
        }
    }
}
