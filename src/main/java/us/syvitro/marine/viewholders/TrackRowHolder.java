/*
 * Binds one song row: the title, artist, duration, a play-count badge and the artwork, with the
 * title in bold for the song whose id matches the playing id. Row taps and long presses go by
 * layout position to the TrackClickListener given to the constructor. The option button reports by
 * adapter position to the listener passed to bindTrack. Artwork is requested only when loadImages
 * is true.
 */
package us.syvitro.marine.viewholders;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import us.syvitro.ellipse.R;
import us.syvitro.listeners.TrackClickListener;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.utils.DeviceUtils;
import us.syvitro.model.Song;
import us.syvitro.util.AppUtils;
import us.syvitro.util.ArtworkUrlBuilder;
import us.syvitro.util.DisplayState;
import us.syvitro.util.ViewUtils;

public final class TrackRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * May be null; taps and long presses are then ignored.
     */
    private TrackClickListener listener;
    private TextView titleView;
    private TextView timeView;
    private TextView playCountView;
    private TextView subtitleView;
    private ImageView albumArt;
    private ImageButton optionButton;

    /**
     * Constructor for {TrackRowHolder}
     *
     * @param view     The inflated layout.
     * @param listener The {TrackClickListener} to notify on item clicks.
     */
    public TrackRowHolder(final View view, final TrackClickListener listener) {
        super(view);

        titleView = (TextView) view.findViewById(R.id.line_one);
        timeView = (TextView) view.findViewById(R.id.time);
        playCountView = (TextView) view.findViewById(R.id.play_count);
        subtitleView = (TextView) view.findViewById(R.id.line_two);
        albumArt = (ImageView) view.findViewById(R.id.albumart);
        optionButton = (ImageButton) view.findViewById(R.id.optionbutton);

        this.listener = listener;

        // The play-count badge gets the theme's secondary colour once here; bindTrack changes only
        // its text and visibility.
        playCountView.setBackgroundColor(DisplayState.getInstance().getSecondaryColor());

        // Under the transparent theme the row background is dropped so the surrounding layout shows
        // through.
        if (DeviceUtils.isTransparentTheme()) {
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        view.setOnClickListener(this);

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returns the listener's answer, so the listener decides whether the long press is
                // consumed. With no listener or no position it returns false and leaves the press
                // unhandled.
                return null != listener && TrackRowHolder.this.getLayoutPosition() != RecyclerView.NO_POSITION
                        && listener.onItemLongClick(TrackRowHolder.this.getLayoutPosition());
            }
        });

        ViewUtils.setBackgroundCompat(optionButton, AppUtils.createRippleDrawable(
                ContextCompat.getColor(view.getContext(), DisplayState.getInstance().lightTheme ?
                        R.color.transparent_white : R.color.transparent_black)));
    }

    @Override
    public void onClick(View view) {
        // Layout position is the row's place in the current layout and can differ from the adapter
        // position while updates are pending.
        if (null != listener && getLayoutPosition() != RecyclerView.NO_POSITION) {
            listener.onItemClick(getLayoutPosition());
        }
    }

    @SuppressLint("SetTextI18n")
    public final void bindTrack(final Song song, long playingId,
                                boolean loadImages, boolean preferEmbedded, ImageLoader mImageLoader, final TrackClickListener trackListener) {
        titleView.setText(song.getTitle());
        timeView.setText(song.getDurationText());

        // The title is bold only when the song id equals playingId. Every other row is reset to the
        // default face, since views are recycled.
        if (playingId == song.getId()) {
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            titleView.setTypeface(Typeface.DEFAULT);
        }

        // The badge shows only for a positive count, so 5 shows 5. Zero hides it, which also
        // clears a badge left by a recycled row.
        if (song.getPlayCount() > 0) {
            playCountView.setText(Integer.toString(song.getPlayCount()));
            playCountView.setVisibility(View.VISIBLE);
        } else {
            playCountView.setVisibility(View.GONE);
        }

        subtitleView.setText(song.getArtistName());

        // Reports to the trackListener given here, not the constructor's listener, and passes the
        // bound song and its adapter position.
        optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != trackListener && TrackRowHolder.this.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    trackListener.onItemMenuRequested(view, song, getAdapterPosition());
                }
            }
        });

        // The URL is built either way; with loadImages false no load is started, so the art view
        // keeps whatever it showed before.
        String artUrl = ArtworkUrlBuilder.buildSongArtworkUrl(preferEmbedded, song);
        if (loadImages) {
            mImageLoader.loadImage(albumArt, artUrl, 1,song.getTitle());
        }
    }
}
