package us.syvitro.util;

import android.content.Context;
import android.widget.Toast;

public final class Toaster {

    /**
     * Shows the message as a plain framework toast of the given length.
     */
    public static void showMessage(final Context context, final String message, final int length) {
        Toast.makeText(context, message, length)
            .show();
    }

    public static void showMessageRes(final Context context, final int messageRes, final int length) {
        showMessage(context, context.getResources().getString(messageRes), length);
    }


}
