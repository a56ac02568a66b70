/*
 * Shows mixed search results in one RecyclerView. String and MediaCollection entries render as
 * section headers, while Song, ArtistInfo and TrackInfo entries render as rows with artwork, two
 * lines of text and an options button. bindItemViewHolder picks the fields to show by the item's
 * runtime class, loads artwork through the shared ImageLoader and highlights the title against the
 * query given to setQuery. setPaused lets the owning screen stop and resume artwork requests.
 */
package us.syvitro.marine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import us.syvitro.adapter.FilterableRecyclerAdapter;
import us.syvitro.ellipse.R;
import us.syvitro.marine.utils.DeviceUtils;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.viewholders.SearchHighlighter;
import us.syvitro.model.ArtistInfo;
import us.syvitro.model.MediaCollection;
import us.syvitro.model.Song;
import us.syvitro.model.TrackInfo;
import us.syvitro.util.AppUtils;
import us.syvitro.util.ArtworkUrlBuilder;
import us.syvitro.util.DisplayState;
import us.syvitro.util.MediaQueries;
import us.syvitro.util.ViewUtils;
import us.syvitro.viewholder.ClickableViewHolder;
import us.syvitro.viewholder.ClickableViewHolder.ClickListener;

public final class SearchResultsAdapter extends
		FilterableRecyclerAdapter {
	private final ImageLoader imageLoader;
	private final SearchHighlighter highlighter;
	@LayoutRes
    private int layoutRes;
	/**
	 * Upper-cased query used for highlighting; null until setQuery is called with a non-empty
	 * query.
	 */
	private char[] queryChars;

	public SearchResultsAdapter(Context context,
			List<Object> results, ClickListener listener) {
		super(results, listener);
		if (DisplayState.getInstance().darkTheme || DeviceUtils.isTransparentTheme()) {
            this.layoutRes = R.layout.search_list_item_dark;
        } else {
            this.layoutRes = R.layout.search_list_item_light;
        }
		imageLoader = ImageLoader.getInstance(context);
		highlighter = new SearchHighlighter(context);
	}

	@Override
	protected final RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent,
			int viewType) {
		@LayoutRes
		int layout;
        // Type 1 gets the header layout; type 2 and any other value use the row layout.
        switch (viewType) {
            case 1:
                layout = R.layout.search_section_header;
                break;
            case 2:
                layout = layoutRes;
                break;
            default:
                layout = layoutRes;
                break;
        }
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
				layout, parent, false), listener);
	}

	@Override
	public final int getItemViewType(int position) {
		// Must agree with bindItemViewHolder. A MediaCollection counts as a header here, so only
		// lineOne is bound for it there.
		return items.get(position) instanceof String
				|| items.get(position) instanceof MediaCollection ? 1 : 2;
	}

	@Override
	protected final void bindItemViewHolder(RecyclerView.ViewHolder holder,
			int position) {
		final ViewHolder viewHolder = (ViewHolder) holder;
		Object item = getItem(position);
		if (item instanceof Song) {
			final Song song = (Song) item;
			viewHolder.albumArt.setScaleType(ImageView.ScaleType.FIT_XY);
			viewHolder.lineOne.setText(song.getTitle());
			viewHolder.optionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read at click time rather than at bind time, so a click
					// reports the row's current place after insertions or removals. NO_POSITION
					// means the holder is no longer bound to an item.
					if (viewHolder.clickListener != null
							&& viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
					viewHolder.clickListener.onOptionClick(v,
							viewHolder.getAdapterPosition());
					}
				}
			});
			// Example: album "Blue" by artist "Mono" shows as "Blue | Mono".
			viewHolder.lineTwo.setText(song.getAlbumName() + " | "
					+ song.getArtistName());
			imageLoader.loadImage(viewHolder.albumArt,
					ArtworkUrlBuilder.buildSongArtworkUrl(false, song),
					1, song.getTitle());
			highlighter.highlight(viewHolder.lineOne, song.getTitle(), queryChars);
		} else if (item instanceof ArtistInfo) {
			final ArtistInfo artist = (ArtistInfo) item;
			viewHolder.albumArt.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.optionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks are ignored when there is no listener or when the holder is no longer
					// bound to a position (NO_POSITION).
					if (viewHolder.clickListener != null
							&& viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
						viewHolder.clickListener.onOptionClick(v,
								viewHolder.getAdapterPosition());
					}
				}
			});

			viewHolder.lineOne.setText(artist.getArtistName());
			// Builds one line from two plural strings, the Nalbums one for the album count and the
			// Nsongs one for the song count, joined by " | ".
			viewHolder.lineTwo.setText(MediaQueries.formatQuantity(viewHolder.lineTwo.getContext(),
                    R.plurals.Nalbums, artist.getAlbumCount())
                    + " | "
                    + MediaQueries.formatQuantity(viewHolder.lineTwo.getContext(),
                    R.plurals.Nsongs, artist.getSongCount()));
			imageLoader.loadImage(viewHolder.albumArt,
					ArtworkUrlBuilder.buildPlaylistArtworkUrl(artist),
					3, artist.getArtistName());
			highlighter.highlight(viewHolder.lineOne,
					artist.getArtistName(), queryChars);
		} else if (item instanceof TrackInfo) {
			final TrackInfo track = (TrackInfo) item;
			viewHolder.albumArt.setScaleType(ImageView.ScaleType.FIT_XY);
			viewHolder.optionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (viewHolder.clickListener != null
							&& viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
						viewHolder.clickListener.onOptionClick(v,
								viewHolder.getAdapterPosition());
					}
				}
			});

			viewHolder.lineOne.setText(track.getAlbum());
			viewHolder.lineTwo.setText(track
					.getArtist());
			imageLoader.loadImage(viewHolder.albumArt,
					ArtworkUrlBuilder.buildAlbumArtworkUrl(track),
					2, track.getAlbum());
			highlighter.highlight(viewHolder.lineOne,
					track.getAlbum(), queryChars);
		} else if (item instanceof MediaCollection) {
			MediaCollection header = (MediaCollection) item;
			viewHolder.lineOne.setText(header.getTitle());
			highlighter.highlight(viewHolder.lineOne, header.getTitle(),
					queryChars);
		} else if (item instanceof String) {
			// Plain string headers are not highlighted, unlike MediaCollection headers.
			String header = (String) item;
			viewHolder.lineOne.setText(header);
		}
	}

	/**
	 * Does nothing when the image loader is null.
	 */
	public final void setPaused(boolean paused) {
		if (imageLoader != null) {
			if (paused) {
				imageLoader.pauseRequests();
			} else {
				imageLoader.resumeRequests();
			}
		}
	}

	public final void setQuery(String query) {
		// TextUtils.isEmpty treats null as empty, so both null and "" clear the highlight query.
		// Upper-casing uses the device's default locale.
		if (!TextUtils.isEmpty(query)) {
			queryChars = query.toUpperCase(Locale.getDefault()).toCharArray();
		} else {
			queryChars = null;
		}
	}

	/**
	 * One holder class serves both header and row layouts, so a view missing from a layout stays
	 * null after findViews.
	 */
	protected final static class ViewHolder extends
			ClickableViewHolder<Object, ClickListener> {
        ImageButton optionButton;
        ImageView albumArt;
        TextView lineOne;
        TextView lineTwo;

		public ViewHolder(View root, ClickListener listener) {
			super(root, listener);
        }

		@Override
		protected final void findViews(View root) {
			optionButton = (ImageButton) root
					.findViewById(R.id.optionbutton);
			albumArt = (ImageView) root.findViewById(R.id.albumart);
			lineOne = (TextView) root.findViewById(R.id.line_one);
			lineTwo = (TextView) root.findViewById(R.id.line_two);
            // Only some layouts contain the option button, hence the null check. The ripple is
            // translucent white on a dark theme and translucent black otherwise.
            if(optionButton!=null) ViewUtils.setBackgroundCompat(optionButton, AppUtils.createRippleDrawable(ContextCompat.getColor(root.getContext(), (DisplayState.getInstance().darkTheme? R.color.transparent_white : R.color.transparent_black))));
            // In a transparent theme the text strip's background is cleared so the content behind
            // the list shows through.
            if(DeviceUtils.isTransparentTheme()) root.findViewById(R.id.text_background).setBackgroundColor(Color.TRANSPARENT);
		}
	}
}
