/*
 * Base for fragments that show a RecyclerView from the recycler_fragment layout. setupViews looks
 * up the list, the loading view and the floating action button, and tints the button with the
 * accent color. showEmpty switches between the loading view and the list. setAdapter and
 * setLayoutManager install what a subclass builds, with the adapter typed by T.
 */
package us.syvitro.base;

import android.content.res.ColorStateList;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import us.syvitro.ellipse.R;
import us.syvitro.adapter.BaseRecyclerAdapter;
import us.syvitro.viewholder.ClickableViewHolder;
import us.syvitro.util.DisplayState;

public abstract class RecyclerFragment<T extends BaseRecyclerAdapter<?, ?, ?>> extends BaseFragment implements ClickableViewHolder.ClickListener {

    protected T adapter;
    protected RecyclerView recyclerView;
    private View emptyView;
    private FloatingActionButton fab;

    @Override
    protected final void setupViews(View view) {
        getArguments();

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.loading_view);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);

        // The ripple and the background tint both use the accent color as it stands when the view
        // is set up.
        int color = DisplayState.getInstance().getAccentColor();
        fab.setRippleColor(color);
        fab.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    protected final void showEmpty(boolean show) {
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.recycler_fragment, container, false);
    }

    public final void setLayoutManager(RecyclerView.LayoutManager linearLayoutManager) {
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    public final void setAdapter(T adapter) {
        this.adapter = adapter;

        // Only the first adapter is attached to the RecyclerView; later calls update the field but
        // leave the view's adapter unchanged.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
    }

    public abstract T createAdapter();

}
