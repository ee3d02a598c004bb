/*
 * Checks that a sample put on the Google-backed controller gets one marker at the sample's
 * coordinates, and that clicking that marker reaches the MapListener with the same item. The test
 * swaps the global AppState for a proxy and attaches the controller to a bare FrameLayout. It then
 * adds one SampleItem and reaches the object behind the frame's first child through a callback, so
 * it can inspect and click markers. tearDown clears the state afterwards.
 */
package com.pelvevex.map2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.widget.FrameLayout;

import com.google.android.gms.maps.c;
import com.google.android.gms.maps.d;
import com.google.android.gms.maps.f;
import com.google.android.gms.maps.model.g;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.AppState;
import com.pelvevex.main.items.SampleItem;
import com.pelvevex.map.MapItem;
import com.pelvevex.map.MapListener;
import com.teltevo.f.session.GeoPoint;
import com.teltevo.f.session.NoiseSample;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Google map backend draws a sample where it is and hands its marker clicks on. */
@RunWith(RobolectricTestRunner.class)
public class GoogleMapControllerTest {

	@After
	public void tearDown() {
		// Clears the proxy state set by the test, so later code reading AppGlobals does not get
		// it.
		AppGlobals.getInstance().setState(null);
	}

	@Test
	public void sampleMarkerIsDrawnAtTheSampleAndItsClickReachesTheListener() {
		// A state whose map coordinates are WGS84 itself.
		AppGlobals.getInstance().setState((AppState) Proxy.newProxyInstance(AppState.class.getClassLoader(),
				new Class<?>[] {AppState.class},
				(proxy, method, args) -> "toMapPoint".equals(method.getName()) ? args[0] : null));
		// Only onItemClick fills this list; the other callbacks do nothing.
		final List<MapItem<?>> clicked = new ArrayList<>();
		FrameLayout frame = new FrameLayout(RuntimeEnvironment.getApplication());
		GoogleMapController controller = new GoogleMapController();
		assertEquals(0, controller.attachView(frame, new MapListener() {
			public void onMapReady() {}
			public void onMapClick(GeoPoint point) {}
			public void onCameraMove(GeoPoint target) {}
			public <T> boolean onItemClick(MapItem<T> item) {
				clicked.add(item);
				// Returning true is what the final assertNull relies on.
				return true;
			}
			public <T> void onItemSelected(MapItem<T> item) {}
		}));

		NoiseSample sample = new NoiseSample();
		sample.m_nId = 7;
		sample.m_cLocation = new GeoPoint(34.78, 32.08);
		SampleItem<?> item = SampleItem.of(sample, null);
		controller.putItem(item, true);

		// A one-element array lets the anonymous callback hand out its argument. The assertions
		// below expect the callback to have run before a(...) returns; otherwise map[0] is still
		// null.
		final c[] map = new c[1];
		((d) frame.getChildAt(0)).a(new f() {
			public void a(c ready) {
				map[0] = ready;
			}
		});
		assertEquals(1, map[0].getMarkers().size());
		g marker = map[0].getMarkers().get(0);
		// The first compared value must equal the sample's second GeoPoint argument and the second
		// the first, so a swapped coordinate order fails here.
		assertEquals(32.08, marker.b().a, 1e-9);
		assertEquals(34.78, marker.b().b, 1e-9);

		map[0].clickMarker(marker);
		assertEquals(1, clicked.size());
		assertSame(item, clicked.get(0));
		// The listener took the click, so no info window opened.
		assertNull(marker.getInfoWindow());
	}
}
