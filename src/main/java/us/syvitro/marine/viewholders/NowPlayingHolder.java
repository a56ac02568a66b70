/*
 * Fills a header row with an entry's name, label and key, and loads artwork whose URL form depends
 * on the entry's position value. The constructor colours all three text views and the play button
 * with the theme's secondary colour and routes play, option and artwork taps to one listener.
 */
package us.syvitro.marine.viewholders;

import android.content.ContentUris;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import us.syvitro.ellipse.R;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.model.SortableEntry;
import us.syvitro.util.ArtworkUrlBuilder;
import us.syvitro.util.DisplayState;

public final class NowPlayingHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private TextView artistView;
    private TextView totalView;
    private ImageView albumArt;

    public NowPlayingHolder(View view, View.OnClickListener clickListener) {
        super(view);

        titleView = (TextView) view.findViewById(R.id.cur_songTitle);
        artistView = (TextView) view.findViewById(R.id.cur_artist);
        totalView = (TextView) view.findViewById(R.id.total);
        ImageButton optionButton = (ImageButton) view.findViewById(R.id.option);
        albumArt = (ImageView) view.findViewById(R.id.albumart);
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.play);


        int color = DisplayState.getInstance().getSecondaryColor();

        artistView.setTextColor(color);
        totalView.setTextColor(color);
        titleView.setTextColor(color);
        fab.setBackgroundTintList(ColorStateList.valueOf(color));

        fab.setOnClickListener(clickListener);
        optionButton.setOnClickListener(clickListener);
        albumArt.setOnClickListener(clickListener);
    }

    /**
     * id feeds every URL form except position 6, which uses the entry's label instead.
     */
    public final void bind(SortableEntry entry, ImageLoader mImageLoader, long id) {
        titleView.setText(entry.getName());
        artistView.setText(entry.getLabel());
        totalView.setText(entry.getKey());

        String artUrl = "";
        // Positions 2 through 6 each pick a URL form. Any other value leaves artUrl as the empty
        // string, which is still passed to loadArtwork.
        switch (entry.getPosition()) {
            case 2:
                Uri media = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), id);
                artUrl = ArtworkUrlBuilder.buildArtistArtworkUrl(media.toString(), entry.getName(), entry.getLabel());
                break;
            case 3:
                artUrl = ArtworkUrlBuilder.buildNamedArtworkUrl(id, entry.getName());
                break;
            case 4:
                artUrl = ArtworkUrlBuilder.buildIdArtworkUrl(id);
                break;
            case 5:
                artUrl = ArtworkUrlBuilder.buildSecondaryIdArtworkUrl(id);
                break;
            case 6:
                artUrl = "custom:;6;" + entry.getLabel();
                break;
            default:
                break;
        }

        mImageLoader.loadArtwork(albumArt, artUrl, entry.getName());
    }

}
