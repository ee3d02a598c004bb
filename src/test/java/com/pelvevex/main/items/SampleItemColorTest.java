/*
 * Checks SamplingPresenter.computeSampleColor against fixed RGB results. The presenter sits on a
 * proxy TrackingSession whose getSamples returns this test's own list, so each show call wraps a
 * NoiseSample of the given intensity and also adds it to the samples the presenter sees. Colours
 * are asked for only after all samples are shown, and the level is passed apart from the item.
 */
package com.pelvevex.main.items;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.pelvevex.main.SamplingPresenter;
import com.pelvevex.main.TrackingSession;
import com.teltevo.config.SampleEnums.SampleType;
import com.teltevo.f.session.NoiseSample;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The marker colour of a sample: its level against the median and spread of the samples on the map. */
@RunWith(RobolectricTestRunner.class)
public class SampleItemColorTest {

	private final List<SampleItem> shown = new ArrayList<SampleItem>();
	/**
	 * Every TrackingSession method other than getSamples returns null, even a primitive one, so
	 * the presenter path under test must call no other method.
	 */
	private final SamplingPresenter presenter = new SamplingPresenter((TrackingSession) Proxy.newProxyInstance(
			getClass().getClassLoader(), new Class<?>[] { TrackingSession.class },
			(proxy, method, args) -> method.getName().equals("getSamples") ? shown : null));

	private SampleItem show(double level) {
		NoiseSample sample = new NoiseSample();
		sample.m_nIntensity = level;
		SampleItem item = SampleItem.of(sample, presenter);
		shown.add(item);
		return item;
	}

	private int colorOf(SampleItem item, double level) {
		return presenter.computeSampleColor(level, SampleType.SURVEY, item);
	}

	@Test
	public void fewSamplesScaleAgainstTheMedianUpToAFixedCap() {
		show(100);
		show(50);
		SampleItem item = show(150);
		assertEquals(Color.rgb(255, 88, 88), colorOf(item, 150));
		assertEquals(Color.rgb(255, 205, 205), colorOf(item, 50));
		// 500 gives the same pure red as 1000 does in the larger set below, so levels past the cap
		// saturate.
		assertEquals(Color.rgb(255, 0, 0), colorOf(item, 500));
	}

	@Test
	public void manySamplesCapAtThreeDeviationsAboveTheMedian() {
		for (int i = 0; i < 9; i++) {
			show(10);
		}
		SampleItem loud = show(1000);
		// median 10, deviation 297: the cap is 901, below the loudest sample
		assertEquals(Color.rgb(255, 60, 60), colorOf(loud, 600));
		assertEquals(Color.rgb(255, 0, 0), colorOf(loud, 1000));
		assertEquals(Color.rgb(255, 175, 175), colorOf(loud, 10));
	}
}
