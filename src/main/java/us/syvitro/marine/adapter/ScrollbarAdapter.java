/*
 * Base for RecyclerView adapters that also answer a material scrollbar's name lookups; every
 * element reports the letter 'U', and the protected fields are left for subclasses to set and use.
 */
package us.syvitro.marine.adapter;

import android.support.v7.widget.RecyclerView;

import com.turingtechnologies.materialscrollbar.INameableAdapter;

import us.syvitro.marine.image.ImageLoader;

public abstract class ScrollbarAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements INameableAdapter {

    protected ImageLoader imageLoader;
    protected int rowLayout;
    protected boolean colorize = false;
    protected boolean loadAlbumArt = false;

    @Override
    public Character getCharacterForElement(int i) {
        return 'U';
    }

}
