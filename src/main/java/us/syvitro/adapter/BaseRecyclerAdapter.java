/*
 * Narrows FilterableRecyclerAdapter so its view holders are ClickableViewHolders over the same
 * item type T, adding only the listener type H.
 */
package us.syvitro.adapter;

import java.util.List;

import us.syvitro.viewholder.ClickableViewHolder;

public abstract class BaseRecyclerAdapter<VH extends ClickableViewHolder<T, H>, T, H extends ClickableViewHolder.ClickListener>
        extends FilterableRecyclerAdapter<VH, T> {

    public BaseRecyclerAdapter() {
    }

    public BaseRecyclerAdapter(List<T> items, ClickableViewHolder.ClickListener listener) {
        super(items, listener);
    }

}
