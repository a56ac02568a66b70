/*
 * Shows a star-rating dialog whose feedback form, when submitted, hands the typed text to
 * AppNavigator.sendFeedback along with the given recipient and a subject read from resources. The
 * title colour follows the current light or dark theme.
 */
package us.syvitro;

import android.app.Activity;
import android.view.WindowManager;

import com.codemybrainsout.ratingdialog.RatingDialog;

import us.syvitro.util.AppNavigator;
import us.syvitro.util.DisplayState;

public final class FeedbackDialog {
    public static void showFeedback(final Activity activity, final String recipient) {
        // The builder's colour setters take colour resource ids, not colour values.
        RatingDialog alert = new RatingDialog.Builder(activity)
                .session(1)
                .threshold(3)
                .title("How was your experience with us?")
                .titleTextColor(DisplayState.getInstance().lightTheme ? AppResources.ColorRes.dark : AppResources.ColorRes.white)
                .positiveButtonText("Not Now")
                .negativeButtonText("Never")
                .positiveButtonTextColor(R.color.primary_green)
                .negativeButtonTextColor(R.color.primary_green)
                .formTitle("Submit Feedback")
                .formHint("Tell us where we can improve")
                .formSubmitText("Submit").formCancelText("Cancel")
                .ratingBarColor(R.color.primary_green)
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {

                    @Override
                    public final void onFormSubmitted(String userFeedback) {
                        AppNavigator.sendFeedback(activity, userFeedback, recipient, activity.getString(AppResources.DialogStrings.feedback_subject));
                    }
                }).build();

        // A finishing activity, or a window whose token is no longer valid, would make show()
        // throw, so the call is skipped or its exception printed instead of crashing the app.
        if (!activity.isFinishing()) {
            try {
                alert.show();
            } catch (WindowManager.BadTokenException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }
}
