package us.syvitro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Dialog helpers driven through real material dialogs, and the formatting rules lists show. */
@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    private static AppCompatActivity startActivity() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        return controller.setup().get();
    }

    private static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void confirmCallbackRunsOnlyOnPositiveButton() {
        AppCompatActivity activity = startActivity();
        final List<DialogAction> results = new ArrayList<>();
        DialogUtils.ResultCallback callback = new DialogUtils.ResultCallback() {
            @Override
            public void onResult(DialogAction action) {
                results.add(action);
            }
        };

        DialogUtils.showConfirmDialog(activity, "Blue Album", callback);
        MaterialDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.getContentView().getText().toString().contains("Blue Album"));
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(results.isEmpty());

        DialogUtils.showConfirmDialog(activity, "Blue Album", callback);
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(1, results.size());
        assertEquals(DialogAction.POSITIVE, results.get(0));
    }

    @Test
    public void sdCardDialogOpensTreePickerOnlyOnPositiveButton() {
        AppCompatActivity activity = startActivity();

        AppUtils.showSdCardPermissionDialog(activity, "/storage/1234-ABCD");
        latestDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        AppUtils.showSdCardPermissionDialog(activity, "/storage/1234-ABCD");
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started =
                shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, started.intent.getAction());
        assertEquals(100, started.requestCode);
    }

    @Test
    public void nothingIsShownForAFinishingActivity() {
        AppCompatActivity activity = startActivity();
        PopupMenu popup = new PopupMenu(activity, new View(activity));
        activity.finish();

        assertFalse(DialogUtils.showPopupSafely(activity, popup));
        MaterialDialog dialog = new MaterialDialog.Builder(activity).content("x").build();
        DialogUtils.showDialogSafely(activity, dialog);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void formatsDurationsAndFileSizes() {
        assertEquals("0:00", FormatUtils.formatDuration(999));
        assertEquals("3:05", FormatUtils.formatDuration(185000));
        assertEquals("59:59", FormatUtils.formatDuration(3599999));
        assertEquals("1:02:05", FormatUtils.formatDuration(3725000L));
        assertEquals("512 B", FormatUtils.formatBytes(512));
        assertEquals("1.5 MB", FormatUtils.formatBytes(1572864));
        assertEquals("44.1 kHz 320 kbps",
                FormatUtils.formatFrequency(44100) + " " + FormatUtils.formatBitrate(320000));
    }
}
