/*
 * Location source built on a client object of type f. initialize stores the activity, builds the
 * client once with this object registered as both f.b and f.c, builds a LocationRequest once, and
 * calls e() on the client when both j() and k() are false. startUpdates posts the registration
 * call to the UI thread only when j() is true and no request is outstanding. Each fix arriving in
 * a(Location) goes to the base updateLocation. The client handle marks initialization, and a flag
 * records that updates were requested.
 */
package com.rentatro.location.google;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.f;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.d;
import com.google.android.gms.location.e;
import com.pelvevex.globals.AppGlobals;
import com.rentatro.location.BaseLocationManager;
import com.rentatro.location.LocationProvider;
import com.teltevo.config.Constants;

public class GoogleLocationManager extends BaseLocationManager implements f.b, f.c, d {

    private boolean updatesRequested = false;
    private f apiClient = null;
    private LocationRequest locationRequest = null;
    /**
     * The activity passed to initialize, kept for the UI-thread post in startUpdates.
     */
    private Activity activity2;

    public GoogleLocationManager() {
        super(LocationProvider.GOOGLE);
    }

    @Override
    protected int initialize(Activity activity) {
        int nRet = 0;
        try {
            activity2 = activity;
            if (apiClient == null) {
                apiClient = new f.a(activity)
                        .a(e.a, new Scope[0])
                        .a((f.b) this)
                        .a((f.c) this)
                        .b();
            }

            if (locationRequest == null) {
                // Built only once and reused across later start() calls.
                locationRequest = LocationRequest.a();
                locationRequest.a(100);
                locationRequest.a(5000L);
                locationRequest.b(1000L);
            }

            // e() is called only when j() and k() both return false.
            if (!apiClient.j()) {
                if (!apiClient.k()) {
                    apiClient.e();
                }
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
            if (apiClient != null) {
                // Unregisters this object from the client before g() is called on it; nulling the
                // handle afterwards makes isInitialized false, so the next start() builds a new
                // client.
                apiClient.b(this);
                apiClient.a((f.b) this);
                apiClient.g();
                apiClient = null;
            }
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
            // If j() is false nothing is posted and the flag stays false, so a later start() tries
            // again; 0 is returned either way.
            if (apiClient.j() && !updatesRequested) {
                activity2.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d("@@@ KORVEN @@@", "requestLocationUpdates");
                            e.b.a(apiClient, locationRequest, GoogleLocationManager.this);
                        } catch (Throwable t) {
                            AppGlobals.logError(t);
                        }
                    }
                });
                // Set before the runnable runs; an exception inside the runnable is only logged
                // and does not clear the flag.
                updatesRequested = true;
            }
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
            // Only clears the flag; no call is made on the client.
            updatesRequested = false;
        } catch (Throwable t) {
            nRet = Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return nRet;
    }

    @Override
    public boolean isInitialized() {
        return (apiClient != null);
    }

    @Override
    protected boolean isUpdating() {
        return updatesRequested;
    }

    @Override
    public void a(Location location) {
        try {
            updateLocation(location);
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    @Override
    public void a(Bundle bundle) {

    }

    @Override
    public void a(com.google.android.gms.common.a_2 result) {

    }

    @Override
    public void a(int i) {

    }
}
