/*
 * Mutable holder for a playlist's fixed id, title and size.
 */
package us.syvitro.model;

public final class Playlist {
	private final long playlistId;
	private String title;
	private int size;
	private boolean flagged = false;

	/**
	 * Title stays null and size 0 until their setters run.
	 */
	public Playlist(final long id) {
		this.playlistId = id;
	}

	public final long getPlaylistId() {
		return playlistId;
	}

	public final void setTitle(String aTitle) {
		this.title = aTitle;
	}

	public final String getTitle() {
		return title;
	}

	public final void setSize(int aSize) {
		this.size = aSize;
	}

	public final int getSize() {
		return size;
	}
}
