/*
 * Robolectric tests that start MainActivity from the package's launch intent on a 360dp by 900dp
 * screen. They tap home-list and library-tab rows by their visible text and check the playback
 * service's queue, playlists, media store rows, music files and the activities started. The main
 * and controller fields are set by launch() and replaced by recreate(). content(), page() and
 * currentPage() all read through main, so they give the screen of the current activity instance
 * only after a launch. row() turns a text into the RecyclerView item that owns it, and tests click
 * that item or its option button. nextStarted() consumes the shadow's queue of started activities
 * in order.
 */
package us.syvitro.marine.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import us.syvitro.ellipse.R;
import us.syvitro.marine.activities.BrowseAlbumActivity;
import us.syvitro.marine.activities.BrowseTrackActivity;
import us.syvitro.marine.activities.MainActivity;
import us.syvitro.marine.activities.ScreenTestBase;
import us.syvitro.marine.helpers.MusicUtils;

/** The library tabs and the home list rows that open them, used from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class LibraryFragmentsTest extends ScreenTestBase {

    /**
     * Set by launch() and replaced by recreate(); stale once the controller recreates the
     * activity.
     */
    private MainActivity main;
    private ActivityController<MainActivity> controller;

    /**
     * Built from getLaunchIntentForPackage so the main screen starts as from the launcher.
     * setup().visible() attaches a visible window so rows are laid out and clickable. Calling it
     * again, as one test does, starts a fresh activity and overwrites both fields.
     */
    private MainActivity launch() throws InterruptedException {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        main = controller.get();
        settle();
        return main;
    }

    /** Recreates the main screen, as turning the phone does. */
    private void recreate() throws InterruptedException {
        // ActivityController.recreate() destroys the activity and builds a new instance from its
        // saved state, so main must be reassigned or later lookups would read the destroyed one.
        main = controller.recreate().get();
        settle();
    }

    private Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the list row showing text under root. */
    private void tapRow(View root, String text) throws InterruptedException {
        row(root, text).performClick();
        settle();
    }

    private static View row(View root, String text) {
        // The view holding the text is climbed until its parent is a RecyclerView, which yields
        // the list item with the click listener and option button. The text must therefore sit
        // inside a RecyclerView item.
        View v = textView(root, text);
        assertNotNull(text, v);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** The page of the library pager holding a fragment of this type. */
    private <T extends Fragment> T page(Class<T> type) {
        // Pager pages are child fragments of the content fragment, and the first of the given type
        // wins. A page the pager has not yet added is not found and raises the AssertionError.
        for (Fragment f : content().getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private Fragment currentPage() {
        ViewPager pager = (ViewPager) content().getView().findViewById(R.id.viewpager);
        // On a FragmentPagerAdapter, instantiateItem for a position whose fragment is already
        // added returns that fragment. This reads the current page without a public getter, and
        // the adapter must be of that type or the cast fails.
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).instantiateItem(pager,
                pager.getCurrentItem()) instanceof Fragment
                ? (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem()) : null;
    }

    private Intent nextStarted() {
        // Each call removes and returns the oldest recorded start, or null when none is left.
        // Robolectric only records started activities, so the main screen stays the one under
        // test.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void allSongsRowOpensTheTabsOnTheSongsListWhereATapPlaysAndTheFabShuffles() throws Exception {
        launch();
        tapRow(content().getView(), "All Songs");

        // "All Songs" swaps the home list for an AdFragment that holds the library pager, opened
        // on the songs tab.
        assertTrue(content() instanceof AdFragment);
        // The seven default tabs: songs, albums, artists, genres, playlists, recent, folders.
        ViewPager pager = (ViewPager) content().getView().findViewById(R.id.viewpager);
        assertEquals(7, pager.getAdapter().getCount());
        assertTrue(currentPage() instanceof SongsFragment);
        List<String> shown = texts(currentPage().getView());
        // The list of shown texts is the failure message, so a missing title shows what was there
        // instead.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Morning", "Evening", "Solo")));

        tapRow(currentPage().getView(), "Solo");
        assertEquals("Solo", service.getTrackName());
        // Tapping one row queues the whole list it is in: three songs, not just the tapped one.
        assertEquals(3, MusicUtils.getQueueSize(service));
        // The recently played tab now lists it.
        assertTrue(texts(page(RecentSongsFragment.class).getView()).contains("Solo"));

        // The shuffle button belongs to the content fragment's view, not to the songs page.
        // Afterwards the queue still holds the same three songs, now playing.
        content().getView().findViewById(R.id.fab).performClick();
        settle();
        assertEquals(3, MusicUtils.getQueueSize(service));
        assertTrue(service.isPlaying());

        // Back returns to the home list, and Back there exits, after recreates too.
        recreate();
        assertTrue(content() instanceof AdFragment);
        main.onBackPressed();
        settle();
        assertTrue(content() instanceof MainAdFragment);
        // The first Back only pops the tabs back to the home list, and the activity is not
        // finishing.
        assertFalse(main.isFinishing());
        recreate();
        assertTrue(content() instanceof MainAdFragment);
        main.onBackPressed();
        // Only Back on the home list finishes the activity, and this holds after a recreate too.
        assertTrue(main.isFinishing());
    }

    @Test
    public void playlistIsCreatedFilledRenamedAndDeletedFromTheLibraryMenus() throws Exception {
        launch();
        // The option button on the home list's PlayList row asks for a name, and the name typed
        // next becomes a new playlist.
        row(content().getView(), "PlayList").findViewById(R.id.optionbutton).performClick();
        typeIntoDialog("Road trip");

        // A list's "Add to playlist" adds that list's songs, from the home list and the tab.
        row(content().getView(), "History").findViewById(R.id.optionbutton).performClick();
        // The "Add to playlist" item from the History row's menu, with "Road trip" picked in the
        // chooser, puts all three History songs into that playlist.
        clickPopupItem(main, main.getString(R.string.add_to_playlist));
        pickInChooser("Road trip");
        assertEquals(3, playlistMembers("Road trip").size());
        tapRow(content().getView(), "PlayList");
        // From the PlayList tab, Road trip's own menu copies its songs into a new playlist, named
        // "Copy" in the dialog.
        row(currentPage().getView(), "Road trip").findViewById(R.id.optionbutton).performClick();
        clickPopupItem(main, main.getString(R.string.add_to_playlist));
        pickInChooser("New playlist");
        typeIntoDialog("Copy");
        // List equality compares order as well as members.
        assertEquals(playlistMembers("Road trip"), playlistMembers("Copy"));

        // Back returns to the home list, which also lists each playlist as a row with its own
        // menu.
        main.onBackPressed();
        settle();
        row(content().getView(), "Copy").findViewById(R.id.optionbutton).performClick();
        clickPopupItem(main, main.getString(R.string.menu_rename_playlist));
        typeIntoDialog("Night drive");
        row(content().getView(), "Night drive").findViewById(R.id.optionbutton).performClick();
        // Delete asks for confirmation, and the positive button of the newest dialog confirms it.
        clickPopupItem(main, main.getString(R.string.delete));
        ((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        settle();
        assertFalse(texts(content().getView()).contains("Night drive"));
        // Only the deleted playlist goes; the one it was copied from stays.
        assertTrue(texts(content().getView()).contains("Road trip"));
    }

    @Test
    public void songMenuHidesTheSongAndSearchesOtherAppsForIt() throws Exception {
        launch();
        tapRow(content().getView(), "All Songs");
        View songs = page(SongsFragment.class).getView();

        row(songs, "Evening").findViewById(R.id.optionbutton).performClick();
        clickPopupItem(main, main.getString(R.string.add_to_blacklist));
        // The blacklisted song leaves the list at once.
        assertFalse(texts(songs).contains("Evening"));
        // Still hidden when the list is loaded again.
        main.sendBroadcast(new Intent("MusicService.REFRESH"));
        // After the refresh broadcast reloads the list, Evening is still missing while Morning
        // remains, so the hide is stored and not only applied to the current view.
        settle();
        assertFalse(texts(songs).contains("Evening"));
        assertTrue(texts(songs).contains("Morning"));

        row(songs, "Morning").findViewById(R.id.optionbutton).performClick();
        clickPopupItem(main, main.getString(R.string.action_search));
        // The search is wrapped in a chooser, so the media search intent is read from its
        // EXTRA_INTENT.
        Intent chooser = nextStarted();
        Intent search = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.INTENT_ACTION_MEDIA_SEARCH, search.getAction());
        assertEquals("Morning", search.getStringExtra(MediaStore.EXTRA_MEDIA_TITLE));
        assertEquals("Ada Lane", search.getStringExtra(MediaStore.EXTRA_MEDIA_ARTIST));
    }

    @Test
    public void songMenuPlaysQueuesAddsToAPlaylistAndOpensTheSongsPages() throws Exception {
        launch();
        tapRow(content().getView(), "All Songs");
        View songs = page(SongsFragment.class).getView();
        int[] items = {R.string.play, R.string.add_to_queue, R.string.play_next};
        String[] titles = {"Morning", "Solo", "Evening"};
        for (int i = 0; i < items.length; i++) {
            row(songs, titles[i]).findViewById(R.id.optionbutton).performClick();
            // Trace: Play on Morning starts a queue with Morning. "Add to queue" appends Solo.
            // "Play next" puts Evening right after the playing song, ahead of Solo. That gives
            // Morning, Evening, Solo.
            clickPopupItem(main, main.getString(items[i]));
        }
        org.junit.Assert.assertArrayEquals(new long[]{idOf("Morning"), idOf("Evening"), idOf("Solo")},
                MusicUtils.getQueue(service));

        row(songs, "Solo").findViewById(R.id.optionbutton).performClick();
        clickPopupItem(main, main.getString(R.string.add_to_playlist));
        pickInChooser("New playlist");
        typeIntoDialog("Mine");
        // The new playlist gets only the song whose menu was used.
        assertEquals(java.util.Collections.singletonList(idOf("Solo")), playlistMembers("Mine"));

        long albumId;
        long artistId;
        // Solo's album and artist ids come straight from the media store to compare with the
        // extras the menu items send.
        try (android.database.Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"album_id", "artist_id"}, "title = ?", new String[]{"Solo"}, null)) {
            c.moveToFirst();
            albumId = c.getLong(0);
            artistId = c.getLong(1);
        }
        row(songs, "Solo").findViewById(R.id.optionbutton).performClick();
        clickPopupItem(main, main.getString(R.string.details));
        // Details, Go to album and Go to artist each start an activity keyed by an id extra, and
        // -1 as the default makes a missing extra fail.
        assertEquals(idOf("Solo"), nextStarted().getLongExtra("id", -1));
        row(songs, "Solo").findViewById(R.id.optionbutton).performClick();
        clickPopupItem(main, main.getString(R.string.go_album));
        assertEquals(albumId, nextStarted().getLongExtra("album_id", -1));
        row(songs, "Solo").findViewById(R.id.optionbutton).performClick();
        clickPopupItem(main, main.getString(R.string.go_artist));
        assertEquals(artistId, nextStarted().getLongExtra("artist_id", -1));
    }

    @Test
    public void songMenuSharesSetsTheRingtoneAndDeletes() throws Exception {
        launch();
        tapRow(content().getView(), "All Songs");
        View songs = page(SongsFragment.class).getView();

        row(songs, "Morning").findViewById(R.id.optionbutton).performClick();
        clickPopupItem(main, main.getString(R.string.share));
        android.app.Dialog choices = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Share opens a dialog of options. The "Share as text" label is climbed to its first
        // clickable ancestor, since the text view itself takes no clicks.
        View option = textView(choices.getWindow().getDecorView(), "Share as text");
        while (!option.isClickable()) option = (View) option.getParent();
        option.performClick();
        settle();
        // The ACTION_SEND intent arrives wrapped in a chooser. Only the start of its text, the
        // name and artist lines, is checked.
        Intent text = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).startsWith("Name : Morning\nArtist: Ada Lane\n"));

        // With "modify system settings" allowed (the manifest asks for it), the song becomes the
        // ringtone.
        row(songs, "Morning").findViewById(R.id.optionbutton).performClick();
        clickPopupItem(main, main.getString(R.string.ringtone));
        // The ringtone setting must hold Morning's media store content URI, the audio URI with its
        // id appended.
        assertEquals(android.content.ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                idOf("Morning")).toString(),
                android.provider.Settings.System.getString(app.getContentResolver(), android.provider.Settings.System.RINGTONE));
        // The success toast's format string gets the song title.
        assertEquals(String.format(main.getString(R.string.set_ringtone_success), "Morning"),
                ShadowToast.getTextOfLatestToast());

        // The file behind Solo, in the music folder under the app's files directory; deleting the
        // song must remove it as well as its row.
        File solo = new File(new File(app.getFilesDir(), "Music"), "Solo.mp3");
        row(songs, "Solo").findViewById(R.id.optionbutton).performClick();
        clickPopupItem(main, main.getString(R.string.delete));
        com.afollestad.materialdialogs.MaterialDialog confirm =
                (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        settle();
        assertFalse(solo.exists());
        assertFalse(texts(songs).contains("Solo"));
    }

    @Test
    public void longPressSelectsAnAlbumWhoseSongsTheActionBarQueues() throws Exception {
        launch();
        tapRow(content().getView(), "All Songs");
        View albums = page(AlbumsFragment.class).getView();

        // A long press on an album row starts a selection, and the action bar then offers "add to
        // queue".
        row(albums, "Quiet Roads").performLongClick();
        settle();
        // Searched from the decor view; actionItem yields null while the action bar is hidden.
        android.support.v7.view.menu.ActionMenuItemView queue = actionItem(main.getWindow().getDecorView(),
                R.string.add_to_queue);
        assertNotNull(queue);
        queue.performClick();
        settle();
        // Quiet Roads holds only Solo, so queueing the selected album leaves exactly one song, and
        // it is current.
        assertEquals(1, MusicUtils.getQueueSize(service));
        assertEquals(idOf("Solo"), MusicUtils.getCurrentSongId(service));
        // The action ends the selection.
        assertNull(actionItem(main.getWindow().getDecorView(), R.string.add_to_queue));
    }

    @Test
    public void albumPageSelectionDeletesAndQueuesOnlyTheSelectedSong() throws Exception {
        // Evening's album id from the media store addresses the album page for Morning and
        // Evening, which is started on its own.
        long albumId;
        try (android.database.Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"album_id"}, "title = ?", new String[]{"Evening"}, null)) {
            c.moveToFirst();
            albumId = c.getLong(0);
        }
        long morning = idOf("Morning");
        // Started directly with the album extras instead of through the albums tab.
        BrowseTrackActivity page = start(BrowseTrackActivity.class, new Intent(app, BrowseTrackActivity.class)
                .putExtra("album_id", albumId).putExtra("album", "Harbour Lights").putExtra("artist", "Ada Lane"));
        View list = page.findViewById(R.id.recyclerview_items);
        File evening = new File(new File(app.getFilesDir(), "Music"), "02 Evening.mp3");

        row(list, "Morning").performLongClick();
        settle();
        actionItem(page.getWindow().getDecorView(), R.string.add_to_queue).performClick();
        settle();
        assertEquals(1, MusicUtils.getQueueSize(service));
        // Queueing the one selected song puts only Morning in the queue, at index 0.
        assertEquals(morning, MusicUtils.getQueue(service)[0]);

        // A new long press starts a fresh selection holding only Evening, since queueing ended the
        // earlier one.
        row(list, "Evening").performLongClick();
        settle();
        // Delete sits in the action bar's overflow menu.
        java.util.ArrayList<View> more = new java.util.ArrayList<>();
        // The overflow button has no text, so it is found by its content description.
        page.getWindow().getDecorView().findViewsWithText(more,
                page.getString(R.string.abc_action_menu_overflow_description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        more.get(0).performClick();
        settle();
        clickPopupItem(page, page.getString(R.string.delete));
        // Only the selected song is deleted: its file goes and Morning's stays.
        assertFalse(evening.exists());
        assertTrue(new File(new File(app.getFilesDir(), "Music"), "01 Morning.mp3").exists());
        try (android.database.Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title"}, "album_id = " + albumId, null, null)) {
            // The media store keeps one row for the album, for Morning.
            assertEquals(1, c.getCount());
        }
        // The queue still holds Morning alone, since Evening was never queued.
        assertEquals(1, MusicUtils.getQueueSize(service));
    }

    /**
     * Depth-first search for a visible action-bar button whose menu item id equals id.
     */
    private static android.support.v7.view.menu.ActionMenuItemView actionItem(View v, int id) {
        // A view that is not VISIBLE hides its whole subtree, so a hidden action bar counts as no
        // button, which the long-press test relies on.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof android.support.v7.view.menu.ActionMenuItemView
                && ((android.support.v7.view.menu.ActionMenuItemView) v).getItemData().getItemId() == id) {
            return (android.support.v7.view.menu.ActionMenuItemView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.support.v7.view.menu.ActionMenuItemView found = actionItem(((android.view.ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void albumArtistAndGenreRowsOpenTheirPages() throws Exception {
        launch();
        tapRow(content().getView(), "All Songs");

        // Robolectric records started activities without running them, so the main screen stays in
        // place and each tab is tapped in turn.
        tapRow(page(AlbumsFragment.class).getView(), "Harbour Lights");
        Intent album = nextStarted();
        assertEquals(BrowseTrackActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("Harbour Lights", album.getStringExtra("album"));
        assertTrue(album.getLongExtra("album_id", -1) > 0);

        tapRow(page(ArtistsFragment.class).getView(), "Ben Ortiz");
        Intent artist = nextStarted();
        assertEquals(BrowseAlbumActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals("Ben Ortiz", artist.getStringExtra("artist"));
        assertTrue(artist.getLongExtra("artist_id", -1) > 0);

        tapRow(page(GenreListFragment.class).getView(), "Jazz");
        Intent genre = nextStarted();
        assertEquals(BrowseTrackActivity.class.getName(), genre.getComponent().getClassName());
        assertEquals("Jazz", genre.getStringExtra("genre"));
        // Jazz is expected to have two songs, sent as "no_of_songs".
        assertEquals(2, genre.getIntExtra("no_of_songs", -1));
    }

    @Test
    public void foldersAndPlayListRowsOpenTheirTabsAndAListMenuPlaysItsSongs() throws Exception {
        // The folder browser starts at the folder the user set as initial.
        app.getSharedPreferences("ignore", Context.MODE_PRIVATE).edit()
                .putString("initial_dir", app.getFilesDir().getPath()).commit();
        // The folder browser's starting folder is written with commit(), so it is stored before
        // the main screen starts.
        launch();

        // History's menu: Play queues the songs of that list.
        row(content().getView(), "History").findViewById(R.id.optionbutton).performClick();
        // Play from the History row's menu queues all three songs of that list.
        clickPopupItem(main, main.getString(R.string.play));
        assertEquals(3, MusicUtils.getQueueSize(service));

        tapRow(content().getView(), "Folders");
        assertTrue(currentPage() instanceof FolderFragment);
        tapRow(currentPage().getView(), "Music");
        Intent folder = nextStarted();
        assertEquals(BrowseTrackActivity.class.getName(), folder.getComponent().getClassName());
        // The starting folder lists "Music", and tapping it opens a track page with that folder's
        // full path.
        assertEquals(new File(app.getFilesDir(), "Music").getPath(), folder.getStringExtra("folder_path"));

        // Launching again gives a fresh main screen on the home list, replacing the one left on
        // the folders tab.
        launch();
        tapRow(content().getView(), "PlayList");
        assertTrue(currentPage() instanceof PlaylistFragment);
        tapRow(currentPage().getView(), "Favourite");
        Intent favourites = nextStarted();
        assertEquals(BrowseTrackActivity.class.getName(), favourites.getComponent().getClassName());
        // The built-in Favourite list opens with playlist id -1, and the default of 0 makes a
        // missing extra fail.
        assertEquals(-1, favourites.getLongExtra("playlist_id", 0));
    }
}
