package us.syvitro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a tabbed fragment. Each page is a fragment class with a page key (id) and a tab
 * title; the fragment is instantiated when the pager first asks for it.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final AppCompatActivity activity;
    private final List<Class<? extends Fragment>> classes = new ArrayList<>();
    private final List<Integer> ids = new ArrayList<>();
    private final List<CharSequence> titles = new ArrayList<>();

    /**
     * The pages live in the owner's child fragment manager.
     */
    public TabPagerAdapter(AppCompatActivity activity, Fragment owner) {
        super(owner.getChildFragmentManager());
        this.activity = activity;
    }

    /**
     * Adds a page at the end. The id is the page key: it names the page's fragment in the
     * fragment manager and is what getPositionOf looks up.
     */
    public void addFragment(Class<? extends Fragment> fragmentClass, int id, CharSequence title) {
        classes.add(fragmentClass);
        ids.add(id);
        titles.add(title);
        notifyDataSetChanged();
    }

    /**
     * Same as above with the title given as a string resource.
     */
    public void addFragment(Class<? extends Fragment> fragmentClass, int id, int titleRes) {
        addFragment(fragmentClass, id, activity.getString(titleRes));
    }

    @Override
    public Fragment getItem(int position) {
        return Fragment.instantiate(activity, classes.get(position).getName());
    }

    @Override
    public long getItemId(int position) {
        return ids.get(position);
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * @return the position of the page with this id, or 0 (the first page) when no page has it,
     * for example because its tab is hidden
     */
    public int getPositionOf(int id) {
        int position = ids.indexOf(id);
        return position < 0 ? 0 : position;
    }
}
