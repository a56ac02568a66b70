/*
 * Builds and runs the navigation drawer: a themed list with a now-playing header. Clicking a row
 * marks it, closes the drawer and holds back the host's selection callback until the drawer has
 * fully closed. onCreateView creates the list, adapter and header views, and the host must then
 * call setUp with the drawer layout and item data. The selected row survives recreation through
 * the saved state bundle. The header methods dereference the header views without checks, so they
 * need onCreateView to have run.
 */
package us.syvitro.marine.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import us.syvitro.ellipse.R;
import us.syvitro.marine.adapter.DrawerListAdapter;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.utils.DeviceUtils;
import us.syvitro.marine.utils.ThemeHelper;
import us.syvitro.util.DisplayState;

/**
 * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment implements DrawerLayout.DrawerListener  {

    /**
     * Set in onAttach only when the host implements the interface and cleared in onDetach, so
     * callbacks check it for null.
     */
    NavigationListener navigationListener;
    /**
     * Last clicked ListView position, which counts the header view; restored in onCreate and
     * reapplied to the list in onCreateView.
     */
    private int selectedPosition = 0;
    private ListView listView;
    private DrawerLayout drawerLayout;
    /**
     * Selection callback waiting for the drawer to close; a second click before the close replaces
     * it, so only the last selection is delivered.
     */
    private Runnable pendingAction;
    /**
     * Created in onCreateView on the thread that builds the view, and used to post the pending
     * action.
     */
    private Handler handler;
    public DrawerListAdapter adapter;
    /**
     * Set by attachActivity and used as the context for image loading in the header methods.
     */
    private Activity activity;
    private ImageView albumArtView;
    private TextView trackNameView;
    private TextView artistNameView;
    private CircleImageView artistArtView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a first start the position stays 0.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers the case where getActivity was still null during onCreateView, so the theme is
        // applied here instead.
        if (activity == null) {
            attachActivity();
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DisplayState.getInstance().lightTheme) {
            listView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer_dark, container, false);
        } else {
            listView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer_light, container, false);
        }

        handler = new Handler();

        if (getActivity() != null) {
            attachActivity();
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                selectedPosition = position;
                if (listView != null) {
                    listView.setItemChecked(position, true);
                }
                if (drawerLayout != null) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
                // Delivered to the listener once the drawer has closed
                pendingAction = new Runnable() {
                    @Override
                    public void run() {
                        if (navigationListener != null) {
                            navigationListener.onDrawerItemSelected(position);
                        }
                    }
                };

                if (adapter != null) {
                    adapter.setSelectedIndex(position);
                }
            }
        });

        // Starts with empty labels and icons; setUp fills in the real data later.
        adapter = new DrawerListAdapter(getActivity(), new String[0], new int[0], DeviceUtils.isTransparentTheme());
        final View header = inflater.inflate(R.layout.navigation_view_header, listView, false);
        albumArtView = (ImageView) header.findViewById(R.id.albumart);
        artistArtView = (CircleImageView) header.findViewById(R.id.artist_art);
        trackNameView = (TextView) header.findViewById(R.id.txt_track_name);
        artistNameView = (TextView) header.findViewById(R.id.txt_artist_name);
        // The header is added before setAdapter because older platform versions reject headers
        // added afterwards; as a header it takes list position 0.
        listView.addHeaderView(header);
        listView.setAdapter(adapter);
        // Clears the header views just found, so they start empty on the primary color.
        resetHeader();
        listView.setItemChecked(selectedPosition, true);

        return listView;
    }

    /**
     * Sets up the activity and applies the theme.
     */
    private void attachActivity() {
        // Applies the theme to listView, so it must run after the list is inflated; onCreateView
        // runs before onActivityCreated, so the list exists by the later call.
        activity = getActivity();
        ThemeHelper.applyTheme(getActivity(), listView);
    }

    public final boolean isDrawerOpen() {
        // False until setUp has supplied the drawer layout.
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param drawerLayout The drawer layout.
     * @param icons        The item icons.
     * @param labels       The item labels.
     */
    public final void setUp(DrawerLayout drawerLayout, int[] icons, String[] labels) {
        // Must be called after onCreateView, because the adapter is created there.
        this.drawerLayout = drawerLayout;
        adapter.setData(labels, icons);
        // Marks adapter index 2 as selected on every call; selectedPosition is not consulted here.
        adapter.setSelectedIndex(2);
        adapter.notifyDataSetChanged();
        // Without a host activity there is no action bar to set up; the cast expects an
        // AppCompatActivity host.
        final ActionBar actionBar = getActivity() == null ? null : ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            // enable ActionBar app icon to behave as action to toggle nav drawer
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Registering this fragment is what lets onDrawerClosed deliver pending selections.
        this.drawerLayout.addDrawerListener(this);
    }

    /**
     * Resets the header to the initial state at start.
     */
    public final void resetHeader() {
        // The plain primary-color drawable is the marker resetAlbumArt uses for "no art shown".
        albumArtView.setImageDrawable(new ColorDrawable(DisplayState.getInstance().getPrimaryColor()));
        trackNameView.setText("");
        artistNameView.setText("");
        artistArtView.setImageResource(ImageLoader.getInstance(artistArtView.getContext()).placeholderResource(3));
    }

    /**
     * Updates the header with the play status.
     *
     * @param bitmap     the bitmap shown right away, if any.
     * @param artUrl     the art to load.
     * @param trackName  the track name.
     * @param artistName the artist name.
     * @param albumArt   whether the art is loaded into the album art view.
     */
    public final void updateHeader(Bitmap bitmap, String artUrl, String trackName, String artistName, boolean albumArt) {
        // When albumArt is true, the bitmap goes to the round artist view and artUrl loads into
        // the album view; otherwise the roles swap. A null bitmap leaves that view's current image
        // untouched.
        if (albumArt) {
            if (bitmap != null) artistArtView.setImageBitmap(bitmap);
            ImageLoader.getInstance(activity).loadWithVisibility(albumArtView, artUrl, 3, artistName);
        } else {
            if (bitmap != null) albumArtView.setImageBitmap(bitmap);
            ImageLoader.getInstance(activity).loadWithVisibility(artistArtView, artUrl, 2, artistName);
        }
        trackNameView.setText(trackName);
        artistNameView.setText(artistName);
    }

    /**
     * Update the current track view.
     * @param artistId The art id.
     * @param trackName The track name.
     * @param artistName The artist name.
     */
    public final void showTrack(final String artistId, String trackName, String artistName) {
        // Puts the album view back to the plain primary color, as resetHeader does, so
        // resetAlbumArt can still recolor it; only the artist view loads an image, keyed by
        // artistId.
        albumArtView.setImageDrawable(new ColorDrawable(DisplayState.getInstance().getPrimaryColor()));
        artistNameView.setText(artistName);
        trackNameView.setText(trackName);

        ImageLoader.getInstance(activity).loadWithVisibility(artistArtView, artistId, 3, artistName);
    }

    /**
     * Refreshes the placeholder color of the album art, if no art is shown.
     */
    public final void resetAlbumArt() {
        // Any drawable other than ColorDrawable means real art is shown, and that art is kept.
        if (!(albumArtView.getDrawable() instanceof ColorDrawable)) return;
        albumArtView.setImageDrawable(new ColorDrawable(DisplayState.getInstance().getPrimaryColor()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement NavigationListener is accepted; the failed cast leaves
        // the listener null.
        try {
            navigationListener = (NavigationListener) context;
        } catch (ClassCastException e) {
            // the host does not listen for item selection
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        navigationListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onCreate reads back.
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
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
        // Opens the drawer instead of toggling it, and needs setUp to have set drawerLayout.
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        if (!isAdded()) {
            return;
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Once the fragment is no longer added, no selection is delivered, and the pending action
        // stays set.
        if (!isAdded()) {
            return;
        }

        if (pendingAction != null) {
            // Posting queues the callback on the handler's message loop instead of running it
            // inside the drawer's close handling.
            handler.post(pendingAction);
            pendingAction = null;
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    public final void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Callback interface for activities hosting this fragment.
     */
    public interface NavigationListener {
        /**
         * position is the clicked ListView position, which counts the header view.
         */
        void onDrawerItemSelected(int position);
    }

    /**
     * Refreshes the drawer list.
     */
    public final void refreshList() {
        // Does nothing before onCreateView has created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
