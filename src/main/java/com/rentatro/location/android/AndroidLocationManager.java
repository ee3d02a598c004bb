/*
 * Location source built on the platform LocationManager. initialize fetches the system service,
 * startUpdates registers this object for both GPS and network fixes, and each fix goes through
 * onLocationChanged into the base updateLocation. Its state is the service handle, which also
 * marks initialization, and a flag recording that updates were requested. release unregisters and
 * drops the handle, so a later start() initializes afresh.
 */
package com.rentatro.location.android;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.pelvevex.globals.AppGlobals;
import com.rentatro.location.BaseLocationManager;
import com.rentatro.location.LocationProvider;
import com.teltevo.config.Constants;

public class AndroidLocationManager extends BaseLocationManager implements LocationListener {

    private boolean updatesRequested = false;
    private LocationManager locationManager = null;

    public AndroidLocationManager() {
        super(LocationProvider.ANDROID);
    }

    @Override
    protected int initialize(Activity activity) {
        int nRet = 0;
        try {
            if (locationManager == null) {
                // Reads the inherited activity field rather than the parameter; start() passes
                // that same field.
                locationManager = (LocationManager) this.activity.getSystemService(Context.LOCATION_SERVICE);
            }
        } catch (Throwable t) {
            nRet = Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return nRet;
    }

    @Override
    public int release() {
        int nRet = 0;
        try {
            stopUpdates();
            // Dropping the handle makes isInitialized false, so the next start() fetches the
            // service again.
            locationManager = null;
        } catch (Throwable t) {
            nRet = Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return nRet;
    }

    @Override
    protected int startUpdates() {
        int nRet = 0;
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Zero minimum time and distance ask for every fix; both providers feed the
                    // same listener, so their fixes interleave and the latest one overwrites
                    // lastLocation.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, AndroidLocationManager.this);
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, AndroidLocationManager.this);
                }
            });
            // Set before the posted runnable runs, so isUpdating reports true even while
            // registration is still pending on the UI thread.
            updatesRequested = true;

        } catch (Throwable t) {
            nRet = Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return nRet;
    }

    @Override
    protected int stopUpdates() {
        int nRet = 0;
        try {
            if (locationManager != null) {
                locationManager.removeUpdates(this);
            }
            // Cleared even when no manager exists, so a later start() will request updates again.
            updatesRequested = false;
        } catch (Throwable t) {
            nRet = Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return nRet;
    }

    @Override
    public boolean isInitialized() {
        return (locationManager != null);
    }

    @Override
    protected boolean isUpdating() {
        return updatesRequested;
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            updateLocation(location);
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    @Override
    public void onStatusChanged(String provider, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }
}
