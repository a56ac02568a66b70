/*
 * Shows one stored list of strings, either hidden songs or excluded folders, chosen by the
 * intent's type extra; StringListLoader loads it into ExcludeListAdapter. Loader 0 starts in
 * onCreate and restarts after each removal, so the list reads the settings again and the empty
 * view follows the adapter's item count after every load. A removal also broadcasts
 * .FOLDER_EXCLUDED before the reload.
 */
package us.syvitro.marine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import us.syvitro.activities.BaseActivity;
import us.syvitro.ellipse.R;
import us.syvitro.marine.adapter.ExcludeListAdapter;
import us.syvitro.marine.loader.StringListLoader;
import us.syvitro.util.AppSettings;
import us.syvitro.viewholder.ClickableViewHolder;

/**
 * Hidden songs (extra "type" 0) or excluded folders (any other type: 1 from the settings, 2 from
 * the drawer). The close icon of a row takes the entry off its list.
 */
public class ExcludedPathActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Object>,
        ClickableViewHolder.ClickListener {

    private int type;
    private ExcludeListAdapter adapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excluded_path);
        initActionBar();
        // A missing extra gives 0, which selects hidden songs. The same type also picks the
        // loader's list and the removal call in onOptionClick.
        type = getIntent().getIntExtra("type", 0);
        setTitle(type == 0 ? R.string.hidden_songs : R.string.excluded_folders);

        emptyView = findViewById(R.id.empty);
        final RecyclerView list = (RecyclerView) findViewById(R.id.songslist);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ExcludeListAdapter();
        adapter.setListener(this);
        list.setAdapter(adapter);
        // onLoadFinished uses adapter and emptyView, so both are set up before the loader starts.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        return new StringListLoader(this, type);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // The loader is typed Object, and this cast relies on it delivering a list of strings.
        adapter.setItems((List<String>) data);
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
        adapter.clear();
    }

    @Override
    public void onItemClick(int position) {
    }

    @Override
    public void onOptionClick(View v, int position) {
        // The row's string itself is what is passed to the removal call.
        final String entry = (String) adapter.getItem(position);
        if (type == 0) {
            AppSettings.removeIgnoredSong(entry, this);
        } else {
            AppSettings.removeExcludedPath(entry, this);
        }
        // The library lists reload on this broadcast (SongsFragment, PersonalizedFragment).
        sendBroadcast(new Intent(".FOLDER_EXCLUDED"));
        // restartLoader, unlike initLoader, drops the existing result and loads again, so the
        // removed entry disappears from the list.
        getSupportLoaderManager().restartLoader(0, null, this);
    }
}
