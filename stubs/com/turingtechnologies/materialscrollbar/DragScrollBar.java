/*
 * Stand-in for MaterialScrollBar's DragScrollBar (com.turingtechnologies.materialscrollbar),
 * which no registry here serves: a thin bar placed beside a RecyclerView (inflated from XML) whose
 * handle follows the list's scroll position. Dragging the handle scrolls the list, and while it is
 * held an AlphabetIndicator shows the adapter's character for the element under the handle.
 */
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DragScrollBar extends View {
	private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float minHandleHeight;
	private final int barWidth;
	private final float indicatorGap;
	private RecyclerView recyclerView;
	private AlphabetIndicator indicator;
	private boolean indicatorSpace;
	private int handleColor = Color.DKGRAY;
	private int handleOffColor = Color.LTGRAY;
	private boolean dragging;
	private int dragPosition = RecyclerView.NO_POSITION;
	private float handleTop;
	private float handleHeight;

	public DragScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		minHandleHeight = 48 * density;
		barWidth = Math.round(12 * density);
		indicatorGap = 8 * density;
	}

	public void setRecyclerView(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView rv, int dx, int dy) {
				invalidate();
			}
		});
		// The letter bubble is drawn over the list, left of this bar.
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
				drawIndicator(canvas, parent);
			}
		});
		invalidate();
	}

	/** Handle colour while it is dragged. */
	public void setHandleColor(int color) {
		handleColor = color;
		invalidate();
	}

	/** Handle colour at rest. */
	public void setHandleOffColor(int color) {
		handleOffColor = color;
		invalidate();
	}

	/** addSpace leaves a gap between the bubble and the bar; without it they touch. */
	public void setIndicator(AlphabetIndicator indicator, boolean addSpace) {
		this.indicator = indicator;
		this.indicatorSpace = addSpace;
	}

	/** A wrap_content bar is barWidth wide, not as wide as its parent. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(barWidth, widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (recyclerView == null) {
			return;
		}
		int range = recyclerView.computeVerticalScrollRange();
		int extent = recyclerView.computeVerticalScrollExtent();
		int offset = recyclerView.computeVerticalScrollOffset();
		int height = getHeight();
		if (range <= extent || height == 0) {
			// Everything fits: no handle.
			return;
		}
		handleHeight = Math.min(height, Math.max(minHandleHeight, (float) height * extent / range));
		handleTop = (height - handleHeight) * offset / (float) (range - extent);
		handlePaint.setColor(dragging ? handleColor : handleOffColor);
		canvas.drawRect(0, handleTop, getWidth(), handleTop + handleHeight, handlePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (recyclerView == null || recyclerView.getAdapter() == null) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				dragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				scrollListTo(event.getY());
				return true;
			case MotionEvent.ACTION_MOVE:
				scrollListTo(event.getY());
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				dragPosition = RecyclerView.NO_POSITION;
				getParent().requestDisallowInterceptTouchEvent(false);
				invalidate();
				recyclerView.invalidate();
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	/** Scrolls the list so the element at the touch's share of the bar's height is at the top. */
	private void scrollListTo(float y) {
		int count = recyclerView.getAdapter().getItemCount();
		if (count == 0) {
			return;
		}
		float travel = getHeight() - handleHeight;
		float fraction = travel <= 0 ? 0 : (y - handleHeight / 2) / travel;
		fraction = Math.max(0f, Math.min(1f, fraction));
		dragPosition = Math.round(fraction * (count - 1));
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof LinearLayoutManager) {
			((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(dragPosition, 0);
		} else {
			recyclerView.scrollToPosition(dragPosition);
		}
		invalidate();
		recyclerView.invalidate();
	}

	private void drawIndicator(Canvas canvas, RecyclerView parent) {
		if (!dragging || indicator == null) {
			return;
		}
		String text = indicator.textFor(parent.getAdapter(), dragPosition);
		if (text == null) {
			return;
		}
		// This bar's left edge and handle centre, in the list's coordinates.
		int[] bar = new int[2];
		int[] list = new int[2];
		getLocationInWindow(bar);
		parent.getLocationInWindow(list);
		float right = bar[0] - list[0] - (indicatorSpace ? indicatorGap : 0);
		float centerY = bar[1] - list[1] + handleTop + handleHeight / 2;
		indicator.draw(canvas, text, right, centerY, handleColor);
	}
}
