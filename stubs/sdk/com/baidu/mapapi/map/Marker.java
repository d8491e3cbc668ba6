// Stand-in for the Baidu map SDK (no registry serves it): a marker on the map, shown by MapView
// as an image view that reports a click to the map's marker-click listeners.
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class Marker {
    final LatLng position;
    final int zIndex;
    final ImageView view;
    private Bundle extraInfo;

    Marker(MarkerOptions options, ImageView view) {
        this.position = options.position;
        this.zIndex = options.zIndex;
        this.view = view;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setToTop() {
        view.bringToFront();
    }
}
