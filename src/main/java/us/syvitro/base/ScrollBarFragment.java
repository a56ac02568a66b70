/*
 * Base for fragments that pair a RecyclerView with a DragScrollBar. attachScrollListener reads the
 * pause_on_scroll setting. It either adds a listener that pauses the adapter while scrolling and
 * resumes it when idle, or removes every scroll listener from the list. setupScrollBar finds the
 * bar in rootView, binds it to recyclerView, colors its handle and adds an alphabet indicator, so
 * both of those fields must be set before it runs.
 */
package us.syvitro.base;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.turingtechnologies.materialscrollbar.DragScrollBar;

import us.syvitro.ellipse.R;
import us.syvitro.listeners.EditModeListener;
import us.syvitro.listeners.ScrollStateListener;
import us.syvitro.util.DisplayState;
import us.syvitro.util.AppSettings;

public abstract class ScrollBarFragment extends Fragment {

    public AppCompatActivity activity;
    protected View rootView;
    protected RecyclerView recyclerView;
    protected DragScrollBar scrollBar;
    private String title = "";

    public final void attachScrollListener(RecyclerView recyclerView, Activity activity, final EditModeListener listener) {
        // The setting defaults to true, so scrolling pauses the adapter unless it has been turned
        // off.
        if (AppSettings.getInstance(activity).getBoolean2("pause_on_scroll", Boolean.valueOf(true))) {
            recyclerView.addOnScrollListener(new ScrollStateListener() {
                @Override
                public final void onIdle() {
                    if (listener != null) {
                        listener.resumeAdapter();
                    }
                }

                @Override
                public final void onActive() {
                    if (listener != null) {
                        listener.pauseAdapter();
                    }
                }
            });
        } else {
            // Clearing removes all scroll listeners on this RecyclerView, not only the ones added
            // here.
            recyclerView.clearOnScrollListeners();
        }
    }

    protected final void updateScrollBarColors() {
        if (scrollBar != null) {
            // The handle uses the accent color in both its on and off states.
            scrollBar.setHandleColor(DisplayState.getInstance().getAccentColor());
            scrollBar.setHandleOffColor(DisplayState.getInstance().getAccentColor());
        }
    }

    protected void setupScrollBar() {
        scrollBar = (DragScrollBar) rootView.findViewById(R.id.drag_scroll_bar);
        scrollBar.setRecyclerView(recyclerView);
        updateScrollBarColors();
        scrollBar.setIndicator(new com.turingtechnologies.materialscrollbar.AlphabetIndicator(activity), true);
    }

}
