// Stand-in for the Wearable Node of Google Play services: a device of the Data layer.
package com.google.android.gms.wearable;

public interface Node {
    String getId();
}
