package us.syvitro.remote;

/**
 * Sizes of the images the artwork service lists for an artist or album.
 */
public enum ImageSize {
	SMALL, MEDIUM, LARGE, EXTRALARGE, UNKNOWN;

	/**
	 * The service's size name ("small", "medium", "large", "extralarge"); any other name is
	 * UNKNOWN.
	 */
	static ImageSize fromName(String name) {
		for (ImageSize size : values()) {
			if (size != UNKNOWN && size.name().equalsIgnoreCase(name)) {
				return size;
			}
		}
		return UNKNOWN;
	}
}
