/*
 * Plain data holder for one detected leak, with public fields for identifiers, short scores,
 * position as latitude/longitude and as X/Y, long timestamps and several status strings, and no
 * behaviour of its own.
 */
package com.teltevo.f.model;

/**
 * Model class for Leak domain
 *
 */
public class Leak
{
	// MEMBERS
	public int m_nLeakID;
	public short m_nProbability;
	public short m_nIntensity;
	public short m_nQuality;
	public double m_nDistance;
	public double m_nLatitude;
	public double m_nLongitude;
	public long m_nDetectionDate;
	public String m_tKavMaim;
	public String m_tABC;
	public String m_tAlgoStatus;
	public String m_tUserFollowStatus;
	public String m_tSupervisorFollowStatus;
	public String m_tLeakStatus;
	public boolean m_bABCuserSET;
	public int m_nCoupleID;
	public String m_tAddress;
	public String m_tComment;
	public long m_nCommentDate;
	public String m_tProjectName;
	public String m_tSAPNumber;
	public double m_nX;
	public double m_nY;
}
