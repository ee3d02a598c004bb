/*
 * Drives MainActivity's map screen through a proxy AppState and checks what appears on the map:
 * the own-position marker and accuracy circle, zone pipes drawn and cleared by the fixed-layer
 * button, the layer and alert-status filters of the layers manager, and a two-point distance
 * measurement. The proxy returns m_tCurrent as the position and hands points through unchanged. On
 * submitPoint it pushes m_tZone into the activity, so each test fills m_tZone before clicking the
 * fixed-layer button. start sets the state, builds the activity and runs the looper before
 * fetching the map, and clearGlobals resets the globals after each test.
 */
package com.pelvevex.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.maps.c;
import com.google.android.gms.maps.d;
import com.google.android.gms.maps.model.g;
import com.google.android.gms.maps.model.j;
import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.AppState;
import com.pelvevex.globals.MainActivity;
import com.pelvevex.globals.enums.DistanceUnit;
import com.pelvevex.globals.enums.TestMode;
import com.teltevo.config.SampleEnums;
import com.teltevo.f.model.Leak;
import com.teltevo.f.model.PipeLine;
import com.teltevo.f.model.Sensor;
import com.teltevo.f.model.Sop;
import com.teltevo.f.model.Zone;
import com.teltevo.f.session.GeoPoint;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The map screen's jobs on the Google map stand-in, with a logged-in state in IDLE mode whose map
 * coordinates are WGS84 and whose server answer to a zone request is the zone below.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreenJobsTest {

	/**
	 * The proxy reads this on every getCurrentPoint, so a test feeds a new fix by reassigning the
	 * field and running the looper.
	 */
	private GeoPoint m_tCurrent = new GeoPoint(34.78, 32.08, 5f, 0);
	private Zone m_tZone;
	private MainActivity m_tActivity;

	private AppState state() {
		return (AppState) Proxy.newProxyInstance(AppState.class.getClassLoader(), new Class<?>[] {AppState.class},
				(proxy, method, args) -> {
					switch (method.getName()) {
						case "isInitialized":
						case "isEulaAccepted":
							return true;
						case "getTestMode":
							return TestMode.IDLE;
						case "getMapImplementation":
							return com.pelvevex.globals.enums.MapType.GoogleMap;
						// Returning the argument makes map and state coordinates identical, so
						// markers and lines carry the exact values put into the zone and
						// GeoPoints.
						case "toMapPoint":
						case "fromMapPoint":
							return args[0];
						case "getCurrentPoint":
							return m_tCurrent;
						case "getCorrelationState":
							// The first constant is used, so nothing here depends on a constant's
							// name.
							return SampleEnums.CorrelationState.values()[0];
						case "getDistanceUnit":
							return DistanceUnit.METER;
						// The proxy calls updateZone on the activity at once with whatever m_tZone
						// holds at that moment, which is null if the test has set none.
						case "submitPoint":
							// What the server stand-in answers, handed on as CWorker.onFixedInfo does.
							m_tActivity.updateZone(m_tZone);
							return 0;
						case "getVelocity":
							return new com.teltevo.velocity.PipeDiameterVelocity();
						case "getNoiseMode":
							return com.teltevo.filter.NoiseMode.values()[0];
						case "hashCode":
							return System.identityHashCode(proxy);
						case "equals":
							return proxy == args[0];
						default:
							// Methods not listed get a zero primitive or null; without the equals
							// case the proxy would be unequal even to itself.
							Class<?> type = method.getReturnType();
							if (type == boolean.class) return false;
							if (type == int.class) return 0;
							if (type == long.class) return 0L;
							if (type == float.class) return 0f;
							if (type == double.class) return 0d;
							return null;
					}
				});
	}

	private static void tick() {
		// Advances the paused main looper 300 ms in three steps, running all work due in each one.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		}
	}

	/** Starts the map screen and returns the map its view holds. */
	private c start() {
		AppGlobals.getInstance().setState(state());
		// setup() creates, starts and resumes the activity, and tick then lets posted map work run
		// before the map is fetched.
		m_tActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		tick();
		final c[] map = new c[1];
		((d) ((ViewGroup) m_tActivity.findViewById(R.id.mapView)).getChildAt(0)).a(ready -> map[0] = ready);
		// map[0] is read right after the callback is registered, so start relies on that callback
		// having run during the registering call.
		return map[0];
	}

	@After
	public void clearGlobals() {
		AppGlobals.getInstance().setState(null);
		AppGlobals.getInstance().setActivity(null);
	}

	@Test
	public void locationFixMovesOwnPositionMarker() {
		c map = start();
		// Before any zone is loaded, the own-position marker is the only marker.
		assertEquals(1, map.getMarkers().size());
		assertEquals(32.08, map.getMarkers().get(0).b().a, 1e-9);

		m_tCurrent = new GeoPoint(34.79, 32.09, 12f, 0);
		// Only m_tCurrent changes here, so the marker and circle follow the position the screen
		// reads from the state; the radius of 12 is the GeoPoint's third argument.
		tick();
		g marker = map.getMarkers().get(0);
		assertEquals(32.09, marker.b().a, 1e-9);
		assertEquals(34.79, marker.b().b, 1e-9);
		assertEquals(32.09, map.getCircles().get(0).getCenter().a, 1e-9);
		assertEquals(12.0, map.getCircles().get(0).getRadius(), 1e-6);
	}

	@Test
	public void fixedLayerDrawsZonePipesAndAgainClears() {
		c map = start();
		m_tZone = new Zone(new GeoPoint(34.78, 32.08));
		m_tZone.m_caPipeLine.addAll(Arrays.asList(pipe(34.780, 34.781, 8), pipe(34.781, 34.782, 4)));
		m_tZone.m_caSOP = new ArrayList<Sop>();
		m_tZone.m_caSensors = new ArrayList<Sensor>();
		// The empty Leak adds no polyline; only the two pipes count toward the size of 2.
		m_tZone.m_caLeak.add(new Leak());

		m_tActivity.findViewById(R.id.imageViewFixLayer).performClick();
		tick();
		assertEquals(2, map.getPolylines().size());
		// The wider line is taken to be the 8-inch pipe, so its first point must be the 34.780
		// end.
		j wide = map.getPolylines().get(0).getWidth() > map.getPolylines().get(1).getWidth()
				? map.getPolylines().get(0) : map.getPolylines().get(1);
		assertEquals(34.780, wide.b().get(0).b, 1e-9);

		// A second click on the same button clears the layer and removes every polyline.
		m_tActivity.findViewById(R.id.imageViewFixLayer).performClick();
		tick();
		assertTrue(map.getPolylines().isEmpty());
	}

	@Test
	public void layersManagerCheckboxesHideAndShowLayers() {
		c map = start();
		m_tZone = new Zone(new GeoPoint(34.78, 32.08));
		m_tZone.m_caPipeLine.add(pipe(34.780, 34.781, 8));
		m_tZone.m_caSOP = new ArrayList<Sop>();
		m_tZone.m_caSensors = new ArrayList<Sensor>();
		Leak leak = new Leak();
		leak.m_nLatitude = 32.0801;
		leak.m_nLongitude = 34.7805;
		m_tZone.m_caLeak.add(leak);
		m_tActivity.findViewById(R.id.imageViewFixLayer).performClick();
		m_tActivity.findViewById(R.id.buttonLayersManager).performClick();
		tick();

		Dialog dialog = ShadowDialog.getLatestDialog();
		// Each layer row reuses the same checkbox id, so the row is found first and its checkbox
		// looked up inside it.
		CheckBox pipes = (CheckBox) dialog.findViewById(R.id.layersManagerLayerPipes).findViewById(R.id.layersManagerFilterCheckBox);
		CheckBox alerts = (CheckBox) dialog.findViewById(R.id.layersManagerLayerAlerts).findViewById(R.id.layersManagerFilterCheckBox);
		assertTrue(pipes.isChecked());
		pipes.performClick();
		alerts.performClick();
		// No looper step follows the clicks, so unchecking the pipes box hides the polyline
		// synchronously.
		assertFalse(map.getPolylines().get(0).isVisible());
		g leakMarker = null;
		for (g marker : map.getMarkers()) {
			// Exact double equality holds because the identity toMapPoint passes the leak's
			// latitude through unchanged.
			if (marker.b().a == 32.0801) {
				leakMarker = marker;
			}
		}
		// A NullPointerException here would mean no marker sat at 32.0801.
		assertFalse(leakMarker.isVisible());

		pipes.performClick();
		assertTrue(map.getPolylines().get(0).isVisible());
	}

	@Test
	public void measuringTwoPointsGivesTheirDistance() {
		c map = start();
		m_tActivity.findViewById(R.id.imageViewDistanceMeasurement).performClick();
		tick();
		m_tActivity.findViewById(R.id.imageViewDistMeasureSight).performClick();
		// The map is changed between the two sight clicks; the later check that the distance is
		// above zero shows the two points differ.
		map.a(com.google.android.gms.maps.b.a(0f, 300f));
		m_tActivity.findViewById(R.id.imageViewDistMeasureSight).performClick();
		tick();

		assertEquals(1, map.getPolylines().size());
		j line = map.getPolylines().get(0);
		double meters = GeoPoint.distFrom(line.b().get(0).a, line.b().get(0).b, line.b().get(1).a, line.b().get(1).b);
		assertTrue(meters > 0);
		// The label is built with the default locale, two decimals and the metre string, matching
		// the METER unit the proxy returns.
		assertEquals(String.format(Locale.getDefault(), "%.2f %s", meters, m_tActivity.getString(R.string.distance_unit_meter)),
				((TextView) m_tActivity.findViewById(R.id.textViewDistMeasureValue)).getText().toString());
	}

	@Test
	public void alertStateFilterShowsOnlyMatchingFixedLeaks() {
		c map = start();
		m_tZone = new Zone(new GeoPoint(34.78, 32.08));
		m_tZone.m_caSOP = new ArrayList<Sop>();
		m_tZone.m_caSensors = new ArrayList<Sensor>();
		m_tZone.m_caLeak.add(leak(32.0801, "Located"));
		m_tZone.m_caLeak.add(leak(32.0802, "Fixed"));
		m_tActivity.findViewById(R.id.imageViewFixLayer).performClick();
		m_tActivity.findViewById(R.id.buttonLayersManager).performClick();
		tick();

		ShadowDialog.getLatestDialog().findViewById(R.id.layersManagerLayerAlerts).findViewById(R.id.openFiltersButton).performClick();
		// Clicking the same list item twice toggles the filter: first only the Located leak stays
		// visible, then the Fixed one shows again.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3);
		assertTrue(marker(map, 32.0801).isVisible());
		assertFalse(marker(map, 32.0802).isVisible());

		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3);
		assertTrue(marker(map, 32.0802).isVisible());
	}

	/**
	 * All leaks share longitude 34.7805, so latitude alone tells their markers apart.
	 */
	private static Leak leak(double lat, String status) {
		Leak leak = new Leak();
		leak.m_nLatitude = lat;
		leak.m_nLongitude = 34.7805;
		leak.m_tLeakStatus = status;
		return leak;
	}

	/**
	 * Returns null when no marker has exactly that latitude, which makes a caller's isVisible
	 * throw.
	 */
	private static g marker(c map, double lat) {
		for (g marker : map.getMarkers()) {
			if (marker.b().a == lat) {
				return marker;
			}
		}
		return null;
	}

	/**
	 * Every pipe lies at Y = 32.08 and differs only in its X ends and diameter, which is what the
	 * width comparison tells apart.
	 */
	private static PipeLine pipe(double x1, double x2, int diameter) {
		PipeLine pipe = new PipeLine();
		pipe.m_nX1 = x1;
		pipe.m_nY1 = 32.08;
		pipe.m_nX2 = x2;
		pipe.m_nY2 = 32.08;
		pipe.m_nDiameterInch = diameter;
		return pipe;
	}
}
