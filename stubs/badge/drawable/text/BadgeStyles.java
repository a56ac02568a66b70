/*
 * Stand-in for the styles of an unidentified badge-drawable library (badge.drawable.text), which
 * no registry here serves: the look of a text badge (its colours).
 */
package badge.drawable.text;

import android.graphics.Color;

public final class BadgeStyles {
	final int backgroundColor;
	final int textColor;

	private BadgeStyles(int backgroundColor, int textColor) {
		this.backgroundColor = backgroundColor;
		this.textColor = textColor;
	}

	/** White text on red. */
	public static BadgeStyles defaultStyle() {
		return new BadgeStyles(Color.RED, Color.WHITE);
	}
}
