package us.syvitro.marine.fragments;

import android.content.Context;

import us.syvitro.base.ScrollBarFragment;
import us.syvitro.marine.activities.BaseMusicServiceActivity;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.service.PlaybackProvider;

/**
 * A class that allows provision of MusicService to extending fragments.
 */
public class MusicServiceFragment extends ScrollBarFragment {

    private PlaybackProvider musicService;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a BaseMusicServiceActivity host is used as the PlaybackProvider; with any other
        // host, musicService stays null.
        if(context instanceof BaseMusicServiceActivity) {
            musicService = (PlaybackProvider) context;
        }
    }

    /**
     * Returns the playback object provided by the activity.
     *
     * @return The playback object.
     */
    protected final IMusicService getMusicService() {
        // Returns null when no provider was attached, so callers must check the result.
        if (musicService != null) return musicService.getPlayback();
        return null;
    }
}
