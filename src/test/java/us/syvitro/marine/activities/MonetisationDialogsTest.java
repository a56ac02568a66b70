/*
 * Runs on ScreenTestBase, so each test starts with the library scanned, storage granted and the
 * music service bindable. The tests check that the home and song-list fragments each carry a shown
 * BannerAdView and that two back presses finish the activity. They check that the purchase dialog
 * raised by saving in EditInfoActivity records Later and Never in the "app_purchase" preferences
 * without enabling the pro version. Deleting a song the app cannot write must lead to an SD-card
 * access dialog, a document-tree picker, a refusal of a non-root folder and the storing of a root.
 * Launching with write permission denied must explain, request, explain again on denial and
 * broadcast a refresh on grant.
 */
package us.syvitro.marine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.admobadlib.BannerAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import us.syvitro.ellipse.R;
import us.syvitro.marine.fragments.AdFragment;
import us.syvitro.marine.fragments.MainAdFragment;
import us.syvitro.testing.Ui;
import us.syvitro.util.AppSettings;

/** Banners and the exit ad (J40), the purchase dialog (J41), the storage-permission and SD-card access dialogs (J37). */
@RunWith(RobolectricTestRunner.class)
public class MonetisationDialogsTest extends ScreenTestBase {

    /**
     * isShown is true only if the banner and every ancestor are visible and attached, so a hidden
     * container fails this as well.
     */
    private static void assertBannerShown(Fragment fragment) {
        View banner = fragment.getView().findViewById(R.id.adView);
        assertTrue(banner instanceof BannerAdView);
        assertTrue(banner.isShown());
    }

    @Test
    public void bannersShowOnTheLibraryAndBackFromItExitsWithoutAnAd() throws Exception {
        MainActivity activity = start(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(home instanceof MainAdFragment);
        assertBannerShown(home);

        // textView returns null if the label is not shown. The loop then climbs to the view whose
        // parent is the RecyclerView, the row itself, and the click goes there.
        View row = textView(home.getView(), "All Songs");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        settle();
        Fragment songs = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // After the tap, the container holds the song list, which must also be an AdFragment with
        // its own banner.
        assertTrue(songs instanceof AdFragment);
        assertBannerShown(songs);

        // Back returns to the library, and back again exits: the exit ad is never ready.
        activity.onBackPressed();
        settle();
        // The first back only pops the song list, so the activity stays.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // The second back finishes the activity straight away.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void purchaseLaterAndNeverStoreTheirChoiceAndLeaveTheAppUnpaid() throws Exception {
        EditInfoActivity activity = start(EditInfoActivity.class,
                new Intent(app, EditInfoActivity.class).putExtra("id", idOf("Morning")));

        // Saving the edited song is what raises the purchase dialog.
        shadowOf(activity).clickMenuItem(R.id.save);
        AlertDialog later = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is the purchase_message string formatted with the app's name.
        assertEquals(activity.getString(R.string.purchase_message, activity.getString(R.string.app_name)),
                ((TextView) later.findViewById(android.R.id.message)).getText().toString());
        // The neutral button is Later.
        later.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        // Later dismisses the dialog without setting dontshowagain, so the next save shows it
        // again.
        assertFalse(later.isShowing());
        // Nothing was counted under "apprater", so Later stores 0 - 4.
        assertEquals(-4, app.getSharedPreferences("app_purchase", 0).getLong("launch_count", 0));

        shadowOf(activity).clickMenuItem(R.id.save);
        AlertDialog never = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button is Never.
        never.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(never.isShowing());
        assertTrue(app.getSharedPreferences("app_purchase", 0).getBoolean("dontshowagain", false));
        // Declining does not unlock anything: the pro flag stays off.
        assertFalse(AppSettings.getInstance(activity).isProVersion());
    }

    @Test
    public void deletingAnUnwritableSongAsksForTheSdCardRootAndStoresIt() throws Exception {
        // Looks up the album holding "Solo" so the album track screen can be opened on it;
        // moveToFirst is assumed to succeed.
        long albumId;
        try (Cursor c = app.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"album_id"},
                "title = ?", new String[]{"Solo"}, null)) {
            c.moveToFirst();
            albumId = c.getLong(0);
        }
        BrowseTrackActivity activity = start(BrowseTrackActivity.class,
                new Intent(app, BrowseTrackActivity.class).putExtra("album_id", albumId)
                        .putExtra("album", "Quiet Roads").putExtra("artist", "Ben Ortiz"));
        // The file is out of the app's reach, as on a card it may not write to (File.canWrite is
        // false for it either way).
        assertTrue(new File(app.getFilesDir(), "Music/Solo.mp3").delete());

        RecyclerView list = activity.findViewById(R.id.recyclerview_items);
        Ui.layout(list);
        // Opens the overflow of the row at adapter position 1, chooses Delete in its popup, and
        // confirms with the positive button on the following line.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.optionbutton).performClick();
        Ui.clickPopupItem(activity, R.string.delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        settle();

        // The failed delete leads to the SD-card dialog, whose message names the volume as
        // "External Sdcard".
        MaterialDialog sd = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.sd_card_access_title), sd.getTitleView().getText().toString());
        assertEquals(activity.getString(R.string.sd_card_access_message, "External Sdcard"),
                sd.getContentView().getText().toString());
        sd.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        // Accepting starts a document-tree picker for a result, with request code 100.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertEquals(100, picker.requestCode);

        // The tree's document id continues past the colon into a folder, so it names a folder
        // rather than the volume root. The screen answers with a toast and stores nothing.
        Uri folder = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3AMusic");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(folder));
        assertEquals(activity.getString(R.string.error_root_directory_not_selected), ShadowToast.getTextOfLatestToast());
        assertNull(AppSettings.getInstance(activity).getString2("external_sd_uri", null));

        // A tree ending at the colon is a volume root. It is returned with read and write grant
        // flags and stored unchanged under external_sd_uri.
        Uri root = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(root)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        assertEquals(root.toString(), AppSettings.getInstance(activity).getString2("external_sd_uri", null));
    }

    /**
     * Scans every dialog shown so far and returns the first one that is a MaterialDialog, still
     * showing, and titled with the storage-permission title. Returns null if none is found.
     */
    private MaterialDialog storageDialog() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof MaterialDialog && d.isShowing() && app.getString(R.string.storage_permission_title)
                    .contentEquals(((MaterialDialog) d).getTitleView().getText())) return (MaterialDialog) d;
        }
        return null;
    }

    @Test
    public void launchWithoutStorageAsksExplainsAgainOnDenialAndRefreshesOnGrant() throws Exception {
        // Only write is denied; read remains granted from the base setup.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // If no such dialog is showing, this is null and the next line throws.
        MaterialDialog ask = storageDialog();
        assertEquals(app.getString(R.string.storage_permission_message), ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        // The request goes out with code 2 and lists the write permission first.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // The result callback is called directly with DENIED, in place of the system's permission
        // response.
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        settle();
        MaterialDialog again = storageDialog();
        // A new dialog instance is showing, not the first one still open.
        assertTrue(again != null && again != ask);
        assertTrue(AppSettings.getInstance(activity).isPermissionDenied());
        // While permission is denied, no refresh broadcast has been sent.
        assertFalse(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "MusicService.REFRESH".equals(i.getAction())));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The shadow grant comes before the callback, so any permission check made inside the
        // callback also sees it granted.
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        // The grant triggers the refresh broadcast, and the activity reports itself initialized.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "MusicService.REFRESH".equals(i.getAction())));
        assertTrue(activity.isInitialized());
    }
}
