// Stand-in for the Wearable Data layer that Google Play services keeps on a watch: one in-memory
// store for the process, items kept by URI (wear://<local node>/<path>). Putting an item stores it,
// replacing the last, and hands each registered listener a TYPE_CHANGED event on the main looper;
// deleting one hands them a TYPE_DELETED event. Removed listeners hear nothing more.
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class DataLayer implements DataApi, NodeApi {
    private final String mLocalNodeId = UUID.randomUUID().toString().substring(0, 8);
    private final Map<Uri, DataItem> mItems = new HashMap<>();
    private final List<DataListener> mListeners = new ArrayList<>();

    @Override
    public void addListener(GoogleApiClient client, DataListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(GoogleApiClient client, DataListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
        DataItem dataItem = mItems.get(uri);
        return new PendingResult<>(() -> dataItem);
    }

    @Override
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        // Items always go under this process's random local node, and no other node ever puts
        // items here, unlike Play services, which syncs in items from connected devices.
        Uri uri = new Uri.Builder().scheme("wear").authority(mLocalNodeId).path(request.getPath()).build();
        DataItem dataItem = new DataItem(uri, request.getDataMap());
        mItems.put(uri, dataItem);
        notifyListeners(new DataEvent(DataEvent.TYPE_CHANGED, dataItem));
        return new PendingResult<>(() -> dataItem);
    }

    @Override
    public void deleteDataItems(GoogleApiClient client, Uri uri) {
        // Only an exact URI match is removed; Play services also takes a URI with no node and
        // deletes matching items of every node.
        DataItem dataItem = mItems.remove(uri);
        if (dataItem != null) {
            notifyListeners(new DataEvent(DataEvent.TYPE_DELETED, dataItem));
        }
    }

    @Override
    public PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client) {
        return new PendingResult<>(() -> () -> mLocalNodeId);
    }

    private void notifyListeners(DataEvent event) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        for (DataListener listener : mListeners) {
            mainHandler.post(() -> {
                if (mListeners.contains(listener)) {
                    listener.onDataChanged(new DataEventBuffer(event));
                }
            });
        }
    }
}
