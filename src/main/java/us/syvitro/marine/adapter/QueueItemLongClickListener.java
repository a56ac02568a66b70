package us.syvitro.marine.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Reads the position at click time. RecyclerView.NO_POSITION means the holder has no adapter
 * position, so the long click is not consumed.
 */
final class QueueItemLongClickListener implements View.OnLongClickListener{
    final QueueAdapter adapter;
    final QueueAdapter.QueueItemViewHolder holder;

    QueueItemLongClickListener(QueueAdapter adapter, QueueAdapter.QueueItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View v) {
        return adapter.trackListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION
                && adapter.trackListener.onItemLongClick(holder.getAdapterPosition());
    }
}
