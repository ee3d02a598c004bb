/*
 * Map display modes, each tied to an R.id resource, so that a menu or view choice can be turned
 * back into a mode.
 */
package com.pelvevex.map;

import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;

public enum MapType {
	NORMAL( R.id.mapTypeNormal ),
	HYBRID( R.id.mapTypeHybrid ),
	SATELLITES( R.id.mapTypeSatellites ),
	;

	private int resourceId;

	private MapType( int layerId ){
		this.resourceId = layerId;
	}
	
	public int getResourceId() {
		return resourceId;
	}
	
	/**
	 * Scans every value without stopping early, so the last match wins; an unmatched id or any
	 * failure yields NORMAL.
	 */
	public static MapType fromResourceId( int resourceId ){
		MapType ret = MapType.NORMAL;
		try {
			for ( MapType value : values() ){
				ret = value.resourceId == resourceId ? value : ret;
			}
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
		return ret;
	}
}
