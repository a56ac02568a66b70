/*
 * Abstract RecyclerView adapter that wraps a list of items with an optional header row at position
 * 0 and an optional footer row at the last position. getItemViewType tags rows as -2 for header,
 * -3 for footer and -1 for items, and onCreateViewHolder dispatches on those tags to the
 * subclass's create methods. onBindViewHolder binds headers and items and leaves footers unbound.
 * A header exists whenever header is non-null, while a footer needs both footer and showFooter
 * set. Adapter positions differ from list indexes by one whenever a header exists, which getItem
 * and removeItem allow for.
 */
package us.syvitro.marine.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.listeners.ItemClickListener;

public abstract class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder, H, T, F>
        extends ScrollbarAdapter<VH> {

    public List<T> items = new ArrayList<>();
    public List<T> unfilteredItems;
    protected H header;
    private F footer;
    private boolean showFooter = false;
    protected ItemClickListener listener;

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        final boolean isHeader = viewType == -2;
        final boolean isFooter = viewType == -3;

        if (isHeader) {
            return createHeaderViewHolder(parent);
        }

        if (isFooter) {
            return createFooterViewHolder();
        }

        return createItemViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        final boolean isHeader = isHeaderPosition(position);
        final boolean isFooter = isFooterPosition(position);

        if (isHeader) {
            bindHeader(holder);
        } else if (!isFooter) {
            // bindItem gets the adapter position, not the list index; getItem converts it.
            bindItem(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {

        if (isHeaderPosition(position)) {
            return -2;
        } else if (isFooterPosition(position)) {
            return -3;
        } else {
            return -1;
        }

    }

    @Override
    public int getItemCount() {
        // For example, 5 items plus a header give a count of 6.
        int count = items.size();
        if (hasHeader())
            count++;
        if (hasFooter())
            count++;
        return count;
    }

    public final H getHeader() {
        return this.header;
    }

    public T getItem(int position) {
        int adjustedPosition = position;
        // With a header, position 1 maps to index 0; an empty list gets no shift.
        if (hasHeader() && items.size() > 0) {
            adjustedPosition = position - 1;
        }
        return items.get(adjustedPosition);
    }

    /**
     * Does not notify the adapter, although the count and every item position shift by one once a
     * header is set.
     */
    public final void setHeader(H header) {
        this.header = header;
    }


    private boolean isHeaderPosition(int position) {
        return hasHeader() && position == 0;
    }

    private boolean isFooterPosition(int position) {
        // The footer is always the last row, after the header and every item.
        final int lastPosition = getItemCount() - 1;
        return hasFooter() && position == lastPosition;
    }

    private boolean hasHeader() {
        return header != null;
    }

    private boolean hasFooter() {
        return (footer != null && showFooter);
    }

    protected abstract VH createHeaderViewHolder(ViewGroup parent);

    protected abstract void bindHeader(VH holder);

    protected abstract void bindItem(VH holder, int position);

    protected abstract VH createFooterViewHolder();

    protected abstract VH createItemViewHolder(ViewGroup parent);

    public void clear() {
        items.clear();
        // Rebinds all rows after emptying; a header, if set, still counts as one row.
        this.notifyDataSetChanged();
    }

    public final void removeItem(int index) {
        // index is an adapter position, as getItem takes, so the header row is allowed for.
        final int item = hasHeader() ? index - 1 : index;
        if (items != null && item >= 0 && items.size() > item) {
            items.remove(item);
            notifyItemRemoved(index);
        } else {
            Log.e("Adapter", "list is null or invalid position");
        }
    }


    public List<T> getItems() {
        return items;
    }


    public final void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

}
