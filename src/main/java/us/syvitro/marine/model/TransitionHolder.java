/*
 * Wraps a TransitionDrawable; placeholder is final and the only constructor sets it to null, so it
 * is always null.
 */
package us.syvitro.marine.model;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

public final class TransitionHolder {
    public final TransitionDrawable transition;
    public final Drawable placeholder;

    public TransitionHolder(TransitionDrawable transition) {
        this.transition = transition;
        placeholder = null;
    }
}
