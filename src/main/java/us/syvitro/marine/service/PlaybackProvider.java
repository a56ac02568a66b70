package us.syvitro.marine.service;

/*
* Provides access to the playback service.
*/
public interface PlaybackProvider {
    /**
     * Gives holders access to the playback service.
     */
    IMusicService getPlayback();
}
