/*
 * Mutable list entry that sorts by name, ignoring case, and also carries a label, a key defaulting
 * to "0", a position and a check flag.
 */
package us.syvitro.model;

public final class SortableEntry implements Comparable<Object> {
	private String label;
	private String key = "0";
	private boolean checked = false;
	private String name;
	private int position;

	/**
	 * Casts its argument to SortableEntry, so another type throws ClassCastException; a null name
	 * on either side throws NullPointerException, and the no-argument constructor leaves name
	 * null.
	 */
	@Override
	public final int compareTo(Object borg) {
		SortableEntry sortableEntryOther = (SortableEntry) borg;
		return this.name.compareToIgnoreCase(sortableEntryOther.name);
	}

	public SortableEntry(String lab) {
		this.label = lab;
	}
	
	public SortableEntry() {}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String aLabel) {
		this.label = aLabel;
	}

	public final String getKey() {
		return key;
	}

	public final void setKey(String anotherKey) {
		this.key = anotherKey;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String aName) {
		this.name = aName;
	}

	public final int getPosition() {
		return position;
	}

	public final void setPosition(int i) {
		this.position = i;
	}
}
