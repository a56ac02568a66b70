/*
 * Stand-in for a store licence-check server, which the project has no client library for: every
 * check is refused.
 */
package us.syvitro.stubs.licensing;

import android.content.Context;

public final class LicenseServer {

	public LicenseServer(Context context) {
	}

	/**
	 * Whether the server grants the package a licence: always refused.
	 */
	public boolean checkAccess(String packageName) {
		return false;
	}
}
