/*
 * Shows songs as rows with title, duration, artist and optional artwork. A bold title marks the
 * song whose id matches the service's current song, and rows whose Song is selected get a tint.
 * Settings and theme are read in the constructor, and refreshSettings later rereads the
 * embedded-art preference and the current id, then rebinds. Selection lives on the Song objects:
 * selectAll and deselectAll change it, and countChecked counts it. The filter copies the list on
 * first use and publishes title or artist matches from that copy, and removeItem updates both
 * lists.
 */
package us.syvitro.marine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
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
import us.syvitro.listeners.TrackClickListener;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.utils.DeviceUtils;
import us.syvitro.marine.helpers.MusicUtils;
import us.syvitro.model.Song;
import us.syvitro.util.AppUtils;
import us.syvitro.util.ArtworkUrlBuilder;
import us.syvitro.util.DisplayState;
import us.syvitro.util.AppSettings;
import us.syvitro.util.ViewUtils;

public final class SongListAdapter extends RecyclerView.Adapter implements com.turingtechnologies.materialscrollbar.INameableAdapter, Filterable {

    private List<Song> items;
    private List<Song> originalItems;

    TrackClickListener listener;

    private ImageLoader imageLoader;

    /**
     * Id of the song that was playing when the service was last asked; onBindViewHolder bolds the
     * row whose song id equals it.
     */
    private long currentId;
    /**
     * darkColor and lightColor hold material_black and material_white, the unselected row
     * backgrounds outside the transparent theme.
     */
    private int darkColor;
    private int lightColor;
    private boolean loadAlbumArt;
    private boolean preferEmbedded;
    private boolean transparentTheme;
    private int layoutId;

    public SongListAdapter(AppCompatActivity activity, List<Song> items, IMusicService service, TrackClickListener customClickListener) {
        this.items = items;
        listener = customClickListener;
        loadAlbumArt = AppSettings.getInstance(activity).isLoadAlbumArt();
        preferEmbedded = AppSettings.getInstance(activity).isPreferEmbedded();
        currentId = MusicUtils.getCurrentSongId(service);
        imageLoader = ImageLoader.getInstance(activity);
        // The transparent theme gets transparent backgrounds both for the row view in SongViewHolder
        // and for unselected text backgrounds.
        transparentTheme = DeviceUtils.isTransparentTheme();
        AppSettings settings = AppSettings.getInstance(activity);
        // A "song_layout" of 0 picks list rows and any other value picks card rows; the _dark
        // variant is used whenever the light or the transparent theme is on.
        if (settings.getInt("song_layout", 0) == 0)
            layoutId = !DisplayState.getInstance().lightTheme && !DeviceUtils.isTransparentTheme() ? R.layout.track_list_item : R.layout.track_list_item_dark;
        else
            layoutId = !DisplayState.getInstance().lightTheme && !DeviceUtils.isTransparentTheme() ? R.layout.card_list_item : R.layout.card_list_item_dark;
        lightColor = ContextCompat.getColor(activity, R.color.material_white);
        darkColor = ContextCompat.getColor(activity, R.color.material_black);
    }

    public long getCurrentId() {
        return currentId;
    }

    /**
     * Rereads only preferEmbedded and the current id; loadAlbumArt, the layout and the colours
     * stay as read in the constructor.
     */
    public void refreshSettings(Context context, IMusicService service) {
        preferEmbedded = AppSettings.getInstance(context).isPreferEmbedded();
        currentId = MusicUtils.getCurrentSongId(service);
        notifyDataSetChanged();
    }

    /**
     * Updates the id without rebinding, so the bold title moves only at the next bind or notify
     * call.
     */
    public void setCurrentId(IMusicService service) {
        currentId = MusicUtils.getCurrentSongId(service);
    }

    /**
     * Both methods forward to the ImageLoader taken in the constructor.
     */
    public void resumeImageLoading() {
        imageLoader.resumeRequests();
    }

    public void pauseImageLoading() {
        imageLoader.pauseRequests();
    }

    /**
     * Replaces the list without notifying and drops the snapshot, so the next filter copies this
     * list.
     */
    public void setItems(List<Song> list) {
        items = list;
        originalItems = null;
    }

    /**
     * Marks each Song in items; after filtering that means only the visible matches, and other
     * songs keep their flag.
     */
    public void selectAll() {
        for (Song track : items)
            track.setSelected(true);
        notifyDataSetChanged();
    }

    /**
     * Letter for the material scrollbar: the first character of the title, or 'U' when the title
     * is null or empty.
     */
    @Override
    public Character getCharacterForElement(int section) {
        final String title = getItem(section).getTitle();
        return TextUtils.isEmpty(title) ? 'U' : title.charAt(0);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        return getItem(i).getId();
    }

    public Song getItem(int i) {
        return items.get(i);
    }

    /**
     * Removing the song from the snapshot too keeps a later empty query from bringing it back;
     * List.remove uses Song equality and drops the first match.
     */
    public void removeItem(Song track) {
        if (originalItems != null)
            originalItems.remove(track);
        items.remove(track);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Removes by index from the current list only and reports one removed row, so RecyclerView can
     * animate it instead of redrawing every row.
     */
    public void removeItemAt(int i) {
        if (items != null && items.size() > i)
            items.remove(i);
        notifyItemRemoved(i);
    }

    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence charSequence,
                                          FilterResults filterResults) {
                // The published list replaces items, so selection, removal and countChecked then
                // act on the filtered list.
                items = (List<Song>) filterResults.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                FilterResults filterResults = new FilterResults();
                List<Song> finalResult = new ArrayList<>();

                // Snapshot the unfiltered list the first time a filter runs
                if (originalItems == null) {
                    originalItems = new ArrayList<>(items);
                }

                // A null or empty query publishes a copy of the snapshot list.
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.count = originalItems.size();
                    filterResults.values = new ArrayList<>(originalItems);
                } else {
                    // Matches on the title or the artist name, ignoring case; for example, "bea"
                    // matches the title "Beat It" and the artist "The Beatles".
                    charSequence = charSequence.toString().toLowerCase();
                    for (int i = 0; i < originalItems.size(); i++) {
                        Song data = originalItems.get(i);
                        if (data.getTitle().toLowerCase().contains(charSequence.toString().toLowerCase()) || data.getArtistName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            finalResult.add(data);
                        }
                    }
                    filterResults.count = finalResult.size();
                    filterResults.values = finalResult;
                }
                return filterResults;
            }
        };
    }

    /**
     * Counts selected songs in the current, possibly filtered list; a null list gives 0.
     */
    public int countChecked() {
        int count = 0;
        if (items == null) return count;
        for (Song item : items)
            if (item.isSelected())
                count++;
        return count;
    }

    public List<Song> getItems() {
        return items;
    }

    public void deselectAll() {
        for (Song track : items)
            track.setSelected(false);
        notifyDataSetChanged();
    }

    /**
     * Row holder whose taps go to onItemClick and whose long presses go to onItemLongClick, both
     * through the adapter's listener.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        TextView durationView;
        TextView subtitleView;
        ImageView albumArtView;
        View background;
        ImageButton optionButton;

        public SongViewHolder(View view, boolean colorfulBackground) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.line_one);
            durationView = (TextView) view.findViewById(R.id.time);
            subtitleView = (TextView) view.findViewById(R.id.line_two);
            albumArtView = (ImageView) view.findViewById(R.id.albumart);
            optionButton = (ImageButton) view.findViewById(R.id.optionbutton);
            background = view.findViewById(R.id.text_background);
            // colorfulBackground receives the transparent-theme flag from onCreateViewHolder; when
            // it is true, the row's own background is cleared.
            if (colorfulBackground)
                view.setBackgroundColor(Color.TRANSPARENT);
            view.setOnClickListener(this);
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press counts as handled only when the listener returns true and the
                    // holder still has an adapter position. The listener is called first, so it
                    // runs even if the position check then fails.
                    return (listener != null
                            && listener.onItemLongClick(getLayoutPosition()))
                            && getAdapterPosition() != RecyclerView.NO_POSITION;
                }
            });
            // Gives the option button a ripple in transparent_white under the light theme and in
            // transparent_black otherwise.
            ViewUtils.setBackgroundCompat(optionButton, AppUtils.createRippleDrawable(ContextCompat.getColor(view.getContext(), DisplayState.getInstance().lightTheme ? R.color.transparent_white : R.color.transparent_black)));
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the holder no longer maps to an adapter position, for example after
            // its row was removed.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                listener.onItemClick(getAdapterPosition());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new SongViewHolder(view, DeviceUtils.isTransparentTheme());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        final SongViewHolder viewHolder = (SongViewHolder) holder;
        final Song song = getItem(i);
        viewHolder.titleView.setText(song.getTitle());
        viewHolder.durationView.setText(song.getDurationText());
        // The typeface is set in both branches, so a recycled row loses the bold title of the song
        // it showed before.
        if (currentId == song.getId()) {
            viewHolder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
        } else
            viewHolder.titleView.setTypeface(Typeface.DEFAULT);
        viewHolder.subtitleView.setText(song.getArtistName());
        // The artwork URL depends on preferEmbedded, which refreshSettings can change.
        final String albumArt = ArtworkUrlBuilder.buildSongArtworkUrl(preferEmbedded, song);
        // Every branch sets a colour, so a recycled row never keeps an old selection tint.
        // Unselected rows are transparent under the transparent theme; otherwise they are
        // material_black under the light theme and material_white under the other theme.
        if (song.isSelected())
            viewHolder.background.setBackgroundColor(ContextCompat.getColor(viewHolder.background.getContext(), R.color.transparent_little));
        else
            viewHolder.background.setBackgroundColor(transparentTheme ? Color.TRANSPARENT : (DisplayState.getInstance().lightTheme ? darkColor : lightColor));
        // The menu gets this row's Song and its adapter position as read at click time.
        viewHolder.optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemMenuRequested(view, song, viewHolder.getAdapterPosition());
            }
        });
        // With loadAlbumArt off, the image view is not touched here; otherwise the title is passed
        // to ImageLoader along with the URL and 1.
        if (loadAlbumArt)
            imageLoader.loadImage(viewHolder.albumArtView, albumArt, 1, song.getTitle());
    }
}
