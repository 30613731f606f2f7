/*
 * Stand-in for the Google Play licensing library's AESObfuscator: constructed and handed to the policy, nothing more.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
