/*
 * Checks that the fixed resource ids in AppResources' nested classes equal the ids generated in R,
 * and that each layout in R.layout inflates inside a Robolectric activity; each failure names the
 * field or layout at fault.
 */
package com.pelvevex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void fixedIdsEqualGeneratedOnes() throws Exception {
		check(com.pelvevex.views.AppResources.Layout.class, R.layout.class);
		check(com.pelvevex.views.AppResources.Id.class, R.id.class);
		check(com.pelvevex.views.AppResources.Drawable2.class, R.drawable.class);
		check(com.pelvevex.views.AppResources.Color2.class, R.color.class);
		check(com.pelvevex.views.AppResources.Styleable.class, R.styleable.class);
	}

	/**
	 * Walks the public fields of the fixed class and reads the field of the same name in the
	 * generated one; a name that R lacks makes getField throw NoSuchFieldException, which fails
	 * the test.
	 */
	private static void check(Class<?> fixed, Class<?> generated) throws Exception {
		for (Field f : fixed.getFields()) {
			Object expected = f.get(null);
			Object actual = generated.getField(f.getName()).get(null);
			// Styleable entries are int arrays, which assertEquals would compare by identity, so
			// they are compared element by element.
			if (expected instanceof int[])
				assertArrayEquals(f.getName(), (int[]) expected, (int[]) actual);
			else
				assertEquals(f.getName(), expected, actual);
		}
	}

	@Test
	public void everyLayoutInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		for (Field f : R.layout.class.getFields()) {
			int id = f.getInt(null);
			View view;
			try {
				// These two layouts are attached to a LinearLayout or a RelativeLayout, so inflate
				// returns that parent; all others only take their layout params from a FrameLayout
				// and return their own root.
				if (id == R.layout.correlation_desplay_layout)
					view = inflater.inflate(id, new LinearLayout(activity), true);
				else if (id == R.layout.layers_manager_filters_row)
					view = inflater.inflate(id, new RelativeLayout(activity), true);
				else
					view = inflater.inflate(id, new FrameLayout(activity), false);
			} catch (RuntimeException e) {
				throw new AssertionError("layout " + f.getName(), e);
			}
			assertNotNull(f.getName(), view);
		}
	}
}
