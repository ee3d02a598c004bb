// Stand-in for Google Play services' FusedLocationProviderApi. There is no fused provider here:
// a(client, request, listener) = requestLocationUpdates registers a listener on Android's
// LocationManager (GPS for high accuracy, else the network provider) at the request's interval,
// on the main looper, and hands each fix to the app's listener. The client's disconnect removes it.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.f;

public final class FusedLocationProviderApi {

    public void a(f client, LocationRequest request, final d listener) {
        if (!client.j()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.a(location);
            }
        };
        client.getLocationManager().requestLocationUpdates(provider, request.getInterval(), 0f,
                forward, Looper.getMainLooper());
        client.addLocationListener(forward);
    }
}
