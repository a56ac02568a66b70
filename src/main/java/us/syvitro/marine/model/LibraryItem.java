package us.syvitro.marine.model;

/**
 * Row of the library home list: a fixed id, its name (also the title shown), the number of items
 * behind it and its icon resource.
 */
public final class LibraryItem {
    private final long id;
    private final String name;
    private final int count;
    private final int iconRes;

    public LibraryItem(long id, String name, int count, int iconRes) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.iconRes = iconRes;
    }

    public String getName() {
        return name;
    }

    public CharSequence getTitle() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public int getIconRes() {
        return iconRes;
    }
}
