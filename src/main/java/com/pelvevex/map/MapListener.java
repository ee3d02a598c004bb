/*
 * Callbacks a MapController sends back to its user: readiness, clicks, camera moves and item
 * events.
 */
package com.pelvevex.map;

import com.teltevo.f.session.GeoPoint;

public interface MapListener {

	void onMapReady();

	void onMapClick(GeoPoint point);

	void onCameraMove(GeoPoint target);

	<T> boolean onItemClick(MapItem<T> item2);

	<T> void onItemSelected(MapItem<T> mapItem);

}
