/*
 * Stand-in for MaterialScrollBar's AlphabetIndicator (com.turingtechnologies.materialscrollbar),
 * which no registry here serves: the round bubble beside a dragged DragScrollBar that shows the
 * character the adapter (an INameableAdapter) gives for the element at the drag position.
 */
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;

public class AlphabetIndicator {
	private final float radius;
	private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AlphabetIndicator(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		radius = 28 * density;
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(radius);
	}

	/** The text for the element at position, or null when the adapter names no elements. */
	String textFor(RecyclerView.Adapter adapter, int position) {
		if (!(adapter instanceof INameableAdapter) || position < 0 || position >= adapter.getItemCount()) {
			return null;
		}
		Character c = ((INameableAdapter) adapter).getCharacterForElement(position);
		return c == null ? null : c.toString();
	}

	/** Draws the bubble with its right edge at right, centred vertically on centerY. */
	void draw(Canvas canvas, String text, float right, float centerY, int color) {
		bubblePaint.setColor(color);
		float cx = right - radius;
		canvas.drawCircle(cx, centerY, radius, bubblePaint);
		float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(text, cx, baseline, textPaint);
	}
}
