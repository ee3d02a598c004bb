/*
 * A velocity tied to a pipe type and a diameter in inches, with the velocity supplied or looked up
 * through getVelocity. The no-arg form uses the first PipeType entry and 6 inches.
 */
package com.teltevo.velocity;

import com.teltevo.pipe.PipeType;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Objects;

public class PipeDiameterVelocity extends Velocity {
	public static final double UNAVAILABLE_DIAMETER = -1d;
	@JsonIgnore
	public static final int DEFAULT_PIPE_DIAMETER_INCH = 6;
	private PipeType m_ePipeType = PipeType.m_acPipeType[0];
	private double m_nDiameter = DEFAULT_PIPE_DIAMETER_INCH;
	private double m_nVelocity = -1d;

	public PipeDiameterVelocity() {
		m_ePipeType = PipeType.m_acPipeType[0];
		m_nDiameter = DEFAULT_PIPE_DIAMETER_INCH;
		m_nVelocity = m_ePipeType.getVelocity(m_nDiameter);
	}

	@JsonIgnore
	public PipeDiameterVelocity(PipeType A_ePipeType, double A_nDiameter, double A_nVelocity) {
		m_ePipeType = A_ePipeType;
		m_nDiameter = A_nDiameter;
		m_nVelocity = A_nVelocity;
	}

	@JsonIgnore
	public PipeDiameterVelocity(PipeType A_ePipeType, double A_nDiameter) {
		// Looks up the velocity for this diameter from the pipe type, so A_ePipeType must not be
		// null.
		this(A_ePipeType, A_nDiameter, A_ePipeType.getVelocity(A_nDiameter));
	}

	@JsonIgnore
	public double getDiameter() {
		return m_nDiameter;
	}

	@Override
	@JsonIgnore
	public String getName() {
		// For a 6-inch pipe, the diameter part prints as 6.00 followed by an inch mark.
		return String.format("%s %.2f″", m_ePipeType.m_tDisplayName, m_nDiameter);
	}

	@JsonIgnore
	public PipeType getPipeType() {
		return m_ePipeType;
	}

	@Override
	@JsonIgnore
	public double getValue() {
		return m_nVelocity;
	}

	@Override
	@JsonIgnore
	public boolean equals(Object obj) {
		boolean ret = super.equals(obj);
		if (!ret) {
			if (obj instanceof PipeDiameterVelocity) {
				PipeDiameterVelocity tOther = (PipeDiameterVelocity)obj;
				ret = tOther.getPipeType().m_nId == m_ePipeType.m_nId && Math.abs(tOther.m_nDiameter - m_nDiameter) < 0.001;
			}
		}
		return ret;
	}

	@Override
	@JsonIgnore
	public int hashCode() {
		// Hashes only the pipe type id. Diameters within 0.001 count as equal, so hashing the
		// diameter could give equal objects different hashes.
		return Objects.hash(m_ePipeType != null ? Long.valueOf(m_ePipeType.m_nId).hashCode() : 0);
	}
}
