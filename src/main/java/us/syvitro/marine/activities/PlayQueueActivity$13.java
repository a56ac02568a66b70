package us.syvitro.marine.activities;

import android.view.View;

import us.syvitro.marine.adapter.QueueAdapter;
import us.syvitro.model.Song;

/**
 * Passes queue item actions straight to the activity. Positions and songs go through unchanged.
 */
final class PlayQueueActivity$13 implements QueueAdapter.ItemActionListener {

	final PlayQueueActivity activity;
	PlayQueueActivity$13(final PlayQueueActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onSwipeRemove(final int p_position) {
		// A remove swipe runs the configured action, which may do more than remove.
		activity.runConfiguredAction(p_position);
	}

	@Override
	public final void onSwipeMove(final int p_position) {
		activity.runSecondaryAction(p_position);
	}

	@Override
	public final void onItemClick(final View v) {
		activity.onItemClick(v);
	}

	@Override
	public final void onItemDropped(final Song p_song, final int p_orig, final int p_new) {
		// Both the original and the new position go along so the activity can move the entry.
		activity.moveQueueItem(p_song, p_orig, p_new);
	}
}
