package us.syvitro.ellipse;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import artworkservice.ArtworkServiceStub;
import us.syvitro.marine.activities.MainActivity;
import us.syvitro.marine.service.MusicService;
import us.syvitro.testing.TestMusic;

/**
 * The program's start: runs the app in its Robolectric host with the music of a folder.
 * <pre>
 *   mvn -B test -Dtest=Launcher -Dmusic.dir=DIR -Dlauncher.out=FILE
 * </pre>
 * It does what the device would: indexes music.dir into the media store stand-in (without
 * music.dir, a folder of three tagged songs it makes), grants the storage permission, tells the
 * MediaPlayer shadow each song's length, runs the artwork service stand-in on a loopback port
 * (images from artwork.dir, default music.dir) and starts MainActivity through its launcher intent.
 * It prints the view tree and writes FILE (the main screen) as a PNG, then, as a user would, opens
 * the drawer (FILE-drawer.png), settings and the equalizer from their drawer rows
 * (FILE-settings.png, FILE-equalizer.png), the library tabs from the "All Songs" row
 * (FILE-songs.png), the tag editor from the first song's menu (FILE-tageditor.png) and, after
 * "Play all" from the toolbar menu, the player panel from the drawer's "Now playing" row
 * (FILE-panel.png). (Not a test: its name matches none of Surefire's test patterns.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    private final Application app = RuntimeEnvironment.getApplication();
    private ArtworkServiceStub artworkService;

    @Test
    public void launch() throws Exception {
        String out = System.getProperty("launcher.out", "target/launcher.png");
        if (out.endsWith(".png")) {
            out = out.substring(0, out.length() - 4);
        }

        File musicDir;
        String given = System.getProperty("music.dir", "");
        if (given.isEmpty()) {
            musicDir = new File(app.getFilesDir(), "Music");
            TestMusic.makeLibrary(musicDir);
            image(new File(musicDir, "Ben Ortiz.png"), 0xff8a4b2a);
            image(new File(musicDir, "Ben Ortiz - Quiet Roads.png"), 0xff2a8a5b);
        } else {
            musicDir = new File(given).getAbsoluteFile();
        }
        int songs = TestMusic.installMediaStore().scan(musicDir);
        System.out.println("scanned " + songs + " songs in " + musicDir);

        // The storage permission the user grants at the first start.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The MediaPlayer shadow plays nothing; it learns each song's length (read from the
        // file's tags by the media scanner stand-in).
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION}, null, null, null)) {
            while (c.moveToNext()) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c.getString(0)),
                        new ShadowMediaPlayer.MediaInfo(c.getInt(1), 0));
            }
        }

        File artworkDir = new File(System.getProperty("artwork.dir", musicDir.getPath()));
        artworkService = ArtworkServiceStub.start(artworkDir, 0);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("artwork_service_url", artworkService.getBaseUrl()).apply();
        System.out.println("artwork service at " + artworkService.getBaseUrl() + " serving " + artworkDir);

        // The system creates the playback service when the activity binds to it.
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(app, MusicService.class)));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher intent: " + launch);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        settle(root);

        dump(root, "");
        save(root, out + ".png");

        // The drawer: the toolbar's menu button.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(root);
        System.out.println("drawer open: " + activity.isDrawerOpen());
        save(root, out + "-drawer.png");

        // Settings and the equalizer: their drawer rows (positions 4 and 5; 0 is the header).
        tapDrawerRow(activity, 4);
        openStarted(activity, out + "-settings.png");
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(root);
        tapDrawerRow(activity, 5);
        openStarted(activity, out + "-equalizer.png");

        // The library tabs: the "All Songs" row of the main screen.
        RecyclerView library = (RecyclerView) root.findViewById(R.id.songslist);
        rowWithText(library, "All Songs").performClick();
        settle(root);
        dump(root, "");
        save(root, out + "-songs.png");

        // The tag editor: "Details" in the first song's menu.
        RecyclerView songList = (RecyclerView) activity.getSupportFragmentManager().findFragmentById(R.id.container)
                .getView().findViewById(R.id.songslist);
        songList.getChildAt(0).findViewById(R.id.optionbutton).performClick();
        settle(root);
        ListView menu = (ListView) find(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
        View details = rowWithText(menu, app.getString(R.string.details));
        int position = menu.getFirstVisiblePosition() + menu.indexOfChild(details);
        menu.performItemClick(details, position, menu.getItemIdAtPosition(position));
        settle(root);
        openStarted(activity, out + "-tageditor.png");

        // The player panel: "Play all" from the toolbar's overflow menu, then the drawer's
        // "Now playing" row.
        shadowOf(activity).clickMenuItem(R.id.playall);
        settle(root);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(root);
        tapDrawerRow(activity, 1);
        dump(root, "");
        save(root, out + "-panel.png");
    }

    /** Starts the activity the main screen last asked for, as the system would, and writes its PNG. */
    private static void openStarted(MainActivity activity, String png) throws Exception {
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("started " + next);
        Activity started = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().visible().get();
        View startedRoot = started.getWindow().getDecorView();
        settle(startedRoot);
        dump(startedRoot, "");
        save(startedRoot, png);
    }

    /** The child of list (a row) that shows text somewhere inside it. */
    private static View rowWithText(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new IllegalStateException("no row shows \"" + text + "\"");
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a row of the open drawer; the drawer closes and then runs the row's action. */
    private static void tapDrawerRow(MainActivity activity, int position) throws InterruptedException {
        Fragment drawer = activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        ListView rows = (ListView) drawer.getView();
        rows.performItemClick(rows.getChildAt(position - rows.getFirstVisiblePosition()), position,
                rows.getItemIdAtPosition(position));
        settle(activity.getWindow().getDecorView());
    }

    @After
    public void stopArtworkService() {
        if (artworkService != null) {
            artworkService.stop();
        }
    }

    /**
     * Lets the loaders' background threads finish and runs what they post, advancing the clock
     * 3 s, and draws the window after each step as the display would (sliding drawers and panels
     * move on draws).
     */
    private static void settle(View root) throws InterruptedException {
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            root.draw(new Canvas(frame));
            Thread.sleep(20);
        }
    }

    private static void image(File file, int color) throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, color);
            }
        }
        ImageIO.write(image, "png", file);
    }

    private static void save(View view, String name) throws Exception {
        File file = new File(name).getAbsoluteFile();
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("wrote " + file + " (" + view.getWidth() + "x" + view.getHeight() + ")");
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() == View.GONE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID && (v.getId() >>> 24) != 0) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(v.getId());
            }
        }
        line.append(' ').append(v.getWidth()).append('x').append(v.getHeight());
        if (v.getVisibility() == View.INVISIBLE) {
            line.append(" invisible");
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
