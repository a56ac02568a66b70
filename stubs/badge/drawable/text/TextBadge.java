/*
 * Stand-in for the text badge of an unidentified badge-drawable library (badge.drawable.text),
 * which no registry here serves: a small rounded label with a text, drawn in the top-right corner
 * of its bounds (BadgedDrawable lays it over the badged drawable).
 */
package badge.drawable.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class TextBadge extends Drawable {
	private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String text = "";

	TextBadge(Config config) {
		backgroundPaint.setColor(config.style.backgroundColor);
		textPaint.setColor(config.style.textColor);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFakeBoldText(true);
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		if (text.isEmpty()) {
			return;
		}
		Rect bounds = getBounds();
		// The badge is 45% of the bounds' height, as wide as its text needs.
		float height = bounds.height() * 0.45f;
		textPaint.setTextSize(height * 0.7f);
		float width = Math.max(height, textPaint.measureText(text) + height * 0.5f);
		RectF badge = new RectF(bounds.right - width, bounds.top, bounds.right, bounds.top + height);
		canvas.drawRoundRect(badge, height / 2, height / 2, backgroundPaint);
		float baseline = badge.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(text, badge.centerX(), baseline, textPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		backgroundPaint.setAlpha(alpha);
		textPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		backgroundPaint.setColorFilter(colorFilter);
		textPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	public static final class Config {
		final BadgeStyles style;

		public Config(Context context, BadgeStyles style) {
			this.style = style;
		}
	}
}
