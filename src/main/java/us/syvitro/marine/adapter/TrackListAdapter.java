/*
 * Shows a list of songs below a header built from a SortableEntry and a playlist id, on top of
 * HeaderFooterAdapter, which supplies items, unfilteredItems and imageLoader. Rows are bound by
 * TrackRowHolder with the current song id and the image settings read in the constructor or in
 * refreshState, and the header is bound by NowPlayingHolder. updateSongCount removes a row and
 * rewrites the count stored in the header key. The filter matches on title or artist name and
 * replaces items with the result, starting each pass from a snapshot taken on the first one.
 */
package us.syvitro.marine.adapter;

import android.content.Context;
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
import us.syvitro.listeners.TrackClickListener;
import us.syvitro.marine.viewholders.NowPlayingHolder;
import us.syvitro.marine.viewholders.TrackRowHolder;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.utils.DeviceUtils;
import us.syvitro.marine.helpers.MusicUtils;
import us.syvitro.model.SortableEntry;
import us.syvitro.model.Song;
import us.syvitro.util.AppUtils;
import us.syvitro.util.DisplayState;
import us.syvitro.util.AppSettings;

/**
 * The recycler view adapter to display {@link Song} items below a header.
 */
public final class TrackListAdapter extends HeaderFooterAdapter<RecyclerView.ViewHolder, Boolean,
        Song, Boolean> implements Filterable {

    /**
     * Decides whether rows load album art. It is read only in the constructor.
     */
    protected boolean loadImages = false;
    private TrackClickListener trackListener;
    private boolean preferEmbedded = false;
    private long currentSongId;
    private int layoutRes;
    /**
     * Header data. Its key begins with a song count that updateSongCount rewrites.
     */
    private SortableEntry headerInfo;
    /**
     * Handed to the header holder when it is created, so it must be set before the header view
     * holder is created.
     */
    private View.OnClickListener headerClickListener;
    /**
     * Passed unchanged to the header's bind call.
     */
    private long playlistId;

    /**
     * songs is kept by reference. A song_layout value of 0 picks the track_list_item layouts, any
     * other value the card_list_item ones; a light or transparent theme picks the _dark variant.
     */
    public TrackListAdapter(AppCompatActivity context, List<Song> songs,
            SortableEntry header, long id, IMusicService service, TrackClickListener listener) {
        items = songs;
        trackListener = listener;
        headerInfo = header;
        playlistId = id;
        preferEmbedded = AppSettings.getInstance(context).isPreferEmbedded();
        currentSongId = MusicUtils.getCurrentSongId(service);
        imageLoader = ImageLoader.getInstance(context);
        loadImages = AppSettings.getInstance(context).isLoadAlbumArt();
        int layout = 0;
        if (AppSettings.getInstance(context).getInt("song_layout", 0) == 0) {
            if (!DisplayState.getInstance().lightTheme && !DeviceUtils.isTransparentTheme())
                layout = R.layout.track_list_item;
            else layout = R.layout.track_list_item_dark;
        } else {
            if (!DisplayState.getInstance().lightTheme && !DeviceUtils.isTransparentTheme())
                layout = R.layout.card_list_item;
            else layout = R.layout.card_list_item_dark;
        }
        layoutRes = layout;
    }

    /**
     * Re-reads preferEmbedded and the current song id, then rebinds every row. loadImages and the
     * layout are not re-read.
     */
    public final void refreshState(Context context, IMusicService service) {
        preferEmbedded = AppSettings.getInstance(context).isPreferEmbedded();
        currentSongId = MusicUtils.getCurrentSongId(service);
        notifyDataSetChanged();
    }

    @Override
    protected final RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        // When lightTheme is true, the header_dark layout is used, and otherwise header_light.
        final View rowView = DisplayState.getInstance().lightTheme ? LayoutInflater.from(parent.getContext())
                .inflate(R.layout.header_dark, parent, false) : LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.header_light, parent, false);
        // The listener is captured here. A later setHeaderClickListener does not reach a header
        // that already exists.
        return new NowPlayingHolder(rowView, headerClickListener);
    }

    @Override
    protected final RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        final View rowView = LayoutInflater.from(parent.getContext())
                .inflate(layoutRes, parent, false);

        return new TrackRowHolder(rowView, trackListener);
    }

    @Override
    public final long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    protected final RecyclerView.ViewHolder createFooterViewHolder() {
        final View rowView = null;
        return new NowPlayingHolder(rowView, headerClickListener);
    }

    @Override
    protected final void bindHeader(RecyclerView.ViewHolder holder) {
        NowPlayingHolder viewHolder = (NowPlayingHolder) holder;
        // The header receives imageLoader and playlistId along with headerInfo on every bind.
        viewHolder.bind(headerInfo, imageLoader, playlistId);
    }

    /**
     * Removes the row, then lowers the count at the start of the header key. The count is read by
     * AppUtils.parseDuration from the first space-separated token, reduced by one unless it is
     * already 0, and written back with the singular string unless it exceeds 1. For example, a key
     * starting "3" becomes "2" with R.string.songs, and one starting "2" becomes "1" with
     * R.string.song. With a null header or key, only the row is removed.
     */
    public final void updateSongCount(Context context, int position) {
        removeItem(position);
        if (headerInfo != null) {
            String key = headerInfo.getKey();
            if (key != null) {
                String[] keys = key.split(" ");
                int songs = AppUtils.parseDuration(keys[0]);
                if (songs > 0)
                    songs -= 1;
                headerInfo.setKey(String.format("%d %s", songs, context.getString(songs > 1
                        ? R.string.songs : R.string.song)));
                // Position 0 is notified so the row there rebinds with the rewritten key.
                notifyItemChanged(0);
            }
        }
    }

    @Override
    protected final void bindItem(RecyclerView.ViewHolder holder, int position) {
        TrackRowHolder viewHolder = (TrackRowHolder) holder;
        // currentSongId and the image settings are passed on each bind, so refreshState changes
        // take effect on rebinding.
        viewHolder.bindTrack(getItem(position), currentSongId, loadImages, preferEmbedded,
                imageLoader, trackListener);
    }

    @Override
    public final Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected final void publishResults(CharSequence constraint, FilterResults results) {
                // With an empty constraint, values is the unfilteredItems list itself, so later
                // changes to items also change it.
                items = (List<Song>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected final FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<Song> values = new ArrayList<>();
                // The snapshot is taken once, from items at the first filter pass.
                if (unfilteredItems == null)
                    unfilteredItems = new ArrayList<>(items);
                if (constraint == null || constraint.length() == 0) {
                    results.count = unfilteredItems.size();
                    results.values = unfilteredItems;
                } else {
                    String filterableString;

                    for (int i = 0; i < unfilteredItems.size(); i++) {
                        Song item = unfilteredItems.get(i);
                        filterableString = item.getTitle();
                        // Case-insensitive substring match on the title or the artist name. A null
                        // or empty query returns the whole snapshot.
                        if (filterableString.toLowerCase().contains(constraint.toString()
                                .toLowerCase())
                                || item.getArtistName().toLowerCase().contains(constraint
                                .toString()
                                .toLowerCase())) {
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

    public final int getSelectedCount() {
        // Counts only the shown list, so selected songs hidden by the filter are not counted.
        if (items == null)
            return 0;
        int selectCount = 0;
        for (Song track : items) {
            if (track.isSelected())
                selectCount += 1;
        }
        return selectCount;
    }

    public final void pauseLoading() {
        // imageLoader is inherited and checked for null before use in both loading methods.
        if (imageLoader != null)
            imageLoader.pauseRequests();
    }

    public final void resumeLoading() {
        if (imageLoader != null)
            imageLoader.resumeRequests();
    }

    /**
     * Must be called before the header view holder is created to take effect.
     */
    public final void setHeaderClickListener(View.OnClickListener clickListener) {
        headerClickListener = clickListener;
    }

}
