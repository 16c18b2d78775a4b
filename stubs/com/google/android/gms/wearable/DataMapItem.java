// Stand-in for the Wearable DataMapItem of Google Play services: reads a DataItem as a DataMap.
package com.google.android.gms.wearable;

public class DataMapItem {
    private final DataMap mDataMap = new DataMap();

    private DataMapItem(DataItem dataItem) {
        mDataMap.putAll(dataItem.getDataMap());
    }

    public static DataMapItem fromDataItem(DataItem dataItem) {
        return new DataMapItem(dataItem);
    }

    public DataMap getDataMap() {
        return mDataMap;
    }
}
