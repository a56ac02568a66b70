/*
 * Base fragment that hosts a TabLayout bound to a ViewPager, with pages supplied by subclasses
 * through bindAdapter on a TabPagerAdapter. After inflation, setupViewPager runs once from
 * onCreateView or, if no activity was attached then, from onActivityCreated; it calls initViews to
 * find and theme the views, fills and attaches the adapter, and moves to the start page from
 * AppSettings. Tab and page callbacks keep selectedTab current, and onDestroyView stores it under
 * "last_used_tab".
 */
package us.syvitro.marine.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import us.syvitro.ellipse.R;
import us.syvitro.adapter.TabPagerAdapter;
import us.syvitro.marine.utils.DeviceUtils;
import us.syvitro.util.DisplayState;
import us.syvitro.util.AppSettings;

public abstract class TabViewPagerFragment extends Fragment implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener{

    protected View rootView;
    protected View divider;
    private ViewPager viewPager;
    protected TabLayout tabLayout;
    protected AppCompatActivity activity;
    private int selectedTab = 7;
    protected TabPagerAdapter pagerAdapter;

    /**
     * Find View by Resource ID here
     * In case if you're overriding this method,
     * have to call super.initViews
     */
    protected void initViews(){
        // Subclasses that override initViews must call this first, since setupViewPager relies on
        // viewPager and tabLayout being set here.
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);

        tabLayout.setTabGravity(getTabGravity());
        tabLayout.setTabMode(getTabMode());

        divider = rootView.findViewById(R.id.line);
        applyTheme();
    }

    /**
     * Applies theme colors to the tab strip and divider.
     */
    public final void applyTheme(){
        //if state is too early
        if(tabLayout != null) {
            // In the transparent theme the tab strip, divider and indicator are all made
            // transparent; otherwise they take the DisplayState primary and secondary colors.
            if (DeviceUtils.isTransparentTheme()) {
                tabLayout.setBackgroundColor(Color.TRANSPARENT);
                divider.setBackgroundColor(Color.TRANSPARENT);
                setIndicatorColor(Color.TRANSPARENT);
            } else {
                tabLayout.setBackgroundColor(DisplayState.getInstance().getPrimaryColor());
                divider.setBackgroundColor(DisplayState.getInstance().getPrimaryColor());
                setIndicatorColor(DisplayState.getInstance().getSecondaryColor());
            }
            // Unselected tabs use a semi-transparent white and the selected tab plain white in
            // both branches.
            tabLayout.setTabTextColors(ContextCompat.getColor(activity, R.color.transparent_white), Color.WHITE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutRes(), container, false);
        // A lightTheme flag gives a black background and its absence white, unless the transparent
        // theme overrides both.
        if (DeviceUtils.isTransparentTheme()) {
            rootView.setBackgroundColor(Color.TRANSPARENT);
        } else if (DisplayState.getInstance().lightTheme)
            rootView.setBackgroundResource(R.color.black);
        else
            rootView.setBackgroundResource(R.color.white);

        // activity being set is what tells onActivityCreated the view pager is already set up.
        if (getActivity() != null) {
            activity = (AppCompatActivity) getActivity();
            setupViewPager();
        }
        return rootView;
    }

    /**
     * Adds the pages to the adapter before it is attached to the ViewPager.
     */
    protected abstract void bindAdapter(TabPagerAdapter adapter);

    /**
     * Layout inflated for this fragment.
     */
    @LayoutRes
    protected int getLayoutRes(){
        return R.layout.fragment_viewpager_tab;
    }

    /**
     * Default tab gravity is TabLayout.GRAVITY_CENTER
     */
    public int getTabGravity(){
        return TabLayout.GRAVITY_CENTER;
    }

    /**
     * Default tab mode is TabLayout.MODE_SCROLLABLE
     */
    public int getTabMode(){
        return TabLayout.MODE_SCROLLABLE;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        if(activity == null){
            activity = (AppCompatActivity) getActivity();
            setupViewPager();
        }
        setHasOptionsMenu(true);
    }

    /**
     * Sets up the viewpager along with the tablayout
     * and binds it to the adapter.
     */
    private void setupViewPager() {
        initViews();
        pagerAdapter = new TabPagerAdapter(activity, this);
        // Pages are added before setAdapter so the ViewPager and tab strip see the full page count
        // from the start.
        bindAdapter(pagerAdapter);
        viewPager.setAdapter(pagerAdapter);
        // Keeps every page alive off screen; e.g. 4 pages give a limit of 3. The guard avoids a
        // limit of -1 on an empty adapter.
        if(pagerAdapter.getCount() > 0)
            viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        viewPager.addOnPageChangeListener(this);
        tabLayout.addOnTabSelectedListener(this);
        tabLayout.setupWithViewPager(viewPager);
        final int startPage = getStartPage();
        // The start page comes from the stored default page mapped through
        // pagerAdapter.getPositionOf and is applied only when there is at least one page.
        if(pagerAdapter.getCount() > 0)
            viewPager.setCurrentItem(startPage);
    }

    /**
     * Override this if you want to start page from a different point
     */
    protected int getStartPage() {
        int launchTab = AppSettings.getInstance(activity).getDefaultPage();
        return pagerAdapter.getPositionOf(launchTab);
    }

    @Override
    public void onDestroyView(){
        // Stores the last tab position reported by the tab or page callbacks, or the initial value
        // 7 if none fired.
        AppSettings.getInstance(activity).putInt("last_used_tab", selectedTab);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        selectedTab = tab.getPosition();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        selectedTab = tab.getPosition();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) { }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) { }

    @Override
    public void onPageSelected(int tabId) {
        selectedTab = tabId;
    }

    public final void setIndicatorColor(int color){
        // The transparent theme forces a transparent indicator no matter which color is passed.
        if(DeviceUtils.isTransparentTheme()){
            tabLayout.setSelectedTabIndicatorColor(Color.TRANSPARENT);
            return;
        }
        tabLayout.setSelectedTabIndicatorColor(color);
    }

}
