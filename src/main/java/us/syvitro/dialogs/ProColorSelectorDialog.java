/*
 * Shows the same kind of swatch grid as the plain selector, read from pro_colors and the
 * color_selector_pro layout, plus an optional positive button that asks the callback for the pro
 * option. show stores the callback, puts the preselected index and the showpro flag in the
 * arguments, and shows the fragment. onCreateDialog builds the dialog, adds the button when the
 * flag is set, then colors and tags each grid cell. Tapping a cell reports its index, color and
 * darkened color, then dismisses; the pro button only calls back.
 */
package us.syvitro.dialogs;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.FrameLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import us.syvitro.ellipse.R;
import us.syvitro.util.DialogUtils;

public final class ProColorSelectorDialog extends DialogFragment implements View.OnClickListener {
    /**
     * The callback is kept only in this field, not in the arguments, and both click paths check it
     * for null before use.
     */
    private Callback callback;
    private int[] colors;

    @Override
    public final void onClick(View v) {
        if (v.getTag() != null) {
            // The tag is the cell index set in onCreateDialog, so it also indexes the colors
            // field.
            int position = (Integer) v.getTag();
            if (callback != null) {
                callback.onColorSelected(position, colors[position], darken(colors[position]));
            }
            DialogUtils.dismissFragmentSafely(ProColorSelectorDialog.this);
        }
    }


    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing flag defaults to showing the pro button. show always sets it to true.
        boolean showPro = getArguments().getBoolean("showpro", true);

        // Unlike the plain selector, the custom view is not wrapped in a scroll view.
        MaterialDialog.Builder materialBuilder = new MaterialDialog.Builder(getActivity())
                .title(R.string.color_selector_title)
                .autoDismiss(false)
                .customView(R.layout.color_selector_pro, false);

        // Tapping the pro button does not dismiss the dialog, because autoDismiss is off and its
        // handler only calls onProRequested.
        if (showPro) {
            materialBuilder.positiveText(R.string.pro_button)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public final void onClick(MaterialDialog dialog, DialogAction action) {
                            if (callback != null) {
                                callback.onProRequested();
                            }
                        }
                    });
        }

        MaterialDialog dialog = materialBuilder.build();

        // load up the color array from the resources
        TypedArray ta = getActivity().getResources().obtainTypedArray(R.array.pro_colors);
        // Read with 0 for an undefined entry; the grid must not have more cells than this array
        // has entries.
        colors = new int[ta.length()];
        for (int i = 0; i < ta.length(); i++) {
            colors[i] = ta.getColor(i, 0);
        }
        ta.recycle();

        // load the colors into the layout views, make each view into a circle with appropriate color
        GridLayout list = (GridLayout) dialog.getCustomView().findViewById(R.id.color_grid);
        int selected = getArguments().getInt("preselect", -1);
        for (int i = 0; i < list.getChildCount(); i++) {
            FrameLayout fl = (FrameLayout) list.getChildAt(i);
            fl.setTag(i);
            fl.setOnClickListener(this);
            // The first child of each cell is the check mark. It is shown only where the index
            // equals the preselect argument, so -1 shows none.
            fl.getChildAt(0).setVisibility(selected == i ? View.VISIBLE : View.GONE);
            final int color = colors[i];

            ShapeDrawable circle = new ShapeDrawable(new OvalShape());
            circle.getPaint().setColor(color);

            ShapeDrawable pressedCircle = new ShapeDrawable(new OvalShape());
            pressedCircle.getPaint().setColor(darken(color));

            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{-android.R.attr.state_pressed}, circle);
            states.addState(new int[]{android.R.attr.state_pressed}, pressedCircle);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int[][] attrs = new int[][]{
                        new int[]{-android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_pressed}
                };
                // This local array shadows the field, so this.colors reads the palette. The ripple
                // uses the darkened color when not pressed and the plain color when pressed.
                int[] colors = new int[]{
                        darken(this.colors[i]),
                        this.colors[i]
                };
                ColorStateList rippleColors = new ColorStateList(attrs, colors);

                RippleDrawable ripple = new RippleDrawable(rippleColors, states, null);
                setBackground(fl, ripple);
            } else {
                setBackground(fl, states);
            }
        }

        return dialog;
    }

    @SuppressWarnings("deprecation")
    private static void setBackground(View v, Drawable d) {
        // setBackground exists from Jelly Bean onward; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(d);
        } else {
            v.setBackgroundDrawable(d);
        }
    }

    // darker shade of the color, used for the pressed state
    private static int darken(int color) {
        // Multiplies the HSV value by 0.9, e.g. a color at value 1.0 comes out at 0.9 with the
        // same hue and saturation.
        float factor = 0.9f;
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= factor;

        return Color.HSVToColor(hsv);
    }

    public final void show(AppCompatActivity context, int selectedColor, Callback callback) {
        this.callback = callback;

        Bundle args = new Bundle();
        args.putInt("preselect", selectedColor);
        args.putBoolean("showpro", true);
        setArguments(args);

        show(context.getSupportFragmentManager(), "COLOR_SELECTOR");
    }

    public interface Callback {
        void onColorSelected(int index, int color, int darkerColor);

        void onProRequested();
    }
}
