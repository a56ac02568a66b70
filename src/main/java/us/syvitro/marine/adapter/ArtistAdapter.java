/*
 * Shows ArtistInfo rows in a RecyclerView and binds each through MediaRowHolder, using the art,
 * colour and row-layout settings read from AppSettings. The shown list, items, can be narrowed by
 * the Filter, which matches artist names against a snapshot, originalItems, copied from items on
 * the first filter run. Selection flags live on the ArtistInfo objects themselves, so selectAll,
 * deselectAll and getSelectedCount act on whatever list is shown at the time. Image requests can
 * be paused and resumed through the ImageLoader, for example while the list scrolls.
 */
package us.syvitro.marine.adapter;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.listeners.ArtistClickListener;
import us.syvitro.listeners.ItemClickListener;
import us.syvitro.model.ArtistInfo;
import us.syvitro.util.AppSettings;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.utils.DeviceUtils;
import us.syvitro.marine.viewholders.MediaRowHolder;

public final class ArtistAdapter extends ScrollbarAdapter implements Filterable {
    /**
     * Unfiltered snapshot for the filter. It is null until the first filter run and is reused by
     * every run after that.
     */
    private List<ArtistInfo> originalItems;
    private List<ArtistInfo> items;

    public ArtistAdapter(AppCompatActivity context, List<ArtistInfo> list, ArtistClickListener listener, ItemClickListener itemClickListener) {
        this.items = list;
        this.clickListener = listener;
        this.menuListener = itemClickListener;
        // These settings are read once here. refreshLayout re-reads only colorize, so the row
        // layout in rowLayout stays as chosen at construction.
        this.loadAlbumArt = AppSettings.getInstance(context).isLoadAlbumArt();
        this.colorize = AppSettings.getInstance(context).isTabEnabled("artist_layout");
        this.imageLoader = ImageLoader.getInstance(context);
        // rowLayout is later passed to inflate as a layout resource for every row.
        this.rowLayout = AppSettings.getInstance(context).getTabIconRes("artist_layout", DeviceUtils.isTransparentTheme());
    }

    private ArtistClickListener clickListener;
    private ItemClickListener menuListener;


    /**
     * Rows that already exist keep their inflated layout. The new colorize value reaches them only
     * through the rebind that notifyDataSetChanged triggers.
     */
    public final void refreshLayout(Context context) {
        this.colorize = AppSettings.getInstance(context).isTabEnabled("artist_layout");
        notifyDataSetChanged();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MediaRowHolder) holder).bindArtist(getItem(position), imageLoader, loadAlbumArt, colorize, clickListener);
    }

    public final void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public final long getItemId(int position) {
        // Ids come from the artist id, so an artist keeps the same id when filtering moves it to
        // another position.
        return this.items.get(position).getArtistId();
    }

    public final ArtistInfo getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public final int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public final Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                ArtistAdapter.this.items = (List<ArtistInfo>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults oReturn = new FilterResults();
                final List<ArtistInfo> results = new ArrayList<ArtistInfo>();
                // Filter runs this on a worker thread and then runs publishResults on the main
                // thread. Each run filters the full snapshot, so typing "ab" and then "abb" still
                // searches every artist, not the previous result.
                if (originalItems == null)
                    originalItems = new ArrayList<ArtistInfo>(items);
                if (constraint == null
                        || constraint.length() == 0) {
                    // An empty constraint publishes the snapshot list itself, not a copy. After
                    // that, items and originalItems are the same list, so clearItems empties both.
                    oReturn.count = originalItems.size();
                    oReturn.values = originalItems;
                } else {
                    // The test is a case-insensitive substring match anywhere in the name. For
                    // example, "ab" keeps "ABBA" and "Cab" but drops "Bea".
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < originalItems.size(); i++) {
                        ArtistInfo item = originalItems.get(i);
                        if (item.getArtistName().toLowerCase()
                                .contains(constraint.toString().toLowerCase()))
                            results.add(item);
                    }
                    oReturn.count = results.size();
                    oReturn.values = results;
                }
                return oReturn;
            }

        };
    }

    /**
     * Counts only the shown list. While a filter is active, selected artists that it hides are not
     * counted.
     */
    public final int getSelectedCount() {
        if(items == null) return 0;
        int selectedCount = 0;
        for (ArtistInfo artist : items) {
            if (artist.isSelected()) {
                selectedCount++;
            }
        }
        return selectedCount;
    }

    public final void deselectAll() {
        for (ArtistInfo artist : items) {
            artist.setSelected(false);
        }
        notifyDataSetChanged();
    }
    
    /**
     * Filtered lists hold the same objects as the snapshot. Artists selected under a filter
     * therefore stay selected after the filter is cleared.
     */
    public final void selectAll() {
        for (ArtistInfo artist : items) {
            artist.setSelected(true);
        }
        notifyDataSetChanged();
    }

    public final void resumeImageLoading() {
        this.imageLoader.resumeRequests();
    }

    public final void pauseImageLoading() {
        this.imageLoader.pauseRequests();
    }
    
    public final List<ArtistInfo> getItems() {
        return items;
    }

    /**
     * Swaps the shown list without notifying the RecyclerView. The change appears only after a
     * later notify call.
     */
    public final void setItems(List<ArtistInfo> items) {
        this.items = items;
    }

    @Override
    public Character getCharacterForElement(int position) {
        // Returns the first character as stored, so "abba" gives 'a' and "ABBA" gives 'A'. A null
        // or empty name gives 'U'.
        String firstLetter = getItem(position).getArtistName();
        if (TextUtils.isEmpty(firstLetter)) {
            return 'U';
        } else {
            return firstLetter.charAt(0);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Every row is inflated from the rowLayout chosen in the constructor, without being
        // attached to the parent.
        v = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        DeviceUtils.isTransparentTheme();
        return new MediaRowHolder(v, menuListener, false);
    }
}
