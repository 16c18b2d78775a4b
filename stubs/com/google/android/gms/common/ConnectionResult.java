// Stand-in for Google Play services' ConnectionResult (play-services-base), which needs Play
// services on a watch: the reason a GoogleApiClient could not connect. The in-memory client in
// these stubs always connects, so it never makes one.
package com.google.android.gms.common;

/**
 * Empty here; the library's ConnectionResult carries an error code.
 */
public class ConnectionResult {
}
