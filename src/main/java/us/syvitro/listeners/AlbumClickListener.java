package us.syvitro.listeners;

import android.view.View;

import us.syvitro.model.TrackInfo;

/**
 * Overflow button of an album row.
 */
public interface AlbumClickListener {

    void onOptionClick(View anchor, TrackInfo album);
}
