/*
 * Callbacks through which a location manager reports fixes and blocked permission.
 */
package com.rentatro.location;

import com.teltevo.f.session.GeoPoint;

public interface LocationCallback {
    public void onPermissionDenied();
    public void onLocationUpdate(GeoPoint _currLocation);
}
