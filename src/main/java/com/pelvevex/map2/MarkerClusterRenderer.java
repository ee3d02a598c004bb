/*
 * Renders clustered MapItem markers for the cluster manager that GoogleMapController builds with
 * the same map. Its one override fills each item's rendering options from the h options in the
 * item's tag, then hands off to the base renderer.
 */
package com.pelvevex.map2;

import android.content.Context;

import com.google.android.gms.maps.model.h;
import com.pelvevex.map.MapItem;

public class MarkerClusterRenderer extends com.google.maps.android.a.b.b<MapItem> {
	public MarkerClusterRenderer(Context context, com.google.android.gms.maps.c map,
			com.google.maps.android.a.c<MapItem> clusterManager) {
		super(context, map, clusterManager);
	}
    // Copies the marker options stored on the item onto the options used for rendering
    @Override protected void a(MapItem item, h markerOptions)
    {
    	// The copy runs before super.a, so the base renderer sees the item's own values. Items
    	// whose tag is not an h, including a null tag, reach super.a with the options unchanged.
    	if(item.tag instanceof h)
    	{
    		h itemOptions = (h)item.tag;
    		markerOptions.c(itemOptions.m());
    		markerOptions.a(itemOptions.f(), itemOptions.e());
    		markerOptions.a(itemOptions.g());
    		markerOptions.c(itemOptions.i());
    		markerOptions.a(itemOptions.d());
    		markerOptions.a(itemOptions.a());
    		markerOptions.b(itemOptions.j());
    		markerOptions.b(itemOptions.c());
    		markerOptions.a(itemOptions.b());
    		markerOptions.b(itemOptions.h());
    		markerOptions.a(itemOptions.n());
    	}

    	super.a(item, markerOptions);
    }
}
