/*
 * Recycler adapter that lists MediaCollection entries by title and can close a MaterialDialog it
 * sits in when a row is clicked. Row views come from the text_list_item layout, and clicks go to
 * the listener given at construction.
 */
package us.syvitro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import us.syvitro.AppResources;
import us.syvitro.model.MediaCollection;
import us.syvitro.viewholder.ClickableViewHolder;

public final class ListItemAdapter extends
        BaseRecyclerAdapter<ListItemAdapter.ItemViewHolder, MediaCollection, ClickableViewHolder.ClickListener> {

    /**
     * Optional; when set, it is dismissed on each row click before the listener is told.
     */
    private MaterialDialog dialog;

    public ListItemAdapter(List<MediaCollection> spinnerDrawerItems, ClickableViewHolder.ClickListener listener) {
        super(spinnerDrawerItems, listener);
    }

    public final void setDialog(MaterialDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected final ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(AppResources.Icons.text_list_item, parent, false);

        // Uses the listener held at creation time, so a later setListener reaches only holders
        // created after it.
        return new ItemViewHolder(v, listener);
    }

    @Override
    protected final void bindItemViewHolder(ItemViewHolder holder, int position) {
        MediaCollection media = getItem(position);
        holder.title.setText(media.getTitle());
    }

    public final class ItemViewHolder extends ClickableViewHolder<MediaCollection, ClickableViewHolder.ClickListener> {
        TextView title;

        ItemViewHolder(View itemView, ClickListener listener) {
            super(itemView, listener);
        }

        @Override
        public final void handleClick(View v) {
            if (dialog != null) {
                dialog.dismiss();
            }
            super.handleClick(v);
        }

        @Override
        protected final void findViews(View convertView) {
            this.title = (TextView) convertView.findViewById(AppResources.IdRes.item_title);
        }
    }
}
