package us.syvitro.marine.activities;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import us.syvitro.ellipse.R;
import us.syvitro.marine.util.PlaylistDialogHelper;
import us.syvitro.model.Song;

/**
 * Popup actions for one queue entry. The song and its position are captured when the menu is
 * built.
 */
final class PlayQueueActivity$4 implements PopupMenu.OnMenuItemClickListener {

	final PlayQueueActivity activity;
	final Song song;
	final int position;
	PlayQueueActivity$4(final PlayQueueActivity activity, final Song song, final int position) {
		super();
		this.activity = activity;
		this.song = song;
		this.position = position;
	}

	@Override
	public final boolean onMenuItemClick(final MenuItem item) {
		// Menu items must be added with these string resource ids as their item ids, or nothing
		// matches.
		switch(item.getItemId()) {
			case R.string.add_to_playlist:
				PlaylistDialogHelper.showPlaylistDialog(activity, song.getId());
				break;
			case R.string.delete:
				activity.deleteSong(song);
				break;
			case R.string.go_album:
				activity.browseAlbum(song);
				break;
			case R.string.go_artist:
				activity.browseArtist(song);
				break;
			case R.string.play:
				activity.playSong(song);
				break;
			case R.string.remove:
				// Remove is the only action that uses the position. The others use the song.
				activity.removeSongFromQueue(position);
				break;
			case R.string.share:
				activity.shareSong(song);
				break;
			default:
				break;
		}

		// Returns false for every item, handled or not.
		return false;
	}
}
