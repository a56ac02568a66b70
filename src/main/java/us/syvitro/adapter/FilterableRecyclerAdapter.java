/*
 * Base RecyclerView adapter that keeps a displayed list, items, and a full snapshot, allItems,
 * used for filtering. Subclasses create and bind rows through the two abstract hooks, and the
 * filter swaps items for its result list and refreshes the view.
 */
package us.syvitro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.viewholder.ClickableViewHolder;

public abstract class FilterableRecyclerAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH>
        implements Filterable {
    /**
     * The list the RecyclerView shows; it may be null, in which case the count is 0.
     */
    public List<T> items;

    /**
     * Copied from items the first time a filter runs and kept afterwards, so a later setItems
     * doesn't change what filtering starts from.
     */
    public List<T> allItems;

    protected ClickableViewHolder.ClickListener listener;

    public FilterableRecyclerAdapter() {
    }

    public FilterableRecyclerAdapter(List<T> items, ClickableViewHolder.ClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * Empties the current list in place; allItems is a separate copy and keeps its entries.
     */
    public final void clear() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public final T getItem(int position) {
        return items.get(position);
    }

    public void setItems(List<T> newItems) {
        items = newItems;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            // Invoked in a worker thread to filter the data according to the constraint.
            @Override
            protected final Filter.FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults results = new Filter.FilterResults(); // Holds the results of a filtering operation in values
                List<T> filteredItems = new ArrayList<>();

                // items must be non-null on the first run, since the copy is made from it.
                if (allItems == null) {
                    allItems = new ArrayList<>(items); // saves the original data in allItems
                }
                if (constraint != null && constraint.length() != 0) {
                    String filterPattern = constraint.toString().toLowerCase();
                    T item;
                    for (int i = 0; i < allItems.size(); i++) {
                        item = allItems.get(i);
                    }
                    results.count = filteredItems.size();
                    results.values = filteredItems;
                } else {
                    results.count = allItems.size();
                    results.values = allItems;
                }

                return results;
            }

            @Override
            protected final void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Runs on the UI thread and replaces items with the result list, so getItem
                // positions now refer to the filtered list.
                items = (List<T>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public final void setListener(ClickableViewHolder.ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        bindItemViewHolder(holder, position);
    }

    protected abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindItemViewHolder(VH holder, int position);
}
