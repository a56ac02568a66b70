package us.syvitro.listeners;

import android.view.View;

import us.syvitro.model.MediaCollection;

/**
 * Row tap and overflow button of a playlist row.
 */
public interface PlaylistListener {

    void openPlaylist(int position);

    void showPlaylistMenu(View anchor, MediaCollection playlist);
}
