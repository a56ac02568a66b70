/*
 * A horizontal row of two NumberPickers, hours 0 to 23 and minutes 0 to 59, each followed by a
 * label. getDuration and setDuration convert between that pair and milliseconds.
 */
package us.syvitro.marine.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Hours and minutes picker for the sleep timer. getDuration() gives the choice in milliseconds.
 */
public class TimeDurationPicker extends LinearLayout {

    private final NumberPicker hours;
    private final NumberPicker minutes;

    public TimeDurationPicker(Context context) {
        this(context, null);
    }

    public TimeDurationPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        hours = new NumberPicker(context);
        hours.setMinValue(0);
        hours.setMaxValue(23);
        minutes = new NumberPicker(context);
        minutes.setMinValue(0);
        minutes.setMaxValue(59);
        addView(hours);
        addView(label(context, "h"));
        addView(minutes);
        addView(label(context, "min"));
    }

    private static TextView label(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setPadding(8, 0, 16, 0);
        return view;
    }

    /** The chosen duration in ms. */
    public long getDuration() {
        // For example, 1 h 30 min gives (60 + 30) * 60000 = 5,400,000 ms. The long literals keep
        // the arithmetic in long.
        return (hours.getValue() * 60L + minutes.getValue()) * 60000L;
    }

    /** Shows durationMs, rounded down to whole minutes (at most 23 h 59 min). */
    public void setDuration(long durationMs) {
        // A negative input becomes 0. 90,500 ms gives 1 minute, because the remainder is dropped.
        long totalMinutes = Math.max(0, durationMs / 60000L);
        // Hours above 23 are capped while minutes keep the remainder, so 25 h 10 min shows as 23 h
        // 10 min.
        hours.setValue((int) Math.min(23, totalMinutes / 60));
        minutes.setValue((int) (totalMinutes % 60));
    }
}
