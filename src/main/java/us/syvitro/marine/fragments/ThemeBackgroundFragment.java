/*
 * Shows a two-column grid of background drawables from DrawableIdLoader and lets the user pick one
 * for the settings screen. Setup runs through setupScrollBar from onCreateView or, if no activity
 * was attached yet, from onActivityCreated; it starts loader 30, whose results onLoadFinished puts
 * into a ThemeAdapter. Clicking an item stores its position, sets the drawable as the background
 * of the host SettingsActivity and sends a local "theme_background_changed" broadcast. Non-pro
 * users also get a button that opens the pro package.
 */
package us.syvitro.marine.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.List;

import us.syvitro.base.ScrollBarFragment;
import us.syvitro.listeners.ItemClickListener;
import us.syvitro.ellipse.R;
import us.syvitro.marine.activities.SettingsActivity;
import us.syvitro.marine.adapter.SpacingItemDecoration;
import us.syvitro.marine.adapter.ThemeAdapter;
import us.syvitro.marine.loader.DrawableIdLoader;
import us.syvitro.marine.model.IndexHolder;
import us.syvitro.util.AppNavigator;
import us.syvitro.util.DisplayState;
import us.syvitro.util.AppSettings;

public final class ThemeBackgroundFragment extends ScrollBarFragment implements
        LoaderManager.LoaderCallbacks, View.OnClickListener,
        ItemClickListener {

    private ThemeAdapter themeAdapter;


    @SuppressWarnings("unchecked")
    @Override
    public final void onLoadFinished(Loader loader, Object dat) {
        // The raw Loader type means the result arrives as Object and is cast here to the
        // List<IndexHolder> that onCreateLoader's DrawableIdLoader provides.
        List<IndexHolder> data = (List<IndexHolder>)dat;
        if (data != null && !data.isEmpty()) {
            // The adapter is created once and afterwards only has its item list swapped, so the
            // RecyclerView keeps the same adapter instance across reloads.
            if (themeAdapter == null) {
                themeAdapter = new ThemeAdapter(activity, data, this);
            } else {
                themeAdapter.items = data;
            }

            if (recyclerView.getAdapter() == null)
                recyclerView.setAdapter(themeAdapter);

            themeAdapter.notifyDataSetChanged();

        } else {
            // A null or empty result clears any existing adapter instead of showing stale items.
            if (themeAdapter != null)
                themeAdapter.clear();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_theme_drawable, container, false);
        rootView.setBackgroundColor(ContextCompat.getColor(rootView.getContext(),R.color.white));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.songslist);
        if (getActivity() != null)
            setupScrollBar();

        return rootView;
    }


    @Override
    public final void onDestroyView() {
        // Destroying loader 30 here means the initLoader call in a later setupScrollBar starts a
        // fresh load; the id must stay the same in both places.
        activity.getSupportLoaderManager().destroyLoader(30);
        Log.e("destroy","called");
        super.onDestroyView();
    }

    @Override
	protected final void setupScrollBar(){
        activity = (AppCompatActivity) getActivity();
        activity.setTitle(R.string.theme_background_pref);

        // Non-pro users see the store button tinted with the secondary color; pro users get the
        // button and the directory text hidden.
        if(!AppSettings.getInstance(activity).isProVersion()){
            Button btnFromStore = (Button) rootView.findViewById(R.id.btn_play_store);
            btnFromStore.setOnClickListener(this);
            btnFromStore.setBackgroundColor(DisplayState.getInstance().getSecondaryColor());
        } else {
            rootView.findViewById(R.id.btn_play_store).setVisibility(View.GONE);
            rootView.findViewById(R.id.folders_current_directory_text).setVisibility(View.GONE);
        }


        activity.getSupportLoaderManager().initLoader(30, null, this);
        setHasOptionsMenu(true);

        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));

        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.space_10dp)));
	}

    @Override
	public final void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
        // activity is set inside setupScrollBar, so this runs setup only when onCreateView had no
        // activity to use.
        if(activity == null)
            setupScrollBar();
	}

	@Override
	public final  void onDestroy(){
		super.onDestroy();
	}

    @Override
    public final void onSelectionChanged(int index){

    }

    @Override
    public final void onItemClick(int position) {
        // The drawable id is read before changing the selection so both the background and the
        // broadcast use the clicked item.
        int id =  themeAdapter.getItemAt(position).getDrawableId();
        themeAdapter.setSelectedPosition(position);

        // Saving "theme_background_pos" requires a SettingsActivity host, because the next line
        // casts the activity to reach its background view.
        AppSettings.getInstance(activity).putInt("theme_background_pos", position);
            ((SettingsActivity) activity).findViewById(R.id.background).setBackgroundResource(id);


        // Receivers get the drawable resource id under the "color" extra and the grid position
        // under "position".
        LocalBroadcastManager
                .getInstance(getActivity())
                       .sendBroadcast(new Intent("theme_background_changed")
                    .putExtra("color", id)
                    .putExtra("position", position));

    }

    @Override
	public final  void onResume(){
		super.onResume();
	}

    @Override
    public final Loader<List<IndexHolder>> onCreateLoader(int id, Bundle args) {
        return new DrawableIdLoader(activity);
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        if (themeAdapter != null)
            themeAdapter.clear();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public final void onClick(View v) {
        // Opens the app whose package name is in the pro_package_name string resource.
        AppNavigator.openApp(getActivity(), getActivity().getString(R.string.pro_package_name));
    }
}
