/*
 * Holds correlation settings or results keyed by sample id: frequency limits, window size, length,
 * velocity and a middle-graph flag. A value of -1 marks a field that no constructor has set.
 */
package com.teltevo.f.session;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class CorrelationSample {
	public int m_nSampleId = -1;
	public double m_nF1 = -1.0;
	public double m_nF2 = -1.0;
	public double m_nFreqWindowSize = -1.0;
	public double m_nLength = -1.0;
	public double m_nVelocity = -1.0;
	public boolean m_bIsWithMiddleGraph = false;

	public CorrelationSample() {
	}
	@JsonIgnore
	public CorrelationSample(int id_, double distFromUser1_, double length_) {
		m_nSampleId = id_;
		m_nLength = distFromUser1_;
		m_nVelocity = length_;
	}
	/**
	 * Copies each argument into its matching field; the no-argument constructor keeps all
	 * defaults.
	 */
	@JsonIgnore
	public CorrelationSample(int id_, double nF1_, double nF2_, double nFreqWindowSize_, double length_, double velocity_,
			boolean isWithMiddleGraph_) {
		m_nSampleId = id_;
		m_nF1 = nF1_;
		m_nF2 = nF2_;
		m_nFreqWindowSize = nFreqWindowSize_;
		m_nLength = length_;
		m_nVelocity = velocity_;
		m_bIsWithMiddleGraph = isWithMiddleGraph_;
	}

}
