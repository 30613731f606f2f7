/*
 * Stand-in for Google Play services' ConnectionResult (Play services are not served here):
 * only the type handed to OnConnectionFailedListener; the stand-in client never creates one.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
