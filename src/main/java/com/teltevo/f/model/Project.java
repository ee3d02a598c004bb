/*
 * Serializable project record holding an id, a name, the owning customer id and a reference
 * location, with constructors that chain so each one sets the fields of the shorter one first.
 */
package com.teltevo.f.model;

import com.teltevo.f.session.GeoPoint;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * Model class for Project domain
 *
 */
public class Project implements Serializable
{
	// MEMBERS
	public int m_nID;
	public String m_tName;
	public GeoPoint m_cReferenceLocation;
	public int m_nCustomerIdForProject;
	
	
	// Constructor
	public Project()
	{
		
	}
	
	// Constructor
	@JsonIgnore
	public Project(int nID, String tName)
	{
		this();
		m_nID = nID;
		m_tName = tName;
	}
	
	// Constructor
	@JsonIgnore
	public Project(int nID, int nCustomerId, String tName, GeoPoint cReferenceLocation)
	{
		// Delegates the id and name, then adds the location and the customer id.
		this(nID ,tName);
		m_cReferenceLocation = cReferenceLocation;
		m_nCustomerIdForProject = nCustomerId;
	}
}
