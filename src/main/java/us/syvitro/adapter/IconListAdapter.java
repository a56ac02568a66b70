/*
 * ListView adapter that pairs each label with the icon at the same index and colours one selected
 * row with the theme's secondary colour. Other rows take dark or white text and icons from the
 * light or dark theme, on a white, dark or transparent background. Rows are recycled through a
 * ViewHolder stored in the view's tag.
 */
package us.syvitro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import us.syvitro.AppResources;
import us.syvitro.util.DisplayState;

public final class IconListAdapter extends BaseAdapter {

    private String[] labels;

    /**
     * Indexed in step with labels; it needs at least as many entries as labels, since the count
     * comes from labels.
     */
    private int[] icons;

    private Context context;

    /**
     * The row drawn as selected; it starts at the first row.
     */
    private int selectedPosition = 0;

    private boolean transparentBackground;

    public IconListAdapter(Context context, String[] labels, int[] icons, boolean transparentBackground) {
        this.context = context;
        this.labels = labels;
        this.icons = icons;
        this.transparentBackground = transparentBackground;
    }

    /**
     * Only positions 2 and 3 change the selection, to rows 1 and 2; for example 3 selects row 2,
     * while 0, 1 or 4 keep the current row. The list is refreshed either way.
     */
    public final void setSelectedPosition(int position) {
        if (position == 2 || position == 3) {
            this.selectedPosition = position - 1;
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return labels.length;
    }

    @Override
    public final Object getItem(int position) {
        return labels[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated and its holder cached in the tag; a recycled row reuses that
        // holder, so the label and icon lookups run once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(AppResources.Icons.icon_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String label = labels[position];
        int icon = icons[position];

        // Every branch sets the background, text colour and icon filter, so a recycled row never
        // keeps colours from the row it showed before.
        if (position == selectedPosition) {
            convertView.findViewById(AppResources.IdRes.item_background)
                    .setBackgroundColor(ContextCompat.getColor(context, AppResources.ColorRes.selected_background));
            holder.label.setTextColor(DisplayState.getInstance().getSecondaryColor());
            // MULTIPLY tints the icon by multiplying each of its pixels with the colour.
            holder.icon.setColorFilter(new PorterDuffColorFilter(DisplayState.getInstance().getSecondaryColor(), PorterDuff.Mode.MULTIPLY));
        } else {
            if (DisplayState.getInstance().lightTheme) {
                int darkColor = ContextCompat.getColor(context, AppResources.ColorRes.dark);
                holder.label.setTextColor(darkColor);

                // transparentBackground lets the parent's background show through instead of the
                // theme colour.
                if (!transparentBackground) {
                    convertView.findViewById(AppResources.IdRes.item_background)
                            .setBackgroundColor(ContextCompat.getColor(context, AppResources.ColorRes.white));
                } else {
                    convertView.findViewById(AppResources.IdRes.item_background)
                            .setBackgroundColor(Color.TRANSPARENT);
                }

                holder.icon.setColorFilter(new PorterDuffColorFilter(darkColor, PorterDuff.Mode.MULTIPLY));
            } else {
                int whiteColor = ContextCompat.getColor(context, AppResources.ColorRes.white);
                holder.label.setTextColor(whiteColor);
                holder.icon.setColorFilter(new PorterDuffColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY));

                if (!transparentBackground) {
                    convertView.findViewById(AppResources.IdRes.item_background)
                            .setBackgroundColor(ContextCompat.getColor(context, AppResources.ColorRes.dark));
                } else {
                    convertView.findViewById(AppResources.IdRes.item_background)
                            .setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }

        holder.label.setText(label);
        holder.icon.setImageResource(icon);

        return convertView;
    }

    /**
     * Swaps the arrays without refreshing; rows change on the next notifyDataSetChanged, such as
     * the one setSelectedPosition makes.
     */
    public final void setData(String[] labels, int[] icons) {
        this.labels = labels;
        this.icons = icons;
    }

    /**
     * Caches the label and icon views of one row.
     */
    private final class ViewHolder {
        TextView label;

        ImageView icon;

        public ViewHolder(View convertView) {
            this.label = (TextView) convertView.findViewById(AppResources.IdRes.item_label);
            this.icon = (ImageView) convertView.findViewById(AppResources.IdRes.item_icon);
        }
    }
}
