/*
 * Builds a blur transition from a drawable and a bitmap on the loader's background thread by
 * handing both to the BlurManager singleton and returning its result untyped.
 */
package us.syvitro.marine.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import us.syvitro.loader.AsyncLoader;
import us.syvitro.marine.blur.BlurManager;

public final class ArtworkLoader extends AsyncLoader {

	private Drawable drawable;

	private Bitmap bitmap;

	public ArtworkLoader (Context context, Drawable drawable, Bitmap bitmap) {
		super(context);
		this.bitmap = bitmap;
		this.drawable = drawable; 
	}

	@Override
	public final Object loadInBackground() {
		return BlurManager.getInstance().createTransition(getContext(), drawable, bitmap);
	}

}
