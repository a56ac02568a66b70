package us.syvitro.marine.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;

public final class SafeCursorLoader extends android.support.v4.content.d {

	public SafeCursorLoader(Context context, Uri uri, String[] projection, String sortOrder) {
		super(context, uri, projection, sortOrder);
	}

	/**
	 * The load runs the guarded query, so a failing query delivers a null cursor instead of
	 * throwing.
	 */
	@Override
	public final Object d() {
		return f();
	}

	// Reports query failures instead of crashing and yields no cursor
	@Override
	public final Cursor f() {
		Cursor cursor = null;
		try {
			cursor = super.f();
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return cursor;
	}

}
