/*
 * Pairs a GeoPoint with a duration in seconds and a Velocity; the constructor stores the three
 * references as given.
 */
package com.teltevo.f.session;

import com.teltevo.velocity.Velocity;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class LocationRecord implements Serializable {
	
	public GeoPoint		m_cLoc;
	public double		m_LenInSec;
	
	public Velocity		m_cVelocity;
	
	public LocationRecord() {
	}
	
	@JsonIgnore
	public LocationRecord(GeoPoint cLoc, double nTimeDiff, Velocity cVelocity) {
		m_cLoc			= cLoc;
		m_LenInSec		= nTimeDiff;
		m_cVelocity     = cVelocity;
	}
}
