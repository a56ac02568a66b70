package us.syvitro.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.Palette;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Picasso transformation that computes the palette of each loaded bitmap on Picasso's worker
 * thread and keeps it with the bitmap, so the callbacks below hand out the colour swatch without
 * generating it again.
 */
public final class PaletteTransform implements Transformation {

    private static final PaletteTransform INSTANCE = new PaletteTransform();

    /**
     * Weakly keyed: an entry goes away with its bitmap.
     */
    private static final Map<Bitmap, Palette> PALETTES =
            Collections.synchronizedMap(new WeakHashMap<Bitmap, Palette>());

    private PaletteTransform() {
    }

    public static PaletteTransform instance() {
        return INSTANCE;
    }

    /**
     * The vibrant swatch, else the muted one, else the dominant one; null for a null palette or
     * one without swatches.
     */
    public static Palette.Swatch pickSwatch(Palette palette) {
        if (palette == null) {
            return null;
        }
        Palette.Swatch swatch = palette.getVibrantSwatch();
        if (swatch == null) {
            swatch = palette.getMutedSwatch();
        }
        if (swatch == null) {
            swatch = palette.getDominantSwatch();
        }
        return swatch;
    }

    /**
     * The palette stored by transform, or one generated now for a bitmap that did not pass
     * through it (for example one served from Picasso's memory cache before).
     */
    private static Palette.Swatch swatchOf(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Palette palette = PALETTES.get(bitmap);
        if (palette == null) {
            palette = Palette.from(bitmap).generate();
            PALETTES.put(bitmap, palette);
        }
        return pickSwatch(palette);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // The bitmap itself is returned unchanged.
        PALETTES.put(source, Palette.from(source).generate());
        return source;
    }

    @Override
    public String key() {
        return "palette";
    }

    /**
     * Target that receives the loaded bitmap together with its swatch.
     */
    public abstract static class BitmapPaletteTarget implements Target {

        protected abstract void onPaletteReady(Bitmap bitmap, Palette.Swatch swatch);

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            onPaletteReady(bitmap, swatchOf(bitmap));
        }
    }

    /**
     * Callback of a load into an ImageView that hands out the swatch of the bitmap shown.
     */
    public abstract static class ImageViewPaletteCallback implements Callback {

        private final ImageView imageView;

        public ImageViewPaletteCallback(ImageView imageView) {
            this.imageView = imageView;
        }

        protected abstract void onPaletteReady(Palette.Swatch swatch);

        @Override
        public void onSuccess() {
            final Drawable drawable = imageView.getDrawable();
            // Picasso shows its bitmaps in a BitmapDrawable subclass.
            final Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
            onPaletteReady(swatchOf(bitmap));
        }
    }
}
