package us.syvitro.marine.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

import us.syvitro.marine.model.TransitionHolder;

/**
 * Builds the blurred now-playing background: the artwork scaled down and box-blurred, as the end
 * of a cross-fade from the background shown so far.
 */
public final class BlurManager {

	private static BlurManager instance;

	/**
	 * The artwork is scaled to this width before blurring, the height keeping the aspect ratio.
	 */
	private static final int BLUR_WIDTH = 100;

	private static final int BLUR_RADIUS = 6;

	/**
	 * Three box blur passes come close to a gaussian blur.
	 */
	private static final int BLUR_PASSES = 3;

	private BlurManager() {
	}

	public static synchronized BlurManager getInstance() {
		if (instance == null) {
			instance = new BlurManager();
		}
		return instance;
	}

	/**
	 * Null when there is no artwork. The transition starts from the current drawable, or from the
	 * final layer of the previous transition, or from transparent when nothing is shown yet.
	 */
	public TransitionHolder createTransition(Context context, Drawable current, Bitmap artwork) {
		if (artwork == null || artwork.getWidth() <= 0 || artwork.getHeight() <= 0) {
			return null;
		}
		final Bitmap blurred = blur(artwork);
		Drawable start = current;
		if (start instanceof TransitionDrawable) {
			final TransitionDrawable previous = (TransitionDrawable) start;
			start = previous.getDrawable(previous.getNumberOfLayers() - 1);
		}
		if (start == null) {
			start = new ColorDrawable(Color.TRANSPARENT);
		}
		final TransitionDrawable transition = new TransitionDrawable(new Drawable[]{
				start, new BitmapDrawable(context.getResources(), blurred)
		});
		transition.setCrossFadeEnabled(true);
		return new TransitionHolder(transition);
	}

	private static Bitmap blur(Bitmap artwork) {
		final int width = Math.min(BLUR_WIDTH, artwork.getWidth());
		final int height = Math.max(1, Math.round(artwork.getHeight() * (width / (float) artwork.getWidth())));
		final Bitmap small = Bitmap.createScaledBitmap(artwork, width, height, true);
		final int[] pixels = new int[width * height];
		small.getPixels(pixels, 0, width, 0, 0, width, height);
		final int[] buffer = new int[pixels.length];
		for (int i = 0; i < BLUR_PASSES; i++) {
			boxBlur(pixels, buffer, width, height, true);
			boxBlur(buffer, pixels, width, height, false);
		}
		final Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	/**
	 * One pass of a box blur along rows (horizontal) or columns, from src into dst. Edge pixels
	 * are repeated beyond the border.
	 */
	private static void boxBlur(int[] src, int[] dst, int width, int height, boolean horizontal) {
		final int lines = horizontal ? height : width;
		final int length = horizontal ? width : height;
		final int window = BLUR_RADIUS * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int a = 0, r = 0, g = 0, b = 0;
			for (int k = -BLUR_RADIUS; k <= BLUR_RADIUS; k++) {
				final int p = src[index(line, clamp(k, length), width, horizontal)];
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int i = 0; i < length; i++) {
				dst[index(line, i, width, horizontal)] = ((a / window) << 24) | ((r / window) << 16)
						| ((g / window) << 8) | (b / window);
				final int out = src[index(line, clamp(i - BLUR_RADIUS, length), width, horizontal)];
				final int in = src[index(line, clamp(i + BLUR_RADIUS + 1, length), width, horizontal)];
				a += (in >>> 24) - (out >>> 24);
				r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				b += (in & 0xff) - (out & 0xff);
			}
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}

	private static int index(int line, int i, int width, boolean horizontal) {
		return horizontal ? line * width + i : i * width + line;
	}
}
