package us.apps.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The seek buttons of the now-playing screen: holding one repeats its listener until let go. */
@RunWith(RobolectricTestRunner.class)
public class RepeatingImageButtonTest {
    private RepeatingImageButton button;
    private final List<Integer> counts = new ArrayList<>();
    private final List<Long> held = new ArrayList<>();
    private int clicks;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        button = new RepeatingImageButton(activity);
        activity.setContentView(button);
        button.setRepeatListener((howlong, repcnt) -> {
            counts.add(repcnt);
            held.add(howlong);
        });
        button.setOnClickListener(v -> clicks++);
    }

    private void touch(int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
        button.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void holdingRepeatsWithRisingCountsAndLettingGoEndsWithMinusOne() {
        touch(MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 3 * 260 + 50, TimeUnit.MILLISECONDS);
        touch(MotionEvent.ACTION_UP);

        // 0 at the long press, then one more call per interval held, then -1 on release.
        assertTrue("calls: " + counts, counts.size() >= 5);
        for (int i = 0; i < counts.size() - 1; i++) {
            assertEquals(i, (int) counts.get(i));
        }
        assertEquals(-1, (int) counts.get(counts.size() - 1));
        for (int i = 1; i < held.size(); i++) {
            assertTrue(held.get(i) >= held.get(i - 1));
        }
        assertTrue(held.get(held.size() - 1) >= 3 * 260);
        assertEquals(0, clicks);
    }

    @Test
    public void aShortTapIsAPlainClickWithoutRepeats() {
        touch(MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        touch(MotionEvent.ACTION_UP);
        ShadowLooper.idleMainLooper();

        assertEquals(1, clicks);
        assertTrue(counts.isEmpty());
    }
}
