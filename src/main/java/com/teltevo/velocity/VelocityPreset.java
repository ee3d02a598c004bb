/*
 * A fixed ascending table of named velocity presets, each with six filter values, plus a lookup
 * that picks the preset covering a velocity.
 */
package com.teltevo.velocity;

import com.teltevo.ValueHolder;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class VelocityPreset {
	public double m_nTopVelocity;
	public String m_tName;
	public double[] m_naFilters;

	@JsonIgnore
	public static VelocityPreset[] m_acVelocityPreset = { new VelocityPreset(600.0, "Low Velocity"
														, new double[] { 10.0, 10.0, 3.0, 1.0, 1.0, 1.0 })
														, new VelocityPreset(1000.0, "Mid Velocity"
														, new double[] { 3.0, 3.0, 3.0, 3.0, 1.0, 1.0 })
														, new VelocityPreset(2000.0, "High Velocity"
														, new double[] { 0.0, 0.5, 2.0, 2.0, 2.0, 2.0 })
		};

	private VelocityPreset() {
	}

	@JsonIgnore
	public VelocityPreset(double A_nTopVelocity, String A_tName, double[] A_naFilters) {
		m_nTopVelocity = A_nTopVelocity;
		m_tName = A_tName;
		// Keeps the given array itself, not a copy.
		m_naFilters = A_naFilters;
	}

	/**
	 * Takes the first preset whose top exceeds the velocity, otherwise the last. Example: 600 is
	 * not below 600, so it skips Low and gets Mid, and 2500 gets High.
	 */
	@JsonIgnore
	public static int getVelocityPreset(double A_nVelocity, ValueHolder<VelocityPreset> A_tResult) {
		VelocityPreset[] aVelocityPreset = m_acVelocityPreset;
		A_tResult.value = null;
		for (VelocityPreset tVel : aVelocityPreset) {
			if (A_nVelocity < tVel.m_nTopVelocity) {
				A_tResult.value = tVel;
				break;
			}
		}
		if (A_tResult.value == null) {
			A_tResult.value = aVelocityPreset[aVelocityPreset.length - 1];
		}
		return 0;
	}
}
