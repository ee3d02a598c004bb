/*
 * Adapts BaseMapManager's generic map operations to the c map, the d view and their model classes.
 * The base class passes options, markers, circles, polylines and cluster managers around as
 * Object. Each override here casts them to the concrete type and calls a small typed helper that
 * makes one library call. initMap hands mapView a callback that stores googleMap and runs
 * initMapSettings, which registers this object for all seven listener interfaces it implements.
 * Most map-level calls catch and log any Throwable, so a call made before googleMap is set is only
 * logged. The element-level helpers have no such guard, so a wrong type or a null throws to the
 * caller.
 */
package com.pelvevex.map2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import com.teltevo.f.session.GeoPoint;
import com.google.android.gms.maps.c;
import com.google.android.gms.maps.d;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.a_2;
import com.google.android.gms.maps.model.b;
import com.google.android.gms.maps.model.e;
import com.google.android.gms.maps.model.f;
import com.google.android.gms.maps.model.g;
import com.google.android.gms.maps.model.h;
import com.google.android.gms.maps.model.j;
import com.google.android.gms.maps.model.k;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.MainActivity;
import com.pelvevex.map.BaseMapManager;
import com.pelvevex.map.MapItem;
import com.pelvevex.map.MapType;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class GoogleMapController extends BaseMapManager implements 
																	c.a,
																	c.b,
																	c.c_2,
																	c.d,
																	c.e,
																	c.f,
																	c.g
																	{
	/**
	 * The single-letter overrides delegate to the base class's named handlers. The map reaches
	 * them through the listeners registered in initMapSettings.
	 */
	@Override
    public View a(g marker)
    {
        return super.getInfoWindowContents(marker);
    }

	@Override
	public GeoPoint toLatLng(Point point) 
	{
		// Converts the Point through the map. If googleMap is not yet set or any call throws, the
		// error is logged and null is returned, so callers must accept a null GeoPoint.
		try
		{
			return toGeoPoint
					(((c) googleMap).d().a(point));
		}
		catch(Throwable ex) {
			AppGlobals.logError(ex);
			return null;
		}
	}
	/**
	 * Runs from the callback in initMap, so googleMap is already set when it starts.
	 */
	private void initMapSettings() 
	{
		// Each cast to one listener interface selects which overload of c.a receives this; without
		// the cast the call would be ambiguous, because this implements every one of them. All
		// calls share one try, so a failure skips every registration after it.
		try
		{
		((c) googleMap).c().b(false);
        ((c) googleMap).c().a(false);
        
        ((c) googleMap).a((c.e) this);
        ((c) googleMap).a((c.f) this);
        ((c) googleMap).a((c.d) this);
        ((c) googleMap).a((c.a) this);
        ((c) googleMap).a((c.c_2) this);
        ((c) googleMap).a((c.g) this);
        ((c) googleMap).a((c.b) this);
		}
		catch(Throwable ex)
		{
			AppGlobals.logError(ex);
             
		}
	}
	/**
	 * The add and with helpers each make one call on the map or options object and return its
	 * result unchanged. The Object overrides below return that result so the base class can keep
	 * building with it.
	 */
	protected e addCircle(c map,
			f options) {
		return map.a(options);
	}
	protected f withRadius(
			float radius, f options) {
		return options.a(radius);
	}
	protected f withStrokeColor(
			int color, f options) {
		return options.a(color);
	}
	protected f withCenter(
			LatLng center, f options) {
		return options.a(center);
	}
	protected g addMarker(c map,
			h options) {
		return map.a(options);
	}
	protected h withAnchor(
			float x, float y, h options) {
		return options.a(x,y);
	}
	protected h withZIndex(float value,
			h options) {
		return options.a(value);
	}
	protected h withPosition(
			LatLng position, h options) {
		return options.a(position);
	}
	protected h withIcon(
			a_2 icon, h options) {
		return options.a(icon);
	}
	protected h withTitle(
			String value, h options) {
		return options.a(value);
	}
	protected h withDraggable(
			boolean value, h options) {
		return options.a(value);
	}
	protected j addPolyline(c map,
			k options) {
		return map.a(options);
	}
	protected k withWidth(float value,
			k options) {
		return options.a(value);
	}
	protected k withColor(int value,
			k options) {
		return options.a(value);
	}
	
	@Override
	public void scrollBy(float xPixel, float yPixel) 
	{
		// Builds an update from the two offsets and applies it to the map. A failure, including an
		// unset map, is logged rather than thrown.
		try
		{
			((c) googleMap).a(com.google.android.gms.maps.b.a(xPixel, yPixel));
		}
		catch(Throwable ex)
		{
			AppGlobals.logError(ex);
            
		}
	}
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		try
		{
			((c) googleMap).a(left, top, right, bottom);
		}
		catch(Throwable ex)
		{
			AppGlobals.logError(ex);
              
		}
	}
	@Override
	protected void initMap(Context context) {
		// The cast to d holds only because createMapView returns the d made by
		// createMapViewInstance. googleMap stays unset until the callback registered here runs.
		com.google.android.gms.maps.e.a(context);
		((d) mapView).a(new com.google.android.gms.maps.f()
	    {
			@Override
	        public void a(c map)
			{
	            googleMap = map;
	            initMapSettings();
			}
	    });
	}

	/**
	 * onMapStart (the fragment's resume) forwards to the view's onResume, not onCreate. Only
	 * saveMapState reaches mapView.a(state).
	 */
	@Override
	protected void onMapStart(View mapView)
	{
		onResume((d) mapView);
	}
	@Override
	protected void saveMapState(View mapView, Bundle savedInstanceState)
	{
		onCreate((d) mapView, savedInstanceState);
	}
	@Override
	protected void onMapPause(View mapView)
	{
		onStart((d) mapView);
	}
	@Override
	protected void onMapResume(View mapView)
	{
		onPause((d) mapView);
	}
	@Override
	protected void onMapCreate(View mapView)
	{
		onDestroy((d) mapView);
	}
	
	@Override
	public void zoomTo(GeoPoint position, float zoom) 
	{
		// Builds one update from the GeoPoint's latitude and longitude plus the zoom. A null
		// position throws inside the try and is only logged.
		try
		{
			((c) googleMap).a
							(com.google.android.gms.maps.b.a(
									new LatLng(position.m_nLatitude, 
											   position.m_nLongitude), zoom));
		}
		catch(Throwable ex)
		{
			AppGlobals.logError(ex);
    
		}
	}

	@Override
	protected View createMapView (Context context)
	{
		 return createMapViewInstance(context);
	}
	
	/**
	 * A subclass may override this factory, but every cast to d in this class needs the result to
	 * be a d or a subclass of it.
	 */
	protected d createMapViewInstance (Context context)
	{
		 return new d(context);
	}
	
	/**
	 * Each lifecycle helper forwards to one method of d; onCreate alone also passes the saved
	 * Bundle. The onMap overrides above choose which helper runs.
	 */
	protected void onResume(d mapView)
	{
		mapView.c();
	}
	protected void onStart(d mapView)
	{
		mapView.a();
	}
	protected void onPause(d mapView)
	{
		mapView.b();
	}
	protected void onDestroy(d mapView)
	{
		mapView.d();
	}
	protected void onCreate(d mapView, Bundle state) 
	{
		mapView.a(state);
	}
	
	@Override
	public View b(g marker) 
	{
		return super.getInfoWindow(marker);
	}
	@Override
	public boolean d(g marker) 
	{
		return super.onMarkerClick(marker);
	}
	
	@Override
	public void a(j polyline) 
	{
		super.onPolylineClick(polyline);
	}

	@Override
	public void a(LatLng point)
	{
		super.onMapClick(point);
	}

	@Override
	public void c(g marker)
	{
		super.onMarkerInfoClick(marker);
	}

	/**
	 * Marker drag start, drag and end. Only the location marker is draggable (in manual mode):
	 * its drag start cancels the pending placement and its drag end places it where it was let go.
	 */
	@Override
	public void e(g marker)
	{
		super.onLocationMarkerClick(marker);
	}

	@Override
	public void f(g marker)
	{
		super.onMarkerDragStart(marker);
	}

	@Override
	public void g(g marker)
	{
		super.onMarkerDrag(marker);
	}
	
	/**
	 * These overrides cast the base class's Object options to h, f or k before calling the typed
	 * helper, so options of another type fail with ClassCastException.
	 */
	@Override 
	protected Object setMarkerAnchor(float x, float y, Object anchor)
	{
		return withAnchor(x, y, (h)anchor);
	}
	@Override 
	protected Object setMarkerZIndex(float value, Object options)
	{
		return withZIndex(value, (h)options);
	}
	@Override 
	protected Object setMarkerIcon(Object bitmap, Object options)
	{
		return withIcon((a_2)bitmap, (h)options);
	}
	@Override 
	protected Object setMarkerTitle(String value, Object options)
	{
		return withTitle(value, (h)options);
	}
	@Override 
	protected Object setMarkerDraggable(boolean value, Object options)
	{
		return withDraggable(value, (h)options);
	}
	@Override 
	protected Object setCircleColor(int value, Object options)
	{
		return withStrokeColor(value, (f)options);
	}
	@Override 
	protected Object setMarkerLatLng(Object position, Object options)
	{
		return withPosition((LatLng)position, (h)options);
	}
	@Override 
	protected Object addMarker(Object map, Object opts)
	{
		return addMarker((c)map, (h)opts);
	}
	@Override 
	protected Object addPolyline(Object map, Object opts)
	{
		return addPolyline((c)map, (k)opts);
	}
	@Override 
	protected Object createIconFromResource(int resourceId)
	{
		return toResourceIcon(resourceId);
	}
	@Override 
	protected Object createBitmapIcon(Bitmap bitmap)
	{
		return toBitmapIcon(bitmap);
	}
	@Override 
	protected void setMarkerPosition(Object marker, GeoPoint position)
	{
		setMarkerPosition((g)marker, position);
	}
	@Override 
	protected void setMarkerBitmap(Object marker, Object icon)
	{
		setMarkerIcon((g)marker, (a_2)icon);
	}
	@Override 
	protected void addItemToCluster(Object cluster, MapItem item)
	{
		addClusterItem((com.google.maps.android.a.c)cluster, item);
	}
	@Override 
	protected void addPolylinePoints(Object options, Collection points)
	{
		addPolylinePoints((k)options, points);
	}
	@Override 
	protected void setPolylineClickable(Object polyline, boolean value)
	{
		setPolylineClickable((j)polyline, value);
	}
	@Override 
	protected void setMarkerVisible(Object marker, boolean visible)
	{
		setMarkerVisible((g)marker, visible);
	}
	@Override
	protected void removeMarker(Object marker)
	{
		removeMarker((g)marker);
	}
	@Override 
	protected void showInfoWindow(Object marker)
	{
		showInfoWindow((g)marker);
	}
	@Override 
	protected void hideInfoWindow(Object marker)
	{
		hideInfoWindow((g)marker);
	}
	protected GeoPoint toGeoPoint(LatLng position)
	{
		return new GeoPoint(position.b, 
						    position.a);
	}
	protected LatLng toLatLng(GeoPoint point)
	{
		return new LatLng(point.m_nLatitude, point.m_nLongitude);
	}
	protected a_2 toResourceIcon(int resourceId)
	{
		return b.a(resourceId);
	}
	protected a_2 toBitmapIcon(Bitmap bitmap)
	{
		return b.a(bitmap);
	}
	
	@Override protected Object setPolylineWidth(float value, Object options)
	{
		return withWidth(value, (k)options);
	}

	@Override protected Object setPolylineColor(int value, Object options)
	{
		return withColor(value, (k)options);
	}
	@Override protected Object setCircleWidth(float value, Object options)
	{
		return withRadius(value, (f)options);
	}
	protected k withGeodesic(float value,
			k options)
	{
		return options.b(value);
	}
	@Override protected Object createCircleOptions()
	{
		return createCircleOptions2();
	}
	@Override protected Object createHueIcon(BaseMapManager.MarkerHue hue)
	{
		return toMarkerIcon2(hue);
	}
	@Override protected Object createMarkerOptions()
	{
		return createMarkerOptions2();
	}

	protected a_2 toMarkerIcon2(BaseMapManager.MarkerHue hue)
	{
		// Only HUE_YELLOW gets b.a(60.0F); every other hue falls out of the switch to the
		// no-argument b.a(). A null hue throws NullPointerException at the switch.
		switch (hue)
		{
			case HUE_YELLOW:
				return b.a(60.0F);
			}
		return b.a();
	}
	protected h createMarkerOptions2()
	{
		return new h();
	}
	protected k createPolylineOptions3()
	{
		return new k();
	}
	protected f createCircleOptions2()
	{
		return new f();
	}
	
	@Override protected Object createPolylineOptions()
	{
		return createPolylineOptions3();
	}
	@Override protected Object addCircleToMap(Object map, Object options)
	{
		return addCircle((c)map, (f)options);
	}
    
    @Override protected Object setMarkerVisibility(boolean value, Object options)
    {
    	return withVisible(value, (h)options);
    }
    @Override protected void setCircleCenter(Object circle, GeoPoint value)
    {
    	setCircleCenter((e)circle, value);
    }
    @Override protected void removeCircle(Object circle)
    {
    	removeCircle((e)circle);
    }
    
    
    @Override protected Object getMarkerPosition(Object marker)
    {
    	return getMarkerPosition((g)marker);
    }
    @Override protected GeoPoint toGeoPoint(Object position)
    {
    	return toGeoPoint((LatLng)position);
    }
	@Override protected Collection getPolylineLatLngs(Object polyline)
	{
		return getPolylineLatLngs((j)polyline);
	}
	protected Object createLatLng(GeoPoint geopoint) 
	{
		return toLatLng(geopoint);
	}
	@Override protected Object createClusterManager() {
		return createClusterManagerInstance();
	}
	protected com.google.maps.android.a.c<MapItem> createClusterManagerInstance()
	{
		// Needs both the current activity and a set googleMap, so it must run after the map
		// callback. The renderer gets the same map and this manager, which ties rendering of the
		// manager's items to MarkerClusterRenderer. Nothing here is wrapped in try, so failures
		// propagate.
		MainActivity activity = AppGlobals.getInstance().getActivity();
		com.google.maps.android.a.c<MapItem> clusterManager = new com.google.maps.android.a.c<>(activity, (c) googleMap);
		clusterManager.a(new MarkerClusterRenderer(activity, (c) googleMap, clusterManager));
		return clusterManager;
	}
	protected h withVisible(boolean value, h options) 
	{
		return options.b(value);
	}

	protected void setCircleCenter(e circle, GeoPoint geoPoint) 
	{
		circle.a(toLatLng(geoPoint));		
	}
	/**
	 * Always reports clustering as off.
	 */
	@Override
	public boolean isClusteringEnabled() 
	{
		return false;
	}

	/**
	 * Like zoomOut below, this applies an update built with no arguments; errors are logged and
	 * swallowed.
	 */
	@Override
	public void zoomIn() {
		try
		{
			((c) googleMap).a(
					com.google.android.gms.maps.b.a());	
		}
		catch(Throwable ex)
		{
			AppGlobals.logError(ex);
			
		}
	}
	@Override
	public void zoomOut() {
		try
		{
			((c) googleMap).a(
					com.google.android.gms.maps.b.b());	
		}
		catch(Throwable ex)
		{
			AppGlobals.logError(ex);

		}
	}
	
	@Override
	protected Object setPolylineZIndex(float value,
			Object options) {
		return withGeodesic(value, (k)options);
	}
	
	@Override
	protected void renderClusters(Object cluster) 
	{
		cluster((com.google.maps.android.a.c)cluster);
	}
	protected void cluster(com.google.maps.android.a.c<MapItem> cluster) 
	{
		cluster.a();
	}
	@Override
	protected void clearClusters(Object cluster) 
	{
		clearItems((com.google.maps.android.a.c)cluster);
	}
	protected void clearItems(com.google.maps.android.a.c<MapItem> manager)
	{
		manager.e();
	}
	protected void setCircleRadius(e circle, float radius)
	{
		circle.a(radius);
	}
	@Override
	protected void setCircleRadius(Object circle, float value)
	{
		setCircleRadius((e)circle, value);
	}
	
	@Override
	protected void removeFromCluster(Object manager, MapItem item)
	{
		removeClusterItem((com.google.maps.android.a.c)manager, item);
	}
	@Override
	protected void removeMarkerFromCluster(Object manager, Object marker)
	{
		removeClusterMarker((com.google.maps.android.a.c)manager, (g)marker);
	}
	@Override
	protected void setClusterItemIcon(Object manager, MapItem item, Object icon)
	{
		setClusterItemIcon((com.google.maps.android.a.c)manager, item, (a_2)icon);
	}
	@Override
	protected void setClusterSetVisible(Object manager, Set items, boolean visible)
	{
		setClusterItemsVisible((com.google.maps.android.a.c)manager, items, visible);
	}
	@Override
	protected void addPolylinePoint(Object polyline, Object point)
	{
		addPolylinePoint((k)polyline, (LatLng)point);
	}
	protected void removeMarker(g marker)
	{
		marker.a();
	}
	protected void showInfoWindow(g marker)
	{
		marker.c();
	}
	protected void hideInfoWindow(g marker)
	{
		marker.d();
	}
	protected LatLng getMarkerPosition(g marker)
	{
		return marker.b();
	}
	protected void setMarkerVisible(g marker, boolean visible)
	{
		// A null marker is skipped here. The other marker helpers would throw on null.
		if (marker != null)
		{
			marker.a(visible);
		}
	}
	protected void setMarkerIcon(g marker, a_2 icon)
	{
		marker.a(icon);
	}
	protected void setMarkerPosition(g marker, GeoPoint position)
	{
		marker.a(toLatLng(position));
	}
	protected void removeClusterItem(com.google.maps.android.a.c<MapItem> manager, MapItem item)
	{
		manager.a(item);
	}
	protected void removeClusterMarker(com.google.maps.android.a.c<MapItem> manager, g marker)
	{
		manager.d(marker);
	}
	protected void addClusterItem(com.google.maps.android.a.c<MapItem> manager, MapItem item)
	{
		manager.b(item);
	}
	protected void setClusterItemIcon(com.google.maps.android.a.c<MapItem> manager, MapItem item, a_2 icon)
	{
		// Changes the icon on the h options kept in item.tag, the same object
		// MarkerClusterRenderer reads when it renders the item. A tag of any other type, or null,
		// is skipped without notice.
		if (item.tag instanceof h)
		{
			((h)item.tag).a(icon);
		}
	}
	protected void setClusterItemsVisible(com.google.maps.android.a.c<MapItem> manager, Set<MapItem> items, boolean visible)
	{
		// Only items whose tag is an h are changed; the others keep their state. A null set throws
		// when the iterator is requested.
		Iterator<MapItem> it = items.iterator(); 
		
		while (it.hasNext())
		{
			MapItem item = it.next();
			
			if (item.tag instanceof h)
			{
				((h)item.tag).b(visible);
			}
		}
	}
	protected void addPolylinePoint(k polyline, LatLng point)
	{
		polyline.a(point);
	}
	/**
	 * The raw Collection from the Object override is passed on unchecked, so its elements must be
	 * LatLng.
	 */
	protected void addPolylinePoints(k polyline, Collection<LatLng> points)
	{
		polyline.a(points);
	}
	protected void setPolylineClickable(j polyline, boolean clickable)
	{
		polyline.a(clickable);
	}
	/**
	 * Casts and calls in one step with no typed helper; a non-j polyline throws
	 * ClassCastException.
	 */
	@Override
	protected void setPolylineVisible(Object polyline, boolean visible)
	{
		((j)polyline).b(visible);
	}
	protected void removeCircle(e circle)
	{
		circle.a();
	}
	protected Collection<LatLng> getPolylineLatLngs(j polyline)
	{
		 return polyline.b();
	}
	@Override
	protected void removePolyline(Object polyline) 
	{
		onRemovePolyline((j)polyline);
	}
	protected void onRemovePolyline(j polyline) 
	{
		polyline.a();
	}

	@Override
	protected Object setCircleLatLng(Object center, Object options) 
	{
		return withCenter((LatLng)center, (f)options);
	}

	@Override
	public float getZoom() {
		// Unlike the other map calls, this has no try/catch, so a call made before googleMap is
		// set throws to the caller instead of being logged.
		return ((c) googleMap).a().b;
	}

	/**
	 * Reads back the values setMapType writes: 2 SATELLITES, 4 HYBRID. Any other value, and a
	 * failure, yields NORMAL.
	 */
	@Override
	public MapType getMapType() {
		MapType type = MapType.NORMAL;
  		try
		{
			switch(((c) googleMap).b())
			{
			  case 2:
				  type = MapType.SATELLITES;
			    	break;
			  case 4:
				  type = MapType.HYBRID;
			    	break;
			    	default:
			    		type = MapType.NORMAL;
			  }
  			}
  		catch(Throwable ex)
  		{
			AppGlobals.logError(ex);
  		}
		return type;
	}
	@Override
	public void setMapType(MapType type) {
		try
		{
			// Google map type constants: 1 normal, 2 satellite, 4 hybrid
			int mapType = 1;
			
			// For example, HYBRID sends 4, which getMapType reads back as HYBRID. NORMAL and any
			// other MapType value take the default, 1.
			switch(type)
			  { 
			  	case HYBRID:
			  		mapType = 4;
			    	break;
			    case SATELLITES:
				    mapType = 2;
			    	break;
			    default:
			    	mapType = 1;
			  }

			((c) googleMap).a(mapType);
		}
		catch(Throwable ex)
		{
			AppGlobals.logError(ex);
		}
	}
}
