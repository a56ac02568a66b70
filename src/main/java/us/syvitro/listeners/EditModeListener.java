package us.syvitro.listeners;

/**
 * Scroll-state callbacks of a list fragment: image loading is paused while its RecyclerView
 * scrolls and resumed once the list is idle again.
 */
public interface EditModeListener {

    /**
     * The list started scrolling.
     */
    void pauseAdapter();

    /**
     * The list came to rest.
     */
    void resumeAdapter();
}
