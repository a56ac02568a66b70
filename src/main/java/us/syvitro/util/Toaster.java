package us.syvitro.util;

import android.content.Context;

public final class Toaster {

    /**
     * Passes DisplayState's current secondary value as the third argument, so each toast follows
     * the latest setSecondaryLayout call.
     */
    public static void showMessage(final Context context, final String message, final int length) {
        b.a.a.b_2.a(context, message, DisplayState.getInstance().getSecondaryLayout(), length)
            .show();
    }

    public static void showMessageRes(final Context context, final int messageRes, final int length) {
        showMessage(context, context.getResources().getString(messageRes), length);
    }


}
