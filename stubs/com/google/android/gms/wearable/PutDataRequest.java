// Stand-in for the Wearable PutDataRequest of Google Play services: a copy of a DataMap and its
// path, as handed to DataApi.putDataItem.
package com.google.android.gms.wearable;

public class PutDataRequest {
    private final String mPath;
    private final DataMap mDataMap = new DataMap();

    PutDataRequest(String path, DataMap dataMap) {
        mPath = path;
        mDataMap.putAll(dataMap);
    }

    String getPath() {
        return mPath;
    }

    DataMap getDataMap() {
        return mDataMap;
    }
}
