package us.syvitro.listeners;

import android.view.View;

import us.syvitro.model.SortableEntry;

/**
 * Callbacks of the folder browser rows.
 */
public interface FolderClickListener {

    /**
     * A row was tapped.
     */
    void openFolder(int position);

    /**
     * Plays the folder or file at path; action is the play mode passed on to the player.
     */
    void playFolder(String path, int action);

    /**
     * The overflow button of a row was tapped.
     */
    void showFolderMenu(View anchor, SortableEntry entry, int position);
}
