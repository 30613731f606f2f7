/*
 * Stand-in for the Google Play licensing library's LicenseChecker. There is no licence server here:
 * every check is refused, whatever the key, policy, setting or date.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

	/** The reason handed to dontAllow: the server says this user holds no licence. */
	private static final int NOT_LICENSED = 1;

	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	public synchronized void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow(NOT_LICENSED);
	}

	public synchronized void onDestroy() {
	}
}
