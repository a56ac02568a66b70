/*
 * Shows album entries (TrackInfo) in a RecyclerView and narrows them with a text filter. The
 * constructor reads the layout, colouring and album-art settings once into fields inherited from
 * ScrollbarAdapter, and onBindViewHolder passes these and the listeners to
 * MediaRowHolder.bindAlbum. Filtering works from unfilteredAlbums, a snapshot taken on the first
 * filter pass, and replaces albums with each result. setAlbums drops that snapshot. The selection
 * helpers change the selected flags of whatever list is currently shown.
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

import us.syvitro.listeners.AlbumClickListener;
import us.syvitro.listeners.ItemClickListener;
import us.syvitro.marine.viewholders.MediaRowHolder;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.utils.DeviceUtils;
import us.syvitro.model.TrackInfo;
import us.syvitro.util.AppSettings;

public final class AlbumAdapter extends ScrollbarAdapter implements Filterable {

    /**
     * Copy of albums taken on the first filter pass. Later passes reuse it, so a narrower query
     * can widen again. It stays null until the first pass.
     */
    private List<TrackInfo> unfilteredAlbums;
    /**
     * Rows are bound from this list. It starts as the constructor's list by reference and is then
     * replaced by each filter result. It may be null, and getItemCount then reports 0.
     */
    private List<TrackInfo> albums;

    private AlbumClickListener albumListener;
    private Long artistId;
    private ItemClickListener albumItemListener;

    public AlbumAdapter(AppCompatActivity context, List<TrackInfo> albums,
            AlbumClickListener listener, ItemClickListener itemClickListener) {
        this.albums = albums;
        // artistId stays -1 in this class and is only forwarded to bindAlbum.
        artistId = -1L;
        this.albumListener = listener;
        this.albumItemListener = itemClickListener;
        // rowLayout, colorize, loadAlbumArt and imageLoader are inherited fields read once here.
        // Only colorize is read again later, in refreshLayout.
        rowLayout = AppSettings.getInstance(context).getTabIconRes("album_layout",
                DeviceUtils.isTransparentTheme());
        colorize = AppSettings.getInstance(context).isTabEnabled("album_layout");
        loadAlbumArt = AppSettings.getInstance(context).isLoadAlbumArt();
        imageLoader = ImageLoader.getInstance(context);
    }

    /**
     * Re-reads only the colorize setting and rebinds every row. The row layout chosen in the
     * constructor is kept.
     */
    public final void refreshLayout(Context context) {
        colorize = AppSettings.getInstance(context).isTabEnabled("album_layout");
        notifyDataSetChanged();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MediaRowHolder) holder).bindAlbum(getAlbum(position),
                artistId,
                loadAlbumArt,
                colorize,
                imageLoader,
                albumListener);
    }

    public final void clearAlbums() {
        // Empties the shown list in place, which may be the caller's own list. unfilteredAlbums is
        // not reset, so a later filter pass still starts from an earlier snapshot if one exists.
        albums.clear();
        notifyDataSetChanged();
    }

    @Override
    public final long getItemId(int position) {
        return albums.get(position).getTrackId();
    }

    public final TrackInfo getAlbum(int position) {
        return albums.get(position);
    }

    public final List<TrackInfo> getAlbums() {
        return albums;
    }

    @Override
    public final int getItemCount() {
        return albums == null ? 0 : albums.size();
    }

    @Override
    public final Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected final void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps in the list built by performFiltering. After this, the list passed to the
                // constructor or to setAlbums is no longer the one shown.
                albums = (List<TrackInfo>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected final FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<TrackInfo> values = new ArrayList<>();
                // The snapshot is taken only once. Every later pass filters that same snapshot
                // until setAlbums clears it.
                if (unfilteredAlbums == null) {
                    unfilteredAlbums = new ArrayList<>(albums);
                }
                if (constraint == null || constraint.length() == 0) {
                    results.count = unfilteredAlbums.size();
                    // A null or empty query restores all snapshot entries in a fresh copy, so
                    // clearing albums afterwards leaves the snapshot intact.
                    results.values = new ArrayList<>(unfilteredAlbums);
                } else {
                    String filterableString;
                    for (int i = 0; i < unfilteredAlbums.size(); i++) {
                        TrackInfo item = unfilteredAlbums.get(i);
                        filterableString = item.getAlbum();
                        // Case-insensitive substring match on the album or the artist. For
                        // example, the query "ROAD" keeps an entry whose album is "Night Road".
                        if (filterableString.toLowerCase().contains(constraint.toString().
                                toLowerCase()) || item.getArtist().toLowerCase().contains(constraint
                                .toString().toLowerCase())) {
                            values.add(item);
                        }
                    }
                    results.count = values.size();
                    results.values = values;
                }
                return results;
            }
        };
    }

    /**
     * Does not notify. The filter snapshot is dropped, so the next filter pass starts from these
     * albums.
     */
    public final void setAlbums(List<TrackInfo> albums) {
        this.albums = albums;
        unfilteredAlbums = null;
    }

    public final int getSelectedCount() {
        if (albums == null)
            return 0;
        int selectCount = 0;
        // Counts only the shown list, so selected entries hidden by the current filter are not
        // included.
        for (TrackInfo track : albums) {
            if (track.isSelected())
                selectCount += 1;
        }
        return selectCount;
    }

    public final void deselectAll() {
        // Only entries in the shown list change. Entries hidden by the current filter keep their
        // flag.
        for (TrackInfo track : albums) {
            track.setSelected(false);
        }
        notifyDataSetChanged();
    }

    public final void selectAll() {
        for (TrackInfo track : albums) {
            track.setSelected(true);
        }
        notifyDataSetChanged();
    }

    public final void pauseLoading() {
        imageLoader.pauseRequests();
    }

    public final void resumeLoading() {
        imageLoader.resumeRequests();
    }

    @Override
    public final Character getCharacterForElement(int position) {
        // Returns 'U' when the album name is null or empty, and otherwise the first character
        // unchanged. For example, "night road" gives 'n'.
        final String name = getAlbum(position).getAlbum();
        if (TextUtils.isEmpty(name))
            return 'U';
        return name.charAt(0);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View rowView = LayoutInflater.from(parent.getContext())
                .inflate(rowLayout, parent, false);
        DeviceUtils.isTransparentTheme();
        // Rows get albumItemListener once, when created. albumListener is passed again on every
        // bind.
        return new MediaRowHolder(rowView, albumItemListener, true);
    }

}
