/*
 * Sets up a two-tab pager with fixed, full-width tabs that opens on the first page: the equalizer,
 * then sound effects.
 */
package us.syvitro.marine.fragments;

import android.support.design.widget.TabLayout;

import us.syvitro.adapter.TabPagerAdapter;
import us.syvitro.ellipse.R;

public final class EqualizerPagerFragment extends TabViewPagerFragment {

    @Override
    public final int getTabGravity() {
        return TabLayout.GRAVITY_FILL;
    }

    @Override
    public final int getTabMode() {
        return TabLayout.MODE_FIXED;
    }

    @Override
    protected final int getStartPage() {
        return 0;
    }

    @Override
    protected final void bindAdapter(final TabPagerAdapter mAdapter) {
        // Passing the current count as the id numbers the tabs 0 and 1 in the order they are
        // added.
        mAdapter.addFragment(EqualizerFragment.class, mAdapter.getCount(), activity.getString(R.string.equalizer));
        mAdapter.addFragment(SoundEffectsFragment.class, mAdapter.getCount(), activity.getString(R.string.sound_effects));
    }
}
