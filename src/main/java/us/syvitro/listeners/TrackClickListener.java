package us.syvitro.listeners;

import android.view.View;

import us.syvitro.model.Song;

/**
 * Song row callbacks from the song list adapters and their view holders.
 */
public interface TrackClickListener {

    void onItemClick(int position);

    /**
     * @return true when the long click was consumed
     */
    boolean onItemLongClick(int position);

    /**
     * The row's overflow button was tapped; anchor is the view a popup menu is attached to.
     */
    void onItemMenuRequested(View anchor, Song song, int position);
}
