/*
 * Turns the drawable array resource into a list of IndexHolder objects, one per array entry and in
 * array order, each carrying only that entry's resource id.
 */
package us.syvitro.marine.loader;

import android.content.Context;
import android.content.res.TypedArray;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.ellipse.R;
import us.syvitro.loader.AsyncLoader;
import us.syvitro.marine.model.IndexHolder;

public final class DrawableIdLoader extends AsyncLoader {

	public DrawableIdLoader(Context context) {
		super(context);
	}

	@Override
	public final Object loadInBackground() {
		final TypedArray icons = getContext().getResources().obtainTypedArray(R.array.drawable);
		List<IndexHolder> indexHolders = new ArrayList<IndexHolder>(icons.length());
		for ( int i = 0; i < icons.length(); i++ ) {
			IndexHolder indexHolder = new IndexHolder();
			// An entry that is not a resource reference yields id 0.
			indexHolder.setDrawableId(icons.getResourceId(i, 0));
			indexHolders.add(indexHolder);
		}
		// Recycled only after the loop, since a recycled TypedArray can no longer be read.
		icons.recycle();
		return indexHolders;
	}
}
