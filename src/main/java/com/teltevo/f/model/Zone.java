/*
 * Groups a centre point with lists of sensors, leaks, pipes and SOPs, and delegates coordinate
 * lookups to the centre.
 */
package com.teltevo.f.model;

import com.teltevo.ValueHolder;
import com.teltevo.f.session.GeoPoint;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class for Zone domain
 *
 */
public class Zone
{
	// MEMBERS
	public List<Sensor> m_caSensors; // sensor list
	public List<Leak> m_caLeak; // leak list
	public List<PipeLine> m_caPipeLine;
	public List<Sop> m_caSOP;
	public GeoPoint m_cCenter;
	
	// Constructor
	public Zone()
	{
		
	}
	
	// Constructor
	@JsonIgnore
	public Zone(GeoPoint cCenter)
	{
		// Creates three lists but not m_caSensors, which stays null.
		m_caLeak = new ArrayList<Leak>();
		m_caPipeLine = new ArrayList<PipeLine>();
		m_caSOP = new ArrayList<Sop>();
		m_cCenter = cCenter;
	}
	  
	@JsonIgnore
	public int getLngLat(double angle,
			             ValueHolder<Double> lng, 
			             ValueHolder<Double> lat)
	{
		// Requires m_cCenter to be set; after the no-argument constructor it is null until
		// assigned.
		return m_cCenter.getLngLat(angle, lng, lat);
	}
}
