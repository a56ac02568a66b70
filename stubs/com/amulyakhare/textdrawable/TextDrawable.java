/*
 * Stand-in for amulyakhare's TextDrawable (com.amulyakhare.textdrawable), which no registry here
 * serves: a rectangle of one colour with a short text (a letter) centred on it, made through the
 * library's builder chain builder().beginConfig().toUpperCase().endConfig().rect().build(text, color).
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

public class TextDrawable extends ShapeDrawable {
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final String text;

	private TextDrawable(Builder builder) {
		super(new RectShape());
		getPaint().setColor(builder.color);
		text = builder.toUpperCase ? builder.text.toUpperCase() : builder.text;
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Rect r = getBounds();
		// The text takes half of the shorter side.
		textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
		float baseline = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(text, r.exactCenterX(), baseline, textPaint);
	}

	public static IShapeBuilder builder() {
		return new Builder();
	}

	/**
	 * Only rect() is offered here, while the library's shape builder also makes round and
	 * rounded-rect shapes and has buildRect-style shortcuts.
	 */
	public interface IShapeBuilder {
		IConfigBuilder beginConfig();

		IBuilder rect();
	}

	/**
	 * Only toUpperCase is offered here, while the library's config builder also sets the text
	 * colour, font, font size, bold text and a border.
	 */
	public interface IConfigBuilder {
		IConfigBuilder toUpperCase();

		IShapeBuilder endConfig();
	}

	public interface IBuilder {
		TextDrawable build(String text, int color);
	}

	private static final class Builder implements IShapeBuilder, IConfigBuilder, IBuilder {
		private boolean toUpperCase;
		private String text;
		private int color;

		@Override
		public IConfigBuilder beginConfig() {
			return this;
		}

		@Override
		public IConfigBuilder toUpperCase() {
			toUpperCase = true;
			return this;
		}

		@Override
		public IShapeBuilder endConfig() {
			return this;
		}

		@Override
		public IBuilder rect() {
			return this;
		}

		@Override
		public TextDrawable build(String text, int color) {
			this.text = text;
			this.color = color;
			return new TextDrawable(this);
		}
	}
}
