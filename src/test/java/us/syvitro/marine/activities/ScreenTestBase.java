/*
 * Base class for screen tests. Before each test it builds and scans the TestMusic library and
 * grants both storage permissions. It registers each song's duration with ShadowMediaPlayer and
 * creates MusicService, registering its binder so that any bindService to that component gets it.
 * Static helpers start activities, let queued work run (settle), drive animations by drawing, and
 * find views, dialog inputs and popup items. Several helpers act on the latest dialog or the
 * newest window, so call them right after the step that opens it.
 */
package us.syvitro.marine.activities;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import us.syvitro.marine.service.MusicService;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.testing.TestMusic;

/**
 * What the screens find on a device: the three TestMusic songs in the media store stand-in, the
 * storage permission granted, and the playback service the screens bind to.
 */
public abstract class ScreenTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Client over the binder of the MusicService created in setUpDevice; tests read playback state
     * from it, for example the current track name.
     */
    protected IMusicService service;

    @Before
    public void setUpDevice() throws Exception {
        File dir = new File(app.getFilesDir(), "Music");
        TestMusic.makeLibrary(dir);
        TestMusic.installMediaStore().scan(dir);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every scanned song's path is registered with its stored duration and zero preparation
        // delay, so the shadow player can prepare any of them.
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION}, null, null, null)) {
            while (c.moveToNext()) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c.getString(0)),
                        new ShadowMediaPlayer.MediaInfo(c.getInt(1), 0));
            }
        }
        // The system creates the service when a screen binds to it.
        MusicService created = Robolectric.buildService(MusicService.class).create().get();
        // The binder comes from the already created service. Registering it under the service's
        // component makes an activity's bindService receive this binder and so share the service
        // the test reads.
        IBinder binder = created.onBind(new Intent(app, MusicService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), binder);
        service = IMusicService.MusicServiceStub.asInterface(binder);
    }

    /**
     * setup runs create, start, postCreate and resume. visible attaches the window so views can be
     * shown and measured, then settle runs the work those steps queued.
     */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        settle();
        return activity;
    }

    /** Lets the loaders' threads finish and runs what they post. */
    protected static void settle() throws InterruptedException {
        // Twelve rounds advance the main looper's clock 100 ms each, 1.2 s in all. The 15 ms real
        // sleeps give background loader threads time to post results, which the next round then
        // runs.
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(15);
        }
    }

    /**
     * Runs the screen's animations (the drawer slides as it is drawn) by drawing it frame by frame
     * while the clock advances.
     */
    protected static void animate(Activity activity) throws InterruptedException {
        // Bitmap.createBitmap rejects a zero size, so each side is at least 1 pixel even before
        // the decor view has been laid out.
        View root = activity.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                        android.graphics.Bitmap.Config.ARGB_8888));
        // 40 frames 20 ms apart cover 800 ms of clock time; drawing each frame is what advances
        // the running view animations.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.draw(canvas);
        }
        settle();
    }

    /**
     * Returns the first song with that exact title; an unknown title leaves the cursor empty and
     * getLong throws.
     */
    protected long idOf(String title) {
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "title = ?", new String[]{title}, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /** Types text into the open input dialog and confirms it. */
    protected static void typeIntoDialog(String text) throws InterruptedException {
        // The latest dialog must be a MaterialDialog with an input field, or the cast or
        // getInputEditText fails.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
    }

    /** Picks the entry reading text in the open "Add to playlist" chooser. */
    protected static void pickInChooser(String text) throws InterruptedException {
        RecyclerView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // The dialog's list is measured and laid out at 1000 by 1000 so its rows exist as children
        // before the search.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Climbs from the matching text to the row that is a direct child of the list, and clicks
        // that.
        View row = textView(list, text);
        while (row.getParent() != list) row = (View) row.getParent();
        row.performClick();
        settle();
    }

    /** The song ids of the playlist called name, in play order. */
    protected List<Long> playlistMembers(String name) {
        // The playlist is found by its name (first match), and its members are sorted by
        // play_order.
        List<Long> ids = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "name = ?", new String[]{name}, null)) {
            c.moveToFirst();
            try (Cursor m = app.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external",
                    c.getLong(0)), new String[]{"audio_id"}, null, null, "play_order")) {
                while (m.moveToNext()) ids.add(m.getLong(0));
            }
        }
        return ids;
    }

    /** The texts of the shown text views under root, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /**
     * Parent before children, so order follows the view tree. An invisible or gone view hides its
     * whole subtree, and empty texts are skipped.
     */
    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The shown text view with this text under root. */
    protected static TextView textView(View root, String text) {
        // Returns the first match in the same tree order; hidden subtrees are skipped.
        // contentEquals compares against the CharSequence, so styled text matches by its
        // characters.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the item of the open popup menu that reads text. */
    protected static void clickPopupItem(Activity activity, String text) throws InterruptedException {
        // The last view added to the window manager is taken as the popup, so this must be called
        // while the popup is the newest window.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        List<View> views = windows.getViews();
        ListView list = listIn(views.get(views.size() - 1));
        assertNotNull("no popup list", list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only adapter items that are MenuItems are matched, by title; the click passes a null
            // view with the item's position and id.
            if (item instanceof android.view.MenuItem && text.contentEquals(((android.view.MenuItem) item).getTitle())) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                settle();
                return;
            }
        }
        // Reached when no item's title matches.
        throw new AssertionError("no popup item " + text);
    }

    /**
     * Returns the first ListView in tree order, or null.
     */
    private static ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps a row of the activity's drawer list as the user would; the drawer closes first. */
    protected static void clickRow(Activity activity, AdapterView<?> list, int position) throws InterruptedException {
        // getChildAt takes an on-screen index, so the adapter position is reduced by the first
        // visible position. For example, position 5 with first visible 3 uses child 2.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        animate(activity);
    }
}
