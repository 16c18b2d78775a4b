// Stand-in for the Wearable Data layer API of Google Play services: the calls that the face and
// its tools make. DataLayer, in this folder, implements it in memory.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface DataApi {
    void addListener(GoogleApiClient client, DataListener listener);

    void removeListener(GoogleApiClient client, DataListener listener);

    PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri);

    PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request);

    /**
     * Returns nothing here, while Play services returns a pending result that gives the count of
     * items deleted.
     */
    void deleteDataItems(GoogleApiClient client, Uri uri);

    interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    interface DataItemResult {
        /** The item, or null when none is stored at the URI. */
        DataItem getDataItem();
    }
}
