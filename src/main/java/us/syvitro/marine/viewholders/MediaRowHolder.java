/*
 * Fills one list row for an album, an artist or a playlist, choosing the text for each line, the
 * option-button handler and the artwork request according to which bind method is called. The
 * constructor wires row taps and long presses to an ItemClickListener by adapter position and
 * themes the option button. Each bind method then sets its own option listener and, when
 * loadImages is true, asks the ImageLoader for artwork. With colorize on, it also has the loader
 * colour the text views from that artwork.
 */
package us.syvitro.marine.viewholders;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import us.syvitro.ellipse.R;
import us.syvitro.listeners.AlbumClickListener;
import us.syvitro.listeners.ArtistClickListener;
import us.syvitro.listeners.GenreListener;
import us.syvitro.listeners.ItemClickListener;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.model.ArtistInfo;
import us.syvitro.model.Playlist;
import us.syvitro.model.TrackInfo;
import us.syvitro.util.AppUtils;
import us.syvitro.util.ArtworkUrlBuilder;
import us.syvitro.util.DisplayState;
import us.syvitro.util.ViewUtils;

/**
 * Row holder shared by album, artist and playlist lists. Each bind method fills the same three
 * text lines and art view, whichever list the row belongs to.
 */
public final class MediaRowHolder extends RecyclerView.ViewHolder {

    private boolean albumArtTransitions = false;
    private TextView titleView;
    private TextView subtitleView;
    private TextView durationView;
    private ImageView albumArt;
    private ImageButton optionButton;
    /**
     * Passed to the ImageLoader together with the three text views when colorize is on.
     */
    private View textBackground;

    /**
     * Passing true for albumArtTransitions makes bindArtist give the art view a per-row transition
     * name.
     */
    public MediaRowHolder(View view, final ItemClickListener listener, boolean albumArtTransitions) {
        super(view);

        this.albumArtTransitions = albumArtTransitions;

        titleView = (TextView) view.findViewById(R.id.line_one);
        albumArt = (ImageView) view.findViewById(R.id.albumart);
        subtitleView = (TextView) view.findViewById(R.id.line_two);
        durationView = (TextView) view.findViewById(R.id.line_three);
        optionButton = (ImageButton) view.findViewById(R.id.optionbutton);
        textBackground = view.findViewById(R.id.text_background);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps with no listener or no adapter position are dropped.
                if (null != listener && MediaRowHolder.this.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(MediaRowHolder.this.getAdapterPosition());
                }
            }
        });

        // Long presses go to onSelectionChanged rather than onItemClick.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (null != listener && MediaRowHolder.this.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onSelectionChanged(MediaRowHolder.this.getAdapterPosition());
                }
                // Returns true even when nothing was notified, so a long press never also fires
                // the click listener.
                return true;
            }
        });

        ViewUtils.setBackgroundCompat(optionButton, AppUtils.createRippleDrawable(
                ContextCompat.getColor(view.getContext(), DisplayState.getInstance().lightTheme ?
                        R.color.transparent_white : R.color.transparent_black)));
    }

    public final void bindAlbum(final TrackInfo trackInfo, long artistId, boolean loadImages, boolean colorize,
                               ImageLoader mImageLoader, final AlbumClickListener albumClickListener) {

        // With a negative artistId the count comes from the track-number field, otherwise from the
        // year field. The singular song string is used only when that value is 1: 1 gives 1 and
        // the song string, 12 gives 12 and the songs string. No locale is passed, so String.format
        // uses the default one.
        String duration = artistId < 0
                ? String.format("%d %s", trackInfo.getTrackNumber(),
                subtitleView.getContext().getString(trackInfo.getTrackNumber() == 1 ? R.string.song : R.string.songs))
                : String.format("%d %s", trackInfo.getYear(),
                subtitleView.getContext().getString(trackInfo.getYear() == 1 ? R.string.song : R.string.songs));

        titleView.setText(trackInfo.getAlbum());
        subtitleView.setText(trackInfo.getArtist());
        durationView.setText(duration);

        // The listener is replaced on every bind so the menu acts on the item now shown, not one
        // captured by an earlier bind.
        optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getLayoutPosition();
                albumClickListener.onOptionClick(view, trackInfo);
            }
        });

        String artUrl = ArtworkUrlBuilder.buildAlbumArtworkUrl(trackInfo);

        // With loadImages false this call leaves the art view untouched. When colorize is true
        // the loader also colours the three text views and their background from the artwork.
        if (loadImages) {
            if (colorize) {
                // The request passes 2 with the album name; bindArtist passes 3 and bindPlaylist
                // passes 4 in the same place.
                mImageLoader.loadWithColorize(albumArt, artUrl, 2, trackInfo.getAlbum(), titleView, subtitleView,
                        durationView, textBackground, colorize);
            } else {
                mImageLoader.loadImage(albumArt, artUrl, 2,trackInfo.getAlbum());
            }
        }


    }

    public final void bindArtist(final ArtistInfo artist, ImageLoader mImageLoader, boolean loadImages, boolean colorize, final ArtistClickListener albumClickListener) {

        // The singular forms album_one and song are chosen only for a count of exactly 1; zero and
        // larger counts use the plural strings.
        String albumCount = String.format("%d %s", artist.getAlbumCount(),
                subtitleView.getContext().getString(artist.getAlbumCount() == 1 ? R.string.album_one : R.string.albums));
        String songCount = String.format("%d %s", artist.getSongCount(),
                subtitleView.getContext().getString(artist.getSongCount() == 1 ? R.string.song : R.string.songs));

        // The name is the album_art string followed by the adapter position, so position 4 gives
        // that string with 4 appended, and each row's art view gets a distinct name.
        if (albumArtTransitions) {
            ViewCompat.setTransitionName(albumArt, albumArt.getContext().getString(R.string.album_art) + getAdapterPosition());
        }
        titleView.setText(artist.getArtistName());
        subtitleView.setText(albumCount);
        durationView.setText(songCount);

        optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The option tap is ignored when no listener was given or the row has no adapter
                // position.
                if (null != albumClickListener && MediaRowHolder.this.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    getAdapterPosition();
                    albumClickListener.onOptionClick(view, artist);
                }
            }
        });

        String artUrl = ArtworkUrlBuilder.buildPlaylistArtworkUrl(artist);
        if (loadImages) {
            if (colorize) {
                mImageLoader.loadWithColorize(albumArt, artUrl, 3, artist.getArtistName(), titleView, subtitleView,
                        durationView, textBackground, colorize);
            } else {
                mImageLoader.loadImage(albumArt, artUrl,3, artist.getArtistName());
            }
        }
    }

    public final void bindPlaylist(final Playlist playlist, ImageLoader mImageLoader, boolean loadImages,
                                   boolean colorize, final GenreListener genreListener) {

        String songCount = String.format("%d %s", playlist.getSize(),
                durationView.getContext().getString(playlist.getSize() == 1 ? R.string.song : R.string.songs));

        titleView.setText(playlist.getTitle());
        durationView.setText(songCount);
        // For playlists the second line is hidden, and only the title and song count are shown.
        subtitleView.setVisibility(View.GONE);

        optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != genreListener && MediaRowHolder.this.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    getAdapterPosition();
                    genreListener.onOptionClick(view, playlist);
                }
            }
        });

        // The custom prefix is followed by the playlist id, so id 12 gives custom:;4;12. Its
        // middle field matches the 4 passed to the loader.
        String artUrl = "custom:;4;" + Long.toString(playlist.getPlaylistId());
        if (loadImages) {
            if (colorize) {
                mImageLoader.loadWithColorize(albumArt, artUrl, 4, playlist.getTitle(), titleView, subtitleView,
                        durationView, textBackground, colorize);
            } else {
                mImageLoader.loadImage(albumArt, artUrl, 4, playlist.getTitle());
            }
        }


    }
}
