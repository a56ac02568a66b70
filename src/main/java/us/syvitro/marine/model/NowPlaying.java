/*
 * Mutable holder pairing a Song with its TrackInfo; both start null and change only through the
 * setters.
 */
package us.syvitro.marine.model;

import us.syvitro.model.Song;

public final class NowPlaying {
    private Song song;
    private TrackInfo track;

    public Song getSong() {
        return song;
    }

    public void setSong(Song song) {
        this.song = song;
    }

    public TrackInfo getTrack() {
        return track;
    }

    public void setTrack(TrackInfo track) {
        this.track = track;
    }
}
