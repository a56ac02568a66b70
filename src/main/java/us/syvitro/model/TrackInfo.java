/*
 * Mutable holder for one track's fixed id, artist, album, file path, year, track number and
 * selection flag.
 */
package us.syvitro.model;

import android.text.TextUtils;

public final class TrackInfo {
	private String artist;
	private String path;
	private int year;
	private int trackNumber;
	private boolean selected = false;
	private String album;
	private final long trackId;

	public TrackInfo(final long id) {
		this.trackId = id;
	}

	public final long getTrackId() {
		return trackId;
	}

	/**
	 * Null, empty or "<unknown>" in any letter case is stored as "Unknown Artist", so getArtist
	 * returns null only before the first setArtist call.
	 */
	public final void setArtist(String aArtist) {
		this.artist = TextUtils.isEmpty(aArtist)
				|| aArtist.equalsIgnoreCase("<unknown>") ? "Unknown Artist"
				: aArtist;
	}

	public final String getArtist() {
		return artist;
	}

	public final void setTrackNumber(int aTrack) {
		this.trackNumber = aTrack;
	}

	public final int getTrackNumber() {
		return trackNumber;
	}

	public final String getPath() {
		return path;
	}

	/**
	 * Stored as given, with no placeholder for null or empty paths.
	 */
	public final void setPath(String aPath) {
		this.path = aPath;
	}

	public final void setYear(int aYear) {
		this.year = aYear;
	}

	public final int getYear() {
		return year;
	}

	/**
	 * Applies the artist rule to albums, storing "Unknown Album" for null, empty or "<unknown>".
	 */
	public final void setAlbum(String aAlbum) {
		this.album = TextUtils.isEmpty(aAlbum)
				|| aAlbum.equalsIgnoreCase("<unknown>") ? "Unknown Album"
				: aAlbum;
	}

	public final String getAlbum() {
		return album;
	}

	public final boolean isSelected() {
		return selected;
	}

	public final void setSelected(boolean checked) {
		this.selected = checked;
	}
}
