/*
 * Shows a list of SongItem titles with check boxes that the user can reorder by dragging, through
 * the advrecyclerview DraggableItemAdapter contract. The list passed to the constructor is kept by
 * reference: check box changes write into its items and onMoveItem reorders it in place, so
 * getItems returns the current order and check states. A drag may start only when the touch point
 * falls inside the row's drag handle, and any drop position is accepted. Row ids come from each
 * item's hashCode, with stable ids turned on.
 */
package us.syvitro.marine.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

import java.util.List;

import us.syvitro.ellipse.R;
import us.syvitro.model.SongItem;
import us.syvitro.util.DisplayState;
import us.syvitro.util.ViewUtils;

public final class DraggableListAdapter extends RecyclerView.Adapter implements DraggableItemAdapter {

    private List<SongItem> items;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final SongViewHolder holder = (SongViewHolder) viewHolder;
        final SongItem item = items.get(position);
        // The listener of the item this row showed before goes first, so setChecked cannot reach
        // that item.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(item.isChecked());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
                // Writes straight into the item without notifying the adapter, since the box
                // already shows the new state.
                item.setChecked(isChecked);
            }
        });
        holder.lineOne.setText(item.getTitle());
    }

    @Override
    public final boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
        final SongViewHolder songViewHolder = (SongViewHolder) holder;
        final View container = songViewHolder.container;
        final View dragHandle = songViewHolder.dragHandle;

        // Adding 0.5 before the int cast rounds a non-negative translation to the nearest pixel,
        // e.g. 10.6 becomes 11.
        final int translationX = (int) (container.getTranslationX() + 0.5f);
        final int translationY = (int) (container.getTranslationY() + 0.5f);
        final int offsetX = container.getLeft() + translationX;
        final int offsetY = container.getTop() + translationY;

        // x and y are shifted into the container's own coordinates before the hit test; with left
        // 20, translation 10.6 and x 75, the handle is tested at 75 - 31 = 44.
        return ViewUtils.isPointInView(dragHandle, x - offsetX, y - offsetY);
    }

    public final List<SongItem> getItems() {
        return items;
    }

    public DraggableListAdapter(final List<SongItem> objects) {
        this.items = objects;
        setHasStableIds(true);
    }

    @Override
    public final long getItemId(int position) {
        // The id is whatever SongItem.hashCode returns for the item, widened to long, so items
        // with equal hash codes share an id.
        return items.get(position).hashCode();
    }

    @Override
    public final void onItemDragStarted(int position) {
        // Every visible row is rebound when a drag starts and again when it ends, whether or not
        // the drop succeeded.
        notifyDataSetChanged();
    }

    @Override
    public final void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onMoveItem(int fromPosition, int toPosition) {
        Log.d("MyDraggableItemAdapter", "onMoveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");

        if (fromPosition == toPosition) {
            return;
        }

        // The item is removed by object, which takes out the first element equal to it, then
        // reinserted at toPosition. For [A, B, C], moving 0 to 2 gives [B, C] and then [B, C, A].
        final SongItem item = items.get(fromPosition);

        items.remove(item);
        items.add(toPosition, item);

        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // A true lightTheme selects the dark row layout and false the light one.
        View v = inflater.inflate(DisplayState.getInstance().lightTheme ? R.layout.drag_drop_list_item_dark
                : R.layout.drag_drop_list_item_light, parent, false);
        return new SongViewHolder(v);
    }

    @Override
    public final boolean onCheckCanDrop(int fromPosition, int toPosition) {
        // Any target position is allowed.
        return true;
    }

    @Override
    public final ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
        return null;
    }

    public static final class SongViewHolder extends AbstractDraggableItemViewHolder {
        public RelativeLayout container;
        public View dragHandle;
        public TextView lineOne;
        public CheckBox checkBox;

        public SongViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.container1);
            dragHandle = itemView.findViewById(R.id.drag_handle);
            lineOne = (TextView) itemView.findViewById(R.id.line_one);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }
}
