/*
 * Abstract navigation drawer: a ListView inside a DrawerLayout that the subclass supplies.
 * onCreateView inflates one of two list layouts and attaches an adapter with empty data.
 * onViewCreated fills the adapter with the subclass titles and icons, adds the drawer shadow, sets
 * up the action bar home button and registers this fragment as the drawer listener. The selected
 * position survives recreation through the saved instance state. The host activity must implement
 * Callbacks, or attaching fails.
 */
package us.syvitro.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import us.syvitro.ellipse.R;
import us.syvitro.adapter.IconListAdapter;
import us.syvitro.util.DisplayState;
import us.syvitro.util.AppSettings;

public abstract class NavigationDrawerFragment extends Fragment implements DrawerLayout.DrawerListener {

    public IconListAdapter adapter;
    private ListView drawerList;
    private boolean restored;
    /**
     * Index of the checked drawer row. It is restored in onCreate, saved in onSaveInstanceState
     * and updated on each row click.
     */
    private int currentPosition;
    private Callbacks callbacks;
    private DrawerLayout drawerLayout;
    /**
     * Host activity, set only by setupActivityBackground; a null value means that method has not
     * run yet.
     */
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            restored = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onCreateView already calls setupActivityBackground when an activity is present, so this
        // call runs only if that one was skipped.
        if (activity == null) {
            setupActivityBackground();
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the alternate drawer layout when the shared display state asks for it. Both layouts
        // must have a ListView root, because the result is cast to one.
        if (DisplayState.getInstance().alternateDrawer) {
            drawerList = (ListView) inflater.inflate(R.layout.drawer_list_alternate, container, false);
        } else {
            drawerList = (ListView) inflater.inflate(R.layout.drawer_list, container, false);
        }

        if (getActivity() != null) {
            setupActivityBackground();
        }

        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> view, View view1, int position, long id) {
                // Records the row, checks it, closes the drawer and marks the row selected in the
                // adapter; each step checks its view or adapter for null first.
                currentPosition = position;
                if (drawerList != null) {
                    drawerList.setItemChecked(position, true);
                }
                if (drawerLayout != null) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
                if (adapter != null) {
                    adapter.setSelectedPosition(position);
                }
            }
        });

        // The adapter starts with empty arrays because the real titles and icons come from the
        // subclass in onViewCreated.
        String[] titles = new String[0];
        int[] icons = new int[0];

        adapter = new IconListAdapter(getActivity(), titles, icons, isDarkTheme());
        drawerList.setAdapter(adapter);
        // Re-checks the restored position, which is 0 on a fresh start.
        drawerList.setItemChecked(currentPosition, true);

        return drawerList;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The subclass must return a non-null DrawerLayout here, because the shadow and listener
        // calls below use it without a check.
        drawerLayout = getDrawerLayout();

        String[] titles = getTitles();
        int[] icons = getIcons();

        adapter.setData(titles, icons);
        adapter.setSelectedPosition(getHeaderColor());
        adapter.notifyDataSetChanged();

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // The action bar is reached through the activity field, so the home button is set up only
        // if setupActivityBackground has already run.
        ActionBar actionBar = (activity == null) ? null : ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.home_as_up);
        }

        // Registers this fragment with the drawer layout through the DrawerLayout.DrawerListener interface it
        // implements.
        drawerLayout.addDrawerListener(this);

        super.onViewCreated(view, savedInstanceState);
    }

    private void setupActivityBackground() {
        activity = getActivity();
        // The background resource from AppSettings is applied only for the dark theme; the
        // activity is recorded either way.
        if (isDarkTheme()) {
            drawerList.setBackgroundResource(AppSettings.getInstance(activity).getBackgroundResId(activity));
        }
    }

    public final boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            callbacks = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host so the detached activity is not held.
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read in onCreate.
        outState.putInt("selected_navigation_drawer_position", currentPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens the drawer at the start edge; every other item goes to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    protected abstract int getHeaderColor();

    protected abstract int[] getIcons();

    protected abstract String[] getTitles();

    protected abstract DrawerLayout getDrawerLayout();

    protected abstract boolean isDarkTheme();

    public interface Callbacks {
    }
}
