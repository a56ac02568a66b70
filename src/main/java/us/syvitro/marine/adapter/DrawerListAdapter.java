/*
 * Adapts two parallel arrays, drawer titles and icon resource ids, into ListView rows for a
 * navigation drawer. getView reuses recycled rows through a holder stored as the view tag and sets
 * every colour on each call, so a recycled row never keeps the look of its previous position. The
 * row at selectedIndex gets a faint background and the secondary colour; the rest follow
 * DisplayState.lightTheme and the transparentBackground flag. A row whose icon is the gift card
 * drawable also gets an "AD" text badge.
 */
package us.syvitro.marine.adapter;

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

import badge.drawable.text.BadgeStyles;
import badge.drawable.text.BadgedDrawable;
import badge.drawable.text.TextBadge;
import us.syvitro.ellipse.R;
import us.syvitro.util.DisplayState;

public final class DrawerListAdapter extends BaseAdapter {

    /**
     * Starts at the first row and is changed only through setSelectedIndex.
     */
    private int selectedIndex = 0;
    private Context context;
    /**
     * getCount uses titles.length, so icons must hold at least as many entries.
     */
    private String[] titles;
    private int[] icons;
    private boolean transparentBackground = false;

    public DrawerListAdapter(final Context context, final String[] titles, int[] icons, boolean transparentBackground) {
        this.context = context;
        this.titles = titles;
        this.icons = icons;
        this.transparentBackground = transparentBackground;
    }

    @Override
    public final int getCount() {
        return titles.length;
    }

    public final void setSelectedIndex(final int selected) {
        // Only 2 and 3 are accepted, each mapped one row earlier: setSelectedIndex(3) highlights
        // row 2. Other values keep the old index, though rows are still rebound.
        if (selected == 2 || selected == 3) selectedIndex = selected - 1;
        notifyDataSetChanged();
    }

    @Override
    public final Object getItem(final int position) {
        return titles[position];
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View view, final ViewGroup parent) {

        final DrawerViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
            holder = new DrawerViewHolder(view);
            view.setTag(holder);
        } else holder = (DrawerViewHolder) view.getTag();

        final String title = titles[position];
        final int icon = icons[position];

        if (position == selectedIndex) {
            // Looked up on the view each time because the holder keeps only the title and icon.
            view.findViewById(R.id.rl_container).setBackgroundColor(ContextCompat.getColor(context, R.color.transparent_little));
            holder.title.setTextColor(DisplayState.getInstance().getSecondaryColor());
            holder.icon.setColorFilter(new PorterDuffColorFilter(DisplayState.getInstance().getSecondaryColor(),
                    PorterDuff.Mode.MULTIPLY));
        } else {
            // A true lightTheme gives white text and icon on a black or clear background; false
            // gives black on white or clear.
            if (DisplayState.getInstance().lightTheme) {
                final int white = ContextCompat.getColor(context, R.color.white);
                holder.title.setTextColor(white);
                if (!transparentBackground) {
                    view.findViewById(R.id.rl_container).setBackgroundColor(ContextCompat.getColor(context, R.color.black));
                } else {
                    view.findViewById(R.id.rl_container).setBackgroundColor(Color.TRANSPARENT);
                }
                holder.icon.setColorFilter(new PorterDuffColorFilter(white, PorterDuff.Mode.MULTIPLY));
            } else {
                final int black = ContextCompat.getColor(context, R.color.black);
                holder.title.setTextColor(black);
                holder.icon.setColorFilter(new PorterDuffColorFilter(black, PorterDuff.Mode.MULTIPLY));
                if (!transparentBackground) {
                    view.findViewById(R.id.rl_container).setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                } else {
                    view.findViewById(R.id.rl_container).setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }

        holder.title.setText(title);
        // Setting the resource first replaces the icon, so the badge below wraps a fresh plain
        // drawable instead of stacking on an earlier badge.
        holder.icon.setImageResource(icon);

        if (icon == R.drawable.ic_card_giftcard_white_24dp) {

            // Overlay an "AD" text badge on the gift icon
            ImageView imageView = holder.icon;
            TextBadge.Config r = new TextBadge.Config(holder.icon.getContext(), BadgeStyles.defaultStyle());
            BadgedDrawable result = BadgedDrawable.wrap(imageView.getDrawable(), r);
            imageView.setImageDrawable(result.drawable);
            ((TextBadge) result.badge).setText("AD");

        }

        return view;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the list for the new arrays
     * to show.
     */
    public final void setData(final String[] titles, final int[] icons) {
        this.titles = titles;
        this.icons = icons;
    }

    private final class DrawerViewHolder {
        TextView title;
        ImageView icon;

        public DrawerViewHolder(final View view) {
            title = (TextView) view.findViewById(R.id.title);
            icon = (ImageView) view.findViewById(R.id.albumart);
        }
    }
}
