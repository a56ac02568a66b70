/*
 * Shows a grid of round color swatches in a MaterialDialog and reports the one tapped. show stores
 * the callback, passes the preselected index in the arguments and shows the fragment.
 * onCreateDialog reads the colors from the colors array resource, tags each grid cell with its
 * index and gives it an oval background that darkens when pressed. onClick maps the tag back to
 * its color, reports the index, the color and the darkened color, then dismisses.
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

import com.afollestad.materialdialogs.MaterialDialog;

import us.syvitro.ellipse.R;
import us.syvitro.util.DialogUtils;

public final class ColorSelectorDialog extends DialogFragment implements View.OnClickListener {
    /**
     * The callback is kept only in this field, not in the arguments, and onClick checks it for
     * null before use.
     */
    private Callback callback;
    private int[] colors;

    @Override
    public final void onClick(View v) {
        // Only cells tagged in onCreateDialog carry an Integer index; a view without a tag is
        // ignored.
        if (v.getTag() != null) {
            int position = (Integer) v.getTag();
            if (callback != null) {
                callback.onColorSelected(position, colors[position], darken(colors[position]));
            }
            DialogUtils.dismissFragmentSafely(ColorSelectorDialog.this);
        }
    }


    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.color_selector_title)
                .autoDismiss(false)
                .customView(R.layout.color_selector, true)
                .build();

        // load up the color array from the resources
        TypedArray ta = getActivity().getResources().obtainTypedArray(R.array.colors);
        // The resource array is read into ints, with 0 for an undefined entry.
        colors = new int[ta.length()];
        for (int i = 0; i < ta.length(); i++) {
            colors[i] = ta.getColor(i, 0);
        }
        ta.recycle();

        // load the colors into the layout views, make each view into a circle with appropriate color
        GridLayout list = (GridLayout) dialog.getCustomView().findViewById(R.id.color_grid);
        int selected = getArguments().getInt("preselect", -1);
        // The loop runs over the grid's children, so the colors array needs at least as many
        // entries as the layout has cells.
        for (int i = 0; i < list.getChildCount(); i++) {
            FrameLayout fl = (FrameLayout) list.getChildAt(i);
            fl.setTag(i);
            fl.setOnClickListener(this);
            // The first child of each cell is the check mark. It is shown only on the cell whose
            // index equals the preselect argument, so -1 shows none.
            fl.getChildAt(0).setVisibility(selected == i ? View.VISIBLE : View.GONE);
            final int color = colors[i];

            ShapeDrawable circle = new ShapeDrawable(new OvalShape());
            circle.getPaint().setColor(color);

            ShapeDrawable pressedCircle = new ShapeDrawable(new OvalShape());
            pressedCircle.getPaint().setColor(darken(color));

            StateListDrawable states = new StateListDrawable();
            // The unpressed state draws the plain circle and the pressed state the darkened one.
            states.addState(new int[]{-android.R.attr.state_pressed}, circle);
            states.addState(new int[]{android.R.attr.state_pressed}, pressedCircle);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int[][] attrs = new int[][]{
                        new int[]{-android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_pressed}
                };
                // This local array shadows the field, so this.colors reads the palette. The ripple
                // gets the darkened color when not pressed and the plain color when pressed.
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
        // Scales the HSV value by 0.9 and keeps hue and saturation, e.g. a value of 1.0 becomes
        // 0.9 and 0.5 becomes 0.45.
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
        setArguments(args);

        show(context.getSupportFragmentManager(), "COLOR_SELECTOR");
    }

    public interface Callback {
        void onColorSelected(int index, int color, int darkerColor);
    }
}
