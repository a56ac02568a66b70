package us.syvitro.marine.fragments;

import android.content.res.ColorStateList;
import android.support.design.widget.FloatingActionButton;

import us.syvitro.ellipse.R;
import us.syvitro.util.DisplayState;

/**
 * Tabbed view pager fragment with a floating action button.
 */
public abstract class FabTabFragment extends TabViewPagerFragment {
    /**
     * Null until initViews runs, so setFabColor and getFab are not usable before then.
     */
    private FloatingActionButton fab;

    /**
     * Applies the given color to the FAB's ripple and background tint.
     */
    public final void setFabColor(int color){
        fab.setRippleColor(color);
        fab.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    @Override
    protected void initViews(){
        super.initViews();
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        // The FAB starts with the theme's secondary color.
        setFabColor(DisplayState.getInstance().getSecondaryColor());
    }

    public final FloatingActionButton getFab(){
        return fab;
    }

    /**
     * Layout that includes the FAB.
     */
    @Override
    protected final int getLayoutRes() {
        return R.layout.fragment_viewpager_tab_fab;
    }

}
