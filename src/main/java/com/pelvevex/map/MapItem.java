/*
 * Base for anything placed on the map: each item belongs to one MapItemType layer and builds its
 * options object once, in the constructor, through createOptions. Subclasses supply the view,
 * icon, position and z-index, and MapController calls such as setItemPosition act on the item.
 * Equality and hashing use only layer and position, so two items on the same spot in the same
 * layer count as one.
 */
package com.pelvevex.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.teltevo.f.session.GeoPoint;
import com.google.maps.android.a.b_2;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.map.items.MapItemType;

public abstract class MapItem<T> implements b_2{

	private MapItemType layer;
	private T options;
	
	/**
	 * createOptions runs before any subclass field initializer or constructor body, so an override
	 * must not read subclass fields, which still hold their default values here.
	 */
	public MapItem( MapItemType layer ){
		this.layer = layer;
		this.options = createOptions();
	}
	
	/**
	 * Override to supply the view of this item
	 */
	public abstract View createView(Context context);
	/**
	 * Override to define marker options
	 */
	public abstract T createOptions();
	
	/**
	 * Get location in map coordinate system
	 */
	public abstract GeoPoint getPosition();

	/**
	 * Get the bitmap of the location marker
	 */
	public abstract Bitmap getIcon();
	
	@Override
	public String c(){
		return null;
	}
	
	@Override
	public boolean equals(Object other) {
		
		boolean ret = false;
		try{
			ret = ( other instanceof MapItem ) 
					&& ( (MapItem<?>)other ).layer == layer;
			if ( ret ){
				MapItem<?> that = (MapItem<?>) other;
				GeoPoint position1 = getPosition();
				GeoPoint position2 = that.getPosition();
				ret = position1 == position2 || ( position1 != null && position1.equals((position2) ) );
			}
			
		}catch (Throwable e) {
			AppGlobals.logError(e);
			ret = false;
		}
		return ret;
	}
	
	@Override
	public int hashCode() {
		// Starts from 159, adds the layer ordinal, multiplies by 53, then adds the position hash;
		// for ordinal 2 and a null position: (159 + 2) * 53 = 8533. Keep getPosition stable while
		// the item sits in a hash set.
		int ret = 53 + 106;
		ret += layer != null ? layer.ordinal(): 0;
		GeoPoint position = getPosition();
		ret *= 53;
		ret += position != null ? position.hashCode() : 0;
		return ret;
	}
	
	public GeoPoint getCachedPosition() {
		return AppGlobals.getInstance().getState().toMapPoint( getPosition() );
	}

	public float getAnchorU() {
		return 0.5f;
	}

	public float getAnchorV() {
		return 1;
	}

	public float getOpacity() {
		return layer.getOpacity(); 
	}
	
	public abstract int getZIndex();

	public void addTo(GeoPoint location, MapController mapController) {
		mapController.setItemPosition( this, location );
	}
	
	/**
	 * Hook called with the map controller; does nothing by default
	 */
	public void onAdd(MapController mapController) {
	}
	
	public void onRemove(MapController mapController) {
	}
	
	public MapItemType getLayer() {
		return layer;
	}
	
	public Object tag;

}
