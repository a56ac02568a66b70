/*
 * Runs the old search screen. A TracksLoader with no ids loads every song, onLoadFinished builds a
 * SongListAdapter over them and filters it with the current query, and each query change filters
 * that same adapter again in place. searchQuery is state shared between these steps: it starts
 * from the SearchManager.QUERY extra, is put into the SearchView when the menu is built, and is
 * updated on every change so that a load finishing late still applies it. Playback goes through
 * getPlayback, whose connection is ensured on each resume.
 */
package us.syvitro.marine.activities;

import android.app.SearchManager;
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
import android.view.View;
import android.widget.TextView;

import java.util.List;

import us.syvitro.ellipse.R;
import us.syvitro.listeners.TrackClickListener;
import us.syvitro.loaders.TracksLoader;
import us.syvitro.marine.adapter.SongListAdapter;
import us.syvitro.marine.helpers.MusicUtils;
import us.syvitro.model.Song;
import us.syvitro.util.DialogUtils;
import us.syvitro.util.DisplayState;
import us.syvitro.util.MediaQueries;

/**
 * The older search screen, opened instead of SearchActivity when use_old_search is on: every song
 * of the library in one list, narrowed to the titles and artists containing the typed text (the
 * song adapter's filter). A tap plays the shown list from that song.
 */
public class LegacySearchActivity extends BaseMusicServiceActivity implements
        LoaderManager.LoaderCallbacks<List<Song>>, SearchView.OnQueryTextListener, TrackClickListener {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private SongListAdapter adapter;
    private String searchQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        applyColors();
        initActionBar();
        applyDefaultStatusBarTint();

        emptyView = (TextView) findViewById(R.id.empty);
        emptyView.setText(getString(R.string.empty_search));
        emptyView.setTextColor(DisplayState.getInstance().getSecondaryColor());
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        final String queryString = getIntent().getStringExtra(SearchManager.QUERY);
        // A null or empty extra becomes an empty string, which the filter treats as no filter, so
        // every song shows.
        searchQuery = TextUtils.isEmpty(queryString) ? "" : queryString;

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.action_search);
        }
        // Loader 0 with no arguments; onCreateLoader ignores both.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only after creation.
        ensurePlaybackConnection();
    }

    @Override
    public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
        // All songs, in the song list's sort order and without hidden songs or excluded folders.
        return new TracksLoader(this, null, null, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<List<Song>> loader, List<Song> songs) {
        // With a null or empty result, any earlier adapter stays attached and only the empty view
        // is made visible.
        if (songs == null || songs.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        // Each load replaces the adapter, so the new one takes its filter snapshot from this list
        // rather than an older one.
        adapter = new SongListAdapter(this, songs, getPlayback(), this);
        recyclerView.setAdapter(adapter);
        // Applies text typed before the data arrived, since onQueryTextChange could only store it
        // while adapter was null.
        showMatches(searchQuery);
    }

    @Override
    public void onLoaderReset(Loader<List<Song>> loader) {
    }

    private void showMatches(String query) {
        // Before the first load there is nothing to filter; the query waits in searchQuery for
        // onLoadFinished.
        if (adapter == null) return;
        // Filtering runs on a worker thread, and this listener fires after publishResults has
        // swapped the adapter's items, so count is the number of rows now shown.
        adapter.getFilter().filter(query, new android.widget.Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global, menu);
        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint(getString(R.string.search_library));
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search field finishes the activity, and returning false refuses
                // the collapse itself.
                finish();
                return false;
            }
        });
        // The listener is attached only after setQuery, so putting back the stored query does not
        // call onQueryTextChange a second time.
        searchMenuItem.expandActionView();
        searchView.setQuery(searchQuery, false);
        searchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens on each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        searchQuery = newText;
        showMatches(newText);
        return true;
    }

    @Override
    public void onItemClick(int position) {
        // Ids come from the adapter's current, possibly filtered list, so position indexes the
        // list the user sees and only the shown songs are queued.
        final long[] list = MediaQueries.getSongIdsOfList(adapter.getItems());
        MusicUtils.playOrEnqueue(getPlayback(), list, 0, position);
    }

    @Override
    public boolean onItemLongClick(int position) {
        // Long clicks are never consumed here.
        return false;
    }

    @Override
    public void onItemMenuRequested(View anchor, final Song song, int position) {
        final PopupMenu popupMenu = new PopupMenu(this, anchor);
        final Menu popup = popupMenu.getMenu();
        popup.add(0, R.string.play, 1, R.string.play);
        popup.add(0, R.string.play_next, 1, R.string.play_next);
        popup.add(0, R.string.add_to_queue, 1, R.string.add_to_queue);
        // If the popup could not be shown, no click listener is attached.
        if (!DialogUtils.showPopupSafely(this, popupMenu)) return;
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.string.play:
                        playSong(song);
                        return true;
                    case R.string.play_next:
                        queueSong(song, 1, 1);
                        return true;
                    case R.string.add_to_queue:
                        queueSong(song, 2, 2);
                        return true;
                }
                // Any other item id is left unhandled.
                return false;
            }
        });
    }
}
