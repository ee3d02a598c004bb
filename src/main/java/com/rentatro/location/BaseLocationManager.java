/*
 * Shared driver for location sources: start() checks a fixed sequence of gates (an activity,
 * fine-location permission, high-accuracy mode) and only then lets the subclass initialize and
 * begin updates. Subclasses hand each fix to updateLocation, which keeps one reused GeoPoint and
 * forwards it to the LocationCallback. The host must route permission results to
 * onRequestPermissionsResult, which decides whether the next start() may ask again. Failures are
 * logged through AppGlobals, not thrown.
 */
package com.rentatro.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.teltevo.config.Constants;
import com.teltevo.f.session.GeoPoint;
import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;

public abstract class BaseLocationManager {

    private static final String TAG = "AQSLocationManager";

    protected LocationCallback listener;
    private LocationProvider provider;
    /**
     * True means the next requestLocationPermission call will show the system request; it is
     * cleared after asking and set again only when the result says a rationale may be shown.
     */
    private boolean permissionRequested = true;
    /**
     * Keeps the high-accuracy dialog from reappearing on consecutive start() calls while location
     * mode stays off; cleared once the mode check passes.
     */
    private boolean accuracyPromptShown;
    /**
     * A single instance is reused for every fix, so a listener that keeps the reference sees it
     * change on the next update.
     */
    protected GeoPoint lastLocation = null;
    protected Activity activity = null;

    public BaseLocationManager(LocationProvider provider) {
        this.provider = provider;
    }

    public final int attach(Activity activity, LocationCallback listener) {
        int nRet = 0;
        try {
            this.activity = activity;
            this.listener = listener;
        } catch (Throwable t) {
            nRet = Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return nRet;
    }

    public void start() {
        try {
            int nRet = 0;
            boolean permissionGranted = false;
            boolean locationEnabled = false;

            // Falls back to the global activity; status 40 skips every later step of start().
            if (activity == null) {
                activity = AppGlobals.getInstance().getActivity();
                if (activity == null) {
                    nRet = 40;
                }
            }

            // Check For Permissions
            if (nRet == 0) {
                // Check for Permissions
                permissionGranted = hasFineLocationPermission(activity);
                // Without permission this only asks (at most once per allowed round) and stops, so
                // start() must be called again after the grant.
                if (!permissionGranted) {
                    requestLocationPermission(activity);
                    // Skip the remaining checks until the permission is granted
                    nRet = 40;
                }
            }

            // Check for Accuracy Permission
            if (nRet == 0) {
                // Shows the dialog only when location is not in the accepted mode; updates are not
                // started in that case.
                locationEnabled = isLocationEnabled(activity);
                if (!locationEnabled) {
                    showHighAccuracyDialog();
                    accuracyPromptShown = true;
                } else {
                    accuracyPromptShown = false;
                }
            }


            // Create and Start Location Manager
            if (nRet == 0 && locationEnabled && permissionGranted) {
                // Initialization happens only until the subclass reports itself initialized, and
                // updates start only if not already running, so repeated start() calls are
                // harmless.
                if (!isInitialized()) {
                    initialize(activity);
                    AppGlobals.log(TAG + " Initialize " + provider.name() + ".");
                }

                if (!isUpdating()) {
                    AppGlobals.log(TAG + " start update location.");
                    nRet = startUpdates();
                }
            }

        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    public abstract int release();

    protected abstract int initialize(Activity activity);

    protected abstract int startUpdates();

    protected abstract int stopUpdates();

    public abstract boolean isInitialized();

    protected abstract boolean isUpdating();

    protected void updateLocation(Location location) {
        try {
            // Update valid geopoint
            if (lastLocation == null) {
                // The first fix creates the point; later fixes overwrite its fields in place.
                lastLocation = new GeoPoint(location.getLongitude(), location.getLatitude(), location.getAccuracy(), location.getTime());
            } else {
                lastLocation.m_nLatitude = location.getLatitude();
                lastLocation.m_nLongitude = location.getLongitude();
                lastLocation.m_nGPSAccuracy = location.getAccuracy();
                lastLocation.m_nGpsTimeOfSample = location.getTime();
            }

            if (listener != null) {
                listener.onLocationUpdate(lastLocation);
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    private boolean hasFineLocationPermission(Context context) {
        boolean bGrantedPermissions = false;
        try {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                bGrantedPermissions = true;
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }

        return bGrantedPermissions;
    }

    private void requestLocationPermission(Activity activity) {
        try {
            if (permissionRequested) {
                // Request code 84 must match the case handled in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 84);
                permissionRequested = false;
                AppGlobals.log(TAG + " ask for permissions.");
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String permissions[], int[] grantResults) {
        try {
            switch (requestCode) {
                case 84:
                    // An empty result array leaves all state unchanged.
                    if (grantResults.length > 0) {
                        //check permissions
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            AppGlobals.log(TAG + " Permissions confirmed.");
                            // Re-stores activity and listener only; updates begin after the next
                            // start() call.
                            attach(activity, listener);
                        } else {
                            AppGlobals.log(TAG + " Permissions denied.");
                            // When this returns false, the listener is told and automatic requests
                            // stay off. Otherwise the next start() may request again.
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                                //thank you for rejecting
                                AppGlobals.log(TAG + " Permissions are blocked.");
                                if (listener != null) {
                                    listener.onPermissionDenied();
                                }
                                // Permission is blocked, so automatic requests stay off for this
                                // instance.
                                permissionRequested = false;
                            } else {
                                // A rationale may be shown, so the next start() is allowed to ask
                                // again.
                                permissionRequested = true;
                            }
                        }
                        return;
                    }
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }


    private boolean isLocationEnabled(Context context) {
        boolean bEnabled = false;
        try {
            // On API 19 and later only high-accuracy mode counts as enabled; battery-saving or
            // device-only modes give false. Earlier versions accept any non-empty
            // allowed-providers list. Any exception gives false.
            if (Build.VERSION.SDK_INT >= 19) {
                int mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                bEnabled = (mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
            } else {
                String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                bEnabled = !TextUtils.isEmpty(locationProviders);
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }

        return bEnabled;
    }

    private void showHighAccuracyDialog() {
        if (!accuracyPromptShown) {
            AppGlobals.log(TAG + " ask for High Accuracy detection.");
            // The dialog is built on the UI thread because start() may be called from another
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(activity).setTitle(R.string.location_permission_dialog_title)
                            .setMessage(R.string.location_permission_dialog_message)
                            .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                    // Opens system location settings; the outcome is not observed,
                                    // so start() must run again after the user returns.
                                    final Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    activity.startActivity(settingsIntent);
                                }
                            })
                            .setNegativeButton(R.string.close, null)
                            .show();
                }
            });
        }
    }

}
