package us.syvitro.listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener that reports a single tap and horizontal or upward flings of the view it is
 * set on. The default callbacks do nothing; subclasses override the ones they need.
 */
public abstract class GestureTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;
    private final int minDistance;
    private final int minVelocity;

    public GestureTouchListener(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minDistance = configuration.getScaledTouchSlop();
        minVelocity = configuration.getScaledMinimumFlingVelocity();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the rest of the gesture arrive.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // The dominant axis decides the direction. A downward fling reports nothing.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (Math.abs(dx) > minDistance && Math.abs(velocityX) > minVelocity) {
                        if (dx > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        return true;
                    }
                } else if (dy < 0 && -dy > minDistance && Math.abs(velocityY) > minVelocity) {
                    onSwipeUp();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onTap() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }
}
