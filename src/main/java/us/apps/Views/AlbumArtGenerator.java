package us.apps.Views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Makes the placeholder artwork shown when an album or artist has no image: a square (or any
 * size) of the given colour with the first letter of the name, upper-cased, in its centre. A
 * missing or empty name shows "A", as the text placeholders of ImageLoader do.
 */
public final class AlbumArtGenerator {

    public Bitmap generate(String name, int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);

        String letter = (name == null || name.trim().isEmpty()) ? "A" : name.trim().substring(0, 1).toUpperCase();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(letterColor(color));
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        // The letter takes half of the shorter side.
        paint.setTextSize(Math.min(width, height) / 2f);
        float baseline = height / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(letter, width / 2f, baseline, paint);
        return bitmap;
    }

    /** White on dark colours, black on light ones, so the letter stays readable. */
    private static int letterColor(int background) {
        double luminance = (0.299 * Color.red(background) + 0.587 * Color.green(background)
                + 0.114 * Color.blue(background)) / 255;
        return luminance > 0.6 ? Color.BLACK : Color.WHITE;
    }
}
