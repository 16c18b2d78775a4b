// Stand-in for the Wearable DataEventBuffer of Google Play services: the events handed to a
// DataListener, released by close().
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent> {
    private final List<DataEvent> mEvents = new ArrayList<>();

    DataEventBuffer(DataEvent event) {
        mEvents.add(event);
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return mEvents.iterator();
    }

    public void close() {
        mEvents.clear();
    }
}
