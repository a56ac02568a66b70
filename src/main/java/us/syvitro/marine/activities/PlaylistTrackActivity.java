/*
 * Shows the tracks of one playlist in a RecyclerView where rows can be dragged to reorder, swiped
 * to remove, long-clicked for multi-select, or opened in a per-track popup menu. The playlist id
 * comes from the launching intent and picks the loader: -1 and -2 select special loaders, and any
 * other id loads that playlist's members. onLoadFinished either fills the adapter and sets the
 * title to the track count, or shows an empty state with add and delete buttons. A broadcast
 * receiver restarts the same loader on update or refresh actions, and the sort options store a
 * sort order and restart it too. Drag moves are written back to the playlist only when the stored
 * sort order is the play order.
 */
package us.syvitro.marine.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.NinePatchDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.syvitro.listeners.TrackClickListener;
import us.syvitro.ellipse.R;
import us.syvitro.listeners.ScrollStateListener;
import us.syvitro.loaders.FavoritesLoader;
import us.syvitro.loaders.MediaCursors;
import us.syvitro.loaders.TracksLoader;
import us.syvitro.marine.adapter.QueueAdapter;
import us.syvitro.marine.audio.SelectionActionCallback;
import us.syvitro.marine.utils.ActivityLauncher;
import us.syvitro.marine.helpers.MusicUtils;
import us.syvitro.marine.utils.PlaylistDialogHelper;
import us.syvitro.marine.utils.ThemeHelper;
import us.syvitro.model.Song;
import us.syvitro.util.AppUtils;
import us.syvitro.util.DialogUtils;
import us.syvitro.util.DisplayState;
import us.syvitro.util.MediaQueries;
import us.syvitro.util.AppSettings;
import us.syvitro.util.Toaster;

/**
 * Acts as the loader callbacks for its own track list, as the click handler for the empty-state
 * buttons and header views, and as the TrackClickListener passed to the QueueAdapter for long
 * clicks and per-item menus. Playback and queue work goes through methods inherited from
 * PlayQueueActivity, such as getPlayback, queueSong and playOrPauseSongs.
 */
@SuppressLint({"ClickableViewAccessibility", "DefaultLocale"})
public class PlaylistTrackActivity extends PlayQueueActivity implements LoaderManager.LoaderCallbacks, View.OnClickListener, TrackClickListener {


    // Nothing is released on reset, so the adapter keeps showing its last list until the next
    // onLoadFinished.
    @Override
    public void onLoaderReset(Loader loader) {

    }

    // Registered in onCreate and unregistered in onDestroy. It restarts the track loader on the
    // update and refresh actions, and on META_CHANGED it asks the adapter to re-mark the current
    // song using the playback and the RecyclerView.
    private final class PlaylistReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String command = intent.getStringExtra("command");
            // The id is read only for the log line below, and -1 stands for an intent that carries
            // none.
            long id = intent.getLongExtra("id", -1);
            Log.d("A", "Received intent for action " + intent.getAction() + " for id: " + id);
            // The remove-duplicates task broadcasts this same action when it finishes, so its
            // deletions reach the screen through this branch.
            if ("Main1.UPDATE_PLAYLIST_TRACK".equals(action)) {
                PlaylistTrackActivity.this.reloadTracks();
            } else if ("MusicService.REFRESH".equals(action)) {
                PlaylistTrackActivity.this.reloadTracks();
            } else if ("MusicService.META_CHANGED".equalsIgnoreCase(action)) {
                // The adapter is set to null in onDestroy, so this check keeps a late broadcast
                // from dereferencing it.
                if (PlaylistTrackActivity.this.adapter != null)
                    PlaylistTrackActivity.this.adapter.updateCurrentSong(PlaylistTrackActivity.this, getPlayback(), recyclerView);
            }
        }

        /**
         * Private, so only the enclosing activity creates the receiver, in onCreate.
         */
        private PlaylistReceiver() {
            // Not instantiable from other classes.
        }
    }

    // Null when the intent has no usable id. -1 selects the favorites loader, -2 selects
    // MediaCursors, and any other value is used as a MediaStore playlist id in the member URIs
    // below.
    Long playlistId;
    // Stays 0. initLoader, reloadTracks and sortTracks all use this id, so each restart replaces
    // the same loader instead of adding a second one.
    private int loaderId = 0;

    private RecyclerView recyclerView;
    // Holds the chain built by setupAdapter: the drag wrapper around the QueueAdapter, then the
    // swipe wrapper around that. This is the adapter the RecyclerView gets and the one onDestroy
    // releases.
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerViewDragDropManager dragDropManager;
    private RecyclerViewSwipeManager swipeManager;
    private RecyclerViewTouchActionGuardManager touchGuardManager;
    // Non-null while a selection action mode is open; onSelectionFinished sets it back to null.
    private SelectionActionCallback actionMenuHelper;
    private BroadcastReceiver playlistReceiver;

    // The unwrapped adapter that owns the Song list. It is null after onDestroy, which is why the
    // callbacks check it first.
    QueueAdapter adapter;

    // Builds the view, the RecyclerView managers and the adapter, reads the playlist id, starts
    // the loader and registers the receiver. Everything that needs the adapter or the managers
    // must come after they are created here.
    @SuppressLint({"InlinedApi", "NewApi"})
    @TargetApi(11)
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Both layouts are looked up with the same ids below (recyclerview_items, background,
        // empty, btn_delete, btn_add_tracks), so a new id has to be added to both.
        if (isDarkTheme()) {
            setContentView(R.layout.activity_browse_playlist_dark);
        } else {
            setContentView(R.layout.activity_browse_playlist);
        }

        // Setup action bar
        initActionBar();
        // Theming and the home-up flags work on the action bar, so they come after initActionBar.
        ThemeHelper.applyTheme(PlaylistTrackActivity.this, getSupportActionBar(), findViewById(R.id.background));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Setup view
        initViews();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_items);

        // Local alias of the field, used for the setup calls that follow.
        RecyclerView mRecyclerView = this.recyclerView;

        // touch guard manager  (this class is required to suppress scrolling while swipe-dismiss animation is running)
        touchGuardManager = new RecyclerViewTouchActionGuardManager();
        // Vertical scrolling is intercepted while a swipe-dismiss animation runs, so the list does
        // not scroll under a row that is being removed.
        touchGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        touchGuardManager.setEnabled(true);


        // drag & drop manager
        dragDropManager = new RecyclerViewDragDropManager();
        // The cast means material_shadow_z3 must be a nine-patch; any other drawable type would
        // throw ClassCastException here.
        dragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(this, R.drawable.material_shadow_z3));

        // swipe manager
        swipeManager = new RecyclerViewSwipeManager();

        // Initialize adapter
        adapter = new QueueAdapter(this, new ArrayList<>(), getPlayback(), this);
        // Routes adapter events back to this activity: plain clicks go to onItemClick(View), both
        // swipe kinds delete the row from the playlist, and drag moves reorder the list.
        adapter.setListener(new QueueAdapter.ItemActionListener() {

            @Override
            public final void onItemClick(View v) {
                // Delegates to the View overload, which turns the clicked view into an adapter
                // position.
                PlaylistTrackActivity.this.onItemClick(v);

            }


            @Override
            public final void onSwipeRemove(int position) {
                // Swipe removal and swipe move both end in the same delete steps, once through
                // deleteTrack and once through deleteTrackOnSwipe.
                PlaylistTrackActivity.this.deleteTrack(position);
            }

            @Override
            public final void onSwipeMove(int position) {
                PlaylistTrackActivity.this.deleteTrackOnSwipe(position);


            }

            @Override
            public final void onItemMoved(final Song track, final int oldPos, final int newPos) {
                // The stored setting defaults to PLAY_ORDER, so a user who never picked a sort
                // still has moves written through. For example, dragging row 0 to row 3 passes 0
                // and 3 to Members.moveItem.
                PlaylistTrackActivity.this.adapter.moveItem(track, oldPos, newPos);
                // The list is reordered first. The same from and to indices are then applied to
                // the stored playlist order, which they match only while the list shows that
                // order.
                if (MediaStore.Audio.Playlists.Members.PLAY_ORDER.equals(AppSettings.getInstance(PlaylistTrackActivity.this)
                        .getString2("playlist_song_sort_order", MediaStore.Audio.Playlists.Members.PLAY_ORDER)))
                    MediaStore.Audio.Playlists.Members.moveItem(getContentResolver(), playlistId, oldPos, newPos);
            }
        });
        // Must run after dragDropManager and swipeManager exist, because it calls their
        // createWrappedAdapter methods.
        setupAdapter(adapter);

        // Setup Recycler View + Adapter
        GeneralItemAnimator mAnimator;
        // Change animations are turned off; the swipe-dismiss animator handles only add, remove
        // and move.
        mAnimator = new SwipeDismissItemAnimator();
        mAnimator.setSupportsChangeAnimations(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(wrappedAdapter);
        mRecyclerView.setItemAnimator(mAnimator);

        // The item shadow decoration is added only before Lollipop; the list divider below is
        // added on every version.
        if (!AppUtils.isLollipop())            // additional decorations
        {
            mRecyclerView.addItemDecoration(new ItemShadowDecorator((NinePatchDrawable) ContextCompat.getDrawable(this, R.drawable.material_shadow_z1)));
        }
        mRecyclerView.addItemDecoration(new SimpleListDividerDecorator(ContextCompat.getDrawable(this, R.drawable.list_divider), true));

        // The managers attach after the adapter and layout manager are set, so they attach to a
        // RecyclerView that is already fully configured.
        touchGuardManager.attachRecyclerView(mRecyclerView);
        swipeManager.attachRecyclerView(mRecyclerView);
        dragDropManager.attachRecyclerView(mRecyclerView);

        // Sets up the inherited slidingPanel, which onBackPressed reads.
        initSlidingPanel();

        this.recyclerView.addOnScrollListener(new ScrollStateListener() {

            @Override
            public final void onIdle() {
                if (PlaylistTrackActivity.this.adapter != null) {
                    PlaylistTrackActivity.this.adapter.pauseLoading();
                }
            }

            @Override
            public final void onActive() {
                if (PlaylistTrackActivity.this.adapter != null) {
                    PlaylistTrackActivity.this.adapter.resumeLoading();
                }
            }
        });


        // Fetch playlist ID
        long playlistIdTemp = getIntent().getLongExtra("playlist_id", -3L);
        // -3 is the default for a missing extra, and anything below -2 becomes null, so the
        // special ids -1 and -2 pass through. For example, no extra gives -3 and a null
        // playlistId, while an extra of -2 is kept and loads MediaCursors.
        if (playlistIdTemp < -2L) {
            //No valid playlist id present
            playlistId = null;
        } else {
            playlistId = playlistIdTemp;
        }

        // Initilization
        getSupportLoaderManager().initLoader(loaderId, null, this);

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Fetch receiver
        playlistReceiver = new PlaylistReceiver();
        // Setup filter
        IntentFilter iF = new IntentFilter();
        iF.addAction("Main1.UPDATE_PLAYLIST_TRACK");
        iF.addAction("MusicService.REFRESH");
        iF.addAction("MusicService.META_CHANGED");

        // Paired with unregisterReceiver in onDestroy; the two calls must stay balanced.
        registerReceiver(playlistReceiver, iF);
    }

    // Marks the row selected and either opens a selection action mode or refreshes the one already
    // open. It returns false only when the adapter is null.
    @Override
    public final boolean onItemLongClick(int position) {
        if (adapter == null) return false;

        // The position comes from the adapter, so the row is marked on the Song object itself and
        // then redrawn.
        Song track = adapter.getItem(position);

        // Select item
        track.setSelected(true);
        this.adapter.notifyItemChanged(position);

        // One callback serves a whole action mode, so further long clicks only add to the
        // selection and refresh the title. onSelectionFinished clears it, so the next long click
        // starts a new mode.
        if (actionMenuHelper == null) {
            // The listener serves the whole action mode. Each action except select_all and
            // add_to_blacklist calls finishSelection, which leads to onSelectionFinished,
            // deselects all rows and drops this helper.
            actionMenuHelper = new SelectionActionCallback(new SelectionActionCallback.ActionModeListener() {


                @Override
                public final boolean onMenuItemClicked(android.view.MenuItem item) {

                    switch (item.getItemId()) {
                        // The code pair 1,1 matches play_next and 2,2 matches add_to_queue, the
                        // same pairs that queueSong and enqueueTracks use elsewhere in this class.
                        case R.string.play_next:
                            if (PlaylistTrackActivity.this.adapter != null) {
                                // Gets the selected count along with the full item list, not a
                                // filtered copy.
                                PlaylistTrackActivity.this.queueAlbums(PlaylistTrackActivity.this.adapter.getSelectedCount(),
                                        PlaylistTrackActivity.this.adapter.getItems(),
                                        1,
                                        1);
                            }
                            if (PlaylistTrackActivity.this.actionMenuHelper != null)
                                PlaylistTrackActivity.this.actionMenuHelper.finishSelection();
                            return true;
                        case R.string.add_to_queue:
                            if (PlaylistTrackActivity.this.adapter != null) {
                                PlaylistTrackActivity.this.queueAlbums(PlaylistTrackActivity.this.adapter.getSelectedCount(),
                                        PlaylistTrackActivity.this.adapter.getItems(),
                                        2, 2);
                            }
                            if (PlaylistTrackActivity.this.actionMenuHelper != null)
                                PlaylistTrackActivity.this.actionMenuHelper.finishSelection();
                            return true;
                        case R.string.add_to_playlist:
                            addToPlaylist();
                            if (PlaylistTrackActivity.this.actionMenuHelper != null)
                                PlaylistTrackActivity.this.actionMenuHelper.finishSelection();
                            return true;
                        case R.string.delete:
                            if (PlaylistTrackActivity.this.adapter != null) {
                                // Like the queue actions, it receives the selected count and the
                                // full item list.
                                PlaylistTrackActivity.this.deleteSelected(PlaylistTrackActivity.this.adapter.getSelectedCount(),
                                        PlaylistTrackActivity.this.adapter.getItems());
                            }
                            if (PlaylistTrackActivity.this.actionMenuHelper != null)
                                PlaylistTrackActivity.this.actionMenuHelper.finishSelection();
                            return true;
                        // Keeps the action mode open and sets its title to the total item count,
                        // since every row is now selected.
                        case R.string.select_all:
                            // Select all tracks
                            PlaylistTrackActivity.this.adapter.selectAll();
                            if (PlaylistTrackActivity.this.actionMenuHelper != null)
                                PlaylistTrackActivity.this.actionMenuHelper.updateTitle(PlaylistTrackActivity.this, PlaylistTrackActivity.this.adapter.getItemCount());
                            return true;

                        case R.string.add_to_blacklist:
                            return true;
                        default:
                            break;
                    }

                    return false;
                }

                @Override
                public final void onSelectionFinished() {
                    if (PlaylistTrackActivity.this.adapter != null) {
                        PlaylistTrackActivity.this.adapter.deselectAll();
                    }
                    PlaylistTrackActivity.this.actionMenuHelper = null;
                }
            });
        }

        // The title shows the current selected count. Long-clicking the same row twice leaves it
        // at 1, because setSelected(true) does not toggle; a second, different row makes it 2.
        actionMenuHelper.updateTitle(this, this.adapter.getSelectedCount());

        return true;
    }

    // Returns early when the adapter is null. Otherwise it hands the whole item list to the
    // inherited addSelectionToPlaylist.
    private void addToPlaylist() {
        if (PlaylistTrackActivity.this.adapter == null) return;
        addSelectionToPlaylist(PlaylistTrackActivity.this.adapter.getItems());
    }

    // Overwrites wrappedAdapter each time it is called, in onCreate and again in onLoadFinished
    // when the adapter has to be rebuilt. Wrapping drag first makes the swipe wrapper the
    // outermost layer.
    private void setupAdapter(QueueAdapter mQueueAdapter) {
        wrappedAdapter = dragDropManager.createWrappedAdapter(mQueueAdapter);      // wrap for dragging

        wrappedAdapter = swipeManager.createWrappedAdapter(wrappedAdapter);      // wrap for swiping

    }

    // getChildAdapterPosition returns -1 (RecyclerView.NO_POSITION) for a view that is no longer
    // bound, for example one mid-removal, so such clicks are ignored.
    protected final void onItemClick(View v) {
        if (this.adapter == null) return;
        int position = recyclerView.getChildAdapterPosition(v);
        if (position < 0) return;

        // Passes the whole list along with the clicked position and its item id to the inherited
        // play/pause logic.
        playOrPauseSongs(position, this.adapter.getItems(), this.adapter.getItemId(position));

    }

    // Removes the row from the adapter first and then deletes the playlist member rows that match
    // the track's audio id. Because the where clause matches on AUDIO_ID, every copy of that track
    // in the playlist is deleted. For example, if track 42 appears twice, one row leaves the list
    // but both member rows are deleted. The title then shows the adapter's new count.
    public final void deleteTrack(int position) {

        Song track = adapter.getItem(position);
        adapter.removeItem(position);

        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);

        // The id is concatenated straight into the selection string, so no selection arguments are
        // passed.
        getContentResolver().delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID + "=" + track.getId(), null);
        PlaylistDialogHelper.notifyPlaylistChanged(this);
        updateTitle(adapter.getItemCount());
    }

    // Runs the same steps as deleteTrack, including deleting every member row with that audio id.
    public final void deleteTrackOnSwipe(int position) {

        Song track = adapter.getItem(position);
        adapter.removeItem(position);

        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);

        getContentResolver().delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID + "=" + track.getId(), null);
        PlaylistDialogHelper.notifyPlaylistChanged(this);
        updateTitle(adapter.getItemCount());
    }

    @Override
    protected void onResume() {
        super.onResume();
        ensurePlaybackConnection();

    }

    // Reload
    public final void reloadTracks() {
        // Init loader regardless to if exists or not
        getSupportLoaderManager().restartLoader(loaderId, null, this);
    }

    // Cancels any drag in progress before the activity pauses, so a drag does not stay
    // half-finished across the pause.
    @Override
    protected void onPause() {
        dragDropManager.cancelDrag();

        super.onPause();
    }

    @Override
    public final void onItemClick(int position) {
    }

    // Builds a popup of 13 entries that use their string resource ids as item ids, so the click
    // switch below matches on R.string values. All entries share order 1 and therefore appear in
    // the order they are added.
    @Override
    public final void onItemMenuRequested(View anchorView, final Song track, final int position) {
        PopupMenu popupMenu = new PopupMenu(PlaylistTrackActivity.this, anchorView);

        Menu anchorMenu = popupMenu.getMenu();

        anchorMenu.add(0, R.string.play, 1, R.string.play);
        anchorMenu.add(0, R.string.play_next, 1, R.string.play_next);
        anchorMenu.add(0, R.string.add_to_queue, 1, R.string.add_to_queue);
        anchorMenu.add(0, R.string.add_to_playlist, 1, R.string.add_to_playlist);
        anchorMenu.add(0, R.string.remove_from_playlist, 1, R.string.remove_from_playlist);
        anchorMenu.add(0, R.string.add_to_blacklist, 1, R.string.add_to_blacklist);
        anchorMenu.add(0, R.string.share, 1, R.string.share);
        anchorMenu.add(0, R.string.delete, 1, R.string.delete);
        anchorMenu.add(0, R.string.details, 1, R.string.details);
        anchorMenu.add(0, R.string.go_album, 1, R.string.go_album);
        anchorMenu.add(0, R.string.go_artist, 1, R.string.go_artist);
        anchorMenu.add(0, R.string.ringtone, 1, R.string.ringtone);
        anchorMenu.add(0, R.string.action_search, 1, R.string.action_search);
        // The popup is shown before the listener is attached. If showing fails, the method returns
        // and no listener is set.
        if (!DialogUtils.showPopupSafely(this, popupMenu)) return;
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public final boolean onMenuItemClick(android.view.MenuItem item) {
                switch (item.getItemId()) {
                    case R.string.play:
                        // Play selected song
                        playSong(track);
                        break;
                    case R.string.go_album:
                        // Browse selected song's album
                        browseAlbum(track);
                        break;
                    case R.string.go_artist:
                        // Find selected song artist
                        browseArtist(track);
                        break;
                    case R.string.share:
                        // Send out selected song
                        shareSong(track);
                        break;
                    case R.string.details:
                        // Show selected song info
                        editSongInfo(track);
                        break;
                    case R.string.delete:

                        deleteSong(track);
                        break;
                    case R.string.play_next:
                        // 1,1 queues the track to play next and 2,2 appends it to the queue,
                        // matching the selection-mode codes.
                        queueSong(track, 1, 1);
                        break;
                    case R.string.add_to_queue:
                        queueSong(track, 2, 2);
                        break;
                    case R.string.add_to_playlist:
                        PlaylistDialogHelper.addSongToPlaylist(PlaylistTrackActivity.this, track.getId());
                        break;
                    case R.string.action_search:
                        searchMedia(track);
                        break;
                    case R.string.remove_from_playlist:
                        // Goes through the helper with the playlist id, and this branch does not
                        // remove the row from the adapter.
                        PlaylistDialogHelper.removeFromPlaylist(PlaylistTrackActivity.this, track.getId(), playlistId);
                        break;
                    case R.string.ringtone:
                        PlaylistTrackActivity.this.setAsRingtone(PlaylistTrackActivity.this, track);
                        break;
                    case R.string.add_to_blacklist:
                        AppSettings.getInstance(PlaylistTrackActivity.this);
                        // The literal comparison below is false, so plutoEdition is passed to
                        // ignoreSong as false.
                        boolean plutoEdition = false;

                        if ("ellipse".equalsIgnoreCase("pluto")) {
                            plutoEdition = true;
                        }
                        AppSettings.ignoreSong(track, PlaylistTrackActivity.this, plutoEdition);
                        // Removes the row at the position captured when the menu opened, so the
                        // list updates without a reload.
                        PlaylistTrackActivity.this.adapter.removeItem(position);
                        break;
                    default:
                        break;
                }

                // Returns false for every item, handled or not.
                return false;
            }
        });
    }

    // The two empty-state buttons are handled here. Every other id goes first to onclick for the
    // header views and then to the parent's onClick.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_tracks:
                // Send user to track chooser
                openAddTracks();
                break;
            case R.id.btn_delete:

                // The dialog takes the playlist name from the "playlist" extra. When the playlist
                // is deleted, the activity finishes, because there is nothing left to show.
                DialogUtils.showDialogSafely(this, PlaylistDialogHelper.deletePlaylistDialog(this, playlistId, getIntent().getStringExtra("playlist"), new PlaylistDialogHelper.OnDeleteListener() {
                    @Override
                    public final void onDeleted() {
                        finish();
                    }
                }));
                // Show playlist delete
                break;
            default:
                // Header buttons (play, album art, option) go to onclick; any other id goes to
                // the parent activity's handler.
                onclick(v);
                super.onClick(v);
                break;
        }
    }


    // Handles the header views. The play button passes code 3, the album art passes 0, and the
    // option view opens a popup that acts on the whole list. Each branch returns early when the
    // adapter is null.
    public void onclick(View v) {

        int id = v.getId();
        if (id == R.id.play) {


            if (PlaylistTrackActivity.this.adapter == null) {
                return;
            }
            addSongsNext(PlaylistTrackActivity.this.adapter.getItems(), 3);

        } else if (id == R.id.albumart) {

            if (PlaylistTrackActivity.this.adapter == null) {
                return;
            }
            // Play all tracks
            addSongsNext(PlaylistTrackActivity.this.adapter.getItems(), 0);

        } else if (id == R.id.option) {
            PopupMenu popupMenu = new PopupMenu(PlaylistTrackActivity.this, v);
            popupMenu.inflate(R.menu.activity_popup_menu);
            popupMenu.show();
            PopupMenu.OnMenuItemClickListener popupMenuItemClick = new PopupMenu.OnMenuItemClickListener() {
                @Override
                public final boolean onMenuItemClick(android.view.MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.add_to_playlist:
                            // Add all tracks to playlist
                            if (PlaylistTrackActivity.this.adapter != null) {
                                // Sends the ids of every loaded track, not just selected ones.
                                PlaylistDialogHelper.addSongsToPlaylist(PlaylistTrackActivity.this,
                                        MediaQueries.getSongIds(PlaylistTrackActivity.this.adapter.getItems()));
                            }
                            break;
                        case R.id.add_to_queue:
                            // Queue all tracks
                            if (PlaylistTrackActivity.this.adapter != null)
                                PlaylistTrackActivity.this.queueSongs(2, PlaylistTrackActivity.this.adapter.getItems(),
                                        2);
                            break;
                        case R.id.play:
                            // Play all tracks
                            if (PlaylistTrackActivity.this.adapter != null)
                                PlaylistTrackActivity.this.addSongsNext(PlaylistTrackActivity.this.adapter.getItems(),
                                        0);
                            break;
                        case R.id.play_next:
                            // Queue all tracks
                            if (PlaylistTrackActivity.this.adapter != null)
                                PlaylistTrackActivity.this.queueSongs(1, PlaylistTrackActivity.this.adapter.getItems(),
                                        1);
                            break;
                        default:
                            // Any other menu id is only logged.
                            Log.e("BrowseActivity", "Unknown menu item pressed");
                    }
                    return false;
                }
            };
            popupMenu.setOnMenuItemClickListener(popupMenuItemClick);
        }
    }

    // Returns false and leaves the title unchanged when there is no playlist id. Otherwise it sets
    // the title to the playlist name, a dash and the count; for example, 1 gives "Road - 1 song"
    // and 0 gives "Road - 0 songs", with the plural string used for every count except 1.
    @SuppressLint("DefaultLocale")
    private boolean updateTitle(int tracksSize) {
        // Check if playlist is present
        if (playlistId != null) {

            String name = getIntent().getStringExtra("playlist");
            String counter = String.format("%d %s", tracksSize,
                    getString(tracksSize == 1 ? R.string.song : R.string.songs));
            String xTitle = name + " - " + counter;
            getSupportActionBar().setTitle(xTitle);
            return true;
        }

        return false;
    }

    // Ignores id and args and chooses the loader from playlistId. The special ids get their own
    // loaders, and every other value, null included, is passed to TracksLoader.
    @Override
    public Loader<List<Song>> onCreateLoader(int id, Bundle args) {

        // -1 and -2 are special playlists with their own loaders
        if (playlistId != null && playlistId == -1L) {
            return new FavoritesLoader(this);
        }

        if (playlistId != null && playlistId == -2L) {
            return new MediaCursors(this);
        }

        return new TracksLoader(this, null, null, playlistId, null, null, null);

    }

    // The callbacks are raw-typed, so the result is cast to a list, and a null result is treated
    // like an empty one.
    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader loader, Object returnedTracks) {

        List<Song> tracks = (List<Song>) returnedTracks;
        int tracksSize = 0;

        // Count the loaded tracks
        if (tracks != null) {
            tracksSize = tracks.size();
        }

        updateTitle(tracksSize);

        // The empty-state views are looked up on every load rather than kept in fields.
        TextView message = (TextView) findViewById(R.id.empty);

        AppCompatButton btnDelete = (AppCompatButton) findViewById(R.id.btn_delete);
        AppCompatButton btnAdd = (AppCompatButton) findViewById(R.id.btn_add_tracks);

        // Check if empty
        if (tracks == null || tracks.isEmpty()) {

            // An empty result empties the adapter in place, so it keeps its listener and the drag
            // and swipe wrappers for a later non-empty load.
            adapter.setItems(new ArrayList<>());

            // The empty state also tints both buttons with the secondary display color and
            // attaches this activity as their click listener.
            adapter.notifyDataSetChanged();
            message.setText(getString(R.string.no_tracks_found));
            message.setTextColor(DisplayState.getInstance().getSecondaryColor());
            message.setVisibility(View.VISIBLE);
            ViewCompat.setBackgroundTintList(btnDelete, ColorStateList.valueOf(DisplayState.getInstance().getSecondaryColor()));
            ViewCompat.setBackgroundTintList(btnAdd, ColorStateList.valueOf(DisplayState.getInstance().getSecondaryColor()));
            btnAdd.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);

            btnAdd.setOnClickListener(PlaylistTrackActivity.this);
            btnDelete.setOnClickListener(PlaylistTrackActivity.this);

        } else {

            // A non-empty load hides the empty message and both buttons again, so the screen
            // switches back after tracks are added.
            message.setVisibility(View.GONE);

            btnDelete.setVisibility(View.GONE);

            btnAdd.setVisibility(View.GONE);
            // If the adapter is null, a new QueueAdapter and wrapper chain are built and set on
            // the RecyclerView. This adapter gets no ItemActionListener here, unlike the one built
            // in onCreate.
            if (adapter == null) {

                adapter = new QueueAdapter(this, tracks, getPlayback(), this);
                setupAdapter(adapter);
                recyclerView.setAdapter(wrappedAdapter);

            } else {
                adapter.setItems(tracks);

            }
        }


    }

    /**
     * Opens {@link AddTracksToPlaylistActivity} for selecting new tracks
     */
    private void openAddTracks() {
        // Passes the current playlist id so the chooser knows which playlist to add to.
        // ActivityLauncher is given no_app_found as the message resource for when the launch
        // cannot happen.
        Intent intent = new Intent(this, AddTracksToPlaylistActivity.class).putExtra("playlist_id",
                playlistId);

        ActivityLauncher.startActivitySafely(this, intent, R.string.no_app_found);
    }

    /**
     * Hands the ids of the given tracks to the playback with the given modes
     *
     * @param tracks Tracks in list
     * @param action Action code (play now, play next, add to queue, shuffle)
     */
    private void enqueueTracks(List<Song> tracks, int action, int position) {
        // Convert given tracks to ids
        long[] trackIds = MediaQueries.getSongIdsOfList(tracks);

        if (trackIds == null) {
            return;
        }

        MusicUtils.queueTracks(getPlayback(), trackIds, action, position);
    }


    // Same as enqueueTracks, but the position is fixed at 0. It is called with code 0 for play and
    // 3 for shuffle_all.
    private void playTracks(List<Song> tracks, int action) {
        // Convert given tracks to ids
        long[] trackIds = MediaQueries.getSongIdsOfList(tracks);

        if (trackIds == null) {
            return;
        }

        MusicUtils.queueTracks(getPlayback(), trackIds, action, 0);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        // While the adapter is null, every item is consumed without action, the home button
        // included.
        if (adapter == null) {
            return true;
        }
        switch (item.getItemId()) {

            case R.id.playall:
                playAll();
                break;
            case android.R.id.home:
                finish();
                break;
            case R.id.play:
                PlaylistTrackActivity.this.playTracks(PlaylistTrackActivity.this.adapter.getItems(), 0);
                break;
            case R.id.add_to_playlist:
                // Add all songs to playlist (the selection-mode action adds only the selected ones)
                PlaylistDialogHelper.addSongsToPlaylist(this, MediaQueries.getSongIds(adapter.getItems()));
                break;
            case R.id.shuffle_all:
                // Shuffle all tracks
                playTracks(adapter.getItems(), 3);
                break;
            case R.id.remove_duplicate:

                // Reads the playlist's member rows in the provider's default order, keeps the
                // first row for each audio_id and deletes each later one by its member _id. count
                // adds up the rows deleted. For example, audio ids 5, 7, 5, 5 keep rows one and
                // two and delete rows three and four, giving 2.
                AsyncTask<Void, Void, Integer> myTask = new AsyncTask<Void, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Void... params) {
                        String audioIdColumn = "audio_id";
                        String idColumn = "_id";
                        Cursor myCursor = null;

                        long audioId;
                        ContentResolver contentResolver = getContentResolver();
                        String where = null;
                        String[] whereVal = null;
                        myCursor = contentResolver.query(
                                MediaStore.Audio.Playlists.Members.getContentUri("external",
                                        playlistId), new String[]{"audio_id", "_id"
                        }, where, whereVal, null);

                        // A null cursor is reported as zero duplicates removed.
                        if (myCursor == null) {
                            Log.e("count", " " + 0);
                            return 0;
                        }
                        Integer count = 0;
                        // Keeps the first entry of every track and deletes the repeats
                        HashMap<Long, Integer> uniques = new HashMap<Long, Integer>();
                        while (myCursor.moveToNext()) {
                            audioId = myCursor.getLong(
                                    myCursor.getColumnIndex(audioIdColumn));
                            // The map is used only for its keys; the stored value 1 is never read.
                            if (uniques.containsKey(audioId)) {

                                count = count + contentResolver.delete(
                                        MediaStore.Audio.Playlists.Members.getContentUri("external",
                                                playlistId),
                                        idColumn + " = ? ",
                                        new String[]{Long.toString(myCursor.getLong(
                                                myCursor.getColumnIndex(idColumn)))}
                                );
                            } else {
                                uniques.put(audioId, 1);
                            }

                        }
                        // Closed only on this path, after the loop has finished.
                        myCursor.close();
                        Log.e("count", " " + count);
                        return count;

                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        super.onPostExecute(result);


                        // Shows the count from doInBackground, then broadcasts the update action.
                        // The receiver turns that broadcast into reloadTracks, so the list drops
                        // the deleted rows.
                        Toaster.showMessage(PlaylistTrackActivity.this,
                                PlaylistTrackActivity.this.getString(R.string.dup_removed, result),
                                Toast.LENGTH_LONG
                        );


                        Intent intent = new Intent("Main1.UPDATE_PLAYLIST_TRACK");
                        PlaylistTrackActivity.this.sendBroadcast(intent);
                        PlaylistDialogHelper.notifyPlaylistChanged(PlaylistTrackActivity.this);
                    }

                };
                myTask.execute();

                break;

            case R.id.add_to_queue:
                // Add tracks to queue
                enqueueTracks(adapter.getItems(), 2, 2);
                break;

            case R.id.play_next:
                // Place tracks next or playing queue
                enqueueTracks(adapter.getItems(), 1, 1);
                break;
            case R.id.menu_add_song:
                // Bring track list
                openAddTracks();
                break;
            case R.id.menu_sort_by_default:
                // Sort default
                sortTracks(MediaStore.Audio.Playlists.Members.PLAY_ORDER);
                break;

            case R.id.menu_sort_by_az:
                // Title sorts use TITLE_KEY, and the reverse option appends " DESC".
                sortTracks(MediaStore.Audio.Playlists.Members.TITLE_KEY);
                break;
            case R.id.menu_sort_by_za:
                sortTracks(MediaStore.Audio.Playlists.Members.TITLE_KEY + " DESC");
                break;
            case R.id.menu_sort_by_artist:
                sortTracks(MediaStore.Audio.Playlists.Members.ARTIST);
                break;
            case R.id.menu_sort_by_artist_za:
                sortTracks(MediaStore.Audio.Playlists.Members.ARTIST + " DESC");
                break;
            case R.id.menu_sort_by_album:
                sortTracks(MediaStore.Audio.Playlists.Members.ALBUM);
                break;
            case R.id.menu_sort_by_album_za:
                sortTracks(MediaStore.Audio.Playlists.Members.ALBUM + " DESC");
                break;
            case R.id.menu_sort_by_year:
                // Year and duration are offered only in descending order.
                sortTracks(MediaStore.Audio.Playlists.Members.YEAR + " DESC");
                break;
            case R.id.menu_sort_by_duration:
                sortTracks(MediaStore.Audio.Playlists.Members.DURATION + " DESC");
                break;
            case R.id.menu_sort_by_filename:
                sortTracks(MediaStore.Audio.Playlists.Members.DATA);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Stores the given {@link MediaStore} sort order and reloads the tracks
     *
     * @param sortOrder Sort-order value
     */
    private void sortTracks(String sortOrder) {
        // Set sort order
        AppSettings.getInstance(PlaylistTrackActivity.this).putString("playlist_song_sort_order", sortOrder);

        // Restarts the same loader so the new sort order is used. Any order other than PLAY_ORDER
        // also stops drag moves from being written to the playlist.
        getSupportLoaderManager().restartLoader(loaderId, null, this);
    }


    // Inflates four menu resources into one menu, and onOptionsItemSelected handles their ids
    // together.
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.add_song, menu);
        mi.inflate(R.menu.song_sort_by, menu);
        mi.inflate(R.menu.playlist_fragment_menu2, menu);
        mi.inflate(R.menu.remove_duplicate, menu);


        android.view.MenuItem menuItem = menu.findItem(R.id.action_search);

        return true;

    }

    // Releases the three RecyclerView managers, detaches the animator and adapter from the
    // RecyclerView, releases the wrapper chain and clears the adapter. It unregisters the receiver
    // before calling super.
    @Override
    public void onDestroy() {

        if (dragDropManager != null) {
            dragDropManager.release();
            dragDropManager = null;
        }

        if (swipeManager != null) {
            swipeManager.release();
            swipeManager = null;
        }

        if (touchGuardManager != null) {
            touchGuardManager.release();
            touchGuardManager = null;
        }

        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }
        adapter = null;

        unregisterReceiver(playlistReceiver);

        super.onDestroy();
    }

    // If the sliding panel is expanded or anchored, back collapses it and stays on this screen.
    // Only a back press with the panel in another state reaches the parent handler.
    @Override
    public void onBackPressed() {
        if (slidingPanel!= null && (slidingPanel.getPanelState() == PanelState.EXPANDED || slidingPanel.getPanelState() == PanelState.ANCHORED)) {
            slidingPanel.setPanelState(PanelState.COLLAPSED);

            return;
        }

        super.onBackPressed();


    }

}
