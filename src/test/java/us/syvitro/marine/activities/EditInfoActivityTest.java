/*
 * Tests the tag editor EditInfoActivity and the TagWriteTask behind it, on a scanned library whose
 * Morning file and song record are loaded before each test. One test opens the editor by song id,
 * reads each field, edits the title and saves, which shows a purchase dialog that leads to the
 * store without touching the file. Another opens it for an id that is not in the library and waits
 * for a letter placeholder as the cover. The last calls the tag writer directly, reads the tags
 * back from the file with jaudiotagger, and then broadcasts a scan so the library picks up the new
 * title.
 */
package us.syvitro.marine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import us.syvitro.ellipse.R;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.loader.TagWriteTask;
import us.syvitro.marine.model.TrackInfo;
import us.syvitro.model.Song;
import us.syvitro.testing.TestMusic;
import us.syvitro.testing.Ui;
import us.syvitro.util.MediaQueries;

/** The tag editor opened from a song's "details" (J25), its purchase gate (J41) and tag writer. */
@RunWith(RobolectricTestRunner.class)
public class EditInfoActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private File morning;
    /**
     * The MediaStore record of the Morning file, whose id opens the editor and is handed to the
     * tag writer.
     */
    private Song song;

    @Before
    public void scan() throws Exception {
        File dir = new File(context.getFilesDir(), "Music");
        morning = TestMusic.makeLibrary(dir)[0];
        TestMusic.installMediaStore().scan(dir);
        song = MediaQueries.getSongByPath(context, morning.getPath());
    }

    private static String text(EditInfoActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the tags straight from the file on disk, so the assertions see what was written and
     * not what the library holds.
     */
    private static Tag tag(File file) throws Exception {
        return AudioFileIO.read(file).getTag();
    }

    @Test
    public void fieldsShowTheirOwnTagsAndSavingAsksForPro() throws Exception {
        final EditInfoActivity activity = Robolectric.buildActivity(EditInfoActivity.class,
                new Intent(context, EditInfoActivity.class).putExtra("id", song.getId())).setup().get();
        // The fields fill in asynchronously, so the test waits until the title has text before
        // reading any field.
        Ui.waitFor(() -> text(activity, R.id.edit_title_field).length() > 0);
        assertEquals("Morning", text(activity, R.id.edit_title_field));
        assertEquals("Ada Lane", text(activity, R.id.edit_artist_field));
        assertEquals("Harbour Lights", text(activity, R.id.edit_album_field));
        // The album artist field shows Ada Lane, the same as the artist.
        assertEquals("Ada Lane", text(activity, R.id.edit_album_artist_field));
        assertEquals("Jazz", text(activity, R.id.edit_genre_field));
        assertEquals("2001", text(activity, R.id.edit_year_field));
        assertEquals("1", text(activity, R.id.edit_track_field));

        ((EditText) activity.findViewById(R.id.edit_title_field)).setText("Dawn");
        // Saving with a changed title shows the purchase dialog instead of writing the tags.
        shadowOf(activity).clickMenuItem(R.id.save);
        AlertDialog purchase = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(purchase.isShowing());
        purchase.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> true);
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The started intent opens the store page of the package named by pro_package_name.
        assertEquals(Uri.parse("market://details?id=" + activity.getString(R.string.pro_package_name)), store.getData());
        // Nothing was written.
        assertEquals("Morning", tag(morning).getFirst(FieldKey.TITLE));
    }

    @Test
    public void aSongThatIsGoneShowsTheLetterPlaceholder() throws Exception {
        // With text placeholders on, a song without cover art gets a TextDrawable rather than
        // another placeholder image.
        ImageLoader.getInstance(context).setTextPlaceholder(true);
        final EditInfoActivity activity = Robolectric.buildActivity(EditInfoActivity.class,
                new Intent(context, EditInfoActivity.class).putExtra("id", 9999L)).setup().get();
        Ui.waitFor(() -> ((ImageView) activity.findViewById(R.id.albumart)).getDrawable() instanceof TextDrawable);
    }

    @Test
    public void tagWriterPutsEachFieldInItsTagAndTheScanUpdatesTheLibrary() throws Exception {
        TrackInfo edit = new TrackInfo();
        edit.setTitle("Dawn");
        edit.setTrack("4");
        edit.setComment("remastered");
        // Only title, track and comment are set on the TrackInfo; loadInBackground runs on the
        // test thread and returns true when the write succeeds.
        assertTrue((Boolean) new TagWriteTask(context, edit, 0, song, null, null).loadInBackground());

        Tag tag = tag(morning);
        assertEquals("Dawn", tag.getFirst(FieldKey.TITLE));
        assertEquals("4", tag.getFirst(FieldKey.TRACK));
        assertEquals("remastered", tag.getFirst(FieldKey.COMMENT));
        // Fields left unset keep their old value, so the artist is still Ada Lane.
        assertEquals("Ada Lane", tag.getFirst(FieldKey.ARTIST));

        // The scan broadcast makes the library re-read the file; the wait ends once the record
        // returned for the same id has the new title.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(Uri.fromFile(morning)));
        Ui.waitFor(() -> "Dawn".equals(MediaQueries.getSong(context, song.getId()).getTitle()));
    }
}
