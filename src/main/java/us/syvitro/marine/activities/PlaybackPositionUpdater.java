/*
 * Runnable that reads the current playback position once per run, then puts that same value on the
 * progress slider and, formatted as a duration, into the elapsed-time text.
 */
package us.syvitro.marine.activities;

import us.syvitro.marine.helpers.MusicUtils;
import us.syvitro.util.FormatUtils;

final class PlaybackPositionUpdater implements Runnable {
	final PlayQueueActivity activity;

	PlaybackPositionUpdater(final PlayQueueActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		final int position = MusicUtils.getPlaybackPosition(activity.getPlayback());
		activity.progressSlider.setProgress(position);
		activity.currentDurationView.setText(FormatUtils.formatDuration(position));
	}
}
