package us.syvitro.listeners;

import android.view.View;

import us.syvitro.model.Playlist;

/**
 * Overflow button of a genre row (genres are held as Playlist entries).
 */
public interface GenreListener {

    void onOptionClick(View anchor, Playlist genre);
}
