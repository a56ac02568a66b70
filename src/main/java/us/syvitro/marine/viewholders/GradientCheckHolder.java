/*
 * Binds one entry of a gradient picker: it shows the entry's drawable, shows a check mark only on
 * the selected position and reports taps to the listener by adapter position.
 */
package us.syvitro.marine.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import us.syvitro.ellipse.R;
import us.syvitro.listeners.ItemClickListener;
import us.syvitro.marine.model.IndexHolder;

public final class GradientCheckHolder extends RecyclerView.ViewHolder {

    private final ImageView checkView;
    private ImageView gradientView;

    public GradientCheckHolder(View v, final ItemClickListener listener) {
        super(v);

        gradientView = (ImageView) v.findViewById(R.id.img_gradient);
        checkView = (ImageView) v.findViewById(R.id.img_check);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are dropped when no listener was given or the row has no adapter position.
                if (null != listener && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(getAdapterPosition());
                }
            }
        });
    }

    public final void bind(IndexHolder item, int selectedIndex) {
        gradientView.setImageResource(item.getDrawableId());

        // The check is hidden on every other row because a recycled holder may still show it from
        // an earlier bind.
        if (selectedIndex == getAdapterPosition()) {
            checkView.setVisibility(View.VISIBLE);
        } else {
            checkView.setVisibility(View.GONE);
        }
    }

}
