package us.syvitro.marine.model;

/**
 * Mutable holder of a drawable resource id; it starts at 0 and is never checked.
 */
public final class IndexHolder {
    private int drawableId;

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }
}
