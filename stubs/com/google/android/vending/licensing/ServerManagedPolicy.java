/*
 * Stand-in for the Google Play licensing library's ServerManagedPolicy: it only carries its arguments,
 * since the stand-in LicenseChecker refuses every check.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
