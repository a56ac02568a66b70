/*
 * Mutable holder for one artist's fixed id, display name, album and song counts, and a selection
 * flag.
 */
package us.syvitro.model;

public final class ArtistInfo {

	private String artistName;
	private int songCount;
	private boolean selected = false;
	private int albumCount;
	private long artistId;

	public ArtistInfo(final long id) {
		this.artistId = id;
	}

	public final long getArtistId() {
		return artistId;
	}

	/**
	 * Null or "<unknown>" in any letter case becomes "Unknown Artist"; an empty string is kept as
	 * is, unlike the TextUtils.isEmpty checks in Song and TrackInfo.
	 */
	public final void setArtistName(String aArtist) {
		this.artistName = aArtist == null
				|| aArtist.equalsIgnoreCase("<unknown>") ? "Unknown Artist"
				: aArtist;
	}

	public final String getArtistName() {
		return artistName;
	}

	public final void setAlbumCount(int aCount) {
		this.albumCount = aCount;
	}

	public final int getAlbumCount() {
		return albumCount;
	}

	public final void setSongCount(int aSCount) {
		this.songCount = aSCount;
	}

	public final int getSongCount() {
		return songCount;
	}

	public final boolean isSelected() {
		return selected;
	}

	public final void setSelected(boolean checked) {
		this.selected = checked;
	}
}
