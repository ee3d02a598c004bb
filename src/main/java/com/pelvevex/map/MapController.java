/*
 * Declares what a map implementation offers the rest of the app. It attaches to a FrameLayout and
 * takes a MapListener for callbacks, and it moves and zooms the camera. It adds, shows, moves and
 * removes MapItem objects grouped by MapItemType layer. It also draws PipeLine shapes and location
 * points, and it receives Android lifecycle events such as pause, low memory and destroy.
 */
package com.pelvevex.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.teltevo.f.model.PipeLine;
import com.teltevo.f.session.GeoPoint;
import com.teltevo.f.session.LocationRecord;
import com.teltevo.f.session.Sample;
import com.pelvevex.map.items.MapItemType;
import com.pelvevex.main.items.SampleItem;

import java.util.Collection;
import java.util.List;

public interface MapController {

	int attachView( FrameLayout current, MapListener listener );

	void animateTo(double lat, double lng, float zoom);

	void setMapEnabled(boolean enabled);

	void setShapesVisible(boolean visible);

	<T> boolean containsItem(MapItem<T> op);

	int getItemCount();

	/**
	 * Layers are varargs, so one call can switch several layers together.
	 */
	void setLayerVisibility(boolean visible, MapItemType ... layers);

	<T> void setItemVisible(MapItem<T> item, boolean visible);

	void restoreState(Bundle icicle);

	void onPause();

	void refresh();

	void onDestroy();

	void panTo(GeoPoint point, boolean scroll);

	<T> Object putItem(MapItem<T> item, boolean isVisible);

	<T> void showItem(MapItem<T> item);

	void removeLayers(MapItemType ... items);

	void clearMap();

	<T> Collection<MapItem<T>> getItemsIn(MapItemType ... layers);

	SampleItem findSampleItem(Sample sample);

	/**
	 * GoogleMapView sends the same code for HYBRID and SATELLITES, so getMapType can return a
	 * different value from the one set here.
	 */
	void setMapType(MapType type);

	void scrollBy(float dx, float dy);

	void zoomTo(GeoPoint point, float zoom);

	GeoPoint toLatLng(Point p);

	int countPoints(Collection<LocationRecord> points);

	<T> void setItemIcon(MapItem<T> item, Bitmap icon);

	<T> void setItemPosition(MapItem<T> item, GeoPoint location);

	void clearShapes();

	void zoomIn();

	void zoomOut();

	MapType getMapType();

	<T> void removeItem(MapItem<T> sampleItem);

	float getZoom();

	void setPadding(int left, int top, int right, int bottom);

	void addPoints(Collection<LocationRecord> points);

	boolean isReady();

	void startTracking();

	void onLowMemory();

	boolean clearSelectedMarker();

	List<PipeLine> getShapes();

	void removePipeline(PipeLine shape);

	void addShapeWithOptions(PipeLine shape, String color, double strokeWidth, boolean isClickable);
}
