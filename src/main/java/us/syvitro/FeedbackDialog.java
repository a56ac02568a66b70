package us.syvitro;

import android.app.Activity;
import android.view.WindowManager;

import us.syvitro.util.AppNavigator;
import us.syvitro.util.DisplayState;

public final class FeedbackDialog {
    /**
     * Shows a feedback dialog. Submitted text goes to AppNavigator.sendFeedback with the recipient
     * and a subject taken from resources.
     */
    public static void showFeedback(final Activity activity, final String recipient) {
        com.a.a.a_2 alert = new com.a.a.a_2.a_3(activity)
                .a()
                .b()
                .a("How was your experience with us?")
                .a(DisplayState.getInstance().lightTheme ? AppResources.ColorRes.dark : AppResources.ColorRes.white)
                .b("Not Now")
                .c("Never")
                .b(DisplayState.getInstance().getSecondaryLayout())
                .c(DisplayState.getInstance().getSecondaryLayout())
                .d("Submit Feedback")
                .e("Tell us where we can improve")
                .f("Submit").g("Cancel")
                .d(DisplayState.getInstance().getSecondaryLayout())
                .a(new com.a.a.a_2.a_3.a_4() {

                    @Override
                    public final void a(String userFeedback) {
                        AppNavigator.sendFeedback(activity, userFeedback, recipient, activity.getString(AppResources.DialogStrings.feedback_subject));
                    }
                }).c();

        // Nothing is shown for a finishing activity. A stale window token or an illegal state is
        // only logged, so the caller does not crash.
        if (!activity.isFinishing()) {
            try {
                alert.a();
            } catch (WindowManager.BadTokenException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }
}
