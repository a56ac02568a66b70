package us.apps.Views;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * An ImageButton that, once long-pressed, calls its RepeatListener again and again for as long
 * as it stays held: first with repeat count 0 at the long press, then with 1, 2, ... every
 * REPEAT_INTERVAL ms, and a last time with count -1 when it is let go. Each call gets the time
 * held so far. A short tap is a plain click.
 */
public class RepeatingImageButton extends ImageButton {

    private static final long REPEAT_INTERVAL = 260;

    private RepeatListener listener;
    private long startTime;
    private int repeatCount;

    private final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            notifyRepeat(false);
            if (isPressed()) {
                postDelayed(this, REPEAT_INTERVAL);
            }
        }
    };

    public RepeatingImageButton(Context context) {
        this(context, null);
    }

    public RepeatingImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public RepeatingImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
        setLongClickable(true);
    }

    public void setRepeatListener(RepeatListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performLongClick() {
        startTime = SystemClock.elapsedRealtime();
        repeatCount = 0;
        post(repeater);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            stopRepeating();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A long press of the centre or enter key repeats too, until the key is let go.
        if (isSelectKey(keyCode)) {
            stopRepeating();
        }
        return super.onKeyUp(keyCode, event);
    }

    private static boolean isSelectKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER;
    }

    /** Ends a running repeat with one last call (count -1); does nothing after a short tap. */
    private void stopRepeating() {
        removeCallbacks(repeater);
        if (startTime != 0) {
            notifyRepeat(true);
            startTime = 0;
        }
    }

    private void notifyRepeat(boolean last) {
        if (listener != null) {
            long held = SystemClock.elapsedRealtime() - startTime;
            listener.onRepeat(held, last ? -1 : repeatCount++);
        }
    }

    public interface RepeatListener {
        /**
         * @param howlong time held so far, in ms
         * @param repcnt  0 at the long press, then 1, 2, ...; -1 when the button is let go
         */
        void onRepeat(long howlong, int repcnt);
    }
}
