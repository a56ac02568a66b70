/*
 * Shows Playlist objects as genre rows in a RecyclerView and binds each through MediaRowHolder
 * with genre-specific settings from AppSettings. refreshLayout re-reads colorize and the row
 * layout. Holders created after that use the new layout, while existing holders are only rebound
 * by notifyDataSetChanged. The Filter narrows items by title against a snapshot. setItems discards
 * that snapshot, so the next filter run starts from the newly set list.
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

import us.syvitro.listeners.GenreListener;
import us.syvitro.listeners.ItemClickListener;
import us.syvitro.model.Playlist;
import us.syvitro.util.AppSettings;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.utils.DeviceUtils;
import us.syvitro.marine.viewholders.MediaRowHolder;

public final class GenreAdapter extends ScrollbarAdapter implements Filterable {
    /**
     * Filter snapshot. It is null after construction and after each setItems call, until the next
     * filter run fills it.
     */
    private List<Playlist> originalItems;
    private List<Playlist> items;

    public GenreAdapter(AppCompatActivity context, List<Playlist> list, GenreListener listener, ItemClickListener itemClickListener) {
        this.items = list;
        this.clickListener = listener;
        this.menuListener = itemClickListener;
        this.loadAlbumArt = AppSettings.getInstance(context).isLoadAlbumArt();
        this.colorize = AppSettings.getInstance(context).isTabEnabled("genre_layout");
        this.imageLoader = ImageLoader.getInstance(context);
        // rowLayout holds the layout resource inflated in onCreateViewHolder. It must be set
        // before the first row is created.
        loadLayout(context);
    }

    private GenreListener clickListener;
    private ItemClickListener menuListener;

    /**
     * loadAlbumArt is not re-read here. It keeps the value read in the constructor.
     */
    public final void refreshLayout(Context context) {
        colorize = AppSettings.getInstance(context).isTabEnabled("genre_layout");
        loadLayout(context);
        notifyDataSetChanged();
    }
    
    private void loadLayout(Context context) {
        rowLayout = AppSettings.getInstance(context).getTabIconRes("genre_layout", DeviceUtils.isTransparentTheme());
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MediaRowHolder) holder).bindPlaylist(getItem(position), imageLoader, loadAlbumArt, colorize, clickListener);
    }

    public final void clearItems() {
        // Empties the shown list in place.
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public final long getItemId(int position) {
        // The id is the playlist id, so a genre keeps its id whatever position filtering gives it.
        return this.items.get(position).getPlaylistId();
    }

    public final Playlist getItem(int i) {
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
                // Each publish installs a new list, because the empty-constraint path copies the
                // snapshot. items therefore never refers to originalItems, and clearItems leaves
                // the snapshot intact.
                items = (List<Playlist>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults oReturn = new FilterResults();
                final List<Playlist> results = new ArrayList<>();
                // Snapshot taken on the first filter run after setItems.
                if (originalItems == null)
                    originalItems = new ArrayList<>(items);
                // Null or empty constraint returns a copy of the snapshot.
                if (constraint == null
                        || constraint.length() == 0) {
                    oReturn.count = originalItems.size();
                    oReturn.values = new ArrayList<>(originalItems);
                } else {
                    // The test is a lowercase substring match on the title. For example, "roc"
                    // keeps "Rock" and "Hard Rock".
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < originalItems.size(); i++) {
                        Playlist item = originalItems.get(i);
                        if (item.getTitle().toLowerCase()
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

    public final void resumeImageLoading() {
        this.imageLoader.resumeRequests();
    }

    public final void pauseImageLoading() {
        this.imageLoader.pauseRequests();
    }
    
    public final List<Playlist> getItems() {
        return items;
    }
    
    /**
     * No change notification is sent. The new list shows only after a later notify call.
     */
    public final void setItems(List<Playlist> items) {
        this.items = items;
        originalItems = null;
    }

    @Override
    public final Character getCharacterForElement(int position) {
        // Returns the first character of the title with its case kept. A null or empty title
        // yields 'U'.
        String firstLetter = getItem(position).getTitle();
        if (TextUtils.isEmpty(firstLetter)) {
            return 'U';
        } else {
            return firstLetter.charAt(0);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Rows are inflated from rowLayout as last set by loadLayout. Holders that already exist
        // are not re-inflated.
        v = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        DeviceUtils.isTransparentTheme();
        return new MediaRowHolder(v, menuListener, true);
    }
}
