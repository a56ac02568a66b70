/*
 * Sets up the metadata settings screen. Two entries open external apps by package name, three
 * delete cached artwork on a background task, and show_top_rated is locked without pro.
 * onPreferenceClick switches on the clicked entry's key instead of comparing objects, so no fields
 * are kept. Each delete task runs on BackgroundTask.executor, returns a count from ArtworkLoader,
 * and reports it in a long toast from onPostExecute.
 */
package us.syvitro.marine.settings;

import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.widget.Toast;

import us.syvitro.async.BackgroundTask;
import us.syvitro.base.BasePreferenceFragment;
import us.syvitro.ellipse.R;
import us.syvitro.util.AppNavigator;
import us.syvitro.util.ArtworkLoader;
import us.syvitro.util.AppSettings;
import us.syvitro.util.Toaster;

public final class MetaDataSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {

    @Override
    protected void setupPreferences(PreferenceScreen root) {
        // All five click entries share this listener, and the switch below relies on their keys
        // matching its case labels exactly.
        root.findPreference("delete_album_images").setOnPreferenceClickListener(this);
        root.findPreference("delete_artist_images").setOnPreferenceClickListener(this);
        root.findPreference("delete_all_images").setOnPreferenceClickListener(this);
        root.findPreference("get_scrobble_droid").setOnPreferenceClickListener(this);
        root.findPreference("get_simple_last_fm").setOnPreferenceClickListener(this);
        Preference show_top_rated = root.findPreference("show_top_rated");
        // show_top_rated is locked behind the pro check. The pro branch enables it without
        // changing its summary.
        if (!AppSettings.getInstance(getActivity()).isProVersion()) {
            show_top_rated.setEnabled(false);
            show_top_rated.setSummary(R.string.buy_pro_version_for_feature);
        } else {
            show_top_rated.setEnabled(true);
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.meta_data;
    }

    @Override
    protected int getPreferencesResId() {
        return R.xml.meta_data_settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A key with no matching case does nothing, and the method returns false.
        switch (preference.getKey()) {
            case "get_scrobble_droid":
                // These package names match the action prefixes used by ScrobblerBroadcast and
                // AslfmsBroadcast.
                AppNavigator.openApp(getActivity(), "net.jjc1138.android.scrobbler");
                break;
            case "get_simple_last_fm":
                AppNavigator.openApp(getActivity(), "com.adam.aslfms");
                break;
            case "delete_all_images":
                // The deletion runs off the main thread, and the anonymous task keeps a reference
                // to this fragment until it finishes.
                new BackgroundTask() {
                    @Override
                    protected Object doInBackground() {
                        return ArtworkLoader.getInstance().deleteAllCacheFiles(getActivity());
                    }

                    @Override
                    protected void onPostExecute(Object response) {
                        // The response is cast to Integer, and a null result is shown as 0, so the
                        // toast reports a count of 0 when nothing was returned.
                        Integer result = (Integer) response;
                        super.onPostExecute(result);
                        // getActivity() is checked because the fragment may have been detached
                        // while the task ran; without the check, the getString call would throw.
                        if (getActivity() != null)
                            Toaster.showMessage(getActivity(), getActivity().getString(R.string.deleted_images_count, result != null ? result : 0), Toast.LENGTH_LONG);
                    }
                }.execute(BackgroundTask.executor);
                break;
            case "delete_artist_images":
                // This follows the same flow as the delete-all task, but only artist images are
                // removed and counted.
                new BackgroundTask() {
                    @Override
                    protected Object doInBackground() {
                        return ArtworkLoader.getInstance().deleteArtistCacheFiles(getActivity());
                    }

                    @Override
                    protected void onPostExecute(Object response) {
                        Integer result = (Integer) response;
                        super.onPostExecute(result);
                        if (getActivity() != null)
                            Toaster.showMessage(getActivity(), getActivity().getString(R.string.deleted_images_count, result != null ? result : 0), Toast.LENGTH_LONG);
                    }
                }.execute(BackgroundTask.executor);
                break;
            case "delete_album_images":
                // This follows the same flow again, limited to album images.
                new BackgroundTask() {
                    @Override
                    protected Object doInBackground() {
                        return ArtworkLoader.getInstance().deleteAlbumCacheFiles(getActivity());
                    }

                    @Override
                    protected void onPostExecute(Object response) {
                        Integer result = (Integer) response;
                        super.onPostExecute(result);
                        if (getActivity() != null)
                            Toaster.showMessage(getActivity(), getActivity().getString(R.string.deleted_images_count, result != null ? result : 0), Toast.LENGTH_LONG);
                    }
                }.execute(BackgroundTask.executor);
                break;
        }
        return false;
    }
}
