/*
 * Mutable bean of track metadata: ids, titles, art urls, tag fields, file path and lyrics. Every
 * field is a String, numeric-looking ones included, and each stays null until its setter runs. No
 * setter checks or normalizes its input, so empty or malformed values pass through unchanged.
 */
package us.syvitro.marine.model;

public final class TrackInfo {
    private String trackId;
    private String title;
    private String artist;
    private String album;
    /**
     * Album art and artist art are stored as separate urls, so one can be set without the other.
     */
    private String albumArtUrl;
    private String artistArtUrl;
    private String genre;
    /**
     * Held as text, so no range or format is enforced here.
     */
    private String year;
    /**
     * Also text, with no unit or format fixed by this class.
     */
    private String duration;
    private String path;
    private String lyrics;
    private String albumArtist;
    private String producer;
    /**
     * Track number as text; nothing here ties it to trackTotal or checks that it is not larger.
     */
    private String track;
    private String trackTotal;
    private String comment;

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getAlbumArtUrl() {
        return albumArtUrl;
    }

    public void setAlbumArtUrl(String albumArtUrl) {
        this.albumArtUrl = albumArtUrl;
    }

    public String getArtistArtUrl() {
        return artistArtUrl;
    }

    public void setArtistArtUrl(String artistArtUrl) {
        this.artistArtUrl = artistArtUrl;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLyrics() {
        return lyrics;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public String getAlbumArtist() {
        return albumArtist;
    }

    public void setAlbumArtist(String albumArtist) {
        this.albumArtist = albumArtist;
    }

    public String getProducer() {
        return producer;
    }

    public void setProducer(String producer) {
        this.producer = producer;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public String getTrackTotal() {
        return trackTotal;
    }

    public void setTrackTotal(String trackTotal) {
        this.trackTotal = trackTotal;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
