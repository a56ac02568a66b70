/*
 * Builds the header of an artist page: the artist name and artwork, a line with album and song
 * counts, and a horizontal strip of that artist's albums. The constructor themes the controls,
 * sets up the strip with an empty adapter and starts a loader through the activity's
 * LoaderManager. bindHeader then sets the title and artwork. When the loader finishes, albumLoader
 * fills the count line and gives the list to the adapter, which is attached to the strip only at
 * that point. Album taps open BrowseTrackActivity, while the play button, artwork and option
 * button all go to the listener given to the constructor.
 */
package us.syvitro.marine.viewholders;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import us.apps.Views.AlbumArtGenerator;
import us.syvitro.ellipse.R;
import us.syvitro.listeners.AlbumClickListener;
import us.syvitro.listeners.ItemClickListener;
import us.syvitro.loaders.AlbumLoader;
import us.syvitro.marine.activities.BrowseTrackActivity;
import us.syvitro.marine.adapter.ArtistAlbumsAdapter;
import us.syvitro.marine.adapter.SpacingItemDecoration;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.utils.ActivityLauncher;
import us.syvitro.model.ArtistInfo;
import us.syvitro.model.TrackInfo;
import us.syvitro.util.AppUtils;
import us.syvitro.util.ArtworkLoader;
import us.syvitro.util.ArtworkUrlBuilder;
import us.syvitro.util.DisplayState;
import us.syvitro.util.ViewUtils;

public final class AlbumListHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener, ItemClickListener {

    private ArtistInfo artist;
    private TextView titleView;
    private TextView artistView;
    private TextView totalView;
    private ImageView albumArt;

    /**
     * Created in the constructor over an empty list, but set on albumList only once a non-empty
     * result arrives, so until then the strip has no adapter.
     */
    private RecyclerView albumList;
    private ArtistAlbumsAdapter adapter;

    private AppCompatActivity activity;

    /**
     * May be null; onClick then ignores the tap.
     */
    private View.OnClickListener clickListener;

    public AlbumListHolder(AppCompatActivity activity, View view, ArtistInfo artist,
                           final AlbumClickListener albumClickListener,
                           View.OnClickListener clickListener) {
        super(view);

        this.clickListener = clickListener;


        this.activity = activity;
        // The artist decides whose albums are loaded; bindHeader replaces it with the
        // rebuilt header info.
        this.artist = artist;

        titleView = (TextView) view.findViewById(R.id.cur_songTitle);
        artistView = (TextView) view.findViewById(R.id.cur_artist);
        totalView = (TextView) view.findViewById(R.id.total);
        albumArt = (ImageView) view.findViewById(R.id.albumart);
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.play);
        ImageButton optionMenu = (ImageButton) view.findViewById(R.id.option);

        // The theme's secondary colour tints the play button and the title and subtitle text.
        int color = DisplayState.getInstance().getSecondaryColor();

        fab.setBackgroundTintList(ColorStateList.valueOf(color));

        // All three controls share this holder's onClick, which passes the tapped view on to
        // clickListener, so the receiver tells them apart by that view.
        fab.setOnClickListener(this);
        albumArt.setOnClickListener(this);
        optionMenu.setOnClickListener(this);


        titleView.setTextColor(color);
        artistView.setTextColor(color);

        // The option ripple is transparent white when lightTheme is set and transparent black
        // otherwise.
        ViewUtils.setBackgroundCompat(optionMenu, AppUtils.createRippleDrawable(
                ContextCompat.getColor(view.getContext(), DisplayState.getInstance().lightTheme ?
                        R.color.transparent_white : R.color.transparent_black)));

        albumList = (RecyclerView) view.findViewById(R.id.albumlist);
        albumList.addItemDecoration(new SpacingItemDecoration(
                activity.getResources().getDimensionPixelSize(R.dimen.space)));
        // One span with horizontal orientation lays the albums out as a single sideways-scrolling
        // row.
        GridLayoutManager manager = new GridLayoutManager(activity, 1, GridLayoutManager.HORIZONTAL, false);

        // This holder is passed as the adapter's ItemClickListener, so album taps come back to
        // onItemClick.
        adapter = new ArtistAlbumsAdapter(activity, new ArrayList<TrackInfo>(),
                artist.getArtistId(), albumClickListener, this);

        albumList.setVisibility(View.VISIBLE);

        albumList.setLayoutManager(manager);
        // albumLoader is a field initializer, so it is already set when the constructor body
        // reaches this call. Loader ids are scoped to the activity, so if a loader with id 9
        // already exists the LoaderManager reuses it rather than creating a new one.
        activity.getSupportLoaderManager().initLoader(9, null, albumLoader);
    }

    /**
     * Replaces the artist field, which later load results read for the song count and onItemClick
     * reads for artist_id.
     */
    public final void bindHeader(final ArtistInfo artist, final ImageLoader imageLoader) {
        this.artist = artist;
        titleView.setText(artist.getArtistName());
        // The total line stays hidden because the counts go into the subtitle once the albums
        // load.
        totalView.setVisibility(View.GONE);

        final String artUrl = ArtworkUrlBuilder.buildPlaylistArtworkUrl(artist);

        // onPrepare puts a placeholder up, onSuccess shows the loaded bitmap, and onFailed only
        // logs.
        imageLoader.loadWithListener(albumArt, artUrl,
                new ImageLoader.PaletteListener() {

                    @Override
                    public void onSuccess(Bitmap resource, Palette.Swatch swatch) {
                        albumArt.setImageBitmap(resource);
                    }

                    @Override
                    public void onFailed() {
                        Log.e("failed", "failed");
                    }

                    @Override
                    public void onPrepare() {
                        try {
                            // With text placeholders on, a square bitmap 300dp on each side is
                            // drawn from the artist name, coloured by a value derived from that
                            // same name; otherwise the drawable from placeholderResource(16) is
                            // shown.
                            if (imageLoader.getTextPlaceholder()) {
                                ArtworkLoader loader = ArtworkLoader.getInstance();
                                int size = (int) loader.dpToPx(activity, 300f);
                                Bitmap generatedArt = new AlbumArtGenerator().generate(artist.getArtistName(),
                                        ImageLoader.getTextColor(artist.getArtistName()), size, size);
                                albumArt.setImageBitmap(generatedArt);
                            } else {
                                ImageLoader.getInstance(activity);
                                albumArt.setImageResource(ImageLoader.placeholderResource(16));
                            }
                        } catch (NullPointerException e) {
                            // A NullPointerException while building the placeholder is printed and
                            // swallowed rather than ending the bind with a crash.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * onCreateLoader builds the AlbumLoader from the artist field as it stands when the loader is
     * created.
     */
    private LoaderManager.LoaderCallbacks<List<TrackInfo>> albumLoader = new LoaderManager.LoaderCallbacks<List<TrackInfo>>() {
        @Override
        public Loader<List<TrackInfo>> onCreateLoader(int i, Bundle bundle) {
            return new AlbumLoader(activity, artist.getArtistId(), artist.getArtistName());
        }

        @Override
        public void onLoadFinished(Loader<List<TrackInfo>> loader, List<TrackInfo> data) {
            // The album count is the number of loaded entries, but the song count comes from the
            // artist field, not from data.
            if (null != data && !data.isEmpty()) {
                String albumCount = String.format(Locale.ENGLISH, "%d %s", data.size(),
                        data.size() == 1 ? artistView.getContext()
                                .getString(R.string.album) : artistView.getContext()
                                .getString(R.string.albums));
                String songCount = String.format(Locale.ENGLISH, "%d %s",
                        artist.getSongCount(),
                        artist.getSongCount() == 1 ? artistView.getContext()
                                .getString(R.string.song) : artistView.getContext()
                                .getString(R.string.songs));

                StringBuilder builder = new StringBuilder();
                builder.append(albumCount)
                        .append(" | ")
                        .append(songCount);

                artistView.setText(builder.toString());
                // Set back to VISIBLE because an earlier empty result may have hidden the strip.
                albumList.setVisibility(View.VISIBLE);
                adapter.setItems(data);
                albumList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                // On null or empty results the strip is cleared and hidden, and the header shows
                // zero albums with the plural label. A later non-empty result shows the strip
                // again.
                if (null != adapter) {
                    adapter.clear();
                }

                String albumCount = String.format(Locale.ENGLISH, "%d %s", 0,
                        artistView.getContext().getString(R.string.albums));
                String songCount =
                        String.format(Locale.ENGLISH, "%d %s",
                                artist.getSongCount(),
                                artist.getSongCount() == 1 ? artistView.getContext()
                                        .getString(R.string.song) : artistView.getContext()
                                        .getString(R.string.songs));

                StringBuilder builder = new StringBuilder();
                builder.append(albumCount)
                        .append(" | ")
                        .append(songCount);

                artistView.setText(builder.toString());

                albumList.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<TrackInfo>> loader) {
        }
    };

    @Override
    public final void onItemClick(final int position) {
        // Taps are dropped when the row has no adapter position, for example while it is being
        // removed.
        if (null != adapter && position != RecyclerView.NO_POSITION) {
            Intent intent = new Intent(activity, BrowseTrackActivity.class);

            // The album id is the adapter's item id for the row, and the album and artist names
            // come from the item at that position. artist_id comes from the header's artist.
            long albumId = adapter.getItemId(position);
            intent.putExtra("album_id", albumId);
            intent.putExtra("artist_id", artist.getArtistId());
            intent.putExtra("album", adapter.getItem(position).getAlbum());
            intent.putExtra("artist", adapter.getItem(position).getArtist());

            ActivityLauncher.startActivitySafely(activity, intent, R.string.no_app_found);
        }
    }

    @Override
    public final void onSelectionChanged(int position) {

    }

    @Override
    public final void onClick(View v) {
        if (null != clickListener) {
            clickListener.onClick(v);
        }
    }
}
