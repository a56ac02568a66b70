package us.syvitro.marine.utils;

import android.app.Activity;
import android.os.Handler;

import us.syvitro.stubs.ads.InterstitialAdService;

/**
 * Exit ads of the main screen, over the interstitial ad service.
 */
public final class AdManager {

    private InterstitialAdService adService;

    /**
     * Binds the ad service to the activity that shows the ads.
     */
    public void setActivity(Activity activity) {
        adService = new InterstitialAdService(activity);
    }

    /**
     * Requests the next ad. Does nothing before setActivity or after destroy.
     */
    public void loadAds(Activity activity) {
        if (adService != null) {
            adService.load(activity);
        }
    }

    public boolean isAdReady() {
        return adService != null && adService.isReady();
    }

    /**
     * Shows the exit ad when one is ready and finishes the activity through handler once the ad is
     * closed. Returns false when no ad is shown, leaving the activity to finish itself.
     */
    public boolean showExitAd(final Activity activity, final Handler handler) {
        if (!isAdReady()) {
            return false;
        }
        return adService.show(activity, new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                });
            }
        });
    }

    public void destroy() {
        if (adService != null) {
            adService.release();
            adService = null;
        }
    }
}
