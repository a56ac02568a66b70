/*
 * Shows the library tabs in a drag-sortable list inside a MaterialDialog. When Done is pressed, it
 * writes the adapter's current order and checked state to the "choose_tab" setting. The drag
 * manager wraps the adapter and is attached to the RecyclerView, and onDestroyView releases it.
 * Cancel writes nothing, so changes made in the dialog are lost.
 */
package us.syvitro.marine.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import java.util.List;

import us.syvitro.ellipse.R;
import us.syvitro.marine.adapter.DraggableListAdapter;
import us.syvitro.model.SongItem;
import us.syvitro.util.AppSettings;

/**
 * Lets the user reorder the library tabs (drag) and switch them on or off, and stores the result
 * in the "choose_tab" preference ("index:y|n" pairs joined by ';').
 */
public class ChooseTabDialog extends DialogFragment {

    private RecyclerViewDragDropManager dragDropManager;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AppSettings settings = AppSettings.getInstance(getActivity());
        // The adapter keeps the list that the Done callback later encodes, so the order left after
        // dragging is the order saved.
        final DraggableListAdapter adapter = new DraggableListAdapter(
                settings.getVisibleTabs(false, settings.isProVersion()));
        RecyclerView list = new RecyclerView(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        dragDropManager = new RecyclerViewDragDropManager();
        // The RecyclerView gets the wrapped adapter, not DraggableListAdapter itself, so drag
        // handling sits between the view and the items.
        list.setAdapter(dragDropManager.createWrappedAdapter(adapter));
        dragDropManager.attachRecyclerView(list);
        return new MaterialDialog.Builder(getActivity())
                .customView(list, false)
                .positiveText(R.string.done)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        settings.putString("choose_tab", encode(adapter.getItems()));
                    }
                })
                .build();
    }

    /**
     * Writes each item's getId() and its checked flag. For example, ids 2 (checked) then 0
     * (unchecked) give "2:y;0:n", and an empty list gives an empty string.
     */
    static String encode(List<SongItem> items) {
        StringBuilder value = new StringBuilder();
        for (SongItem item : items) {
            if (value.length() > 0) {
                value.append(';');
            }
            value.append(item.getId()).append(':').append(item.isChecked() ? 'y' : 'n');
        }
        return value.toString();
    }

    @Override
    public void onDestroyView() {
        if (dragDropManager != null) {
            dragDropManager.release();
            // Set to null so that a repeated onDestroyView does not release the manager twice.
            dragDropManager = null;
        }
        super.onDestroyView();
    }
}
