package us.syvitro.marine.utils;

import android.app.Activity;

import us.syvitro.stubs.licensing.LicenseServer;

/**
 * Asks the licence server whether this install is licensed.
 */
public final class LicenseChecker {

    private LicenseChecker() {
    }

    public static boolean isLicensed(Activity activity) {
        return new LicenseServer(activity).checkAccess(activity.getPackageName());
    }
}
