package dratavan.watchface.stealth;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

/**
 * Reads and writes the face's config, a DataMap kept in the Wearable Data layer at
 * /watch_face_config/Analog on this watch.
 */
public final class AnalogWatchFaceUtil {
    /**
     * Reads and writes share this path; a DataMap put at any other path is never read by
     * fetchConfigDataMap.
     */
    public static final String PATH_WITH_FEATURE = "/watch_face_config/Analog";

    public interface FetchConfigDataMapCallback {
        void onConfigDataMapFetched(DataMap config);
    }

    /**
     * Hands the callback the config stored on this watch, or an empty DataMap when none is.
     */
    public static void fetchConfigDataMap(final GoogleApiClient client,
            final FetchConfigDataMapCallback callback) {
        Wearable.NodeApi.getLocalNode(client).setResultCallback(
                new ResultCallback<NodeApi.GetLocalNodeResult>() {
                    @Override
                    public void onResult(NodeApi.GetLocalNodeResult localNodeResult) {
                        // The authority is this watch's own node id, so the item asked for is the
                        // one whose source is this node.
                        Uri uri = new Uri.Builder()
                                .scheme("wear")
                                .authority(localNodeResult.getNode().getId())
                                .path(PATH_WITH_FEATURE)
                                .build();
                        Wearable.DataApi.getDataItem(client, uri).setResultCallback(
                                new ResultCallback<DataApi.DataItemResult>() {
                                    @Override
                                    public void onResult(DataApi.DataItemResult dataItemResult) {
                                        DataItem configDataItem = dataItemResult.getDataItem();
                                        // A missing item gives an empty DataMap instead of null,
                                        // so the callback is always called with a map, and a watch
                                        // with no config looks like one with no keys set.
                                        callback.onConfigDataMapFetched(configDataItem == null
                                                ? new DataMap()
                                                : DataMapItem.fromDataItem(configDataItem).getDataMap());
                                    }
                                });
                    }
                });
    }

    /**
     * Stores the config at the face's path, replacing the item that was there.
     */
    public static void putConfigDataItem(GoogleApiClient client, DataMap config) {
        // PutDataMapRequest.create starts from an empty map, so keys missing from config are
        // dropped from the stored item rather than kept.
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(PATH_WITH_FEATURE);
        putDataMapRequest.getDataMap().putAll(config);
        Wearable.DataApi.putDataItem(client, putDataMapRequest.asPutDataRequest());
    }

    private AnalogWatchFaceUtil() {
    }
}
