/*
 * Looks up the option button, the artwork and the two text lines of a row layout once and keeps
 * them in public, non-final fields for the caller.
 */
package us.syvitro.marine.viewholders;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import us.syvitro.ellipse.R;
import us.syvitro.marine.utils.DeviceUtils;
import us.syvitro.util.AppUtils;
import us.syvitro.util.DisplayState;
import us.syvitro.util.ViewUtils;

public final class RowViews {
    public ImageButton optionButton;
    public ImageView albumArt;
    public TextView titleView;
    public TextView subtitleView;

    public RowViews(View rootView) {
        optionButton = (ImageButton) rootView.findViewById(R.id.optionbutton);
        albumArt = (ImageView) rootView.findViewById(R.id.albumart);
        titleView = (TextView) rootView.findViewById(R.id.line_one);
        subtitleView = (TextView) rootView.findViewById(R.id.line_two);

        // The option ripple is transparent white under lightTheme and transparent black otherwise,
        // the same choice the row holders make.
        ViewUtils.setBackgroundCompat(optionButton, AppUtils.createRippleDrawable(
                ContextCompat.getColor(rootView.getContext(), DisplayState.getInstance().lightTheme ?
                        R.color.transparent_white : R.color.transparent_black)));

        // Under the transparent theme the layout must contain text_background, whose background is
        // cleared here.
        if (DeviceUtils.isTransparentTheme()) {
            rootView.findViewById(R.id.text_background).setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
