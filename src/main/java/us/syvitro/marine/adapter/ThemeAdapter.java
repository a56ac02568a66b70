/*
 * Shows theme background choices as gradient cells, one GradientCheckHolder per IndexHolder, each
 * bound with the selected position. The constructor loads that position from the
 * "theme_background_pos" setting, and setSelectedPosition replaces it and rebinds every cell. The
 * header and footer hooks create no holders. items and imageLoader are fields set here but
 * declared in HeaderFooterAdapter.
 */
package us.syvitro.marine.adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import us.syvitro.ellipse.R;
import us.syvitro.listeners.ItemClickListener;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.model.IndexHolder;
import us.syvitro.marine.viewholders.GradientCheckHolder;
import us.syvitro.util.AppSettings;

public final class ThemeAdapter extends HeaderFooterAdapter {
    private int selectedPosition = 0;
    private ItemClickListener clickListener;

    @Override
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Casts each element to IndexHolder; an element of another type throws ClassCastException.
     */
    public IndexHolder getItemAt(int position) {
        return (IndexHolder) items.get(position);
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    protected void bindHeader(RecyclerView.ViewHolder holder) {

    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        return new GradientCheckHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_drawable_item, parent, false), clickListener);
    }

    /**
     * Every cell gets selectedPosition along with its item, so a new selection needs all cells
     * rebound, which setSelectedPosition does.
     */
    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        ((GradientCheckHolder) holder).bind(getItemAt(position), selectedPosition);
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder() {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Each id is simply the item's position.
        return i;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public List<IndexHolder> getItems() {
        return items;
    }

    /**
     * The new position is not written to settings; the "theme_background_pos" setting is only
     * read, in the constructor.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public ThemeAdapter(AppCompatActivity activity, List<IndexHolder> items, ItemClickListener clickListener) {
        this.items = items;
        imageLoader = ImageLoader.getInstance(activity);
        this.clickListener = clickListener;
        // Replaces the initial 0 with the stored theme background position.
        selectedPosition = AppSettings.getInstance(activity).getInt("theme_background_pos", 0);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }
}
