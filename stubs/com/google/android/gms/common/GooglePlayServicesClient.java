/*
 * Stand-in for Google Play services' GooglePlayServicesClient (Play services are not served here):
 * only its two callback interfaces, with the members InstructionsActivity implements.
 */
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

	interface ConnectionCallbacks {

		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	interface OnConnectionFailedListener {

		void onConnectionFailed(ConnectionResult result);
	}
}
