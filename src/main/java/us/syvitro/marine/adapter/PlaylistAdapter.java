/*
 * Shows MediaCollection playlists in a RecyclerView through its own PlaylistHolder. The
 * constructor picks one of four row layouts from AppSettings and the theme. Binding builds an
 * artwork URL from the collection id and loads it. When colorize is set, the load uses a swatch
 * callback that recolours the row background and text. Row taps open the playlist by adapter
 * position, and the options button shows a menu for the bound collection, both through
 * PlaylistListener. The Filter narrows items by title against a snapshot that setItems drops.
 */
package us.syvitro.marine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.graphics.Palette;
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

import us.syvitro.listeners.PlaylistListener;
import us.syvitro.model.MediaCollection;
import us.syvitro.util.ArtworkUrlBuilder;
import us.syvitro.util.DisplayState;
import us.syvitro.util.AppSettings;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.utils.DeviceUtils;
import us.syvitro.ellipse.R;

public final class PlaylistAdapter extends ScrollbarAdapter implements Filterable {
    private List<MediaCollection> originalItems;
    private List<MediaCollection> items;

    public PlaylistAdapter(Context context, List<MediaCollection> items, PlaylistListener itemListener) {
        this.items = items;
        this.clickListener = itemListener;

        // Values 0–3 choose list, card, palette grid or card grid. Any other value leaves
        // rowLayout untouched by this switch.
        switch (AppSettings.getInstance(context).getPlaylistLayout("ellipse")) {
            // In every case the first layout is used only when the theme is neither light nor
            // transparent. Otherwise the _dark variant is used.
            case 0:
                rowLayout = !DisplayState.getInstance().lightTheme
                        && !DeviceUtils.isTransparentTheme() ?
                        R.layout.playlist_list_item :
                        R.layout.playlist_list_item_dark;
                break;
            case 1:
                rowLayout = !DisplayState.getInstance().lightTheme
                        && !DeviceUtils.isTransparentTheme() ?
                        R.layout.playlist_card_list_item :
                        R.layout.playlist_card_list_item_dark;
                break;
            case 2:
                rowLayout = !DisplayState.getInstance().lightTheme
                        && !DeviceUtils.isTransparentTheme() ?
                        R.layout.grid_items_palette_light :
                        R.layout.grid_items_palette_dark;
                // Only the palette grid sets colorize. In bind it switches loading to the
                // swatch path that recolours the row. Other cases keep the inherited value.
                this.colorize = true;
                break;
            case 3:
                rowLayout = !DisplayState.getInstance().lightTheme
                        && !DeviceUtils.isTransparentTheme() ?
                        R.layout.grid_items_cards_light :
                        R.layout.grid_items_cards_dark;
                break;
        }
        this.imageLoader = ImageLoader.getInstance(context);
    }

    private PlaylistListener clickListener;


    public final void setItems(List<MediaCollection> value) {
        // No change notification is sent. The filter snapshot is dropped.
        items = value;
        originalItems = null;
    }

    public final List<MediaCollection> getItems() {
        return items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Holders are all the same type. Changing rowLayout later would not change holders that
        // already exist.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(rowLayout, viewGroup, false);
        return new PlaylistHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PlaylistHolder holder = (PlaylistHolder) viewHolder;
        MediaCollection playlist = getItem(position);
        holder.bind(playlist);
    }

    @Override
    public final long getItemId(int position) {
        // The id is the collection id, so it stays the same when filtering shifts positions.
        return items.get(position).getCollectionId();
    }

    public final MediaCollection getItem(int position) {
        return items.get(position);
    }

    @Override
    public final int getItemCount() {
        if (items == null)
            return 0;

        return items.size();
    }

    /**
     * Clears the shown list in place. After an empty-constraint filter that list is a copy, so the
     * snapshot keeps its items.
     */
    public final void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public final Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                    FilterResults results) {
                // Runs on the main thread. It swaps the reference and redraws every row.
                items = (List<MediaCollection>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults oReturn = new FilterResults();
                final List<MediaCollection> results = new ArrayList<>();
                // The snapshot is taken on the first filter run after setItems, from the list
                // shown then.
                if (originalItems == null)
                    originalItems = new ArrayList<>(items);
                // An empty constraint republishes a copy of the snapshot.
                if (constraint == null
                        || constraint.length() == 0) {
                    oReturn.count = originalItems.size();
                    oReturn.values = new ArrayList<>(originalItems);
                } else {
                    constraint = constraint.toString().toLowerCase();
                    // The test is a case-insensitive substring match on the title. For example,
                    // "mix" keeps "Summer Mix" and "MIXTAPE".
                    for (int i = 0; i < originalItems.size(); i++) {
                        MediaCollection item = originalItems.get(i);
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

    @Override
    public final Character getCharacterForElement(int position) {
        // Returns the first title character with its case kept, or 'U' for a null or empty title.
        String firstLetter = getItem(position).getTitle();
        if (TextUtils.isEmpty(firstLetter)) {
            return 'U';
        } else {
            return firstLetter.charAt(0);
        }
    }
    
    /**
     * Non-static inner class, so bind and the click handlers read the adapter's colorize,
     * imageLoader and clickListener directly.
     */
    private final class PlaylistHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView subtitle;
        ImageButton optionsButton;
        View background;
        ImageView albumArt;

        public PlaylistHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.line_one);
            subtitle = (TextView) v.findViewById(R.id.line_two);
            optionsButton = (ImageButton) v.findViewById(R.id.optionbutton);
            background = v.findViewById(R.id.text_background);
            // The theme background shows through the row.
            if (DeviceUtils.isTransparentTheme())
                v.setBackgroundColor(Color.TRANSPARENT);
            albumArt = (ImageView) v.findViewById(R.id.albumart);
            // The whole row opens the playlist. The options button gets its own listener in bind.
            v.setOnClickListener(this);
        }

        /**
         * Runs on every rebind. The options listener is replaced each time, so it always captures
         * the collection currently bound to this holder.
         */
        public void bind(final MediaCollection collection) {
            // The artwork URL depends only on the collection id, so two rows for the same id load
            // the same image.
            String url = ArtworkUrlBuilder.buildSecondaryIdArtworkUrl(collection.getCollectionId());
            // The swatch callback sets the background and both text colours. Rows in the
            // plain-load path keep the layout's own colours.
            if (colorize) {
                imageLoader.loadWithSwatch(albumArt, url, collection.getTitle(),colorize,
                        new ImageLoader.SwatchListener() {
                            @Override
                            public void onSwatch(Palette.Swatch swatch) {
                                background.setBackgroundColor(swatch.getRgb());
                                title.setTextColor(swatch.getTitleTextColor());
                                subtitle.setTextColor(swatch.getBodyTextColor());
                            }

                            @Override
                            public void onFailed() {

                            }
                        });
            } else imageLoader.loadImage(albumArt, url, 5, collection.getTitle());
            title.setText(collection.getTitle());
            // A count of exactly 1 uses R.string.song, and any other count, 0 included, uses
            // R.string.songs. In both cases the number is formatted in front of the word.
            String subtitleTxt = String.format("%d %s", collection.getCount(), collection.getCount() == 1 ? subtitle.getContext().getString(R.string.song) : subtitle.getContext().getString(R.string.songs));
            subtitle.setText(subtitleTxt);

            optionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION for a row that is being removed or
                    // has a layout pending. Taps on such rows are ignored.
                    if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        getAdapterPosition();
                        clickListener.showPlaylistMenu(v, collection);
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {
            // openPlaylist receives a position, not the collection. That position refers to the
            // list currently shown, which may be filtered.
            if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                clickListener.openPlaylist(getAdapterPosition());
        }
    }
}
