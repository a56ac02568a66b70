/*
 * Adds a banner ad to the library fragment's view for users without the pro version, and moves the
 * banner through the fragment's lifecycle. The banner is found and loaded once the inherited views
 * exist, then paused, resumed with the same ad ids and current theme colors, and destroyed along
 * with the fragment.
 */
package us.syvitro.marine.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.common.admobadlib.BannerAdView;
import com.crashlytics.android.Crashlytics;

import us.syvitro.ellipse.R;
import us.syvitro.util.DisplayState;
import us.syvitro.util.AppSettings;

public final class AdFragment extends LibraryFragment {
    
    /**
     * Stays null for pro users and until initViews finds it, so each lifecycle hook checks it
     * before use.
     */
    private BannerAdView bannerAd;

    @Override
    protected void initViews() {
        super.initViews();
        if (!AppSettings.getInstance(activity).isProVersion()) {
            bannerAd = (BannerAdView) rootView.findViewById(R.id.adView);
            // Any failure in init or load, errors included, is only logged, so the page still
            // shows without an ad.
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
        if (bannerAd != null) bannerAd.resume(activity, "ca-app-pub-0000000000000000/0000000000", "ca-app-pub-0000000000000000/1111111111", DisplayState.getInstance().lightTheme, DisplayState.getInstance().getSecondaryColor());
        super.onResume();
    }

    /**
     * Stores pos in the arguments bundle under the key "pos"; each call builds a new fragment.
     */
    public static Fragment newInstance(int pos) {
        final Fragment fragment = new AdFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt("pos", pos);
        fragment.setArguments(bundle);
        return fragment;
    }
}
