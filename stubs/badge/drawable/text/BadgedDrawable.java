/*
 * Stand-in for the badged drawable of an unidentified badge-drawable library (badge.drawable.text),
 * which no registry here serves: wraps a drawable so a TextBadge is drawn over its top-right
 * corner. drawable is what to show; badge is the badge, to set its text.
 */
package badge.drawable.text;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public final class BadgedDrawable {
	public final Drawable drawable;
	public final Drawable badge;

	private BadgedDrawable(Drawable drawable, Drawable badge) {
		this.drawable = drawable;
		this.badge = badge;
	}

	public static BadgedDrawable wrap(Drawable drawable, TextBadge.Config config) {
		TextBadge badge = new TextBadge(config);
		return new BadgedDrawable(new LayerDrawable(new Drawable[]{drawable, badge}), badge);
	}
}
