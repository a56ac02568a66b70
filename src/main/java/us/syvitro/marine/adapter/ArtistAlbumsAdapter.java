package us.syvitro.marine.adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.ellipse.R;
import us.syvitro.listeners.AlbumClickListener;
import us.syvitro.listeners.ItemClickListener;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.utils.DeviceUtils;
import us.syvitro.marine.viewholders.MediaRowHolder;
import us.syvitro.model.TrackInfo;
import us.syvitro.util.DisplayState;
import us.syvitro.util.AppSettings;

/**
 * Adapter for the album cards of one artist, drawn by MediaRowHolder. Its filter matches album or
 * artist text, ignoring case.
 */
public final class ArtistAlbumsAdapter extends ScrollbarAdapter implements Filterable {

    private List<TrackInfo> originalItems;

    private List<TrackInfo> items;

    /**
     * Boxed, but always set from a primitive, so it is never null.
     */
    private Long artistId;

    private AlbumClickListener listener;

    private ItemClickListener clickListener;

    public ArtistAlbumsAdapter(AppCompatActivity activity, List<TrackInfo> items, long artistId, AlbumClickListener customListener, ItemClickListener itemClickListener) {
        this.items = items;
        this.artistId = artistId;
        listener = customListener;
        clickListener = itemClickListener;
        // Both flags are read once here and passed to every bindAlbum call. A settings change needs
        // a new adapter.
        colorize = AppSettings.getInstance(activity).isTabEnabled("album_layout");
        loadAlbumArt = AppSettings.getInstance(activity).isLoadAlbumArt();
        imageLoader = ImageLoader.getInstance(activity);
        // The light theme picks the _dark row layout and the other theme picks the _light one.
        rowLayout = DisplayState.getInstance().lightTheme ? R.layout.grid_cards_horizontal_dark : R.layout.grid_cards_horizontal_light;
    }

    public void setItems(List<TrackInfo> items) {
        this.items = items;
        originalItems = null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ((MediaRowHolder) holder).bindAlbum(getItem(i), artistId, loadAlbumArt, colorize, imageLoader, listener);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        DeviceUtils.isTransparentTheme();
        return new MediaRowHolder(view, clickListener, false);
    }

    @Override
    public long getItemId(int i) {
        // Rows with the same track id share one item id.
        return getItem(i).getTrackId();
    }

    public TrackInfo getItem(int i) {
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
                // Runs on the main thread after filtering has finished on a worker thread.
                items = (List<TrackInfo>) filterResults.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                FilterResults filterResults = new FilterResults();
                List<TrackInfo> finalResult = new ArrayList<>();

                // Snapshot the unfiltered list the first time a filter runs
                if (originalItems == null) {
                    // Taken from items. Later queries, empty or not, work on this copy until
                    // setItems brings a new list.
                    originalItems = new ArrayList<>(items);
                }

                // A null or empty query restores a copy of the full snapshot list.
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.count = originalItems.size();
                    filterResults.values = new ArrayList<>(originalItems);
                } else {
                    charSequence = charSequence.toString().toLowerCase();
                    for (int i = 0; i < originalItems.size(); i++) {
                        TrackInfo data = originalItems.get(i);
                        if (data.getAlbum().toLowerCase().contains(charSequence.toString().toLowerCase()) || data.getArtist().toLowerCase().contains(charSequence.toString().toLowerCase())) {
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
}
