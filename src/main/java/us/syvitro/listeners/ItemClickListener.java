package us.syvitro.listeners;

/**
 * Position-based row callbacks of the album, artist, genre and theme lists. Positions are adapter
 * positions reported by the row's view holder.
 */
public interface ItemClickListener {

    void onItemClick(int position);

    /**
     * Long press on a row. The holder consumes the long click itself, so nothing is returned.
     */
    void onSelectionChanged(int position);
}
