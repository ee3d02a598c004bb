/*
 * Adapts the map manager base class to the com.a.a.b map library. Each inherited hook takes and
 * returns plain Object; this class casts the arguments to the library's concrete types and
 * forwards them to a small typed protected method, which a subclass can override one at a time.
 * initMap reads the map from the view and registers this object for the five listener interfaces
 * it implements, and those callbacks forward to the base class handlers. Clustering is turned off.
 * Most public camera and map-type operations catch any Throwable, log it and fall back to a
 * default.
 */
package com.pelvevex.map.google;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import com.teltevo.map.a;
import com.teltevo.map.b;
import com.teltevo.map.d;
import com.teltevo.map.e;
import com.teltevo.map.f;
import com.teltevo.map.h;
import com.teltevo.map.i;
import com.teltevo.map.k;
import com.teltevo.map.l;
import com.a.a.b.a_2;
import com.a.a.b.g;
import com.teltevo.f.session.GeoPoint;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.map.BaseMapManager;
import com.pelvevex.map.MapItem;
import com.pelvevex.map.MapType;

import java.util.Collection;
import java.util.Set;

public class GoogleMapView extends BaseMapManager implements
		a_2.b, a_2.d, a_2.e, a_2.j, a_2.k {

	@Override
	protected void initMap(Context context) {
		com.a.a.b.h.a(context);
		// googleMap must be assigned before registerListeners, because registerListeners casts
		// that field.
		googleMap = ( (g) mapView ).getMap();
		registerListeners();
	}

	private void registerListeners() {

		// If one registration throws, the error is logged and the registrations after it are
		// skipped, so some callbacks may then never arrive.
		try {
			((a_2) googleMap).a((a_2.j) this);
			((a_2) googleMap).a((a_2.e) this);
			((a_2) googleMap).a((a_2.b) this);
			((a_2) googleMap).a((a_2.d) this);
			((a_2) googleMap).a((a_2.k) this);
			((a_2) googleMap).c().a(false);
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}

	@Override
	protected View createMapView( Context context ){
		return createMapViewWith(context);
	}

	protected g createMapViewWith( Context context ){
		return new g(context);
	}

	/**
	 * Each lifecycle hook reaches one call on the view through a protected helper: onMapStart
	 * reaches c() through resumeMapView, onMapResume reaches a() through pauseMapView, and
	 * onMapPause reaches b() through stopMapView. Overriding a helper changes the hook paired with
	 * it.
	 */
	@Override
	protected void onMapStart(View mapView2) {
		resumeMapView( (g) mapView2);
	}

	@Override
	protected void onMapResume(View mapView2) {
		pauseMapView( (g) mapView2);
	}

	@Override
	protected void onMapPause(View mapView2) {
		stopMapView( (g) mapView2);
	}

	/**
	 * Passes the bundle through restoreMapView to the view's a(Bundle), so overriding
	 * restoreMapView also changes how state is saved.
	 */
	@Override
	protected void saveMapState(View mapView2, Bundle icicle) {
		restoreMapView( (g) mapView2, icicle );
	}

	protected void restoreMapView( g mapView, Bundle icicle ){
		mapView.a(icicle);
	}

	protected void resumeMapView( g mapView ){
		mapView.c();
	}

	protected void pauseMapView( g mapView ){
		mapView.a();
	}

	protected void stopMapView( g mapView ){
		mapView.b();
	}


	@Override
	protected void onMapCreate( View mapView2 ){
		createLayer( (g) mapView2 );
	}

	/**
	 * Converts a screen pixel point: the object returned by the map's d() maps p to an f, and
	 * fromGoogleLatLng turns that f into a GeoPoint. Returns null if any step throws, including
	 * when googleMap is still null.
	 */
	@Override
	public GeoPoint toLatLng(Point p) {
		GeoPoint ret = null;
		try{
			ret = fromGoogleLatLng(((a_2) googleMap).d().a(p));
		}catch (Throwable e) {
			AppGlobals.logError(e);
		}
		return ret;
	}
	protected void createLayer(g mapView) {
		mapView.d();
	}
	/**
	 * Passes f's b as the first GeoPoint constructor argument and a as the second;
	 * toLatLng(GeoPoint) is the reverse conversion, so change the two together.
	 */
	protected GeoPoint fromGoogleLatLng(final f point) {
		return new GeoPoint( point.b, point.a);
	}


	/**
	 * The static type GeoPoint selects toLatLng(GeoPoint) rather than the Point overload, so the
	 * result is an f, not a GeoPoint.
	 */
	protected Object setCircleCenter(GeoPoint position) {
		return toLatLng(position);
	}
	@Override
	public View a(h marker) {
		return super.getInfoWindow(marker);
	}
	/**
	 * The cluster hooks are empty here, consistent with createClusterManager returning null and
	 * isClusteringEnabled returning false.
	 */
	@Override
	protected void addItemToCluster(Object item, MapItem mapItem) {
	}
	@Override
	protected void removeFromCluster(Object item, MapItem mapItem) {
	}
	@Override
	protected void clearClusters(Object renderer) {
	}

	protected void onMarkerUpdate(Object marker, h markerState) {
	}

	/**
	 * Forwards to onMarkerUpdate, which is empty, so this has no effect unless a subclass
	 * overrides onMarkerUpdate; setClusterItemIcon works the same way with setItemIcon.
	 */
	@Override
	protected void removeMarkerFromCluster(Object marker, Object markerState) {
		onMarkerUpdate(marker, (h) markerState);
	}

	protected void setItemIcon(Object item, MapItem mapItem,
			a descriptor) {
	}

	@Override
	protected void setClusterItemIcon(Object item, MapItem mapItem,
			Object descriptor) {
		setItemIcon(item, mapItem, (a) descriptor);
	}

	/**
	 * The casts in these Object-typed hooks select the typed overload of the same name. Without a
	 * cast, the call would resolve back to the hook itself and recurse until the stack overflows.
	 */
	@Override
	protected void setMarkerVisible(Object marker, boolean visible) {
		setMarkerVisible( (h)marker, visible);
	}

	@Override
	protected void renderClusters(Object cluster) {
	}

	/**
	 * createMarkerOptions goes through here, so every marker starts from a fresh i; override this
	 * method to change the default marker options.
	 */
	protected i clearSelection() {
		return new i();
	}

	/**
	 * createPolylineOptions goes through here, so every polyline starts from a fresh l.
	 */
	protected l createPolylineOptions2() {
		return new l();
	}

	/**
	 * createCircleOptions goes through here, so every circle starts from a fresh e.
	 */
	protected e createTileOptions() {
		return new e();
	}

	@Override
	protected Object createClusterManager() {
		return null;
	}

	@Override
	protected void setClusterSetVisible(Object cluster, Set set, boolean visible) {}

	/**
	 * Forwards to setTileOverlayVisible, which is empty, so clickability has no effect unless a
	 * subclass overrides it.
	 */
	@Override
	protected void setPolylineClickable(Object overlay, boolean clickable) {
		setTileOverlayVisible( (k)overlay, clickable);
	}
	
	protected void setTileOverlayVisible(k overlay, boolean visible) {
	}

	@Override
	protected void setPolylineVisible(Object overlay, boolean visible) {
		((k) overlay).a(visible);
	}

	@Override
	protected Object createHueIcon(MarkerHue markerHue ){
		return toMarkerColor(markerHue);
	}

	/**
	 * Converts the position with toLatLng(GeoPoint) inside setMapTypePosition before calling the
	 * circle's a.
	 */
	@Override
	protected void setCircleCenter(Object circle, GeoPoint position) {
		setMapTypePosition( (d)circle, position );
	}

	@Override
	protected void addPolylinePoints(Object options, Collection set) {
		setPolylinePoints((l) options, set);
	}

	@Override
	protected void addPolylinePoint(Object options, Object obj) {
		addPolylinePoint((l) options, (f) obj);
	}

	/**
	 * The float given here reaches the options' a(float) through toPolylineAlpha; setMarkerZIndex
	 * follows the same path through toMarkerAlpha.
	 */
	@Override
	protected Object setPolylineZIndex(float alpha, Object argsObject) {
		return toPolylineAlpha(alpha, (l)argsObject);
	}

	@Override
	protected Object setPolylineWidth(float width, Object object) {
		return toPolylineWidth(width, (l)object);
	}

	@Override
	protected Object setMarkerZIndex(float alpha, Object object) {
		return toMarkerAlpha(alpha, (i)object);
	}

	@Override
	protected Object setPolylineColor(int arg, Object object) {
		return toPolylineColor(arg, (l)object);
	}

	@Override
	protected void setMarkerBitmap(Object marker, Object bitmap) {
		setMarkerIcon( (h)marker, (a) bitmap);
	}

	@Override
	protected Object setMarkerIcon(Object resolution, Object object) {
		return toMarkerIcon( (a) resolution, (i)object);
	}

	@Override
	protected Object createIconFromResource(int resource) {
		return toBitmapIconFromResource(resource);
	}

	/**
	 * Calls the map's a(e) through toCameraUpdate and returns the resulting d; removeCircle,
	 * setCircleRadius and setCircleCenter later receive that d.
	 */
	@Override
	protected Object addCircleToMap(Object googleMap, Object object) {
		return toCameraUpdate((a_2) googleMap, (e)object);
	}

	/**
	 * The returned h is the marker object that later hooks such as setMarkerBitmap, showInfoWindow
	 * and removeMarker cast back to h.
	 */
	@Override
	protected Object addMarker(Object map, Object options) {
		return addMarker((a_2) map, (i) options);
	}

	@Override
	protected Object addPolyline(Object map, Object options) {
		return addPolyline((a_2) map, (l) options);
	}

	@Override
	protected Object createBitmapIcon(Bitmap bitmap) {
		return toBitmapIcon(bitmap);
	}

	@Override
	protected Object setCircleLatLng(Object position, Object object) {
		return toGoogleLatLng((f) position, (e)object);
	}

	/**
	 * The meters value travels through zoomCameraUpdate, is widened to double there, and ends up
	 * in e's a(double).
	 */
	@Override
	protected Object setCircleWidth(float meters, Object object) {
		return zoomCameraUpdate(meters, (e)object);
	}

	@Override
	protected void setCircleRadius(Object circle, float radius) {
		setCircleRadius( (d)circle, radius);
	}

	@Override
	protected void setMarkerPosition(Object marker, GeoPoint positionD) {
		setMarkerPosition( (h)marker, positionD );
	}

	@Override
	protected GeoPoint toGeoPoint(Object result) {
		return fromGoogleLatLng( (f) result);
	}

	@Override
	protected Object setMarkerAnchor(float anchorU, float anchorV, Object object) {
		return toMarkerOffset( anchorU, anchorV, (i)object );
	}

	@Override
	protected Object setMarkerLatLng(Object position, Object object) {
		return toMarkerPosition( (f) position, (i)object );
	}

	@Override
	protected Object setMarkerTitle(String title, Object object) {
		return toMarkerTitle( title, (i)object );
	}

	@Override
	protected void hideInfoWindow(Object marker) {
		hideInfoWindow( (h) marker );
	}

	@Override
	protected void showInfoWindow(Object marker) {
		showInfoWindow( (h) marker );
	}

	@Override
	protected void removeMarker(Object marker) {
		removeMarker( (h) marker );
	}

	@Override
	protected Object getMarkerPosition(Object marker) {
		return getMarkerPosition( (h) marker );
	}

	@Override
	protected void removePolyline(Object overlay) {
		removeTileOverlay( (k) overlay );
	}

	@Override
	protected Collection getPolylineLatLngs(Object polyline) {
		return getPolylinePoints( (k) polyline );
	}

	@Override
	public View b(h marker) {
		return super.getInfoWindowContents(marker);
	}

	/**
	 * Only HUE_YELLOW gets an argument to b.a; every other hue gets the no-argument result.
	 */
	protected a toMarkerColor(MarkerHue markerHue) {
		a ret;
		switch (markerHue) {
		case HUE_YELLOW:
			ret = b.a(60.0F);
			break;

		default:
			ret = b.a();
			break;
		}
		return ret;
	}

	protected void hideInfoWindow(h marker) {
		marker.b();
	}

	/**
	 * Marker clicks go to the base onMarkerClick, and its return value is passed straight back to
	 * the library.
	 */
	@Override
	public boolean d(h marker) {
		return super.onMarkerClick( marker );
	}

	@Override
	public void a(f point) {
		super.onMapClick( point );
	}

	@Override
	public void c(h marker) {
		super.onMarkerInfoClick( marker );
	}

	/**
	 * Marker drag start, drag and end, as in GoogleMapController: the location marker's drag start
	 * cancels the pending placement and its drag end places it.
	 */
	@Override
	public void e(h marker) {
		super.onLocationMarkerClick( marker );
	}

	@Override
	public void f(h marker) {
		super.onMarkerDragStart( marker );
	}

	@Override
	public void g(h marker) {
		super.onMarkerDrag( marker );
	}

	protected void showInfoWindow(h marker) {
		marker.c();
	}

	protected void removeMarker(h marker) {
		marker.d();
	}

	protected f getMarkerPosition(h marker) {
		return marker.a();
	}

	protected a toBitmapIcon( Bitmap icon ){
		return b.a(icon);
	}

	protected a toBitmapIconFromResource( int resource ){
		return b.a( resource );
	}

	protected i toMarkerIcon( a icon, i options ){
		return options.a( icon );
	}

	protected i toMarkerPosition( f position, i options ){
		return options.a( position );
	}

	protected f toLatLng( GeoPoint position ){
		return new f( position.m_nLatitude, position.m_nLongitude);
	}

	protected i toMarkerTitle( String title, i options ){
		return options.a( title );
	}

	protected i toMarkerDraggable( boolean isDraggable, i options ){
		return options.a( isDraggable );
	}

	@Override
	protected Object setMarkerDraggable( boolean isDraggable, Object object ){
		return toMarkerDraggable( isDraggable, (i)object );
	}

	@Override
	protected Object setMarkerVisibility( boolean isVisible, Object object ){
		return toMarkerVisible( isVisible, (i)object );
	}

	@Override
	protected Object createMarkerOptions(){
		return clearSelection();
	}

	@Override
	protected Object createPolylineOptions(){
		return createPolylineOptions2();
	}

	@Override
	protected Object createCircleOptions(){
		return createTileOptions();
	}

	protected i toMarkerVisible(boolean isVisible, i options) {
		return options.b(isVisible);
	}

	protected i toMarkerAlpha( float alpha, i options ){
		return options.a( alpha );
	}

	protected i toMarkerOffset( float anchorU, float anchorV, i options ){
		return options.a( anchorU, anchorV );
	}

	protected h addMarker( a_2 map, i options ){
		return map.a( options );
	}

	protected k addPolyline( a_2 map, l options ){
		return map.a( options );
	}

	protected l toPolylineAlpha( float alpha, l options ){
		return options.a(alpha);
	}

	protected l toPolylineWidth( float width, l options ){
		return options.b(width);
	}

	protected l toPolylineColor( int color, l options ){
		return options.a(color);
	}

	protected d toCameraUpdate( a_2 googleMap, e options ){
		return googleMap.a( options);
	}

	/**
	 * The color passes through scrollCameraUpdate into e's a(int).
	 */
	@Override
	protected Object setCircleColor(int color, Object object) {
		return scrollCameraUpdate( color, (e)object );
	}

	protected e scrollCameraUpdate( int color, e options) {
		return options.a(color);
	}

	protected e zoomCameraUpdate( float radius, e options) {
		return options.a((double)radius);
	}

	protected e toGoogleLatLng(f position, e options) {
		return options.a(position);
	}

	protected void setMapTypePosition(d circle, GeoPoint position) {
		circle.a(toLatLng(position) );
	}

	/**
	 * The cast to d selects setMapType(d), which calls the circle's a(), rather than
	 * setMapType(MapType) or this method itself.
	 */
	@Override
	protected void removeCircle(Object circle) {
		setMapType( (d)circle );
	}

	protected void setMapType(d circle) {
		circle.a();
	}

	protected void setCircleRadius(d circle, float radius) {
		circle.a( radius );
	}

	protected void setMarkerIcon(h marker, a icon) {
		marker.a(icon);
	}
	
	protected void setMarkerPosition(h marker, GeoPoint location) {
		marker.a(toLatLng(location));
	}
	
	protected void setMarkerVisible(h marker, boolean visible) {
		marker.a(visible);
	}

	protected void removeTileOverlay(k overlay) {
		overlay.a();
	}

	protected Collection<f> getPolylinePoints(k polyline) {
		return polyline.b();
	}

	protected void addPolylinePoint(l options, f point) {
		options.a(point);
	}

	protected void setPolylinePoints(l options, Collection<f> points) {
		options.a(points);
	}

	/**
	 * Builds f from latitude and then longitude, as toLatLng(GeoPoint) does. Any Throwable, such
	 * as one from a null position, is logged and not rethrown.
	 */
	@Override
	public void zoomTo(GeoPoint position, float zoom) {
		try{
			((a_2) googleMap).a(com.a.a.b.e.a(
					new f( position.m_nLatitude, position.m_nLongitude), zoom ));
		}catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}

	@Override
	public void scrollBy(float dx, float dy) {
		try{
			( (a_2) googleMap).a(com.a.a.b.e.a(dx, dy));
		}catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}

	/**
	 * HYBRID and SATELLITES both send 2, and NORMAL sends 1.
	 */
	@Override
	public void setMapType(MapType type) {
		try{
			int mapType;
			switch (type) {
			case HYBRID:
			case SATELLITES:
				mapType = 2;
				break;

			default:
				mapType = 1;
				break;
			}
			((a_2) googleMap).a(mapType);
		}catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}

	@Override
	public boolean isClusteringEnabled() {
		return false;
	}

	/**
	 * Only code 2 maps back to SATELLITES, so after setMapType(HYBRID) this returns SATELLITES.
	 * Any other code, or a failure, gives NORMAL.
	 */
	@Override
	public MapType getMapType() {
		MapType ret = MapType.NORMAL;
		try{
			switch (((a_2) googleMap).b()) {
			case 2:
				ret = MapType.SATELLITES;
				break;

			default:
				ret = MapType.NORMAL;
				break;
			}
		}catch (Throwable e) {
			AppGlobals.logError(e);
		}
		return ret;
	}

	@Override
	public void zoomIn() {
		try{
			((a_2) googleMap).a(com.a.a.b.e.a());
		}catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}

	@Override
	public void zoomOut() {
		try{
			((a_2) googleMap).a(com.a.a.b.e.b());
		}catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}

	/**
	 * Unlike the other camera calls, this one has no try block, so a null googleMap raises a
	 * NullPointerException to the caller.
	 */
	@Override
	public float getZoom() {
		return ((a_2)googleMap).a().b;
	}

	/**
	 * Padding is ignored in this class.
	 */
	@Override
	public void setPadding(int left, int top, int right, int bottom) {}

}
