/*
 * Supplies a pager with one album-art page per NameValue entry, passing each entry's name and
 * value to ImageLoader.loadWithColorize to fill the page's image. The entry list is held by
 * reference, so setItems, removeItem and moveItem change it in place and then call
 * notifyDataSetChanged. Because getItemPosition answers POSITION_NONE, the pager then drops and
 * rebuilds every page. Each page feeds its touches to its own GestureDetector, whose
 * GestureHandler turns single taps, double taps and long enough vertical flings into
 * GestureCallback calls. No page state is saved or restored.
 */
package us.syvitro.marine.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v7.graphics.Palette;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import us.syvitro.ellipse.R;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.model.NameValue;
import us.syvitro.util.AppSettings;

public final class AlbumArtPagerAdapter extends PagerAdapter {

    /**
     * May be null, in which case getCount reports 0 pages.
     */
    private List<NameValue> items;
    private Context context;
    private GestureCallback listener;

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // object is the page view returned by instantiateItem, so it can be removed from the
        // container directly.
        container.removeView((View) object);
    }

    public AlbumArtPagerAdapter(Context context, List<NameValue> albumArts, GestureCallback listener) {
        this.items = albumArts;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public final void finishUpdate(ViewGroup container) {
    }

    @Override
    public final int getCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {

        // attachToRoot is false because the page is added to the container explicitly just before
        // it is returned.
        final View view = LayoutInflater.from(container.getContext()).inflate(R.layout.viewpager_albumart_items, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.songimage);

        // The setting defaults to true when unset. True selects CENTER_CROP below, false selects
        // FIT_XY.
        boolean centerCrop = AppSettings.getInstance(context).getBoolean2("crop_album_art", Boolean.valueOf(true));

        if (centerCrop) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        final GestureDetector detector = new GestureDetector(container.getContext(), new GestureHandler(), null, true);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                // Every event is consumed, so the detector sees each gesture from its first down
                // to its last up.
                return true;
            }
        });
        // The swatch and failure callbacks are empty, so any colours extracted from the art go
        // unused.
        ImageLoader.getInstance(context).loadWithColorize(imageView, getItem(position).name, 16, getItem(position).value, null, null, null, null, false, new ImageLoader.SwatchListener() {
            @Override
            public final void onSwatch(Palette.Swatch swatch) {
            }

            @Override
            public final void onFailed() {
            }
        });
        container.addView(view);
        return view;
    }

    private NameValue getItem(int position) {
        return items.get(position);
    }

    public final void setItems(List<NameValue> list) {
        items = list;
        this.notifyDataSetChanged();
    }

    public final void removeItem(int position) {
        // Out-of-range positions are ignored. A null list gives a count of 0, so every position is
        // out of range then.
        if (position >= 0 && position < getCount()) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * to is clamped to the last index, while from must already be a valid index. With 5 items,
     * moveItem(1, 9) sets to to 4; after the removal 4 items remain, so adding at 4 appends the
     * item at the end.
     */
    public final void moveItem(int from, int to) {
        if (to >= items.size()) {
            to = items.size() - 1;
        }
        NameValue item = getItem(from);
        items.remove(from);
        items.add(to, item);
        notifyDataSetChanged();
    }

    @Override
    public final int getItemPosition(Object object) {
        // Every existing page is reported as gone, so each notifyDataSetChanged re-creates all
        // pages rather than reusing any.
        return POSITION_NONE;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the view itself.
        return view == object;
    }

    @Override
    public final void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public final Parcelable saveState() {
        return null;
    }

    @Override
    public final void startUpdate(ViewGroup container) {
    }

    public final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        /**
         * {@inheritDoc}
         */
        @Override
        public final boolean onSingleTapConfirmed(MotionEvent e) {
            if (listener != null) {
                listener.onSingleTap();
            }
            return true;
        }

        /**
         * {@inheritDoc} *
         */
        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                     float velocityY) {
            // Vertical flings are reported as swipe direction 3 (up) or 2 (down)
            if ((e1.getY() - e2.getY() > 120.0F) && Math.abs(velocityY) > 200.0F) {
                // Reached when the finger moved more than 120 pixels up at over 200 pixels per
                // second vertically; for example, from y 500 to y 350 gives 150.
                if (listener != null) listener.onSwipe(3);
                return false;
            } else if ((e2.getY() - e1.getY() > 120.0F) && Math.abs(velocityY) > 200.0F) {
                if (listener != null) listener.onSwipe(2);
                return false;
            }
            // All three paths return false, so a fling is never reported as consumed; short or
            // slow vertical moves and horizontal flings reach only this line.
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final boolean onDoubleTap(MotionEvent e) {
            if (listener != null) {
                listener.onDoubleTap();
            }
            return true;
        }
    }

    /**
     * GestureHandler ignores the booleans these methods return and skips every call when no
     * callback was given.
     */
    public interface GestureCallback {
        boolean onSwipe(int direction);

        boolean onDoubleTap();

        boolean onSingleTap();
    }
}
