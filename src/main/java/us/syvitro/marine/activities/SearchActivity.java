/*
 * Shows library search results for a query that comes from the launch intent, from a later intent,
 * or from the action-bar SearchView. Each query change is stored in searchQuery, and the one
 * loader is then restarted under id 154; onCreateLoader reads that field to build the next
 * SearchResultsLoader. onLoadFinished creates or refills the adapter, switches the empty view, and
 * records totalCount from the page, which the song-click path later uses as a bound. Row clicks
 * open a collection screen, queue songs in a background task, or open album or artist screens. The
 * option button opens a popup of queue and playlist actions for artist, track-info and song rows.
 */
package us.syvitro.marine.activities;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.util.List;

import us.syvitro.ellipse.R;
import us.syvitro.marine.adapter.SearchResultsAdapter;
import us.syvitro.marine.loader.SearchResultsLoader;
import us.syvitro.marine.model.ItemsPage;
import us.syvitro.marine.utils.ActivityLauncher;
import us.syvitro.marine.helpers.MusicUtils;
import us.syvitro.marine.utils.PlaylistDialogHelper;
import us.syvitro.marine.utils.ThemeHelper;
import us.syvitro.model.ArtistInfo;
import us.syvitro.model.MediaCollection;
import us.syvitro.model.Song;
import us.syvitro.model.TrackInfo;
import us.syvitro.viewholder.ClickableViewHolder;
import us.syvitro.util.DialogUtils;
import us.syvitro.util.DisplayState;
import us.syvitro.util.MediaQueries;

public class SearchActivity extends BaseMusicServiceActivity implements LoaderManager.LoaderCallbacks<ItemsPage>,
        SearchView.OnQueryTextListener, View.OnTouchListener, ClickableViewHolder.ClickListener {
    /**
     * Assigned only in onCreateOptionsMenu, so it is null until the menu exists; hideKeyboard
     * checks for that.
     */
    private SearchView searchView;
    /**
     * After onCreate this holds the empty string rather than null when no query extra was given.
     * onCreateLoader reads it, so it must be assigned before any restartLoader call.
     */
    private String searchQuery;
    private InputMethodManager inputMethodManager;
    private TextView emptyView;
    private RecyclerView recyclerView;
    /**
     * Created on the first non-empty result and then reused. Until then it is null, which is why
     * the scroll listener, onItemClick and onOptionClick all return early on null.
     */
    private SearchResultsAdapter adapter;
    /**
     * Set from ItemsPage.position on a non-empty page and reset to 0 on a null page. An empty list
     * leaves the previous value in place.
     */
    private int totalCount = 0;

    @Override
    public void onLoadFinished(Loader<ItemsPage> loader, ItemsPage items) {
        // Three cases: a null page only resets totalCount; an empty or null list clears the
        // adapter and shows the empty view; a filled list hides the empty view and shows the
        // items.
        if (items != null) {
            if (items.items == null || items.items.size() == 0) {
                if (adapter != null) {
                    adapter.clear();
                }

                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                // The first filled result builds the adapter and attaches it. Later results swap
                // items into the same adapter, so the RecyclerView keeps one adapter for the whole
                // session.
                if (adapter == null) {
                    adapter = new SearchResultsAdapter(this, items.items, this);

                    adapter.setQuery(searchQuery);

                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setQuery(searchQuery);
                    adapter.setItems(items.items);
                }

                totalCount = items.position;
            }
        } else
            totalCount = 0;
    }

    /**
     * Nothing is released here, so the adapter keeps showing its last items.
     */
    @Override
    public void onLoaderReset(Loader<ItemsPage> loader) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        applyColors();
        inputMethodManager = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        emptyView = (TextView) findViewById(R.id.empty);
        emptyView.setText(getString(R.string.empty_search));
        emptyView.setTextColor(DisplayState.getInstance().getSecondaryColor());

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Scrolling can start before the first non-empty result has created the adapter.
                if (adapter == null) {
                    return;
                }
                // The adapter is paused while the list moves and resumed once it settles.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adapter.setPaused(false);
                } else {
                    adapter.setPaused(true);
                }
            }
        });
        initActionBar();
        applyDefaultStatusBarTint();

        ThemeHelper.applyTheme(this, getSupportActionBar(), findViewById(R.id.grid_base_container));

        final String queryString = getIntent().getStringExtra(SearchManager.QUERY);
        // A missing or empty extra becomes "", so onCreateLoader and the equals check in
        // onQueryTextChange never see null from this path.
        searchQuery = TextUtils.isEmpty(queryString) ? "" : queryString;

        // A touch on the results hides the keyboard (onTouch).
        recyclerView.setOnTouchListener(this);

        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.action_search);
        }

        // initLoader reuses an existing loader with this id if there is one. onQueryTextChange and
        // onNewIntent use the same id 154 in restartLoader, so they replace this loader instead of
        // adding a second one.
        getSupportLoaderManager().initLoader(154, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global, menu);
        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();

        searchView.setQueryHint(getString(R.string.search_library));

        // Collapsing the search field finishes the screen. Returning false from the collapse
        // callback stops the collapse itself.
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                finish();
                return false;
            }
        });

        final SearchManager searchManager = (SearchManager) getSystemService(
                SEARCH_SERVICE);

        if (searchManager != null) {
            final SearchableInfo info = searchManager
                    .getSearchableInfo(getComponentName());
            searchView.setSearchableInfo(info);
        }

        // The item is expanded before the text is set, so the search field is open and already
        // shows the current query.
        searchMenuItem.expandActionView();

        // Passing false puts the text in the box without submitting it. The listener is attached
        // on the next line, so this initial text does not call onQueryTextChange.
        searchView.setQuery(searchQuery, false);
        searchView.setOnQueryTextListener(this);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Goes through the change path, so submitting text that was already typed does not reload;
        // it only hides the keyboard.
        onQueryTextChange(query);
        hideKeyboard();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // don't do anything if the new filter is the same as the current filter
        if (newText.equals(searchQuery)) {
            return true;
        }

        // save the new filter
        searchQuery = newText;

        // restart the loader to do a new query with this filter
        getSupportLoaderManager().restartLoader(154, null, this);

        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideKeyboard();

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume; the queueing calls below act on getPlayback().
        ensurePlaybackConnection();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When receiving a new search query, reassign the queryString
        // value and restart search
        final String queryString = intent.getStringExtra(SearchManager.QUERY);
        // Only searchQuery and the loader follow the new intent; the text shown in searchView is
        // not changed here.
        searchQuery = TextUtils.isEmpty(queryString) ? "" : queryString;

        getSupportLoaderManager().restartLoader(154, null, this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing before the menu has created searchView. The keyboard is hidden using the search
     * field's window token, and the field then loses focus.
     */
    private void hideKeyboard() {
        if (searchView != null) {
            if (inputMethodManager != null)
                inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            searchView.clearFocus();
        }
    }

    @Override
    public Loader<ItemsPage> onCreateLoader(int id, Bundle args) {
        // The query is captured when the loader is built, which is why searchQuery has to be
        // assigned before each restartLoader.
        return new SearchResultsLoader(this, searchQuery);
    }

    @Override
    public void onItemClick(final int itemPosition) {
        if (adapter == null) {
            return;
        }

        // Only view types 1 and 2 react; a click on a row of any other type does nothing.
        final int viewType = adapter.getItemViewType(itemPosition);
        final Object item = adapter.getItem(itemPosition);

        switch (viewType) {
            case 1:
                if (item instanceof MediaCollection) {
                    final MediaCollection music = (MediaCollection) item;
                    final long albumId = music.getCollectionId();
                    final String album = music.getTitle();

                    // Opens BrowseTrackActivity with the collection's title under "playlist" and
                    // its id under "playlist_id". CLEAR_TOP drops any screens above an existing
                    // instance of that activity.
                    final Intent intent = new Intent(this, BrowseTrackActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("playlist", album)
                            .putExtra("playlist_id", albumId);

                    ActivityLauncher.startActivitySafely(this, intent, R.string.no_app_found);
                }

                break;

            case 2: {
                if (item instanceof Song) {
                    try {
                        // Builds the play queue off the main thread from the songs in the current
                        // results, then queues it starting at the clicked song and closes the
                        // screen.
                        new AsyncTask<Void, Void, long[]>() {
                            // Written in doInBackground and read in onPostExecute; AsyncTask makes
                            // values set in the background visible to the post-execute step.
                            int position = 0;

                            @Override
                            protected long[] doInBackground(Void... params) {
                                return loadTrackIds();
                            }

                            private long[] loadTrackIds() {
                                // The row index is shifted down by one and capped at totalCount -
                                // 1. For example, itemPosition 4 with totalCount 2 gives 3, which
                                // is capped to 1.
                                position = itemPosition - 1;

                                if (position >= totalCount) {
                                    position = totalCount - 1;
                                }

                                try {
                                    final List items = adapter.items;

                                    if (items == null) {
                                        return null;
                                    }

                                    int count = items.size();

                                    // The array length is the smaller of the list size and
                                    // totalCount.
                                    if (totalCount < count) {
                                        count = totalCount;
                                    }

                                    final long[] ret = new long[count];

                                    // Reads list entries 1 to count into array slots 0 to count-1.
                                    // For example, with 6 entries, totalCount 5 and a click on row
                                    // 3, slots 0-4 get the ids of entries 1-5 and position is 2,
                                    // which matches entry 3, the clicked row. Entries that are not
                                    // Songs leave 0 in their slot.
                                    for (int i = 1; i < count + 1; i++) {
                                        final Object o = items.get(i);

                                        if (o instanceof Song) {
                                            ret[i - 1] = ((Song) o).getId();
                                        }
                                    }

                                    return ret;
                                } catch (final Exception e) {
                                    e.printStackTrace();
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(long[] result) {
                                super.onPostExecute(result);

                                // With no list, only the clicked song is queued, at index 0.
                                if (result == null) {
                                    result = new long[]{((Song) item).getId()};
                                    position = 0;
                                }

                                MusicUtils.queueSongs(getPlayback(), result, 0, position);
                                finish();
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    } catch (final Exception e) {
                        // Only a failure to start the task reaches this catch; errors inside
                        // loadTrackIds are handled there.
                        Crashlytics.logException(e);
                    }
                } else if (item instanceof TrackInfo) {
                    final TrackInfo trackInfo = (TrackInfo) item;
                    // Passes the album, artist and track id of the track info to
                    // ActivityLauncher.openAlbum.
                    ActivityLauncher.openAlbum(this, trackInfo.getAlbum(), trackInfo.getArtist(), trackInfo.getTrackId());
                } else if (item instanceof ArtistInfo) {
                    final ArtistInfo artistInfo = (ArtistInfo) item;
                    ActivityLauncher.openArtist(this, artistInfo.getArtistName(), artistInfo.getArtistId());
                }
                break;
            }
        }
    }

    /**
     * queueSongs takes action before position. Both callers here pass the same value twice, so
     * the order does not matter for them.
     */
    public void playTrack(final long track, final int position, final int action) {
        final long[] list = new long[]{track};
        MusicUtils.queueSongs(getPlayback(), list, action, position);
    }

    @Override
    public void onOptionClick(final View view, final int position) {
        if (view.getId() != R.id.optionbutton) return;

        if (adapter == null) {
            return;
        }

        final Object target = adapter.getItem(position);
        final PopupMenu popup = new PopupMenu(this, view);
        final Menu menu = popup.getMenu();

        // Each menu item uses its string resource id as its item id, so the switch below can match
        // on R.string constants.
        menu.add(Menu.NONE, R.string.play, Menu.FIRST, R.string.play);
        menu.add(Menu.NONE, R.string.play_next, Menu.FIRST, R.string.play_next);
        menu.add(Menu.NONE, R.string.add_to_queue, Menu.FIRST, R.string.add_to_queue);
        menu.add(Menu.NONE, R.string.add_to_playlist, Menu.FIRST, R.string.add_to_playlist);

        // Only track-info and artist rows get the shuffle entry; song rows never show it, so the
        // song switch has no case for it.
        if (target instanceof TrackInfo || target instanceof ArtistInfo) {
            menu.add(Menu.NONE, R.string.shuffle_all, Menu.FIRST, R.string.shuffle_all);
        }

        // The click listener is attached only when showPopupSafely reports success.
        if (DialogUtils.showPopupSafely(this, popup)) {
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
                    // Each artist choice first fetches every song id for the artist. A null result
                    // queues nothing, but the click still counts as handled.
                    if (target instanceof ArtistInfo) {
                        final long artistId = ((ArtistInfo) target).getArtistId();

                        switch (item.getItemId()) {
                            case R.string.play: {
                                final long[] trackIdsForAlbum = MediaQueries.getSongIdsByArtistId(SearchActivity.this, artistId);

                                if (trackIdsForAlbum != null) {
                                    MusicUtils.queueSongs(getPlayback(), trackIdsForAlbum, 0, 0);
                                }
                                return true;
                            }

                            case R.string.shuffle_all: {
                                final long[] trackIdsForAlbum = MediaQueries.getSongIdsByArtistId(SearchActivity.this, artistId);

                                if (trackIdsForAlbum != null) {
                                    MusicUtils.queueSongs(getPlayback(), trackIdsForAlbum, 3, 0);
                                }
                                return true;
                            }

                            case R.string.add_to_queue: {
                                final long[] trackIdsForAlbum = MediaQueries.getSongIdsByArtistId(SearchActivity.this, artistId);

                                if (trackIdsForAlbum != null) {
                                    MusicUtils.queueSongs(getPlayback(), trackIdsForAlbum, 2, 2);
                                }
                                return true;
                            }

                            case R.string.play_next: {
                                final long[] trackIdsForAlbum = MediaQueries.getSongIdsByArtistId(SearchActivity.this, artistId);

                                if (trackIdsForAlbum != null) {
                                    MusicUtils.queueSongs(getPlayback(), trackIdsForAlbum, 1, 1);
                                }
                                return true;
                            }

                            case R.string.add_to_playlist: {
                                PlaylistDialogHelper.addArtistToPlaylist(SearchActivity.this, artistId);
                                return true;
                            }
                        }
                    } else if (target instanceof TrackInfo) {
                        // The track info's id is passed to getSongIdsByAlbumId for the queue
                        // choices and to addTrackToPlaylist for the playlist choice.
                        final long id = ((TrackInfo) target).getTrackId();

                        switch (item.getItemId()) {
                            case R.string.play: {
                                final long[] trackIdsForAlbum = MediaQueries.getSongIdsByAlbumId(SearchActivity.this, id);

                                if (trackIdsForAlbum != null) {
                                    MusicUtils.queueSongs(getPlayback(), trackIdsForAlbum, 0, 0);
                                }
                                return true;
                            }

                            case R.string.shuffle_all: {
                                final long[] trackIdsForAlbum = MediaQueries.getSongIdsByAlbumId(SearchActivity.this, id);

                                if (trackIdsForAlbum != null) {
                                    MusicUtils.queueSongs(getPlayback(), trackIdsForAlbum, 3, 0);
                                }
                                return true;
                            }

                            case R.string.add_to_queue: {
                                final long[] trackIdsForAlbum = MediaQueries.getSongIdsByAlbumId(SearchActivity.this, id);

                                if (trackIdsForAlbum != null) {
                                    MusicUtils.queueSongs(getPlayback(), trackIdsForAlbum, 2, 2);
                                }
                                return true;
                            }

                            case R.string.play_next: {
                                final long[] trackIdsForAlbum = MediaQueries.getSongIdsByAlbumId(SearchActivity.this, id);

                                if (trackIdsForAlbum != null) {
                                    MusicUtils.queueSongs(getPlayback(), trackIdsForAlbum, 1, 1);
                                }
                                return true;
                            }

                            case R.string.add_to_playlist: {
                                PlaylistDialogHelper.addTrackToPlaylist(SearchActivity.this, id);
                                return true;
                            }
                        }
                    } else if (target instanceof Song) {
                        // Song choices act on this one id, and each case breaks to the final
                        // return false rather than returning true.
                        final long id = ((Song) target).getId();

                        switch (item.getItemId()) {
                            case R.string.play: {
                                final long[] track = {id};
                                MusicUtils.queueSongs(getPlayback(), track, 0, 0);
                                break;
                            }

                            case R.string.add_to_queue: {
                                playTrack(id, 2, 2);
                                break;
                            }

                            case R.string.play_next: {
                                playTrack(id, 1, 1);
                                break;
                            }

                            case R.string.add_to_playlist: {
                                PlaylistDialogHelper.addSongToPlaylist(SearchActivity.this, id);
                                break;
                            }
                        }
                    }

                    // Reached by song choices and by any item id that no case matched.
                    return false;
                }
            });
        }
    }
}
