package us.syvitro.marine.model;

/**
 * Mutable int holder; index starts at 0 and is never range-checked.
 */
public final class IndexHolder {
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
