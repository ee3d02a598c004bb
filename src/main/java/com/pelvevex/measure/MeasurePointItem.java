/*
 * Stands for one measurement point on the map as a POINT-type item, so redrawMeasure removes all
 * of them by clearing that layer. It holds a GeoPoint and gives the map a LatLng built from its
 * latitude and longitude, with the marker centred on it. It supplies no view, title or icon, and
 * createOptions returns getPointData's null.
 */
package com.pelvevex.measure;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.teltevo.f.session.GeoPoint;
import com.google.android.gms.maps.model.LatLng;
import com.pelvevex.R;
import com.pelvevex.map.MapItem;
import com.pelvevex.map.items.MapItemType;

public class MeasurePointItem extends MapItem {

    private GeoPoint point = null;

    public MeasurePointItem(GeoPoint point) {
        super(MapItemType.POINT);

        this.point = point;
    }

    @Override
    public View createView(Context context) {
        return null;
    }

    @Override
    public LatLng getLatLng() {
        // Latitude and longitude are copied straight into the LatLng; drawPoints has already
        // passed the point through fromMapPoint.
        return new LatLng(point.m_nLatitude, point.m_nLongitude);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public float getAnchorU() {
        // With 0.5 for both U and V, the marker image is centred on the point instead of hanging
        // from it.
        return 0.5f;
    }

    @Override
    public float getAnchorV() {
        return 0.5f;
    }

    public GeoPoint getPointData() {
        return null;
    }

    @Override
    public GeoPoint getPosition() {
        return point;
    }

    @Override
    public int getZIndex() {
        return R.mipmap.ic_point;
    }

    @Override
    public Bitmap getIcon() {
        return null;
    }

    @Override
    public Object createOptions() {
        return getPointData();
    }
}
