/*
 * Shows the songs of one source picked by intent extras: an album, artist, genre, folder, or
 * playlist, where playlist ids -1 to -5 select built-in lists with their own loaders. onCreate
 * turns the extras into nullable filter fields and then starts a support loader. Each load result
 * builds a new TrackListAdapter with a header row, and the adapter field is then shared by the
 * click, menu, scroll and broadcast handlers. A receiver registered in onCreate and unregistered
 * in onDestroy restarts the loader on refresh broadcasts. While actionMode is non-null, the list
 * is in multi-selection mode and taps toggle selection instead of playing.
 */
package us.syvitro.marine.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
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

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.db.FavoritesDb;
import us.syvitro.ellipse.R;
import us.syvitro.listeners.TrackClickListener;
import us.syvitro.loaders.AddedTracksLoader;
import us.syvitro.loaders.FavoritesLoader;
import us.syvitro.loaders.MostPlayedLoader;
import us.syvitro.loaders.MediaCursors;
import us.syvitro.loaders.TracksLoader;
import us.syvitro.loaders.UnknownTracksLoader;
import us.syvitro.marine.adapter.TrackListAdapter;
import us.syvitro.marine.audio.SelectionActionCallback;
import us.syvitro.marine.utils.DeviceUtils;
import us.syvitro.marine.utils.HomeScreenShortcut;
import us.syvitro.marine.utils.PlaylistDialogHelper;
import us.syvitro.marine.utils.ThemeHelper;
import us.syvitro.model.Song;
import us.syvitro.model.SortableEntry;
import us.syvitro.util.ArtworkUrlBuilder;
import us.syvitro.util.DialogUtils;
import us.syvitro.util.MediaQueries;
import us.syvitro.util.AppSettings;

public class BrowseTrackActivity extends BaseBrowseActivity implements LoaderManager.LoaderCallbacks<List<Song>>,
        TrackClickListener {

    /**
     * Replaced by a new instance on every finished load and null until the first one, which is why
     * the handlers check it before use.
     */
    TrackListAdapter adapter;

    /**
     * Each filter below is null when its intent extra was absent or out of range, and the first
     * non-null one in the order album, artist, genre, playlist, folder decides the header.
     */
    private Long albumId;
    private Long artistId;
    /**
     * Read from the same "artist_id" extra as artistId but without the negative-to-null step, so
     * it holds -1 rather than null when the extra is missing.
     */
    private Long trackArtistId;
    private Long genreId;
    private Long playlistId;
    private String folderPath;
    private RecyclerView recyclerView;
    private SelectionActionCallback actionMode;
    /**
     * The one loader id used by initLoader, reloadTracks and sortBy, so a restart always replaces
     * the same loader.
     */
    private int loaderId = 0;
    private BroadcastReceiver receiver;
    protected ActionBar actionBar;

    /**
     * Fades the toolbar drawable in as the list header scrolls out from under the action bar.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            final View topChild = recyclerView.getChildAt(0);
            if (topChild == null)
                return;
            // The distance over which the fade runs: the header row's height less the action bar's
            // height, e.g. 600 - 150 = 450 px.
            final int headerHeight = topChild.getHeight()
                    - (actionBar != null ? actionBar.getHeight() : 0);

            // The second child's top tracks where the header ends while the header is still the
            // first visible item.
            View thisChild = recyclerView.getChildAt(1);
            int top;

            if (thisChild == null) {
                top = headerHeight;
            } else {
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();

                int firstVisible = llm.findFirstVisibleItemPosition();
                // With the header still showing, the second row's top is used directly. Once the
                // header has scrolled off, the row's top is usually positive, so its negation
                // falls below zero and the clamp pins it to 0.
                top = (firstVisible == 0) ? thisChild.getTop() : -thisChild.getTop();
            }
            top = Math.min(Math.max(top, 0), headerHeight);
            // Worked example with headerHeight 450: at rest the second row's top is 600 and is
            // clamped to 450, so alpha is 0. After 300 px of scrolling the top is 300, so alpha is
            // 1 - 300/450 ≈ 0.33 and the drawable alpha is 85. Once the header is gone, top is 0
            // and the alpha is 255.
            float alpha = 1.0f - (float) top / headerHeight;

            setDrawableAlpha((int) (255 * alpha));
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
            // Scroll events can arrive before the first load has created an adapter.
            if (adapter == null)
                return;
            // Adapter loading is paused only while the user's finger drags the list. Settling and
            // idle states both resume it.
            if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                adapter.pauseLoading();
            } else {
                adapter.resumeLoading();
            }
        }
    };

    @Override
    public final boolean onItemLongClick(int pos) {
        // Returning false leaves the long-press unconsumed when no list has loaded yet.
        if (adapter == null) {
            return false;
        }

        Song info = adapter.getItem(pos);
        // Uses the raw adapter position, unlike onItemClick, which shifts by one for the header
        // when playing.
        info.setSelected(true);
        adapter.notifyItemChanged(pos);

        // The action mode is created lazily on the first long-press. onSelectionFinished sets it
        // back to null, so the next selection builds a fresh one.
        if (actionMode == null) {
            actionMode = new SelectionActionCallback(
                    new SelectionActionCallback.ActionModeListener() {

                        @Override
                        public boolean onMenuItemClicked(MenuItem item) {
                            int menuItem = item.getItemId();
                            // Menu items are identified by string resource ids, the same ids used
                            // in the single-song popup below.
                            switch (menuItem) {
                                case R.string.delete:
                                    if (adapter != null) {
                                        // Passes the selected count together with the whole item
                                        // list, then ends selection mode, which clears every flag
                                        // through onSelectionFinished.
                                        deleteSelected(adapter.getSelectedCount(), adapter.getItems());
                                    }
                                    if (actionMode != null) {
                                        actionMode.finishSelection();
                                    }
                                    return true;
                                case R.string.play_next:
                                    if (adapter != null) {
                                        // The code pair 1, 1 is used for "play next" and 2, 2 for
                                        // "add to queue", matching the queueSong calls in the
                                        // single-song popup.
                                        queueAlbums(adapter.getSelectedCount(), adapter.getItems(),
                                                1, 1);
                                    }
                                    if (actionMode != null) {
                                        actionMode.finishSelection();
                                    }
                                    return true;
                                case R.string.add_to_queue:
                                    if (adapter != null) {
                                        queueAlbums(adapter.getSelectedCount(), adapter.getItems(),
                                                2, 2);
                                    }
                                    if (actionMode != null) {
                                        actionMode.finishSelection();
                                    }
                                    return true;
                                case R.string.add_to_playlist:
                                    if (adapter != null) {
                                        addSelectionToPlaylist(adapter.getItems());
                                    }
                                    if (actionMode != null) {
                                        actionMode.finishSelection();
                                    }
                                    return true;
                                case R.string.add_to_blacklist:
                                    return true;
                                // Unlike the other actions, this one keeps selection mode open and
                                // only refreshes the rows and the title count.
                                case R.string.select_all:
                                    for (Song song : adapter.items) {
                                        song.setSelected(true);
                                    }
                                    adapter.notifyDataSetChanged();
                                    if (actionMode != null) {
                                        actionMode.updateTitle(BrowseTrackActivity.this,
                                                adapter.getSelectedCount());
                                    }
                                    return true;
                            }

                            return false;
                        }

                        @Override
                        public void onSelectionFinished() {
                            // Clears every song's flag so the next selection starts from nothing.
                            if (adapter != null) {
                                for (Song song : adapter.items) {
                                    song.setSelected(false);
                                }
                                adapter.notifyDataSetChanged();
                            }

                            // Clearing the field is what lets onItemLongClick and onItemClick tell
                            // that selection mode has ended.
                            actionMode = null;
                        }
                    });
        }

        // Runs for both a new and a reused action mode, so the count shown reflects the item just
        // selected.
        actionMode.updateSelection(this, adapter.getSelectedCount());
        return true;
    }

    private final class TrackReceiver extends BroadcastReceiver {
        private TrackReceiver() {
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            String mAction = intent.getAction();
            String command = intent.getStringExtra("command");
            // The id is read only for the log line below.
            long id = intent.getLongExtra("id", -1);

            Log.d("A", "Received intent for action " + intent.getAction() + " for id: " + id);

            // A playlist change and a service refresh both rebuild the list from a fresh loader.
            if ("Main1.UPDATE_PLAYLIST_TRACK".equals(mAction)) {
                reloadTracks();

            } else if ("MusicService.REFRESH".equals(mAction)) {
                reloadTracks();
            } else if ("MusicService.META_CHANGED".equalsIgnoreCase(mAction)) {
                if (adapter != null)
                    adapter.refreshState(context, getPlayback());

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every return to the foreground, not just on first creation.
        refreshTrackInfo();
    }

    public final void reloadTracks() {
        // Discards the current loader and builds a new one through onCreateLoader, so changes to
        // the filter fields or the saved sort order take effect here.
        getSupportLoaderManager().restartLoader(loaderId, null, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    @SuppressLint({"InlinedApi", "NewApi"})
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState) {
        // Order matters below: the layout must be set before initViews and findViewById, and the
        // toolbar must be set up before getSupportActionBar. The actionBar field is then read by
        // the scroll listener and buildHeaderInfo.
        super.onCreate(savedInstanceState);

        if (isDarkTheme()) {
            setContentView(R.layout.activity_browse_dark);
        } else
            setContentView(R.layout.activity_browse);

        initViews();

        ThemeHelper.applyTheme(this, null, findViewById(R.id.background));

        setUpToolbar();
        actionBar = getSupportActionBar();
        setupActionBar(actionBar);

        initSlidingPanel();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_items);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        refreshTintColor();

        recyclerView.addOnScrollListener(scrollListener);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Set album_id
        long albumId = getIntent().getLongExtra("album_id", -1);
        // A missing extra yields -1, which becomes null. Any id of 0 or above is kept.
        this.albumId = albumId < 0 ? null : albumId;

        // Set artist_id
        long artistId = getIntent().getLongExtra("artist_id", -1);
        this.artistId = artistId < 0 ? null : artistId;

        // Set playlist_id; built-in lists use ids from -1 down to -9
        long playlistId = getIntent().getLongExtra("playlist_id", -10);
        // The default of -10 maps to null, while -9 through -1 are kept as built-in list ids. For
        // example, -1 later selects FavoritesLoader.
        this.playlistId = playlistId < -9 ? null : playlistId;

        // Set genre_id
        long genreId = getIntent().getLongExtra("genre_id", -1);
        this.genreId = genreId < 0 ? null : genreId;

        String folderPath = getIntent().getStringExtra("folder_path");
        this.folderPath = folderPath;

        this.trackArtistId = getIntent().getLongExtra("artist_id", -1);

        // Must come after all filter fields are set, because onCreateLoader reads them.
        getSupportLoaderManager().initLoader(loaderId, null, this);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // This registration is paired with unregisterReceiver in onDestroy. Both must stay in step
        // or the unregister call fails.
        receiver = new TrackReceiver();
        IntentFilter f = new IntentFilter();
        f.addAction("Main1.UPDATE_PLAYLIST_TRACK");

        f.addAction("MusicService.REFRESH");
        f.addAction("MusicService.META_CHANGED");
        registerReceiver(receiver, f);
    }

    @SuppressLint("DefaultLocale")
    private SortableEntry buildHeaderInfo(final int size) {
        SortableEntry sortableEntry = new SortableEntry();
        if (albumId != null) {
            final String albumTitle = getIntent().getStringExtra("album");
            sortableEntry.setName(albumTitle);
            String artist = getIntent().getStringExtra("artist");
            sortableEntry.setLabel(artist);
            // Position codes run 2 for album, 3 for artist, 4 for genre, 5 for playlist and 6 for
            // folder.
            sortableEntry.setPosition(2);
            actionBar.setTitle(albumTitle);
        } else if (artistId != null) {
            final String artistTitle = getIntent().getStringExtra("artist");
            sortableEntry.setName(artistTitle);
            sortableEntry.setLabel(getResources().getString(R.string.all_songs_of) + " " + artistTitle);
            sortableEntry.setPosition(3);
            actionBar.setTitle(artistTitle);
        } else if (genreId != null) {
            final String genre = getIntent().getStringExtra("genre");
            sortableEntry.setName(genre);
            sortableEntry.setLabel(getResources().getString(R.string.all_songs_of) + " " + genre);
            sortableEntry.setPosition(4);
            actionBar.setTitle(genre);
        } else if (playlistId != null) {
            final String playlist = getIntent().getStringExtra("playlist");
            sortableEntry.setName(playlist);
            sortableEntry.setLabel(getResources().getString(R.string.all_songs_of) + " " + playlist);
            sortableEntry.setPosition(5);
            actionBar.setTitle(playlist);
        } else if (folderPath != null) {
            final String folder = getIntent().getStringExtra("folder");
            sortableEntry.setName(folder);
            sortableEntry.setLabel(folderPath);
            sortableEntry.setPosition(6);
            actionBar.setTitle(folder);
        }
        // Only counts above one use the plural: 12 gives "12 songs", while both 1 and 0 use the
        // singular string.
        sortableEntry.setKey(String.format("%d %s", size, getString(
                size > 1 ? R.string.songs : R.string.song)));
        return sortableEntry;
    }

    /**
     * Checks playlistId against the built-in ids before anything else.
     */
    @Override
    public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
        // Negative playlist ids select the built-in lists
        if (playlistId != null && playlistId == -1) {
            return new FavoritesLoader(this);
        } else if (playlistId != null && playlistId == -2) {
            return new MediaCursors(this);
        } else if (playlistId != null && playlistId == -3) {
            return new MostPlayedLoader(this, 0);
        } else if (playlistId != null && playlistId == -4) {
            return new AddedTracksLoader(this, 0);
        } else if (playlistId != null && playlistId == -5) {
            return new UnknownTracksLoader(this);
        } else
            return new TracksLoader(this, artistId, albumId, playlistId, genreId, trackArtistId, folderPath);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onLoadFinished(Loader<List<Song>> loader, List<Song> tracks) {
        // An empty or null result still gets an adapter, so the header shows a count of 0 and the
        // title is set. The id passed is -1.
        if (tracks == null || tracks.isEmpty()) {
            SortableEntry info = buildHeaderInfo(0);
            adapter = new TrackListAdapter(this, new ArrayList<Song>(), info, -1L, getPlayback(), this);
            adapter.setHeader(true);
            adapter.setHeaderClickListener(this);
            // Set adapter
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            return;
        }

        // Headers
        SortableEntry info = buildHeaderInfo(tracks.size());

        // Uses the same album, artist, genre, playlist priority as buildHeaderInfo. A folder-only
        // list passes 0.
        long id = 0;
        if (albumId != null) {
            id = albumId;
        } else if (artistId != null) {
            id = artistId;
        } else if (genreId != null) {
            id = genreId;
        } else if (playlistId != null) {
            id = playlistId;
        }

        adapter = new TrackListAdapter(this, tracks, info, id, getPlayback(), this);
        adapter.setHeaderClickListener(this);
        adapter.setHeader(true);

        // Set adapter
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onLoaderReset(Loader<List<Song>> loader) {
        // Drops the adapter's items when the loader's data is no longer valid.
        if (adapter != null)
            adapter.clear();
    }

    @Override
    public final void onItemClick(int pos) {
        if (adapter == null) {
            return;
        }
        // In selection mode a tap toggles the item and updates the count instead of playing it.
        if (actionMode != null) {
            Song song = adapter.getItem(pos);
            song.setSelected(!song.isSelected());
            adapter.notifyItemChanged(pos);
            actionMode.updateTitle(this, adapter.getSelectedCount());
            return;
        }
        // Position 0 is the header
        playOrPauseSongs(pos - 1, adapter.getItems(), adapter.getItemId(pos));
    }

    @Override
    public final void onItemMenuRequested(View view, final Song song, final int myPos) {
        PopupMenu popup = new PopupMenu(this, view);

        // Activating menu items
        final Menu menu = popup.getMenu();
        menu.add(Menu.NONE, R.string.play, Menu.FIRST, R.string.play);
        menu.add(Menu.NONE, R.string.play_next, Menu.FIRST, R.string.play_next);
        menu.add(Menu.NONE, R.string.add_to_queue, Menu.FIRST, R.string.add_to_queue);
        menu.add(Menu.NONE, R.string.add_to_playlist, Menu.FIRST, R.string.add_to_playlist);
        menu.add(Menu.NONE, R.string.add_to_blacklist, Menu.FIRST, R.string.add_to_blacklist);
        // The remove entry appears only for built-in lists -3 and -4, the lists served by
        // MostPlayedLoader and AddedTracksLoader.
        if (playlistId != null && playlistId == -3l)
            menu.add(Menu.NONE, R.string.remove_song, Menu.FIRST, R.string.remove_song);
        else if (playlistId != null && playlistId == -4l)
            menu.add(Menu.NONE, R.string.remove_song, Menu.FIRST, R.string.remove_song);
        menu.add(Menu.NONE, R.string.share, Menu.FIRST, R.string.share);
        menu.add(Menu.NONE, R.string.delete, Menu.FIRST, R.string.delete);
        menu.add(Menu.NONE, R.string.details, Menu.FIRST, R.string.details);
        menu.add(Menu.NONE, R.string.go_album, Menu.FIRST, R.string.go_album);
        menu.add(Menu.NONE, R.string.go_artist, Menu.FIRST, R.string.go_artist);
        menu.add(Menu.NONE, R.string.ringtone, Menu.FIRST, R.string.ringtone);
        menu.add(Menu.NONE, R.string.action_search, Menu.FIRST, R.string.action_search);

        // If the popup cannot be shown, the method returns before any click listener is attached.
        if (!DialogUtils.showPopupSafely(this, popup)) {
            return;
        }
        /*Actions for menu item clicks*/
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.string.play:
                        playSong(song);
                        break;
                    case R.string.add_to_queue:
                        queueSong(song, 2, 2);
                        break;
                    case R.string.ringtone:
                        setAsRingtone(BrowseTrackActivity.this, song);
                        break;
                    case R.string.details:
                        editSongInfo(song);
                        break;
                    case R.string.go_artist:
                        browseArtist(song);
                        break;
                    case R.string.go_album:
                        browseAlbum(song);
                        break;
                    case R.string.share:
                        shareSong(song);
                        break;
                    case R.string.action_search:
                        searchMedia(song);
                        break;
                    // For list -3 this resets the song's play count, and for -4 its time played,
                    // both in FavoritesDb. The row at myPos is then updated and the playlists
                    // refreshed.
                    case R.string.remove_song:
                        if (playlistId != null) {
                            if (playlistId == -3l) {
                                FavoritesDb favoritesDb = FavoritesDb.getInstance(BrowseTrackActivity.this);
                                favoritesDb.resetPlayCount(song.getId());
                            } else if (playlistId == -4l) {
                                FavoritesDb favoritesDb = FavoritesDb.getInstance(BrowseTrackActivity.this);
                                favoritesDb.resetTimePlayed(song.getId());
                            }
                        }
                        adapter.updateSongCount(BrowseTrackActivity.this, myPos);
                        PlaylistDialogHelper.refreshPlaylists(BrowseTrackActivity.this);
                        break;
                    case R.string.add_to_blacklist:
                        AppSettings.getInstance(BrowseTrackActivity.this);
                        // The third argument compares two different literals and is therefore
                        // always false.
                        AppSettings.ignoreSong(song, BrowseTrackActivity.this, "ellipse".equalsIgnoreCase("pluto"));
                        adapter.updateSongCount(BrowseTrackActivity.this, myPos);
                        break;
                    case R.string.add_to_playlist:
                        PlaylistDialogHelper.addSongToPlaylist(BrowseTrackActivity.this, song.getId());
                        break;
                    case R.string.delete:
                        deleteSong(song);
                        break;
                    case R.string.play_next:
                        queueSong(song, 1, 1);
                        break;
                }
                // Returning false for every item, handled or not, reports the click as not
                // consumed.
                return false;
            }
        });
    }

    protected final void addToPlaylist() {
        if (adapter == null) {
            return;
        }

        // Uses every loaded song, not just the selected ones.
        long[] songIds = MediaQueries.getSongIds(adapter.getItems());
        PlaylistDialogHelper.addSongsToPlaylist(this, songIds);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.playall:
                playAll();
                return true;

            // Each sort entry passes an ORDER BY string over MediaStore audio columns, e.g.
            // "title_key DESC" for Z to A.
            case R.id.menu_sort_by_az:
                sortBy("title_key");
                return true;

            case R.id.menu_sort_by_za:
                sortBy("title_key DESC");
                return true;

            case R.id.menu_sort_by_duration:
                sortBy("duration DESC");
                return true;

            case R.id.menu_sort_by_filename:
                sortBy("_data");
                return true;

            case R.id.menu_add_to_homescreen:
                String artworkUrl = null;

                // Artwork is chosen in the order artist, album, playlist, genre, which differs
                // from the album-first order used for the header. A folder-only list gets no
                // artwork URL.
                if (artistId != null) {
                    artworkUrl = ArtworkUrlBuilder
                            .buildNamedArtworkUrl(artistId, actionBar.getTitle().toString());
                } else if (albumId != null) {
                    String albumArtUri = MediaQueries.getAlbumArtUriString(albumId);
                    artworkUrl = ArtworkUrlBuilder.buildArtistArtworkUrl(albumArtUri,
                            actionBar.getTitle().toString(),
                            getIntent().getStringExtra("artist"));
                } else if (playlistId != null) {
                    artworkUrl = ArtworkUrlBuilder.buildSecondaryIdArtworkUrl(playlistId);
                } else if (genreId != null) {
                    artworkUrl = ArtworkUrlBuilder.buildIdArtworkUrl(genreId);
                }

                // The id and content type follow the same artist-first chain. With no filter set,
                // the id is 0 and the type is the generic media content type.
                HomeScreenShortcut.create(this, actionBar.getTitle()
                                .toString(), artworkUrl,
                        artistId != null ? artistId : (albumId != null ? albumId : (playlistId != null ? playlistId
                                : (genreId != null ? genreId : Long.valueOf(0L)))), artistId != null ? MediaStore.Audio.Artists.CONTENT_TYPE
                                : (albumId != null ? MediaStore.Audio.Albums.CONTENT_TYPE
                                : (playlistId != null ? MediaStore.Audio.Playlists.CONTENT_TYPE
                                : (genreId != null ? MediaStore.Audio.Genres.CONTENT_TYPE
                                : MediaStore.Audio.Media.CONTENT_TYPE))));
                return true;

            case R.id.menu_sort_by_track_list:
                sortBy("track, title_key");
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.album_song_sort_by, menu);
        // The home-screen entry is inflated only on devices for which DeviceUtils reports shortcut
        // support.
        if (DeviceUtils.supportsShortcuts()) {
            inflater.inflate(R.menu.add_to_homescreen, menu);
        }
        return true;
    }

    private void sortBy(String sortOrder) {
        AppSettings theme = AppSettings.getInstance(this);
        // Stores the order under a settings key and then restarts the loader, so the list is
        // rebuilt by a fresh loader.
        theme.putString("album_song_sort_order", sortOrder);
        getSupportLoaderManager().restartLoader(loaderId, null, this);
    }

    @Override
    public void onBackPressed() {
        // An expanded or anchored player panel is collapsed first, so back closes the activity
        // only when the panel is already collapsed.
        if (slidingPanel != null
                && (slidingPanel.getPanelState() == PanelState.EXPANDED || slidingPanel.getPanelState() == PanelState.ANCHORED)) {
            slidingPanel.setPanelState(PanelState.COLLAPSED);
        } else
            super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreate before the base teardown runs.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play:
                if (adapter == null) {
                    return;
                }
                // The header play button passes code 3, while the album art and the popup's play
                // entry below pass 0.
                addSongsNext(adapter.getItems(), 3);
                break;
            case R.id.option:
                // The popup is shown before its listener is attached. The listener re-checks the
                // adapter because it runs later, on a click.
                PopupMenu popup = new PopupMenu(this, v);
                popup.inflate(R.menu.activity_popup_menu);
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        if (adapter == null) {
                            return false;
                        }
                        switch (item.getItemId()) {
                            case R.id.play:
                                addSongsNext(adapter.getItems(), 0);
                                break;
                            case R.id.add_to_queue:
                                queueSongs(2, adapter.getItems(), 2);
                                break;
                            case R.id.add_to_playlist:
                                addToPlaylist();
                                break;
                            case R.id.play_next:
                                queueSongs(1, adapter.getItems(), 1);
                                break;
                            default:
                                Log.e("BrowseActivity", "Unknown menu item pressed");
                                break;
                        }
                        return false;
                    }
                });
                break;
            case R.id.albumart:
                if (adapter == null) {
                    return;
                }
                addSongsNext(adapter.getItems(), 0);
                break;
            default:
                super.onClick(v);
        }
    }
}
