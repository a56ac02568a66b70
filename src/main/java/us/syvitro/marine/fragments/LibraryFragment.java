/*
 * Builds the library's tab pages from the user's visible-tab list, mapping each tab id to a list
 * fragment. initViews titles the action bar, opens the playback connection if the host is not yet
 * initialized, and makes the floating button shuffle-play every song. getStartPage picks the first
 * page from an optional "pos" argument.
 */
package us.syvitro.marine.fragments;

import android.view.View;

import java.util.List;

import us.syvitro.adapter.TabPagerAdapter;
import us.syvitro.ellipse.R;
import us.syvitro.marine.activities.MainActivity;
import us.syvitro.marine.activities.PlayQueueActivity;
import us.syvitro.marine.helpers.MusicUtils;
import us.syvitro.model.SongItem;
import us.syvitro.util.MediaQueries;
import us.syvitro.util.AppSettings;

public class LibraryFragment extends FabTabFragment {

    @Override
    protected final void bindAdapter(final TabPagerAdapter mAdapter) {
        // The second argument compares two fixed strings, so it is always false.
        List<SongItem> items = AppSettings.getInstance(activity)
                .getVisibleTabs(true, "ellipse".equalsIgnoreCase("free"));

        for (int i = 0; i < items.size(); i++) {
            SongItem item = items.get(i);
            // Each tab's own id becomes its page id, which getPositionOf later uses to look the
            // tab up. Ids 6 and 7 both open FolderFragment, and any other id adds no page, so
            // there can be fewer pages than items.
            switch (item.getId()) {
                case 0:
                    mAdapter.addFragment(SongsFragment.class,
                            item.getId(), item.getTitle());
                    break;
                case 1:
                    mAdapter.addFragment(AlbumsFragment.class,
                            item.getId(), item.getTitle());
                    break;
                case 2:
                    mAdapter.addFragment(ArtistsFragment.class,
                            item.getId(), item.getTitle());
                    break;
                case 3:
                    mAdapter.addFragment(GenreListFragment.class,
                            item.getId(), item.getTitle());
                    break;
                case 4:
                    mAdapter.addFragment(PlaylistFragment.class,
                            item.getId(), item.getTitle());
                    break;
                case 5:
                    mAdapter.addFragment(RecentSongsFragment.class,
                            item.getId(), item.getTitle());
                    break;
                case 6:
                    mAdapter.addFragment(
                            FolderFragment.class,
                            item.getId(), item.getTitle());
                    break;
                case 7:
                    mAdapter.addFragment(FolderFragment.class,
                            item.getId(), item.getTitle());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        if (activity.getSupportActionBar() != null)
            activity.getSupportActionBar().setTitle(R.string.library);

        // The host must be castable to both MainActivity and PlayQueueActivity here, or a
        // ClassCastException is thrown.
        if (!((MainActivity) activity).isInitialized()) {
            ((PlayQueueActivity) activity).initPlaybackConnection();
        }
        getFab().
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PlayQueueActivity act = (PlayQueueActivity) activity;
                        // Every song id is read when the button is pressed, so songs added after
                        // setup are included.
                        final long[] list = MediaQueries.getAllSongIds(act);
                        // Plays the whole list in shuffle mode from index 0, on the host's
                        // playback service.
                        MusicUtils.playAll(act.getPlayback(), list, MusicUtils.SHUFFLE, 0);
                    }
                });
    }

    @Override
    protected final int getStartPage() {
        // With no arguments, or a missing "pos" that reads as -1, the parent class chooses the
        // start page.
        if (getArguments() != null) {
            int pos = getArguments().getInt("pos", -1);
            if (pos == -1)
                return super.getStartPage();
            // "pos" is a tab id, as in getVisibleTabs; the pager gives the page showing that tab
            // (the first page when the tab is hidden).
            return pagerAdapter.getPositionOf(pos);
        } else
            return super.getStartPage();
    }
}
