/*
 * One lazily created instance holds no state; each conversion uses the display metrics of the
 * context passed in.
 */
package us.syvitro.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen unit conversions.
 */
public final class ScreenUtils {

    private static ScreenUtils sInstance;

    private ScreenUtils() {
    }

    /**
     * Synchronized so that two threads on first use cannot create two instances.
     */
    public static synchronized ScreenUtils getInstance() {
        if (sInstance == null) {
            sInstance = new ScreenUtils();
        }
        return sInstance;
    }

    /**
     * Converts density-independent pixels to pixels for the context's display.
     */
    public float dpToPx(Context context, int dp) {
        // For example, 8 dp at density 2.0 gives 16.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
