/*
 * Stand-in for the Slider of navasmdc's MaterialDesign library (com.gc.materialdesign.views), which
 * no registry here serves: a seek bar (inflated from XML) with a maximum, a value, a listener told
 * of values the user picks, a thumb that can be hidden, and setBackgroundColor colouring the bar
 * and thumb as the library's does.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

public class Slider extends AppCompatSeekBar {
	private OnValueChangedListener onValueChangedListener;

	public Slider(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// As in the library, only the user's moves reach the listener, not setValue.
				if (fromUser && onValueChangedListener != null) {
					onValueChangedListener.onValueChanged(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	public void setValue(int value) {
		setProgress(value);
	}

	public void setOnValueChangedListener(OnValueChangedListener listener) {
		onValueChangedListener = listener;
	}

	/** View.VISIBLE shows the thumb; View.INVISIBLE or View.GONE hides it (the bar still drags). */
	public void setThumbVisibility(int visibility) {
		Drawable thumb = getThumb();
		if (thumb != null) {
			thumb.mutate().setAlpha(visibility == View.VISIBLE ? 255 : 0);
			invalidate();
		}
	}

	/** The slider's colour: the bar's progress and its thumb, not the view's background. */
	@Override
	public void setBackgroundColor(int color) {
		Drawable progress = getProgressDrawable();
		if (progress != null) {
			progress.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
		Drawable thumb = getThumb();
		if (thumb != null) {
			thumb.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
		invalidate();
	}

	public interface OnValueChangedListener {
		void onValueChanged(int value);
	}
}
