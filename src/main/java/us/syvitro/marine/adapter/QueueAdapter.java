/*
 * Shows the play queue as rows that can be reordered by dragging and dismissed or moved by
 * horizontal swipes, through the advanced RecyclerView drag and swipe adapter interfaces. Row
 * clicks go to the ItemActionListener set with setListener, while the option button and long
 * presses go to trackListener through small listener classes. Drags and swipes only report
 * positions to ItemActionListener. The list itself changes only through moveItem, removeItem,
 * removeFromQueue, setItems or a filter result. currentSongId picks the bold row, and
 * updateCurrentSong refreshes only the nearby rows when the playing song changes.
 */
package us.syvitro.marine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.ellipse.R;
import us.syvitro.listeners.TrackClickListener;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.utils.DeviceUtils;
import us.syvitro.marine.helpers.MusicUtils;
import us.syvitro.model.Song;
import us.syvitro.util.AppUtils;
import us.syvitro.util.ArtworkUrlBuilder;
import us.syvitro.util.DisplayState;
import us.syvitro.util.AppSettings;
import us.syvitro.util.ViewUtils;

public final class QueueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable, DraggableItemAdapter, SwipeableItemAdapter {
    /**
     * Snapshot of items taken on the first filter pass. Every later pass filters this copy until
     * setItems sets it back to null.
     */
    private List<Song> unfilteredItems;
    private List<Song> items;
    /**
     * Row layout chosen in the constructor from the theme. It is used for every view holder.
     */
    private int layoutRes;
    /**
     * Receives clicks, moves and swipe results. It may be null, in which case those events are
     * dropped.
     */
    private ItemActionListener listener;
    private View.OnClickListener itemClickListener;
    private View.OnClickListener optionClickListener;
    private ImageLoader albumArtLoader;
    private boolean preferEmbedded = false;
    private boolean loadImages = false;
    private boolean fromQueue = false;
    /**
     * Id of the song playing when last read from the service. Rows whose song has this id get a
     * bold title.
     */
    private long currentSongId;
    /**
     * Package-visible so that QueueItemClickListener and QueueItemLongClickListener can reach it.
     */
    TrackClickListener trackListener;

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        QueueItemViewHolder queueItemViewHolder = (QueueItemViewHolder) holder;
        final Song item = getItem(position);

        // New click listeners are attached on every bind because holders are recycled and the
        // option listener captures this row's song.
        queueItemViewHolder.itemView.setOnClickListener(this.itemClickListener);
        queueItemViewHolder.itemView.setOnLongClickListener(new QueueItemLongClickListener(this,
                queueItemViewHolder));
        queueItemViewHolder.containerView.setOnClickListener(this.optionClickListener);
        queueItemViewHolder.titleView.setText(item.getTitle());
        queueItemViewHolder.timeView.setText(item.getDurationText());
        // Both branches set the typeface, so a recycled holder that showed the current song does
        // not keep the bold title.
        if (currentSongId == item.getId()) {
            queueItemViewHolder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            queueItemViewHolder.titleView.setTypeface(Typeface.DEFAULT);
        }

        queueItemViewHolder.subtitleView.setText(item.getArtistName());

        queueItemViewHolder.optionButton.setOnClickListener(
                new QueueItemClickListener(this, queueItemViewHolder, item));

        String data = ArtworkUrlBuilder.buildSongArtworkUrl(preferEmbedded, items.get(position));
        // With album art loading off, nothing is loaded into albumArtView here.
        if (loadImages)
            albumArtLoader.loadImage(queueItemViewHolder.albumArtView, data, 1, item.getTitle());

        // Resets any swipe offset a recycled holder may still carry, so the row is drawn
        // unshifted.
        queueItemViewHolder.setSwipeItemHorizontalSlideAmount(0);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QueueItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(layoutRes, parent, false));
    }

    @Override
    public final boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
        final QueueItemViewHolder vh = (QueueItemViewHolder) holder;
        // A drag starts only when the touch falls on the drag handle.
        return isInDragArea(vh, x, y);
    }

    @Override
    public final int onGetSwipeReactionType(RecyclerView.ViewHolder holder, int position, int x, int y) {
        // no swiping while the drag handle is touched
        if (isInDragArea((QueueItemViewHolder) holder, x, y)) {
            return SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_ANY;
        }
        // Outside the handle, rows can be swiped left or right.
        return SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_H;
    }

    @Override
    public final ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
        // Returning null sets no range limit, and onCheckCanDrop accepts every target.
        return null;
    }

    @Override
    public final boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public final void onMoveItem(int fromPosition, int toPosition) {
        Log.d("MyDSItemAdapter", "onMoveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");

        // A drop on the same position is not reported.
        if (fromPosition == toPosition) {
            return;
        }

        if (listener != null) {
            // Only reports the move with the song at fromPosition. Reordering items is left to the
            // listener, for example through moveItem.
            listener.onItemMoved(items.get(fromPosition), fromPosition, toPosition);
        }

    }

    @Override
    public final void onItemDragStarted(int position) {
        // Rebinds every row when a drag starts and again when it ends.
        notifyDataSetChanged();
    }

    @Override
    public final void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        notifyDataSetChanged();
    }

    private static boolean isInDragArea(QueueItemViewHolder holder, int x, int y) {
        final View containerView = holder.containerView;
        final View dragHandleView = holder.dragHandleView;

        // Converts the touch point, given relative to the row, into the container's coordinates.
        // The container's left and top are subtracted, plus its translation rounded by adding 0.5
        // and truncating. For example, left 16 and translationX 12.6 give an offset of 29, so a
        // touch at x 50 is tested at x 21 against the drag handle.
        final int offsetX = containerView.getLeft() + (int) (ViewCompat.getTranslationX(containerView) + 0.5f);
        final int offsetY = containerView.getTop() + (int) (ViewCompat.getTranslationY(containerView) + 0.5f);

        return ViewUtils.isPointInView(dragHandleView, x - offsetX, y - offsetY);
    }

    @Override
    public final int getItemViewType(int position) {
        // All rows share one view type.
        return 0;
    }

    @Override
    public final SwipeResultAction onSwipeItem(RecyclerView.ViewHolder holder, int position, int result) {
        Log.d("MyDSItemAdapter", "onSwipeItem(result = " + result + ")");

        // A left swipe yields a move action and a right swipe a remove action. Any other result,
        // such as a cancelled swipe, returns null and reports nothing.
        switch (result) {
            case SwipeableItemConstants.RESULT_SWIPED_LEFT:
                return new SwipeMoveAction(this, position);
            // remove item
            case SwipeableItemConstants.RESULT_SWIPED_RIGHT:
                return new SwipeRemoveAction(this, position);
            default:
                return null;
        }
    }

    @Override
    public final void onSetSwipeBackground(RecyclerView.ViewHolder holder, int position, int type) {
    }

    @Override
    public final void onSwipeItemStarted(RecyclerView.ViewHolder holder, int position) {
        // Rebinds all rows when a swipe starts.
        notifyDataSetChanged();
    }

    public final void selectAll() {
        // Marks only the songs in the shown list.
        for (Song song : items) {
            song.setSelected(true);
        }
        notifyDataSetChanged();
    }

    public final void markFromQueue() {
        // The flag is only written into the log message in getItemId.
        fromQueue = true;
    }

    /**
     * Callbacks for row clicks and for drag and swipe results. Each passes positions, so the
     * receiver decides how the list and the playback queue change.
     */
    public interface ItemActionListener {
        void onItemMoved(Song item, int fromPosition, int toPosition);

        void onItemClick(View v);

        void onSwipeRemove(int position);

        void onSwipeMove(int position);
    }

    public QueueAdapter(AppCompatActivity activity, List<Song> data, IMusicService service,
            TrackClickListener listener) {
        items = data;
        trackListener = listener;
        loadImages = AppSettings.getInstance(activity).isLoadAlbumArt();
        loadPreferences(activity);
        currentSongId = MusicUtils.getCurrentSongId(service);
        albumArtLoader = ImageLoader.getInstance(activity);
        // When lightTheme is true, the _dark queue layout is used, and otherwise the _light one.
        layoutRes = DisplayState.getInstance().lightTheme ? R.layout.queue_list_item_dark : R.layout.queue_list_item_light;

        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (QueueAdapter.this.listener != null) {
                    QueueAdapter.this.listener.onItemClick(v);
                }
            }
        };

        // The container covers part of the row, so its click is reported with the row's item view,
        // the same view that itemClickListener passes.
        optionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (QueueAdapter.this.listener != null) {
                    QueueAdapter.this.listener.onItemClick(RecyclerViewAdapterUtils.getParentViewHolderItemView(v));
                }
            }
        };

        // With stable ids, RecyclerView matches rows across notifyDataSetChanged by the value
        // getItemId returns.
        setHasStableIds(true);
    }

    /**
     * Swipe result for a left swipe. The position is captured when the swipe ends and handed to
     * onSwipeMove after the library performs its own action.
     */
    private static final class SwipeMoveAction extends SwipeResultActionMoveToSwipedDirection {
        private QueueAdapter adapter;
        private final int position;

        SwipeMoveAction(QueueAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            if (adapter.listener != null) {
                adapter.listener.onSwipeMove(position);
            }
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
        }

        @Override
        protected void onCleanUp() {
            // Drops the adapter reference once the action is finished, so it is not kept alive by
            // a finished action.
            super.onCleanUp();
            // clear the references
            adapter = null;
        }
    }

    /**
     * Swipe result for a right swipe. onSwipeRemove gets the swiped position, and items is not
     * changed by this class here.
     */
    private static final class SwipeRemoveAction extends SwipeResultActionRemoveItem {
        private QueueAdapter adapter;
        private final int position;

        SwipeRemoveAction(QueueAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            if (adapter.listener != null) {
                adapter.listener.onSwipeRemove(position);
            }
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // clear the references
            adapter = null;
        }
    }

    private void loadPreferences(Context context) {
        // Only the preferEmbedded setting is re-read.
        preferEmbedded = AppSettings.getInstance(context).isPreferEmbedded();
    }

    /**
     * Rebinds only the rows near the visible range whose song is either the old or the new current
     * song. The range is widened by 3 rows on each side and clamped to the item count. For
     * example, with rows 10 to 15 visible and 14 items, the range 7 to 18 becomes 7 to 13. If a
     * lookup throws ArrayIndexOutOfBoundsException, a full refresh replaces the per-row updates.
     * The preferEmbedded setting is re-read only within the LinearLayoutManager branch.
     */
    public final void updateCurrentSong(Context context, IMusicService service, RecyclerView list) {
        long old = currentSongId;
        currentSongId = MusicUtils.getCurrentSongId(service);
        long newSong = currentSongId;
        if (list.getLayoutManager() != null && list.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = ((LinearLayoutManager) list.getLayoutManager());
            int start = layoutManager.findFirstVisibleItemPosition() - 3;
            int end = layoutManager.findLastVisibleItemPosition() + 3;
            if (start < 0)
                start = 0;
            if (end >= layoutManager.getItemCount())
                end = layoutManager.getItemCount() - 1;

            if (start < end && start >= 0 && end >= 0) {
                for (int i = start; i <= end; ++i) {
                    try {
                        if (getSongId(i) == newSong || getSongId(i) == old) {
                            notifyItemChanged(i);
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
            loadPreferences(context);
        }
    }


    public final void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public final long getSongId(int position) {
        // A negative position is read as 0, so -1 returns the first song's id. An empty list still
        // throws from get.
        if (position < 0)
            position = 0;
        return items.get(position).getId();
    }

    @Override
    public final long getItemId(int position) {
        // Out-of-range positions are logged to Crashlytics with the item count and the fromQueue
        // flag, and return -1.
        if (position >= 0 && position < getItemCount()) {
            return items.get(position).getDuration();
        }
        Crashlytics.log("position is" + position + " count is" + getItemCount() + " from queue" + fromQueue);
        return -1;
    }

    public final Song getItem(int position) {
        return items.get(position);
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public final void moveItem(Song item, int from, int to) {
        // A target past the end is clamped to the last index. For example, with 5 items, moving
        // from 1 to 7 removes index 1 and reinserts at index 4.
        if (to >= items.size())
            to = items.size() - 1;
        items.remove(from);
        items.add(to, item);
        notifyItemMoved(from, to);
    }

    public final void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public final void removeFromQueue(int position, IMusicService musicService2) {
        // The service is told about the removal first, because getSongId must read the song before
        // it leaves items.
        MusicUtils.removeFromQueue(musicService2, getSongId(position), position);
        items.remove(position);
        notifyItemRemoved(position);
    }

    public final List<Song> getItems() {
        // Returns the live list, so changes by the caller affect the rows without any
        // notification.
        return items;
    }

    public final void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the row's views. The container is the part that slides during swipes and is measured
     * by isInDragArea.
     */
    public static final class QueueItemViewHolder extends AbstractDraggableSwipeableItemViewHolder {
        TextView titleView;
        TextView subtitleView;
        TextView timeView;
        ImageView albumArtView;
        ImageButton optionButton;
        View containerView;
        public View dragHandleView;

        public QueueItemViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.line_one);
            timeView = (TextView) v.findViewById(R.id.time);
            subtitleView = (TextView) v.findViewById(R.id.line_two);
            albumArtView = (ImageView) v.findViewById(R.id.albumart);
            optionButton = (ImageButton) v.findViewById(R.id.optionbutton);
            containerView = v.findViewById(R.id.container);
            dragHandleView = v.findViewById(R.id.drag_handle);
            // Under the transparent theme, the row background is cleared.
            if (DeviceUtils.isTransparentTheme()) {
                v.setBackgroundColor(Color.TRANSPARENT);
            }

            // The option button gets a ripple whose colour depends on lightTheme.
            ViewUtils.setBackgroundCompat(optionButton, AppUtils.createRippleDrawable(ContextCompat
                    .getColor(v.getContext(), DisplayState.getInstance().lightTheme
                            ? R.color.transparent_white : R.color.transparent_black)
            ));
        }

        @Override
        public View getSwipeableContainerView() {
            // The library slides this view during a swipe.
            return containerView;
        }
    }

    /**
     * Replaces the list, drops the filter snapshot so the next pass starts from the new data, and
     * rebinds all rows.
     */
    public final void setItems(List<Song> data) {
        items = data;
        unfilteredItems = null;
        notifyDataSetChanged();
    }

    @Override
    public final Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected final void publishResults(CharSequence constraint, Filter.FilterResults results) {
                items = (List<Song>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected final Filter.FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults results = new Filter.FilterResults();
                List<Song> values = new ArrayList<>();
                if (unfilteredItems == null)
                    unfilteredItems = new ArrayList<>(items);
                if (constraint == null || constraint.length() == 0) {
                    results.count = unfilteredItems.size();
                    // A null or empty query returns the snapshot list itself, not a copy.
                    results.values = unfilteredItems;
                } else {
                    String filterableString;

                    for (int i = 0; i < unfilteredItems.size(); i++) {
                        Song item = unfilteredItems.get(i);
                        filterableString = item.getTitle();
                        // Case-insensitive substring match on the title or the artist name. For
                        // example, the query "YES" keeps a song titled "Yesterday".
                        if (filterableString.toLowerCase().contains(constraint.toString().toLowerCase()) ||
                                item.getArtistName().toLowerCase().contains(constraint.toString().
                                        toLowerCase())) {
                            values.add(item);
                        }
                    }
                    results.count = values.size();
                    results.values = values;
                }
                return results;
            }
        };
    }

    public final void pauseLoading() {
        albumArtLoader.resumeRequests();
    }

    public final void resumeLoading() {
        albumArtLoader.pauseRequests();
    }

    public final int getSelectedCount() {
        // Counts only the shown list, so selected songs hidden by the filter are not included.
        if (items == null)
            return 0;
        int selectCount = 0;
        for (Song song : items) {
            if (song.isSelected())
                selectCount += 1;
        }
        return selectCount;
    }

    public final void deselectAll() {
        // Clears flags only on songs in the shown list.
        for (Song song : items) {
            song.setSelected(false);
        }
        notifyDataSetChanged();
    }
}
