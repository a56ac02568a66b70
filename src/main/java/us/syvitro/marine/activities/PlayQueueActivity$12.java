package us.syvitro.marine.activities;

import us.syvitro.listeners.ScrollStateListener;

final class PlayQueueActivity$12 extends ScrollStateListener {
	final PlayQueueActivity activity;
	PlayQueueActivity$12(final PlayQueueActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onIdle() {
		// Both callbacks do nothing while queueAdapter is null, so early scroll events are
		// ignored.
		if(activity.queueAdapter != null) {
			activity.queueAdapter.pauseLoading();
		}
	}

	@Override
	public final void onActive() {
		if(activity.queueAdapter != null) {
			activity.queueAdapter.resumeLoading();
		}
	}
}
