package us.syvitro.marine.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import us.syvitro.ellipse.R;

/**
 * Toolbar screen around one content fragment made by the subclass (toolbar_activity: toolbar,
 * R.id.background, content in R.id.container).
 */
public abstract class ToolbarFragmentActivity extends BaseMusicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_activity);
        initActionBar();
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            setContentFragment(createFragment());
        }
    }

    /**
     * The content fragment of this screen.
     */
    protected abstract Fragment createFragment();

    /**
     * Puts the fragment made by createFragment on screen; a subclass may wait for something
     * first (EqualizerActivity waits for the service binding).
     */
    protected abstract void setContentFragment(Fragment fragment);
}
