package us.syvitro.listeners;

import android.view.View;

import us.syvitro.model.ArtistInfo;

/**
 * Overflow button of an artist row.
 */
public interface ArtistClickListener {

    void onOptionClick(View anchor, ArtistInfo artist);
}
