/*
 * Lists folder entries in rows whose layout (list or card, dark or light variant) is chosen in the
 * constructor from settings and theme. Each row shows the entry's name, label and a key-plus-songs
 * count, with an icon picked by the entry's position value. Row, icon and option-button taps go to
 * a FolderClickListener. The filter copies the unfiltered list on first use and publishes name
 * matches from that copy; setItems drops the copy.
 */
package us.syvitro.marine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.ellipse.R;
import us.syvitro.listeners.FolderClickListener;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.utils.DeviceUtils;
import us.syvitro.model.SortableEntry;
import us.syvitro.util.DisplayState;
import us.syvitro.util.AppSettings;

public final class FolderAdapter extends ScrollbarAdapter implements Filterable {

    /**
     * Copy of items taken on the first filter pass. It is null until then and again after
     * setItems, so the next filter copies whatever list is current at that time.
     */
    private List<SortableEntry> originalItems;

    private List<SortableEntry> items;

    /**
     * Package-private and may be null; the row click in ItemViewHolder checks it before calling
     * openFolder.
     */
    FolderClickListener listener;

    private Drawable defaultDrawable;
    private Drawable albumDrawable;

    public FolderAdapter(Context context, List<SortableEntry> items, FolderClickListener listener, Drawable defaultDrawable) {
        this.items = items;
        this.listener = listener;
        AppSettings settings = AppSettings.getInstance(context);
        // rowLayout holds the layout inflated for every row. A "folder_layout" of 0, the default,
        // picks list rows and any other value picks card rows. The _dark variant is used whenever
        // the light or the transparent theme is on.
        if (settings.getInt("folder_layout", 0) == 0)
            rowLayout = !DisplayState.getInstance().lightTheme && !DeviceUtils.isTransparentTheme() ? R.layout.track_list_item : R.layout.track_list_item_dark;
        else
            rowLayout = !DisplayState.getInstance().lightTheme && !DeviceUtils.isTransparentTheme() ? R.layout.card_list_item : R.layout.card_list_item_dark;
        // Loads both drawables that back icon cases 0 and 1 in onBindViewHolder; setDrawables can
        // be called again later to replace them.
        setDrawables(context, defaultDrawable);
    }

    /**
     * Takes the list as given without notifying, so the rows redraw only on a later notify call.
     */
    public void setItems(List<SortableEntry> items) {
        this.items = items;
        originalItems = null;
    }

    public List<SortableEntry> getItems() {
        return items;
    }

    /**
     * albumDrawable is ImageLoader's placeholder resource for 1, and defaultDrawable is the one
     * the caller passes in.
     */
    public void setDrawables(Context context, Drawable defaultDrawable) {
        ImageLoader.getInstance(context);
        albumDrawable = ContextCompat.getDrawable(context, ImageLoader.placeholderResource(1));
        this.defaultDrawable = defaultDrawable;
    }

    /**
     * Empties in place whichever list items points to, which can be the caller's list or a filter
     * result; originalItems keeps its entries.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Holds the row views found by id in the inflated rowLayout; a tap on the whole row opens the
     * folder at its layout position.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        TextView subtitleView;
        ImageView albumArtView;
        ImageButton optionButton;
        TextView durationView;

        public ItemViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.line_one);
            subtitleView = (TextView) view.findViewById(R.id.line_two);
            albumArtView = (ImageView) view.findViewById(R.id.albumart);
            optionButton = (ImageButton) view.findViewById(R.id.optionbutton);
            durationView = (TextView) view.findViewById(R.id.time);
            // Under the transparent theme the row background is cleared so the theme shows
            // through.
            if (DeviceUtils.isTransparentTheme())
                view.setBackgroundColor(Color.TRANSPARENT);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.openFolder(getLayoutPosition());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                rowLayout, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        final ItemViewHolder viewHolder = ((ItemViewHolder) holder);
        final SortableEntry entry = getItem(i);
        viewHolder.titleView.setText(entry.getName());
        viewHolder.subtitleView.setText(entry.getLabel());
        // Shows the entry key and then the songs string; for example, a key of 12 gives "12 "
        // followed by that string.
        viewHolder.durationView.setText(String.format("%s %s", entry.getKey(), viewHolder.durationView.getContext().getString(R.string.songs)));
        // getPosition picks the icon: 0 uses the drawable from the constructor or setDrawables, 1
        // the ImageLoader placeholder, and 2 the bundled icon_default.
        switch(entry.getPosition()) {
            case 0:
                viewHolder.albumArtView.setImageDrawable(defaultDrawable);
                break;
            case 1:
                viewHolder.albumArtView.setImageDrawable(albumDrawable);
                break;
            case 2:
                viewHolder.albumArtView.setImageResource(R.drawable.icon_default);
                break;
        }
        // Listeners are set again on every bind because holders are recycled; tapping the icon
        // plays the folder named by the entry label, starting at index 0.
        viewHolder.albumArtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.playFolder(entry.getLabel(), 0);
            }
        });
        // getAdapterPosition is read at click time, so the menu gets the row's current position
        // even if items have moved since binding.
        viewHolder.optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.showFolderMenu(view, entry, viewHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public Character getCharacterForElement(int section) {
        // Gives the fast-scroll letter: the first character of the name, or 'U' when the name is
        // null or empty.
        final String name = getItem(section).getName();
        return TextUtils.isEmpty(name) ? 'U' : name.charAt(0);
    }

    @Override
    public long getItemId(int i) {
        // The id is the entry's position value, the same value that picks the icon.
        return getItem(i).getPosition();
    }

    public SortableEntry getItem(int i) {
        return items.get(i);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected void publishResults(CharSequence charSequence,
                                          FilterResults filterResults) {
                // The published list replaces items, so later clear and removeItem calls act on
                // the filtered list.
                items = (List<SortableEntry>) filterResults.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                FilterResults filterResults = new FilterResults();
                List<SortableEntry> finalResult = new ArrayList<>();

                // Snapshot the unfiltered list the first time a filter runs
                if (originalItems == null) {
                    originalItems = new ArrayList<>(items);
                }

                // A null or empty query publishes a copy of the snapshot, so later removals from
                // items leave the snapshot as it was.
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.count = originalItems.size();
                    filterResults.values = new ArrayList<>(originalItems);
                } else {
                    // Both sides are lowercased, so the name match ignores case; for example,
                    // "Mus" matches a folder named "my music".
                    charSequence = charSequence.toString().toLowerCase();
                    for (int i = 0; i < originalItems.size(); i++) {
                        SortableEntry data = originalItems.get(i);
                        if (data.getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            finalResult.add(data);
                        }
                    }
                    filterResults.count = finalResult.size();
                    filterResults.values = finalResult;
                }
                return filterResults;
            }
        };
        return filter;
    }

    public void removeItem(int i) {
        // An index at or past the end is ignored; after a removal, every row is redrawn.
        if (items != null && items.size() > i) {
            items.remove(i);
            notifyDataSetChanged();
        }
    }
}
