/*
 * Shows Song rows between an artist header and a footer. HeaderFooterAdapter calls the create and
 * bind hooks here for each section. The constructor reads the art and embedded-art settings, the
 * id of the audio currently playing from the music service, and a row layout from the song_layout
 * setting. refreshState re-reads the id and the embedded-art setting, then rebinds. The header and
 * footer holders receive the header and click listeners when they are created, so listeners set
 * after that do not reach those holders.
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

import us.syvitro.listeners.AlbumClickListener;
import us.syvitro.listeners.TrackClickListener;
import us.syvitro.model.ArtistInfo;
import us.syvitro.model.Song;
import us.syvitro.util.DisplayState;
import us.syvitro.util.AppSettings;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.utils.DeviceUtils;
import us.syvitro.marine.helpers.MusicUtils;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.viewholders.AlbumListHolder;
import us.syvitro.marine.viewholders.TrackRowHolder;
import us.syvitro.ellipse.R;

/**
 * Song list with a header and a footer. unfilteredItems serves as the unfiltered snapshot for
 * filtering.
 */
public final class SongAdapter extends HeaderFooterAdapter<RecyclerView.ViewHolder, Boolean, Song, Boolean> implements Filterable {
    private TrackClickListener menuListener;
    private View.OnClickListener clickListener;
    private AlbumClickListener headerListener;

    protected boolean loadImages = false;
    /**
     * Id of the track playing when it was last read. It is passed to every row bind together with
     * the song.
     */
    private long playingId;
    private boolean preferEmbedded = false;
    private int artistPosition = 0;
    private ArtistInfo artist;
    private int itemLayout;
    private AppCompatActivity activity;

    public SongAdapter(AppCompatActivity context, List<Song> songs, ArtistInfo header, IMusicService service, final TrackClickListener menuListener) {
        this.items = songs;
        this.artist = header;
        this.menuListener = menuListener;
        preferEmbedded = AppSettings.getInstance(context).isPreferEmbedded();
        playingId = MusicUtils.getCurrentAudioId(service);
        this.activity = context;
        this.imageLoader = ImageLoader.getInstance(context);
        this.loadImages = AppSettings.getInstance(context).isLoadAlbumArt();

        // A mode of 0 gives the track list row, and any other value gives the card row. Each uses
        // the plain layout only when the theme is neither light nor transparent, and the _dark
        // variant otherwise.
        int mode = AppSettings.getInstance(context).getInt("song_layout", 0);
        if (mode == 0) {
            itemLayout = !DisplayState.getInstance().lightTheme && !DeviceUtils.isTransparentTheme() ? R.layout.track_list_item : R.layout.track_list_item_dark;
        } else {
            itemLayout = !DisplayState.getInstance().lightTheme && !DeviceUtils.isTransparentTheme() ? R.layout.card_list_item : R.layout.card_list_item_dark;
        }
    }

    /**
     * Refreshes only preferEmbedded and the playing id. itemLayout stays as chosen in the constructor.
     */
    public final void refreshState(Context context, IMusicService service) {
        preferEmbedded = AppSettings.getInstance(context).isPreferEmbedded();
        playingId = MusicUtils.getCurrentAudioId(service);
        notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup container) {
        // The header layout depends only on lightTheme, not on the transparent theme. A light
        // theme gives header_dark.
        int layout = DisplayState.getInstance().lightTheme ? R.layout.header_dark : R.layout.header_light;
        
        View v = LayoutInflater.from(container.getContext()).inflate(layout, container, false);
        // artist and the listeners are captured when the holder is built. A later setHeader
        // reaches the holder only through the artist argument of bindHeader.
        return new AlbumListHolder(activity, v, artist, headerListener, clickListener);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup container) {
        View v = LayoutInflater.from(container.getContext()).inflate(itemLayout, container, false);
        return new TrackRowHolder(v, menuListener);
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder() {
        // The footer holder gets a null view and a new ArtistInfo built from id 0L, plus the same
        // listeners as the header.
        return new AlbumListHolder(activity, null, new ArtistInfo(0L), headerListener, clickListener);
    }

    @Override
    protected void bindHeader(RecyclerView.ViewHolder holder) {
        // artist must be non-null when the header is bound.
        artist.getArtistId();
        ((AlbumListHolder) holder).bindHeader(artist, imageLoader);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        // loadImages and preferEmbedded are passed through per row, so changes appear only after
        // notifyDataSetChanged.
        Song song = getItem(position);
        ((TrackRowHolder) holder).bindTrack(song, playingId, loadImages, preferEmbedded, imageLoader, menuListener);
    }

    @Override
    public final long getItemId(int position) {
        // The position is read through getItem, which HeaderFooterAdapter maps to a song.
        return getItem(position).getId();
    }

    @Override
    public final Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                    FilterResults results) {
                // Swaps the list reference. An empty constraint makes items the same object as
                // unfilteredItems.
                items = (List<Song>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();
                final List<Song> results = new ArrayList<>();
                // unfilteredItems is filled once, from the list shown at the first filter run.
                if (unfilteredItems == null)
                    unfilteredItems = new ArrayList<>(items);
                if (constraint == null
                        || constraint.length() == 0) {
                    oReturn.count = unfilteredItems.size();
                    oReturn.values = unfilteredItems;
                } else {
                    // A song is kept if either its title or its artist name contains the lowercase
                    // text. For example, "beat" keeps a title "Beat It" and an artist "The
                    // Beatles".
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < unfilteredItems.size(); i++) {
                        Song item = unfilteredItems.get(i);
                        if (item.getTitle().toLowerCase()
                                .contains(constraint.toString().toLowerCase()) || 
                            item.getArtistName().toLowerCase()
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
     * Takes effect for the header at its next bind, through bindHeader.
     */
    public final void setHeader(ArtistInfo header) {
        this.artist = header;
    }
    
    public final void setArtistPosition(int position) {
        this.artistPosition = position;
    }
    
    public final void setHeaderListener(AlbumClickListener headerListener) {
        this.headerListener = headerListener;
    }
    
    public final void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Counts selected songs in the shown list only, so songs hidden by a filter are not counted.
     */
    public final int getSelectedCount() {
        if(items == null) return 0;
        int selectedCount = 0;
        for (Song song : items) {
            if (song.isSelected()) {
                selectedCount++;
            }
        }
        return selectedCount;
    }

    /**
     * Both calls skip the request when imageLoader is null.
     */
    public final void pauseImageLoading() {
        if (imageLoader != null)
            imageLoader.pauseRequests();
    }

    public final void resumeImageLoading() {
        if (imageLoader != null)
            imageLoader.resumeRequests();
    }
}
