/*
 * Loads a list of items through a support Loader and shows them in the RecyclerView set up by
 * RecyclerFragment. The loader starts once the activity is attached, and creating it shows the
 * loading view. When data arrives, the adapter and layout manager are created lazily, either the
 * list or an empty message is shown, and onDataLoaded is called.
 */
package us.syvitro.base;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import us.syvitro.ellipse.R;
import us.syvitro.adapter.BaseRecyclerAdapter;

public abstract class LoaderRecyclerFragment<T extends BaseRecyclerAdapter<?, F, ?>, F> extends RecyclerFragment<T> implements LoaderManager.LoaderCallbacks {

    @Override
    protected void onActivityAttached(AppCompatActivity activity) {
        // The fragment's own loader manager keeps each such fragment's loader apart.
        getLoaderManager().initLoader(10, null, this);
    }

    @Override
    public Loader<List<F>> onCreateLoader(int id, Bundle args) {
        // Shows the loading view while the subclass loader runs; onLoadFinished hides it again.
        showEmpty(true);
        return createLoader();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        List items = (List) data;
        showEmpty(false);
        // The adapter is built on the first result only; later loads reuse it through setItems.
        if (adapter == null) {
            setAdapter(createAdapter());
        }

        TextView emptyText = (TextView) rootView.findViewById(R.id.empty_text);

        if (items != null && !items.isEmpty()) {
            emptyText.setVisibility(View.GONE);
            adapter.setItems(items);
            // The layout manager is set once, when the first non-empty list arrives, so an empty
            // first result leaves it unset.
            if (recyclerView.getLayoutManager() == null) {
                setLayoutManager(createLayoutManager());
            }
        } else {
            if (adapter != null) {
                adapter.clear();
            }
            emptyText.setText(getEmptyMessage(activity));
            emptyText.setVisibility(View.VISIBLE);
        }
        onDataLoaded();
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Shows the subclass empty message as the error text, without changing whether the loading
     * view or the list is visible.
     */
    protected final void showError() {
        TextView emptyText = (TextView) rootView.findViewById(R.id.empty_text);
        emptyText.setText(getEmptyMessage(activity));
        emptyText.setVisibility(View.VISIBLE);
    }

    protected abstract Loader<List<F>> createLoader();

    protected abstract String getEmptyMessage(AppCompatActivity context);

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    protected abstract void onDataLoaded();

}
