// Stand-in for the Baidu map SDK (no registry serves it): a plain view that renders the map's
// markers around the map centre (Web Mercator); no tiles are drawn.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        BitmapDescriptorFactory.context = context.getApplicationContext();
        // child 0 the map surface, child 1 the map logo (which the app removes)
        View surface = new View(context);
        surface.setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(new View(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onDestroy() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        MapStatus status = map.mapStatus;
        double scale = 256 * Math.pow(2, status.zoom) / 360;
        for (Marker m : map.markers) {
            int x = (int) ((right - left) / 2 + (m.position.longitude - status.target.longitude) * scale);
            int y = (int) ((bottom - top) / 2 - (mercator(m.position.latitude) - mercator(status.target.latitude)) * scale);
            int w = m.view.getMeasuredWidth();
            int h = m.view.getMeasuredHeight();
            m.view.layout(x - w / 2, y - h, x - w / 2 + w, y);
        }
    }

    private static double mercator(double latitude) {
        return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2)));
    }
}
