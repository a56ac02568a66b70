/*
 * Binds a mixed search result list of String section headers, LibraryItem entries and
 * MediaCollection entries, choosing a row layout per view type and binding each row by the runtime
 * class of its object. LibraryItem rows show a tinted icon and a count, MediaCollection rows load
 * artwork through ImageLoader, and header rows show their title in the secondary colour. Taps on
 * option and more buttons go to the holder's click listener as onOptionClick with the row's
 * current adapter position. setLoading lets a caller pause and resume the image loader's requests.
 */
package us.syvitro.marine.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import us.syvitro.ellipse.R;
import us.syvitro.adapter.FilterableRecyclerAdapter;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.model.LibraryItem;
import us.syvitro.model.MediaCollection;
import us.syvitro.viewholder.ClickableViewHolder;
import us.syvitro.marine.utils.DeviceUtils;
import us.syvitro.util.AppUtils;
import us.syvitro.util.ArtworkUrlBuilder;
import us.syvitro.util.DisplayState;
import us.syvitro.util.MediaQueries;
import us.syvitro.util.ViewUtils;

public final class SearchListAdapter extends FilterableRecyclerAdapter {

    /**
     * Chosen once by theme in the constructor; it is the layout for view type 2 and for any
     * unmatched type.
     */
    private int layoutRes;
    private final ImageLoader imageLoader;

    @Override
    protected final void bindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final SearchViewHolder viewHolder = (SearchViewHolder) holder;
        final Object object = getItem(position);

        if (object instanceof LibraryItem) {
            final LibraryItem item = (LibraryItem) object;
            // Scale type, colour filter and text are set on every bind because a recycled holder
            // keeps whatever an earlier object set.
            viewHolder.albumArt.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolder.lineOne.setText(item.getTitle());
            // The count is shown as a bare number.
            viewHolder.lineTwo.setText(Integer.toString(item.getCount()));
            viewHolder.albumArt.setImageResource(item.getIconRes());
            // Tints the icon white when lightTheme is true and black otherwise.
            viewHolder.albumArt.setColorFilter(ContextCompat.getColor(viewHolder.albumArt.getContext(),
                    DisplayState.getInstance().lightTheme ? R.color.white : R.color.black));
        }

        else if (object instanceof MediaCollection) {
            MediaCollection collection = (MediaCollection) object;

            // Artwork is stretched to fill the view exactly.
            viewHolder.albumArt.setScaleType(ImageView.ScaleType.FIT_XY);

            viewHolder.optionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The position is read at click time. NO_POSITION means the row is no
                    // longer tied to an item, so the click is ignored.
                    if (viewHolder.clickListener != null && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        viewHolder.clickListener.onOptionClick(v, viewHolder.getAdapterPosition());
                    }
                }
            });
            viewHolder.lineOne.setText(collection.getTitle());
            viewHolder.lineTwo.setText(MediaQueries.formatQuantity(viewHolder.lineTwo.getContext(),
                    R.plurals.Nsongs, collection.getCount()));

            // Clears any tint left on this view before artwork is loaded into it.
            viewHolder.albumArt.clearColorFilter();

            // The artwork URL is built from the collection id, and the title goes along with it to
            // loadImage.
            imageLoader.loadImage(viewHolder.albumArt, ArtworkUrlBuilder.buildSecondaryIdArtworkUrl(collection.getCollectionId()), 2, collection.getTitle());

        }

        else if (object instanceof String) {
            String stringObject = (String) object;
            viewHolder.lineOne.setText(stringObject);
            // Header text takes the secondary colour, which also tints the more button below.
            viewHolder.lineOne.setTextColor(DisplayState.getInstance().getSecondaryColor());

            if (viewHolder.moreButton != null)
                ViewCompat.setBackgroundTintList(viewHolder.moreButton,
                        ColorStateList.valueOf(DisplayState.getInstance().getSecondaryColor()));

            viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (viewHolder.clickListener != null && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        viewHolder.clickListener.onOptionClick(v, viewHolder.getAdapterPosition());
                    }
                }
            });

            // Headers titled All Music, in any letter case, hide the option button; INVISIBLE
            // keeps its space in the layout.
            if (stringObject.equalsIgnoreCase("All Music")) viewHolder.optionButton.setVisibility(View.INVISIBLE);
            else viewHolder.optionButton.setVisibility(View.VISIBLE);

            viewHolder.optionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (viewHolder.clickListener != null && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        viewHolder.clickListener.onOptionClick(v, viewHolder.getAdapterPosition());
                    }
                }
            });
        }

    }

    public SearchListAdapter(final Context context, final List<Object> dataset, final ClickableViewHolder.ClickListener listener) {
        super(dataset, listener);

        // The transparent theme always uses the dark item layout, as does lightTheme.
        if(DisplayState.getInstance().lightTheme || DeviceUtils.isTransparentTheme()){
            layoutRes = R.layout.search_list_item_dark;
        } else {
            layoutRes = R.layout.search_list_item_light;
        }
        // Shared ImageLoader for this context; every artwork load and setLoading go through it.
        this.imageLoader = ImageLoader.getInstance(context);
    }

    @Override
    public final void setItems(final List items) {
        // Only forwards to the superclass.
        super.setItems(items);
    }

    public final void setLoading(boolean loading) {
        // imageLoader is set once in the constructor, so this is null only if getInstance returned
        // null.
        if (imageLoader == null) {
            return;
        }

        if (loading) {
            imageLoader.pauseRequests();
        } else {
            imageLoader.resumeRequests();
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // 1 means a String header, 3 a LibraryItem, and 2 anything else. createItemViewHolder chooses
        // layouts by these numbers.
        if (items.get(position) instanceof String) return 1;
        else if(items.get(position) instanceof LibraryItem) return 3;
        else return 2;
    }

    @Override
    protected final RecyclerView.ViewHolder createItemViewHolder(final ViewGroup parent, final int viewType) {
        // Type 1 uses the header layout, type 3 a themed item layout picked the same way as
        // layoutRes, and type 2 or any other value keeps layoutRes.
        int layout_ = layoutRes;
        if (viewType == 1) {
            layout_ = R.layout.new_main_header_item;
        } else if (viewType == 2) {
            layout_ = layoutRes;
        } else if (viewType == 3){
            layout_ = DisplayState.getInstance().lightTheme || DeviceUtils.isTransparentTheme() ?
                    R.layout.new_main_item_dark : R.layout.new_main_item_light;
        }
        return new SearchViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                layout_, parent, false), listener);
    }

    protected static final class SearchViewHolder extends ClickableViewHolder<Object, ClickableViewHolder.ClickListener> {
        ImageButton optionButton;
        ImageView albumArt;
        TextView lineOne;
        TextView lineTwo;
        AppCompatButton moreButton;

        private SearchViewHolder(View itemView, ClickableViewHolder.ClickListener listener) {
            super(itemView, listener);
        }

        @Override
        protected final void findViews(View itemView) {
            optionButton = (ImageButton) itemView.findViewById(R.id.optionbutton);
            albumArt = (ImageView) itemView.findViewById(R.id.albumart);
            lineOne = (TextView) itemView.findViewById(R.id.line_one);
            lineTwo = (TextView) itemView.findViewById(R.id.line_two);
            moreButton = (AppCompatButton) itemView.findViewById(R.id.more_button);

            // Only some layouts have an option button; when present it is tinted and given a
            // ripple background, both by theme.
            if (optionButton != null) {
                optionButton.setColorFilter(ContextCompat.getColor(optionButton.getContext(),
                        DisplayState.getInstance().lightTheme
                                ? R.color.white : R.color.black));
                ViewUtils.setBackgroundCompat(optionButton, AppUtils.createRippleDrawable(ContextCompat.getColor(itemView.getContext(),
                        DisplayState.getInstance().lightTheme ? R.color.transparent_white : R.color.transparent_black)));
            }

            // Every layout must contain text_background. Without the transparent theme, layouts with
            // a more button must use a CardView for it, or the cast below fails.
            if (DeviceUtils.isTransparentTheme()) {
                itemView.findViewById(R.id.text_background).setBackgroundColor(Color.TRANSPARENT);
            } else {
                if (moreButton == null) {
                    itemView.findViewById(R.id.text_background).setBackgroundColor(ContextCompat.getColor(itemView.getContext(),
                            DisplayState.getInstance().lightTheme ? R.color.black : R.color.md_white_1000));
                } else {
                    ((CardView) itemView.findViewById(R.id.text_background)).setCardBackgroundColor(ContextCompat.getColor(itemView.getContext(),
                            DisplayState.getInstance().lightTheme ? R.color.material_black : R.color.md_white_1000));
                }
            }
        }

    }
}
