/*
 * Stand-in for the Google Play licensing library's LicenseCheckerCallback (the real library is not served here).
 * Only the members this project calls.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

	int ERROR_INVALID_PACKAGE_NAME = 1;
	int ERROR_NON_MATCHING_UID = 2;
	int ERROR_NOT_MARKET_MANAGED = 3;

	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
