/*
 * Public-field record for one pipe segment, with two display getters, a colour by material code
 * and a clamped diameter, both hidden from Jackson.
 */
package com.teltevo.f.model;

import com.teltevo.pipe.PipeType;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Model class for Pipe domain
 *
 */
public class PipeLine
{
	// MEMBERS
	public int m_nPipeID;
	public int m_nID1;
	public int m_nID2;
	public double m_nLengthM;
	public double m_nDiameterInch;
	public PipeType m_ePipeType;
	public int m_nMaterial;
	public int m_nPreasureArea;
	public long m_nCreationDate;
	
	public double m_nX1;
	public double m_nX2;
	public double m_nY1;
	public double m_nY2;
	
	// Display color by material code
	@JsonIgnore
	public String getColor ()
	{
		String tOut = "#000000";
		
		// Codes 1 to 14 pick fixed hex colours; any other code stays black.
		switch (m_nMaterial)
		{
			case 1: tOut = "#00ccff"; break;
			case 2: tOut = "#00ff00"; break;
			case 3: tOut = "#FF9900"; break;
			case 4: tOut = "#0c9100"; break;
			case 5: tOut = "#00CCFF"; break;
	        case 6: tOut = "#8F2F41"; break;
			case 7: tOut = "#00FFFF"; break;
	        case 8: tOut = "#00FF00"; break;
			case 9: tOut = "#542700"; break;
			case 10: tOut = "#660000"; break;
			case 11: tOut = "#7808AF"; break;
			case 12: tOut = "#FF0000"; break;
			case 13: tOut = "#ADA211"; break;
			case 14: tOut = "#FFFFBF"; break;
			default : break;
		}
		return tOut;
	}
	
	@JsonIgnore
	public double getDiameterInch()
	{
		// Below 0.5 returns 6.0, from 0.5 up to under 2.0 returns 2.0, otherwise the stored value:
		// 0.3 gives 6.0, 1.0 gives 2.0 and 4.0 gives 4.0.
		return (m_nDiameterInch < 0.5D) ? 6.0D : ((m_nDiameterInch < 2.0D) ? 2.0D : m_nDiameterInch);
	}
}
