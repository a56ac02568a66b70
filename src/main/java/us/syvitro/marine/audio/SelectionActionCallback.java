/*
 * Runs the contextual action bar for a multi-item selection. updateSelection starts the action
 * mode when the selected count turns positive, finishes it when the count drops to zero, and keeps
 * the title showing the count. Clicks go to ActionModeListener. onDestroyActionMode notifies the
 * listener and clears the stored mode, so the next positive count starts a fresh one.
 */
package us.syvitro.marine.audio;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import us.syvitro.ellipse.R;

public final class SelectionActionCallback implements ActionMode.Callback {

	private ActionMode actionMode;

	private ActionModeListener listener;

	public interface ActionModeListener {
		boolean onMenuItemClicked(MenuItem menuItem);
		void onSelectionFinished();
	}

	public SelectionActionCallback(ActionModeListener listener){
		this.listener = listener;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Item ids reuse the string resource ids, so the listener can match item.getItemId()
		// against R.string.add_to_queue and the others.
		menu.add(0, R.string.add_to_queue, 0, R.string.add_to_queue)
				.setIcon(R.drawable.ic_add_to_queue_white_24dp);
		menu.add(0, R.string.add_to_playlist, 1, R.string.add_to_playlist)
				.setIcon(R.drawable.ic_playlist_add_white_24dp);
		menu.add(0, R.string.play_next, 1, R.string.play_next)
				.setIcon(R.drawable.ic_queue_play_next_white_24dp);
		menu.add(0, R.string.delete, 1, R.string.delete)
				.setIcon(R.drawable.ic_delete_white_24dp);
		menu.add(0, R.string.select_all, 1, R.string.select_all)
				.setIcon(R.drawable.ic_select_all_white_24dp);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false reports that the menu built in onCreateActionMode was not changed.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		if (listener != null) {
			return listener.onMenuItemClicked(item);
		}
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		if (listener != null) {
			listener.onSelectionFinished();
		}
		if (mode == actionMode) {
			actionMode = null;
		}
	}

	/**
	 * Unlike updateSelection, this never starts an action mode; it only retitles or finishes an
	 * existing one.
	 */
	public void updateTitle(Context context, int noOfSelected) {
		boolean show = (noOfSelected > 0);
		if (!show && actionMode != null) {
			actionMode.finish();
		}
		if (actionMode != null) {
			actionMode.setTitle(context.getResources().getString(R.string.no_of_selected, noOfSelected));
		}
	}

	public void updateSelection(AppCompatActivity context, int noOfSelected) {
		boolean show = (noOfSelected > 0);
		if (show && actionMode == null) {
			actionMode = context.startSupportActionMode(this);
		} else if (!show && actionMode != null) {
			actionMode.finish();
		}
		if (actionMode != null) {
			actionMode.setTitle(context.getResources().getString(R.string.no_of_selected, noOfSelected));
		}
	}

	public void finishSelection() {
		if (actionMode != null) {
			actionMode.finish();
		}
	}
}
