/*
 * Home-screen version of the ad fragment: once the view is created it loads a banner for non-pro
 * users, and it pauses, resumes and destroys that banner with the fragment. It also answers
 * content refreshes by asking the host to refresh its theme, which requires the host to be a
 * MainActivity.
 */
package us.syvitro.marine.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.admobadlib.BannerAdView;
import com.crashlytics.android.Crashlytics;

import us.syvitro.ellipse.R;
import us.syvitro.marine.activities.MainActivity;
import us.syvitro.util.DisplayState;
import us.syvitro.util.AppSettings;

public final class MainAdFragment extends LibraryHomeFragment {
    
    /**
     * Null for pro users and before onViewCreated runs, which the lifecycle hooks rely on by
     * checking it first.
     */
    private BannerAdView bannerAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!AppSettings.getInstance(activity).isProVersion()) {
            bannerAd = (BannerAdView) rootView.findViewById(R.id.adView);
            // Errors from the banner are only logged, so a failed ad never stops the home view
            // from showing.
            try {
                bannerAd.init();
                bannerAd.load(activity, "ca-app-pub-0000000000000000/0000000000", "ca-app-pub-0000000000000000/1111111111", DisplayState.getInstance().lightTheme, DisplayState.getInstance().getSecondaryColor());
            } catch (Throwable e) {
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void onPause() {
        if (bannerAd != null) bannerAd.pause();
        super.onPause();
    }

    @Override
    protected void refreshContent() {
        ((MainActivity) activity).refreshTheme();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (bannerAd != null) bannerAd.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Theme values are read again from DisplayState on each resume rather than kept from the
        // first load.
        if (bannerAd != null) bannerAd.resume(activity, "ca-app-pub-0000000000000000/0000000000", "ca-app-pub-0000000000000000/1111111111", DisplayState.getInstance().lightTheme, DisplayState.getInstance().getSecondaryColor());
        super.onResume();
    }
}
