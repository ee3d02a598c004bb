/*
 * Builds a bare Robolectric activity, grants fine-location permission and sets high-accuracy
 * location mode. It then attaches a GoogleLocationManager whose callback copies each update, and
 * starts it. A GPS fix simulated on the shadow LocationManager must reach that callback with its
 * latitude, longitude and accuracy unchanged.
 */
package com.rentatro.location.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.rentatro.location.LocationCallback;
import com.teltevo.f.session.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The default (Google) location source passes the device's fixes on to the app. */
@RunWith(RobolectricTestRunner.class)
public class GoogleLocationManagerTest {

	@Test
	public void fixOfTheDeviceReachesTheCallback() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE,
				Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
		// A one-element array lets the anonymous callback store a result that the test method can
		// read afterwards.
		final GeoPoint[] received = new GeoPoint[1];
		GoogleLocationManager manager = new GoogleLocationManager();
		manager.attach(activity, new LocationCallback() {
			// Left empty because the permission is granted above.
			public void onPermissionDenied() {}
			public void onLocationUpdate(GeoPoint location) {
				// The point is copied, so the assertions read the values as delivered even if the
				// passed object changes later.
				received[0] = new GeoPoint(location);
			}
		});
		manager.start();
		// Runs whatever start queued on the main looper before the fix is sent.
		shadowOf(Looper.getMainLooper()).idle();

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(32.08);
		fix.setLongitude(34.78);
		fix.setAccuracy(5f);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The update is checked only after the looper has run anything the fix queued.
		shadowOf(Looper.getMainLooper()).idle();

		assertNotNull(received[0]);
		// A tolerance of 1e-9 allows only floating-point rounding, not a changed coordinate.
		assertEquals(32.08, received[0].m_nLatitude, 1e-9);
		assertEquals(34.78, received[0].m_nLongitude, 1e-9);
		assertEquals(5f, received[0].m_nGPSAccuracy, 1e-6);
	}
}
