/*
 * Adapts the support CursorLoader to a fixed projection and sort order over a whole content URI,
 * routing any query exception to Crashlytics.
 */
package us.syvitro.marine.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;

public final class SafeCursorLoader extends android.support.v4.content.CursorLoader {

	public SafeCursorLoader(Context context, Uri uri, String[] projection, String sortOrder) {
		// Selection and selection arguments are fixed to null, so every row of the URI is returned
		// in the given sort order.
		super(context, uri, projection, null, null, sortOrder);
	}

	// Reports query failures instead of crashing and yields no cursor
	@Override
	public final Cursor loadInBackground() {
		Cursor cursor = null;
		try {
			cursor = super.loadInBackground();
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return cursor;
	}

}
