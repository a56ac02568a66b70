package us.syvitro.listeners;

import android.support.v7.widget.RecyclerView;

/**
 * Turns RecyclerView scroll-state changes into two calls: onIdle when the list comes to rest,
 * onActive when it starts being dragged or flung.
 */
public abstract class ScrollStateListener extends RecyclerView.OnScrollListener {

    public ScrollStateListener() {
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            onIdle();
        } else {
            onActive();
        }
    }

    public abstract void onIdle();

    public abstract void onActive();
}
