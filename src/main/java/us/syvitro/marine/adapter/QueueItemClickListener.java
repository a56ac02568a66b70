package us.syvitro.marine.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import us.syvitro.model.Song;

/**
 * The song is fixed at bind time, but the position is read at click time. Clicks while the
 * position is RecyclerView.NO_POSITION are ignored.
 */
final class QueueItemClickListener implements View.OnClickListener {
    final Song song;
    final QueueAdapter adapter;
    final QueueAdapter.QueueItemViewHolder holder;

    QueueItemClickListener(QueueAdapter adapter, QueueAdapter.QueueItemViewHolder holder, Song song) {
        this.adapter = adapter;
        this.holder = holder;
        this.song = song;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.trackListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            adapter.trackListener.onItemMenuRequested(v, song, holder.getAdapterPosition());
        }
    }
}
