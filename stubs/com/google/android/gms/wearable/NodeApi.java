// Stand-in for the Wearable Node API of Google Play services: tells this watch's own node.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

/**
 * Play services' NodeApi also lists connected nodes.
 */
public interface NodeApi {
    PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client);

    interface GetLocalNodeResult {
        Node getNode();
    }
}
