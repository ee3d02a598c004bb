/*
 * A velocity identified by a free-form name and a numeric value; two instances are equal when both
 * name and value match exactly.
 */
package com.teltevo.velocity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Objects;

public class CustomVelocity extends Velocity {
	private String m_tName;
	private double m_nValue;
	public CustomVelocity() {
	}
	@JsonIgnore
	public CustomVelocity(String A_tName, double A_nValue) {
		this();
		m_tName = A_tName;
		m_nValue = A_nValue;
	}

	@JsonIgnore
	@Override
	public String getName() {
		return m_tName;
	}

	@JsonIgnore
	@Override
	public double getValue() {
		return m_nValue;
	}

	@Override
	@JsonIgnore
	public boolean equals(Object obj) {
		boolean ret = super.equals(obj);
		if (!ret) {
			if (obj instanceof CustomVelocity) {
				CustomVelocity tOther = (CustomVelocity)obj;
				// Values compare with ==, so 800.0 and 800.0000001 differ; hashCode uses the same
				// two fields to stay consistent.
				ret = tOther.m_tName.equals(m_tName) && tOther.m_nValue == m_nValue;
			}
		}
		return ret;
	}

	@Override
	@JsonIgnore
	public int hashCode() {
		return Objects.hash(m_tName, m_nValue);
	}

}
