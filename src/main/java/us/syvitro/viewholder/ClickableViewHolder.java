package us.syvitro.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * View holder whose item view reports taps to a position-based listener. T is the item type the
 * holder shows, H the listener type.
 */
public abstract class ClickableViewHolder<T, H extends ClickableViewHolder.ClickListener> extends RecyclerView.ViewHolder {

    /**
     * May be null; clicks are then dropped.
     */
    public H clickListener;

    /**
     * findViews runs here, before the subclass constructor body.
     */
    public ClickableViewHolder(View itemView, H listener) {
        super(itemView);
        this.clickListener = listener;
        findViews(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(v);
            }
        });
    }

    /**
     * Reports a tap on the item view by adapter position. A holder without a position
     * (NO_POSITION) reports nothing.
     */
    public void handleClick(View v) {
        if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
            clickListener.onItemClick(getAdapterPosition());
        }
    }

    protected abstract void findViews(View itemView);

    public interface ClickListener {

        void onItemClick(int position);

        /**
         * A secondary button of the row (overflow or "more") was tapped.
         */
        void onOptionClick(View v, int position);
    }
}
