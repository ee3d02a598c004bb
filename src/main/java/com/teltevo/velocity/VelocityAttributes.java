/*
 * Holds a fixed table of parameter sets, each with frequency bounds, F1/F2, step width and sample
 * duration, applying to velocities below its top velocity. getVelocityAttributes picks the set for
 * a given velocity.
 */
package com.teltevo.velocity;

import com.teltevo.ValueHolder;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class VelocityAttributes  {
	public double m_nTopVelocity;
	public double m_nLeakMinFrequency;
	public double m_nLeakMaxFrequency;
	public double m_nF1;
	public double m_nF2;
	public double m_nStepWidth;
	public int m_nSampleDuration;

	/**
	 * Must stay sorted by ascending top velocity, because the lookup takes the first entry above
	 * the input. The last two entries differ only in top velocity.
	 */
	@JsonIgnore
	public static VelocityAttributes[] m_acVelocityAttributes = {
			new VelocityAttributes(400.0, 10.0, 200.0, 5.0, 400.0, 15.0, 20),
			new VelocityAttributes(600.0, 10.0, 400.0, 10.0, 600.0, 20.0, 20),
			new VelocityAttributes(1100.0, 30.0, 700.0, 10.0, 700.0, 25.0, 15),
			new VelocityAttributes(1200.0, 160.0, 800.0, 0.0, 2000.0, 50.0, 10),
			new VelocityAttributes(2000.0, 160.0, 800.0, 0.0, 2000.0, 50.0, 10)
	};

	private VelocityAttributes() {
	}

	@JsonIgnore
	public VelocityAttributes(double A_nTopVelocity, double A_nLeakMinFrequency, double A_nLeakMaxFrequency, double A_nF1, double A_nF2, double A_nStepWidth, int A_nSampleDuration) {
		m_nTopVelocity = A_nTopVelocity;
		m_nLeakMinFrequency = A_nLeakMinFrequency;
		m_nLeakMaxFrequency = A_nLeakMaxFrequency;
		m_nF1 = A_nF1;
		m_nF2 = A_nF2;
		m_nStepWidth = A_nStepWidth;
		m_nSampleDuration = A_nSampleDuration;
	}

	/**
	 * Stores the first entry whose top velocity exceeds A_nVelocity, otherwise the last entry, and
	 * always returns 0. Example: 600 is not below 400 or 600, so the 1100 entry is chosen, and
	 * 2500 gets the 2000 entry. The holder gets the shared table entry itself; cloneVel makes an
	 * independent copy.
	 */
	@JsonIgnore
	public static int getVelocityAttributes(double A_nVelocity, ValueHolder<VelocityAttributes> A_tResult) {
		VelocityAttributes[] aVelocityAttributes = m_acVelocityAttributes;
		A_tResult.value = null;
		for (VelocityAttributes tVel : aVelocityAttributes) {
			if (A_nVelocity < tVel.m_nTopVelocity) {
				A_tResult.value = tVel;
				break;
			}
		}
		if (A_tResult.value == null) {
			A_tResult.value = aVelocityAttributes[aVelocityAttributes.length - 1];
		}
		return 0;
	}

	public VelocityAttributes cloneVel() {
		return new VelocityAttributes(m_nTopVelocity, m_nLeakMinFrequency, m_nLeakMaxFrequency, m_nF1, m_nF2, m_nStepWidth, m_nSampleDuration);
	}
	@Override
	public String toString() {
		String ret;
		try {
			ret = String.format("velocity: %.2f, Frequencies: [%.2f - %.2f], F1-2: [%.2f - %.2f], Step: %.2f, duration: %d."
									, m_nTopVelocity, m_nLeakMinFrequency, m_nLeakMaxFrequency, m_nF1, m_nF2, m_nStepWidth, m_nSampleDuration);
		} catch (Throwable thr) {
			thr.printStackTrace();
			ret = super.toString();
		}
		return ret;
	}
}
