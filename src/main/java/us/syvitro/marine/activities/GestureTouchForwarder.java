/*
 * Hands every touch on the view it is attached to straight to the GestureDetector and returns
 * whatever the detector reports, so the detector decides whether the touch is consumed.
 */
package us.syvitro.marine.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class GestureTouchForwarder implements View.OnTouchListener {
	final PlayQueueActivity activity;
	final GestureDetector detector;

	GestureTouchForwarder(final PlayQueueActivity activity, final GestureDetector detector) {
		this.activity = activity;
		this.detector = detector;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
