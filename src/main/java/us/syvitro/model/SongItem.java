package us.syvitro.model;

/**
 * One entry of the library tab list: the tab id, the string resource of its title and whether
 * the tab is shown (the "id:y|n" pairs of the choose_tab preference).
 */
public final class SongItem {
	private final int id;
	private final int title;
	private boolean checked;

	public SongItem(final int id, final int title, final boolean enabled) {
		this.id = id;
		this.title = title;
		this.checked = enabled;
	}

	public final int getId() {
		return id;
	}

	/**
	 * The title's string resource id.
	 */
	public final int getTitle() {
		return title;
	}

	public final boolean isEnabled() {
		return checked;
	}

	public final boolean isChecked() {
		return checked;
	}

	public final void setChecked(boolean checked) {
		this.checked = checked;
	}
}
