// Stand-in for Google Play services' Api: names an API that a GoogleApiClient is built for.
// The in-memory client in these stubs serves the Wearable Data layer alone.
package com.google.android.gms.common.api;

/**
 * Not generic here and holds nothing, unlike the library's Api<O>.
 */
public final class Api {
}
