/*
 * Drives MainActivity under Robolectric to check two main-screen prompts: one dialog that first
 * appears on the third launch and no longer appears after its negative button is pressed, and a
 * rating dialog from the menu whose feedback text is handed on in a started activity's intent.
 * Each call to launch builds and sets up a new activity from the package's launch intent. Repeated
 * calls within one test therefore act as repeated launches against the same shared preferences.
 * The @Before step builds and scans the music library and grants both storage permissions before
 * any launch.
 */
package us.syvitro.marine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.codemybrainsout.ratingdialog.RatingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import us.syvitro.ellipse.R;
import us.syvitro.testing.TestMusic;
import us.syvitro.testing.Ui;

/** The main screen's prompts: the app-locker promotion (J38) and the feedback dialog (J39). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenPromptsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void library() throws Exception {
        // The library is written under the app's files directory and scanned into the media store,
        // so the main screen has songs to load.
        File dir = new File(app.getFilesDir(), "Music");
        TestMusic.makeLibrary(dir);
        TestMusic.installMediaStore().scan(dir);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * A fresh activity each call, so a test that calls this three times sees whatever per-launch
     * counting the activity keeps in shared preferences.
     */
    private MainActivity launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // The condition is already true, so the call adds nothing beyond what Ui.waitFor does
        // before its first check.
        Ui.waitFor(() -> true);
        return activity;
    }

    @Test
    public void appLockerPromptComesOnTheThirdLaunchUntilDeclined() throws Exception {
        launch();
        // May be null if the first launch shows no dialog; it is only used as a marker that later
        // launches compare against.
        Dialog before = ShadowDialog.getLatestDialog();
        launch();
        // The same object is still the latest, so the second launch opened no dialog.
        assertSame(before, ShadowDialog.getLatestDialog());
        launch();
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The third launch opened a new dialog, and its title identifies it as the app-locker
        // prompt.
        assertNotSame(before, prompt);
        assertEquals(app.getString(R.string.menu_app_locker), prompt.getTitleView().getText().toString());
        prompt.getActionButton(DialogAction.NEGATIVE).performClick();
        Ui.waitFor(() -> true);
        // The negative button records the refusal as dontshowagain in the "newapp" preferences.
        assertTrue(app.getSharedPreferences("newapp", 0).getBoolean("dontshowagain", false));

        launch();
        // After the refusal, a fourth launch leaves the declined prompt as the latest dialog, so
        // nothing new was shown.
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void feedbackFromTheMenuOpensAnEmail() throws Exception {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.menu_rate);
        RatingDialog rating = (RatingDialog) ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        View root = rating.getWindow().getDecorView();
        // A rating of 2 is set first, and only then are the feedback field and the Submit button
        // looked up.
        find(root, RatingBar.class, null).setRating(2);
        Ui.waitFor(() -> true);
        find(root, EditText.class, null).setText("More genres please");
        find(root, TextView.class, "Submit").performClick();
        Ui.waitFor(() -> true);
        // The next started activity is expected to be the email, carrying the typed feedback as
        // EXTRA_TEXT.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("More genres please", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Depth-first, parent before children, returns the first view of the given type, and when text
     * is non-null also requires its text to match. The view is cast to TextView whenever text is
     * given, so text must be passed only with TextView types. Returns null when nothing matches.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
