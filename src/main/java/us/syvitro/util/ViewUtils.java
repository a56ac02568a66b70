/*
 * Small View helpers: a hit test that uses a view's translated bounds, and background setting that
 * picks the setter by API level.
 */
package us.syvitro.util;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class ViewUtils {

    /**
     * x and y must be in the parent's coordinates, because getLeft and getTop are relative to the
     * parent. All four edges count as inside.
     */
    public static boolean isPointInView(View v, int x, int y) {
        // Adding 0.5f before the int cast rounds positive translations. Example: 2.6 becomes 3.
        int translationX = (int)(android.support.v4.view.ViewCompat.getTranslationX(v) + 0.5f),
            translationY = (int)(android.support.v4.view.ViewCompat.getTranslationY(v) + 0.5f),
            left   = v.getLeft()   + translationX,
            right  = v.getRight()  + translationX,
            top    = v.getTop()    + translationY,
            bottom = v.getBottom() + translationY;

        return x >= left && x <= right && y >= top && y <= bottom;
    }
    
    public static void setBackgroundCompat(final View view, final Drawable drawable) {
        // View.setBackground exists only from API 16.
        if (AppUtils.isJellyBean()) view.setBackground(drawable);
        else view.setBackgroundDrawable(drawable);
    }
    
}
