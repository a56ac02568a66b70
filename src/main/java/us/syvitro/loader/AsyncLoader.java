package us.syvitro.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * AsyncTaskLoader that keeps its last result: a started loader hands the cached result out again
 * and only loads when it has none yet or its content changed. Subclasses implement
 * loadInBackground().
 */
public abstract class AsyncLoader<T> extends AsyncTaskLoader<T> {

	private T result;

	public AsyncLoader(Context context) {
		super(context);
	}

	@Override
	public void deliverResult(T data) {
		// A reset loader drops late results.
		if (isReset()) {
			return;
		}
		result = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (result != null) {
			deliverResult(result);
		}
		if (takeContentChanged() || result == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		result = null;
	}
}
