/*
 * Mutable holder for a collection's fixed id, title, subtitle, item count and a flag.
 */
package us.syvitro.model;

public final class MediaCollection {
	private final long collectionId;
	private String title;
	private String subtitle;
	private int count;
	private boolean flagged = false;

	/**
	 * Only the id is fixed here; title and subtitle stay null and count 0 until their setters run.
	 */
	public MediaCollection(final long id) {
		this.collectionId = id;
	}

	public final long getCollectionId() {
		return collectionId;
	}

	public final void setTitle(String aTitle) {
		this.title = aTitle;
	}

	public final String getTitle() {
		return title;
	}

	public final void setCount(int aCount) {
		this.count = aCount;
	}

	public final int getCount() {
		return count;
	}

	public final void setSubtitle(String aSubtitle) {
		this.subtitle = aSubtitle;
	}
}
