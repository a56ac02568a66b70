/*
 * Shows one artist's songs in a RecyclerView with a header row, loaded through loader 6 from the
 * artist id passed in the launching intent. The loader's results replace the adapter's items in
 * onLoadFinished, which also rebuilds the header and pokes loader 9 so the album strip follows.
 * Taps either play a song or, while a long-press selection is active, toggle that row. Header, row
 * and album popup menus play, queue or add to playlists. Sort options store an order in
 * AppSettings and restart loader 6. A receiver registered in onCreate and unregistered in
 * onDestroy reloads the list or refreshes play state on playback broadcasts.
 */
package us.syvitro.marine.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.ellipse.R;
import us.syvitro.listeners.AlbumClickListener;
import us.syvitro.listeners.ItemClickListener;
import us.syvitro.listeners.TrackClickListener;
import us.syvitro.loaders.TracksLoader;
import us.syvitro.marine.adapter.SongAdapter;
import us.syvitro.marine.adapter.SpacingItemDecoration;
import us.syvitro.marine.audio.SelectionActionCallback;
import us.syvitro.marine.utils.ActivityLauncher;
import us.syvitro.marine.utils.DeviceUtils;
import us.syvitro.marine.utils.HomeScreenShortcut;
import us.syvitro.marine.helpers.MusicUtils;
import us.syvitro.marine.utils.PlaylistDialogHelper;
import us.syvitro.marine.utils.ThemeHelper;
import us.syvitro.model.ArtistInfo;
import us.syvitro.model.Song;
import us.syvitro.model.TrackInfo;
import us.syvitro.util.DialogUtils;
import us.syvitro.util.MediaQueries;
import us.syvitro.util.AppSettings;

public class BrowseAlbumActivity extends BaseBrowseActivity implements
        LoaderManager.LoaderCallbacks<List<Song>>,
        AlbumClickListener, ItemClickListener, TrackClickListener {

    /**
     * Created once in onCreate with an empty list. onLoadFinished replaces its items, and the
     * selection, menu and scroll code all read from it.
     */
    private SongAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Song count from the most recent load, written only by setItemCount and copied into the
     * header's ArtistInfo. It is still 0 when onCreate builds the first header.
     */
    private int position = 0;
    private String artistName;
    private BroadcastReceiver playbackReceiver;
    /**
     * Non-null only while a multi-selection is running. onItemClick checks it to choose between
     * toggling a row and playing, and onSelectionFinished sets it back to null.
     */
    private SelectionActionCallback actionMode;
    /**
     * Assigned in setupActionBar(). setItemCount and the scroll listener read it, so
     * setupActionBar() must run before the first load or scroll.
     */
    private ActionBar actionBar;
    /**
     * Null when the intent carries no usable artist id. Every artist-wide action checks for null
     * first and does nothing without an id.
     */
    Long artistId;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The dark or light layout is chosen before initViews so that the views it looks up come
        // from the inflated layout.
        super.onCreate(savedInstanceState);
        if (isDarkTheme()) {
            setContentView(R.layout.activity_browse_dark);
        } else {
            setContentView(R.layout.activity_browse);
        }
        initViews();

        ThemeHelper.applyTheme(
                this,
                null,
                findViewById(R.id.background));

        // Runs before the loader starts, so actionBar is already set when onLoadFinished calls
        // setItemCount and sets the title.
        setupActionBar();
        // A missing extra yields the default -1, and any negative value is mapped to null. For
        // example, 42 stays 42, while -1 becomes null.
        long artist_id = getIntent().getLongExtra("artist_id", -1);
        artistId = artist_id < 0 ? null : artist_id;
        if (artistId != null) {
            // The name is read only when an id exists, so without an id artistName stays null and
            // the header and title get no name.
            artistName = getIntent().getStringExtra("artist");
        }


        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_items);
        recyclerView.setHasFixedSize(true);
        // Without an artist id the header is built for id 0. The song count is 0 here until the
        // first load replaces this header.
        ArtistInfo info = new ArtistInfo(artistId != null ? artistId.longValue() : 0L);
        info.setArtistName(artistName);
        info.setSongCount(position);
        adapter = new SongAdapter(this, new ArrayList<Song>(0), info, getPlayback(), this);
        adapter.setHeaderListener(this);
        adapter.setListener(this);
        adapter.setClickListener(this);
        // The "position" extra defaults to 0 when the launcher did not send it.
        adapter.setArtistPosition(getIntent().getIntExtra("position", 0));
        adapter.setHeader(true);
        recyclerView.setAdapter(adapter);
        RecyclerView.ItemDecoration itemDecoration = new SpacingItemDecoration(getResources()
                .getDimensionPixelSize(R.dimen.space));
        recyclerView.addItemDecoration(itemDecoration);
        // Loader id 6 is shared with reloadAlbums and sortBy, which restart it by that id.
        // initLoader reuses an existing loader with the same id instead of creating a new one.
        getSupportLoaderManager().initLoader(6, null, this);
        setupActionBar(actionBar);
        initSlidingPanel();
        refreshTintColor();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Registered here and unregistered in onDestroy, so broadcasts are handled for the whole
        // life of the activity, including while it is paused.
        playbackReceiver = new PlaybackReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("Main1.UPDATE_PLAYLIST_TRACK");
        filter.addAction("MusicService.REFRESH");
        filter.addAction("MusicService.META_CHANGED");
        registerReceiver(playbackReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshTrackInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected final void setupActionBar() {
        // The base setup runs first, and only then is the support action bar fetched. If there is
        // no bar, up navigation is skipped and actionBar stays null.
        super.setupActionBar();
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public final void reloadAlbums() {
        // restartLoader drops the current loader's data and starts a fresh TracksLoader on id 6,
        // so onLoadFinished runs again with new results.
        getSupportLoaderManager().restartLoader(6, null, this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.option:
                // The header's overflow menu acts on the whole artist. The listener is attached
                // after show(), which is still before the user can pick an item.
                PopupMenu menu = new PopupMenu(BrowseAlbumActivity.this, v);
                menu.inflate(R.menu.activity_popup_menu);
                menu.show();
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.play:
                                // Like the play button, the menu acts only when an artist id is
                                // known.
                                if (artistId != null)
                                    playAlbumTracks(artistId, 0);
                                break;
                            case R.id.add_to_playlist:
                                addToPlaylist();
                                break;
                            case R.id.add_to_queue:
                                // Without an artist id the lookup is skipped and queue stays null.
                                // A null result from the query is treated the same way, so nothing
                                // is enqueued.
                                long[] queue = artistId == null ? null : MediaQueries.getSongIdsByArtistId(
                                        BrowseAlbumActivity.this,
                                        artistId
                                );
                                if (queue != null) {
                                    MusicUtils.playOrEnqueue(
                                            getPlayback(),
                                            queue,
                                            2,
                                            0
                                    );
                                }
                                break;
                            case R.id.play_next:
                                long[] queue2 = artistId == null ? null : MediaQueries.getSongIdsByArtistId(
                                        BrowseAlbumActivity.this,
                                        artistId
                                );

                                if (queue2 != null) {

                                    MusicUtils.playOrEnqueue(
                                            getPlayback(),
                                            queue2,
                                            1,
                                            1
                                    );
                                }
                                break;

                            default:
                                Log.e("BrowseActivity", "Unknown menu item pressed");
                                break;
                        }
                        // Returning false reports each item as unhandled, even after its action
                        // has run.
                        return false;
                    }
                });
                break;
            case R.id.play:

                if (artistId != null) {
                    // The header play button passes mode 3, while the overflow "play" entry above
                    // passes 0 for the same artist.
                    playAlbumTracks(artistId, 3);
                }

                break;
            case R.id.albumart:
                // The artist extras are attached only when an id is known, so without one the
                // target activity is started with no artist.
                Intent intent = new Intent(BrowseAlbumActivity.this, BrowseTrackActivity.class);
                if (artistId != null) {
                    intent.putExtra("artist_id", artistId);
                    intent.putExtra("artist", getIntent().getStringExtra("artist"));
                }
                // Starts the activity through the helper, which is given R.string.no_app_found as
                // the message for when it cannot be started.
                ActivityLauncher.startActivitySafely(
                        BrowseAlbumActivity.this,
                        intent,
                        R.string.no_app_found
                );
                break;
            default:
                // Ids this switch does not handle fall through to the base activity's click
                // handling.
                super.onClick(v);
                break;
        }
    }

    /**
     * Does nothing without an artist id, so both the stored count and the title stay unchanged in
     * that case.
     */
    private void setItemCount(int count) {
        if (artistId != null) {
            position = count;
            actionBar.setTitle(artistName);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(playbackReceiver);
    }

    @Override
    public final void onItemClick(int position) {
        // A null adapter makes the tap a no-op.
        if (adapter == null) {
            return;
        }
        // While selection mode is active, a tap flips that row's selected flag and refreshes only
        // that row. The title then shows the new selected count instead of starting playback.
        if (actionMode != null) {
            final Song mu = adapter.getItem(position);
            mu.setSelected(!mu.isSelected());
            adapter.notifyItemChanged(position);
            actionMode.updateTitle(this, adapter.getSelectedCount());
            return;
        }
        final long songId = adapter.getItemId(position);
        // Playback gets an index one below the adapter position, so adapter position 3 becomes
        // index 2. The selection branch above, by contrast, uses the adapter position unchanged.
        final int p = position - 1;
        playOrPauseSongs(p, adapter.getItems(), songId);
    }


    @Override
    public final boolean onItemLongClick(int position) {
        if (adapter == null) {
            return false;
        }
        // A long press always selects the pressed row, whether or not a selection is already
        // running.
        adapter.getItem(position).setSelected(true);
        adapter.notifyItemChanged(position);
        // The callback is built only on the first long press of a selection. Later long presses
        // reuse it and just update the title.
        if (actionMode == null) {
            actionMode = new SelectionActionCallback(
                    new SelectionActionCallback.ActionModeListener() {
                        @Override
                        public boolean onMenuItemClicked(final MenuItem item) {
                            switch (item.getItemId()) {
                                // Every action that changes songs works on the adapter's full item
                                // list together with its selected count. The selection is then
                                // finished so the flags are reset.
                                case R.string.delete:
                                    if (BrowseAlbumActivity.this.adapter != null) {
                                        deleteSelected(
                                                BrowseAlbumActivity.this.adapter.getSelectedCount(),
                                                BrowseAlbumActivity.this.adapter.getItems()
                                        );
                                    }
                                    if (actionMode != null) {
                                        actionMode.finishSelection();
                                    }
                                    return true;
                                case R.string.play_next:
                                    if (BrowseAlbumActivity.this.adapter != null) {
                                        queueAlbums(
                                                BrowseAlbumActivity.this.adapter.getSelectedCount(),
                                                BrowseAlbumActivity.this.adapter.getItems(),
                                                1,
                                                1
                                        );
                                    }
                                    if (actionMode != null) {
                                        actionMode.finishSelection();
                                    }
                                    return true;
                                case R.string.add_to_blacklist:
                                    // Consumed with no action, and the selection stays open.
                                    return true;
                                case R.string.add_to_queue:
                                    if (BrowseAlbumActivity.this.adapter != null) {
                                        queueAlbums(
                                                BrowseAlbumActivity.this.adapter.getSelectedCount(),
                                                BrowseAlbumActivity.this.adapter.getItems(),
                                                2,
                                                2
                                        );
                                    }
                                    if (actionMode != null) {
                                        actionMode.finishSelection();
                                    }
                                    return true;
                                case R.string.add_to_playlist:
                                    if (BrowseAlbumActivity.this.adapter != null) {
                                        addSelectionToPlaylist(BrowseAlbumActivity.this.adapter.getItems());
                                    }
                                    if (actionMode != null) {
                                        actionMode.finishSelection();
                                    }
                                    return true;
                                case R.string.select_all:
                                    // Marks every loaded song and redraws the whole list. The
                                    // title is set from getItemCount rather than getSelectedCount.
                                    for (Song song : BrowseAlbumActivity.this.adapter.items) {
                                        song.setSelected(true);
                                    }
                                    BrowseAlbumActivity.this.adapter.notifyDataSetChanged();
                                    if (actionMode != null) {
                                        actionMode.updateTitle(
                                                BrowseAlbumActivity.this,
                                                BrowseAlbumActivity.this.adapter.getItemCount()
                                        );
                                    }
                                    return true;
                            }
                            // Ids not matched above are reported as unhandled.
                            return false;
                        }

                        @Override
                        public final void onSelectionFinished() {
                            // Clears every selected flag and redraws. Setting actionMode to null
                            // makes the next long press build a new callback and makes taps play
                            // again.
                            if (BrowseAlbumActivity.this.adapter != null) {
                                for (Song song : BrowseAlbumActivity.this.adapter.items) {
                                    song.setSelected(false);
                                }
                                BrowseAlbumActivity.this.adapter.notifyDataSetChanged();
                            }
                            actionMode = null;
                        }
                    }
            );
        }
        actionMode.updateTitle(this, adapter.getSelectedCount());
        return true;
    }

    @Override
    public final void onSelectionChanged(final int count) {
    }

    protected final void addToPlaylist() {
        // With no artist id, no playlist dialog is shown.
        if (artistId != null) {
            PlaylistDialogHelper.addArtistToPlaylist(this, artistId);
        }
    }

    private void playAlbumTracks(long id, int type) {
        // Collects the song ids for the artist and passes them with the given mode and a start of
        // 0. A null lookup result means nothing is queued.
        final long[] queue = MediaQueries.getSongIdsByArtistId(this, id);
        if (queue != null) {
            MusicUtils.playOrEnqueue(getPlayback(), queue, type, 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.album_sort_by1, menu);
        // The home-screen shortcut entry is inflated only when DeviceUtils reports shortcut
        // support, so otherwise the menu has only the sort entries.
        if (DeviceUtils.supportsShortcuts()) {
            inflater.inflate(R.menu.add_to_homescreen, menu);
        }
        return true;
    }

    @Override
    public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
        // The loader id and args are ignored. The loader is configured only by artistId, which may
        // be null, and every other filter is null.
        return new TracksLoader(
                this,
                artistId,
                null,
                null,
                null,
                null,
                null
        );
    }

    @Override
    public void onLoadFinished(Loader<List<Song>> loader, List<Song> data) {

        // A non-empty result replaces the adapter's list and redraws it. A null or empty result
        // clears the adapter and stores a count of 0.
        if (data != null && !data.isEmpty()) {
            setItemCount(data.size());
            if (data == null) {
                throw new IllegalArgumentException("You can't use a null List<Item> instance.");
            }
            adapter.items = data;
            adapter.notifyDataSetChanged();
        } else {
            if (adapter != null) {
                adapter.clear();
            }
            setItemCount(0);
        }

        // The header is rebuilt after each load so that it shows the new song count held in
        // position.
        ArtistInfo info = new ArtistInfo(artistId != null ? artistId.longValue() : 0L);
        info.setArtistName(artistName);
        info.setSongCount(position);
        adapter.setHeader(info);
        // The album strip reloads with the songs, so a new album_sort_order shows at once.
        Loader<?> albums = getSupportLoaderManager().getLoader(9);
        if (albums != null) {
            albums.onContentChanged();
        }
        // A vertical, non-reversed LinearLayoutManager (orientation 1) is created and set on each
        // load. The scroll listener is also added on each load.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
                this, 1, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setListener(this);
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onLoaderReset(Loader<List<Song>> loader) {
        // Clears the adapter when the loader is reset, so the list no longer shows the old
        // results.
        if (adapter != null) {
            adapter.clear();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // Every handled id returns true. Anything else goes to the base class, which returns
            // its own result.
            case R.id.playall:

                playAll();

                return true;
            case R.id.menu_sort_by_az:
                // Each sort option passes a MediaStore column expression to sortBy. Descending
                // variants append " DESC", so the year option stores the FIRST_YEAR column
                // followed by " DESC".
                sortBy(MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);

                return true;
            case R.id.menu_sort_by_za:
                sortBy(MediaStore.Audio.Albums.ALBUM_KEY + " DESC");

                return true;
            case R.id.menu_sort_by_year:
                sortBy(MediaStore.Audio.Albums.FIRST_YEAR + " DESC");

                return true;
            case R.id.menu_sort_by_artist:
                sortBy(MediaStore.Audio.Artists.ARTIST);

                return true;
            case R.id.menu_sort_by_artist_za:
                sortBy(MediaStore.Audio.Artists.ARTIST
                        + " DESC");

                return true;
            case R.id.menu_sort_by_number_of_songs:
                sortBy(MediaStore.Audio.Albums.NUMBER_OF_SONGS
                        + " DESC");

                return true;
            case R.id.menu_add_to_homescreen:
                // artistName is used as both labels of the shortcut, and the shortcut is tagged
                // with the artist content type. Both name and id may be null when the activity was
                // opened without an artist.
                HomeScreenShortcut.create(
                        this,
                        artistName, artistName,
                        artistId,
                        MediaStore.Audio.Artists.CONTENT_TYPE
                );
                return true;
            case android.R.id.home:
                // Up navigation finishes the activity through supportFinishAfterTransition.
                supportFinishAfterTransition();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onItemMenuRequested(View v, final Song song, final int p) {
        // Builds the per-song menu in code, using each string resource id as both item id and
        // title. All items share group 0 and order 1, so they keep the order in which they are
        // added.
        PopupMenu menu = new PopupMenu(BrowseAlbumActivity.this, v);
        Menu menuNew = menu.getMenu();
        menuNew.add(0, R.string.play, 1, R.string.play);
        menuNew.add(0, R.string.play_next, 1, R.string.play_next);
        menuNew.add(0, R.string.add_to_queue, 1, R.string.add_to_queue);
        menuNew.add(0, R.string.add_to_playlist, 1, R.string.add_to_playlist);
        menuNew.add(0, R.string.add_to_blacklist, 1, R.string.add_to_blacklist);
        menuNew.add(0, R.string.share, 1, R.string.share);
        menuNew.add(0, R.string.delete, 1, R.string.delete);
        menuNew.add(0, R.string.details, 1, R.string.details);
        menuNew.add(0, R.string.go_album, 1, R.string.go_album);
        menuNew.add(0, R.string.go_artist, 1, R.string.go_artist);
        menuNew.add(0, R.string.ringtone, 1, R.string.ringtone);
        menuNew.add(0, R.string.action_search, 1, R.string.action_search);
        // If showPopupSafely returns false, the method returns before any click listener is
        // attached, so the menu acts on nothing.
        if (!DialogUtils.showPopupSafely(BrowseAlbumActivity.this, menu)) {
            return;
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.string.play:
                        // Each action works on the song object captured when the menu was built,
                        // not on a fresh lookup by position.
                        BrowseAlbumActivity.this.playSong(song);

                        break;
                    case R.string.go_album:
                        BrowseAlbumActivity.this.browseAlbum(song);
                        break;
                    case R.string.play_next:
                        // "Play next" passes 1,1 and "add to queue" passes 2,2, the same pairs the
                        // multi-selection actions use.
                        BrowseAlbumActivity.this.queueSong(song, 1, 1);

                        break;
                    case R.string.go_artist:
                        BrowseAlbumActivity.this.browseArtist(song);
                        break;
                    case R.string.add_to_queue:

                        BrowseAlbumActivity.this.queueSong(song, 2, 2);

                        break;
                    case R.string.add_to_playlist:
                        PlaylistDialogHelper.addSongToPlaylist(
                                BrowseAlbumActivity.this,
                                song.getId()
                        );
                        break;
                    case R.string.delete:
                        BrowseAlbumActivity.this.deleteSong(song);
                        break;
                    case R.string.share:
                        BrowseAlbumActivity.this.shareSong(song);

                        break;
                    case R.string.details:
                        BrowseAlbumActivity.this.editSongInfo(song);
                        break;
                    case R.string.ringtone:
                        BrowseAlbumActivity.this.setAsRingtone(BrowseAlbumActivity.this, song);
                        break;
                    case R.string.add_to_blacklist:

                        // The instance is fetched before the static ignoreSong call. The third
                        // argument compares two different literals, so it is always false.
                        AppSettings.getInstance(BrowseAlbumActivity.this);
                        AppSettings.ignoreSong(
                                song,
                                BrowseAlbumActivity.this,
                                "ellipse".equalsIgnoreCase("pluto")
                        );
                        // p is the adapter position passed to onItemMenuRequested, so the removed row is
                        // the one whose menu was opened. The list is not reloaded.
                        BrowseAlbumActivity.this.adapter.removeItem(p);
                        break;
                    case R.string.action_search:
                        BrowseAlbumActivity.this.searchMedia(song);
                        break;
                }

                // Returning false reports each item as unhandled, whichever branch ran.
                return false;
            }
        });
    }

    @Override
    public final void onOptionClick(View v, final TrackInfo album) {
        PopupMenu menu = new PopupMenu(this, v);
        // The album menu is inflated from XML, so its ids are R.id values. Only the R.string cases
        // listed below are matched by string ids.
        menu.inflate(R.menu.album_fragment_menu);
        if (!DialogUtils.showPopupSafely(this, menu)) {
            return;
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.play: {
                        // The album's id is read through getTrackId and used to look up the
                        // album's song ids. A null result skips playback.
                        final long[] queue = MediaQueries.getSongIdsByAlbumId(
                                BrowseAlbumActivity.this,
                                album.getTrackId()
                        );
                        if (queue != null) {
                            MusicUtils.playOrEnqueue(
                                    getPlayback(),
                                    queue,
                                    0,
                                    0
                            );
                        }
                        break;
                    }
                    case R.id.play_next: {
                        final long[] queue = MediaQueries.getSongIdsByAlbumId(
                                BrowseAlbumActivity.this,
                                album.getTrackId()
                        );
                        if (queue != null) {
                            // "Play next" passes 1,1 here, while "add to queue" below passes 2,0,
                            // which differs from the 2,2 used for the song menu.
                            MusicUtils.playOrEnqueue(
                                    getPlayback(),
                                    queue,
                                    1,
                                    1
                            );
                        }
                        break;
                    }
                    case R.id.add_to_queue: {
                        final long[] queue = MediaQueries.getSongIdsByAlbumId(
                                BrowseAlbumActivity.this,
                                album.getTrackId()
                        );
                        if (queue != null) {
                            MusicUtils.playOrEnqueue(
                                    getPlayback(),
                                    queue,
                                    2,
                                    0
                            );
                        }
                        break;
                    }
                    case R.id.go_artist: {
                        // Opens another instance of this activity for the album's artist. The id
                        // comes from a lookup by artist name, and the name is passed as the
                        // "artist" extra.
                        final Intent intent = new Intent(BrowseAlbumActivity.this, BrowseAlbumActivity.class);
                        intent.putExtra("artist_id", getArtistId(BrowseAlbumActivity.this, album.getArtist()));
                        intent.putExtra("artist", album.getArtist());
                        ActivityLauncher.startActivitySafely(BrowseAlbumActivity.this, intent, R.string.no_app_found);
                        break;
                    }
                    case R.id.add_to_playlist:
                        PlaylistDialogHelper.addAlbumToPlaylist(BrowseAlbumActivity.this, album.getTrackId());
                        break;
                    case R.string.action_search:
                    case R.string.delete:
                    case R.string.share:
                        break;
                    default:
                        // Unknown ids are logged and reported as unhandled. Every other case,
                        // including the empty ones, returns true.
                        Log.e("BrowseActivity", "Unknown menu item pressed");
                        return false;
                }
                return true;
            }
        });
    }

    private void sortBy(final String sortOrder) {
        // The order is written to AppSettings before the restart, so anything that reads
        // "album_sort_order" during the new load sees it. onLoadFinished then also pokes loader 9.
        AppSettings.getInstance(this).putString("album_sort_order", sortOrder);
        getSupportLoaderManager().restartLoader(6, null, this);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public final void onScrollStateChanged(final RecyclerView recyclerView, final int state) {
            if (adapter == null) {
                return;
            }
            // Image loading pauses only while the user drags, and resumes once the list is idle or
            // settling.
            if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
                adapter.pauseImageLoading();
            } else {
                adapter.resumeImageLoading();
            }
        }

        @Override
        public final void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {

            final int minHeight;

            // With a header, the fade range is the header's height minus the action bar's height,
            // and it returns early if no child is laid out. Without a header, the range is the
            // bar's height.
            if (adapter.getHeader() != null) {
                final View firstChild = recyclerView.getChildAt(0);
                if (firstChild == null) {
                    return;
                }
                minHeight = firstChild.getHeight() - actionBar.getHeight();
            } else {
                minHeight = actionBar.getHeight();
            }

            final int abs = Math.abs(minHeight);

            Log.e("called", dx + " " + dy + " " + abs + " ");

            // Fades the action bar from transparent to opaque over the scroll range
            final int finalOffset = (int) ((float) Math.min(Math.max(recyclerView.computeVerticalScrollOffset(), 0), abs) / abs * 255.0F);

            setDrawableAlpha(finalOffset);
        }
    };

    private final class PlaybackReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The "id" extra, which defaults to -1, is used only in the log line.
            final long serviceId = intent.getLongExtra("id", -1);
            Log.d("A", "Received intent for action "
                    + intent.getAction() + " for id: " + serviceId);
            // Playlist-track updates and service refreshes both restart loader 6 and reload the
            // whole list.
            if ("Main1.UPDATE_PLAYLIST_TRACK".equals(action)) {
                BrowseAlbumActivity.this.reloadAlbums();
            } else if ("MusicService.REFRESH".equals(action)) {
                BrowseAlbumActivity.this.reloadAlbums();
            } else if ("MusicService.META_CHANGED".equalsIgnoreCase(action)) {
                if (BrowseAlbumActivity.this.adapter != null) {
                    BrowseAlbumActivity.this.adapter.refreshState(BrowseAlbumActivity.this, BrowseAlbumActivity.this.getPlayback());
                }
            }
        }
    }
}
