/*
 * Shows a list of strings, one per row, with a close image beside the text. The adapter's
 * listener, inherited from BaseRecyclerAdapter, is handed to each holder: a tap on the row goes to
 * onItemClick and a tap on the close image to onOptionClick, both with the row's adapter position.
 */
package us.syvitro.marine.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import us.syvitro.adapter.BaseRecyclerAdapter;
import us.syvitro.ellipse.R;
import us.syvitro.util.DisplayState;
import us.syvitro.viewholder.ClickableViewHolder;

public final class ExcludeListAdapter extends BaseRecyclerAdapter {

    @Override
    protected final void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((ExcludeViewHolder) holder).bind((String) getItem(position));
    }

    @Override
    protected final RecyclerView.ViewHolder createItemViewHolder(final ViewGroup parent, final int viewType) {
        return new ExcludeViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.exclude_list_item, parent, false), listener);
    }

    public final class ExcludeViewHolder extends ClickableViewHolder<String, ClickableViewHolder.ClickListener> {

        private TextView pathText;
        private ImageView closeButton;

        public ExcludeViewHolder(View itemView, ClickableViewHolder.ClickListener listener) {
            super(itemView, listener);
        }

        @Override
        protected final void findViews(View itemView) {
            pathText = (TextView) itemView.findViewById(R.id.path);
            closeButton = (ImageView) itemView.findViewById(R.id.img_close);

            // The close image is tinted black when lightTheme is false and shown untinted
            // otherwise; this is set once per holder, when its views are found.
            if (!DisplayState.getInstance().lightTheme)
                closeButton.setColorFilter(ContextCompat.getColor(closeButton.getContext(), R.color.material_black));
            else closeButton.clearColorFilter();
        }

        @Override
        public final void handleClick(View itemView) {
            if(clickListener != null){
                clickListener.onItemClick(getAdapterPosition());
            }
        }

        public final void bind(String exclude) {
            pathText.setText(exclude);

            // Each bind replaces the previous click listener, and the position is read at click
            // time rather than captured, so a moved row reports its current place.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // RecyclerView.NO_POSITION means the row is no longer tied to an
                    // adapter position. The click is then dropped.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        if (ExcludeListAdapter.this.listener != null) {
                            ExcludeListAdapter.this.listener.onOptionClick(v, getAdapterPosition());
                        }
                    }
                }
            });
        }
    }
}
