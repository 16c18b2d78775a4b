// Stand-in for Google Play services' Wearable entry point (play-services-wearable), whose client
// binds to Play services on a watch; none runs here. Every client in the process shares the one
// in-memory Data layer below.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {
    private static final DataLayer DATA_LAYER = new DataLayer();

    public static final Api API = new Api();
    public static final DataApi DataApi = DATA_LAYER;
    public static final NodeApi NodeApi = DATA_LAYER;

    private Wearable() {
    }
}
